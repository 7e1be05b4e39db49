// Stand-in for overscroll-decor (me.everything): told of each state change of a decorator.
package me.everything.android.ui.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
