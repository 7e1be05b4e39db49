// Stand-in for overscroll-decor (me.everything): tells the decorator whether its view sits at
// one of its scroll edges.
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

public interface IOverScrollDecoratorAdapter {
    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
