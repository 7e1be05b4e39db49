/*
 * Keeps a pool of detached child views of one parent for reuse. recycleViews moves every current
 * child into the pool and removes them all from the parent. getRecycledView hands them back
 * last-in first-out and returns null once the pool is empty.
 */
package com.calvevel.app.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewRecycler {

	public final ArrayList<View> recycledViews;
	public final ViewGroup parent;

	public ViewRecycler(ViewGroup parent) {
		this.parent = parent;
		recycledViews = new ArrayList<>();
	}

	public void clearRecycledViews() {
		recycledViews.clear();
	}

	public View getRecycledView() {
		View result = null;
		if (!recycledViews.isEmpty()) {
			final int lastIndex = recycledViews.size() - 1;
			result = recycledViews.get(lastIndex);
			recycledViews.remove(lastIndex);
		}
		return result;
	}

	public void recycleViews() {
		if (parent.getChildCount() > 0) {
			final int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				recycledViews.add(parent.getChildAt(i));
			}
			parent.removeAllViews();
		}
	}
}
