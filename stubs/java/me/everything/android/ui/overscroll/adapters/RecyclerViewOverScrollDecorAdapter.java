// Stand-in for overscroll-decor (me.everything): edge checks of a vertical RecyclerView.
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    protected final RecyclerView recyclerView;

    public RecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        // These checks are always vertical here, while the library's adapter takes the axis from
        // the layout manager.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return !recyclerView.canScrollVertically(1);
    }
}
