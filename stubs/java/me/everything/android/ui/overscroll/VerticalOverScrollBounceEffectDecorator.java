// Stand-in for overscroll-decor (me.everything): the bounce effect along the vertical axis,
// moving the view with its translationY.
package me.everything.android.ui.overscroll;

import android.view.MotionEvent;
import android.view.View;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {

    public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter) {
        super(viewAdapter);
    }

    @Override
    protected float touchPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float getOffset(View view) {
        return view.getTranslationY();
    }

    @Override
    protected void setOffset(View view, float offset) {
        view.setTranslationY(offset);
    }
}
