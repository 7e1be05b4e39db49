// Stand-in for overscroll-decor (me.everything): follows the finger past a scroll edge by moving
// the view (at a third of the drag), then bounces it back on release, reporting each offset and
// state change to its listeners.
package me.everything.android.ui.overscroll;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public abstract class OverScrollBounceEffectDecoratorBase implements IOverScrollDecor, View.OnTouchListener {
    private static final float DRAG_RATIO = 3f;
    private static final long BOUNCE_BACK_DURATION_MS = 300;

    protected final IOverScrollDecoratorAdapter viewAdapter;
    private IOverScrollUpdateListener updateListener;
    private IOverScrollStateListener stateListener;
    private int state = IOverScrollState.STATE_IDLE;
    private float lastTouch;
    private boolean touching;
    private ValueAnimator bounceBack;

    protected OverScrollBounceEffectDecoratorBase(IOverScrollDecoratorAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        viewAdapter.getView().setOnTouchListener(this);
        viewAdapter.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** The position of the event along the scroll axis. */
    protected abstract float touchPosition(MotionEvent event);

    protected abstract float getOffset(View view);

    protected abstract void setOffset(View view, float offset);

    @Override
    public View getView() {
        return viewAdapter.getView();
    }

    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        updateListener = listener;
    }

    public void setOverScrollStateListener(IOverScrollStateListener listener) {
        stateListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = touchPosition(event);
                touching = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (state == IOverScrollState.STATE_DRAG_START_SIDE || state == IOverScrollState.STATE_DRAG_END_SIDE) {
                    bounceBack();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(MotionEvent event) {
        float position = touchPosition(event);
        float delta = touching ? position - lastTouch : 0f;
        lastTouch = position;
        touching = true;
        if (state == IOverScrollState.STATE_IDLE || state == IOverScrollState.STATE_BOUNCE_BACK) {
            if (delta > 0 && viewAdapter.isInAbsoluteStart()) {
                startDrag(IOverScrollState.STATE_DRAG_START_SIDE);
            } else if (delta < 0 && viewAdapter.isInAbsoluteEnd()) {
                startDrag(IOverScrollState.STATE_DRAG_END_SIDE);
            } else {
                return false;
            }
        }
        // This stub divides every move by three, even when the finger goes back toward the edge,
        // unlike the library, which moves the view back at one to one.
        float offset = getOffset(getView()) + delta / DRAG_RATIO;
        boolean backPastEdge = state == IOverScrollState.STATE_DRAG_START_SIDE ? offset <= 0 : offset >= 0;
        if (backPastEdge) {
            // The finger went back over the edge: the view scrolls normally again.
            setOffset(getView(), 0f);
            notifyUpdate(0f);
            changeState(IOverScrollState.STATE_IDLE);
            return false;
        }
        setOffset(getView(), offset);
        notifyUpdate(offset);
        return true;
    }

    private void startDrag(int dragState) {
        if (bounceBack != null) {
            bounceBack.cancel();
            bounceBack = null;
        }
        changeState(dragState);
    }

    private void bounceBack() {
        changeState(IOverScrollState.STATE_BOUNCE_BACK);
        final ValueAnimator animator = ValueAnimator.ofFloat(getOffset(getView()), 0f);
        animator.setDuration(BOUNCE_BACK_DURATION_MS);
        animator.addUpdateListener(animation -> {
            if (bounceBack != animation) return;
            float offset = (float) animation.getAnimatedValue();
            setOffset(getView(), offset);
            notifyUpdate(offset);
            if (animation.getAnimatedFraction() >= 1f) {
                bounceBack = null;
                changeState(IOverScrollState.STATE_IDLE);
            }
        });
        bounceBack = animator;
        animator.start();
    }

    private void notifyUpdate(float offset) {
        if (updateListener != null) updateListener.onOverScrollUpdate(this, state, offset);
    }

    private void changeState(int newState) {
        int oldState = state;
        state = newState;
        if (stateListener != null && oldState != newState) stateListener.onOverScrollStateChange(this, oldState, newState);
    }
}
