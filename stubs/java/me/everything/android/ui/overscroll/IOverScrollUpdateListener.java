// Stand-in for overscroll-decor (me.everything): told of each offset of the overscrolled view.
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
