/*
 * RecyclerView adapter base whose subclasses must also return the raw item at an adapter position.
 */
package com.calvevel.app.common;

import androidx.annotation.IntRange;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CalvevelBaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    /**
     * Position is zero or greater; callers must cast the untyped result themselves.
     */
    public abstract Object getItemAt(@IntRange(from = 0) int position);
}
