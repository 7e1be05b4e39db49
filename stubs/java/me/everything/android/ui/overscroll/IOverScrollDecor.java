// Stand-in for overscroll-decor (me.everything), which no registry serves: a decorator that
// adds the bounce effect to a scrolling view. Written from the app's callers.
package me.everything.android.ui.overscroll;

import android.view.View;

public interface IOverScrollDecor {
    View getView();
}
