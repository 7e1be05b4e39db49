/*
 * Base list fragment for pages that show a PinnedSectionListView found at android.R.id.list. The
 * fragment itself handles item clicks, and its empty view is found at android.R.id.empty.
 * onViewCreated finds the list, registers the click listener, calls the subclass's setUpAdapter,
 * then attaches the empty view. The inner BaseDetailAdapter holds typed DetailType items, inflates
 * each row from the item's own layout and leaves filling it to the subclass's bindView.
 */
package com.calvevel.app.common.miscellaneous;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevel.app.common.CalvevelBasePageFragment;
import com.calvevel.app.common.CalvevelBasePageFragmentListener;
import com.calvevel.app.view.PinnedSectionListView;
import com.calvevel.app.view.ViewRecycler;

import java.util.List;

public abstract class CalvevelPinnedListFragment<T extends CalvevelBasePageFragmentListener> extends CalvevelBasePageFragment<T>
        implements AdapterView.OnItemClickListener {

    public PinnedSectionListView mListView;
    public TextView mEmptyView;

    public CalvevelPinnedListFragment(Class<T> tClass) {
        super(tClass);
    }

    public PinnedSectionListView getListView() {
        return mListView;
    }

    @Override
    public void onDestroyView() {
        // The list holds the fragment as its click listener, so the reference is dropped before
        // the view is torn down.
        this.mListView.setOnItemClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mListView = view.findViewById(android.R.id.list);
        this.mListView.setOnItemClickListener(this);

        // Runs after mListView is assigned, so subclasses can set their adapter on getListView()
        // here.
        setUpAdapter();

        this.mEmptyView = view.findViewById(android.R.id.empty);
        this.mListView.setEmptyView(this.mEmptyView);
    }

    public abstract void setUpAdapter();

    /**
     * Row descriptor: layout, view type and clickability per item, with ordinal() used as the
     * row's stable id.
     */
    public interface DetailType {
        int getLayoutId();

        int getViewType();

        boolean isEnabled();

        int ordinal();
    }

    public abstract class BaseDetailAdapter<E extends DetailType>
            extends BaseAdapter
            implements PinnedSectionListView.PinnedSectionListAdapter {

        public List<E> items;

        public abstract void bindView(E item, View view);

        @Override
        public boolean areAllItemsEnabled() {
            // Rows can be individually disabled through DetailType.isEnabled, so the list must ask
            // per position.
            return false;
        }

        @Override
        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public E getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are item ordinals, and hasStableIds returns true, so two items with the same
            // ordinal in one list would share an id.
            return getItem(position).ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

        /**
         * Must exceed every getViewType value the items return, because the list indexes recycled
         * views by view type.
         */
        @Override
        public abstract int getViewTypeCount();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            E item = getItem(position);

            // A reused convertView comes from a row of the same view type, so only a fresh row
            // needs inflating from the item's layout.
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(item.getLayoutId(), parent, false);
            }

            bindView(item, convertView);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // With no items, every position reports disabled rather than failing on the null list.
            return this.items != null && getItem(position).isEnabled();
        }

        @Override
        public boolean isItemViewTypePinned(final int viewType) {
            return false;
        }

        /**
         * Fills a plain container from an adapter instead of a list: existing children are handed
         * to a ViewRecycler, each position's view is added, and whatever getRecycledView returns
         * is offered to getView as convertView. Recycled views left unused are cleared at the end.
         */
        public void populateDetailGrid(ViewGroup container, BaseAdapter adapter) {
            final ViewRecycler recycler = new ViewRecycler(container);
            recycler.recycleViews();

            if (!adapter.isEmpty()) {
                for (int i = 0, count = adapter.getCount(); i < count; ++i) {
                    container.addView(adapter.getView(i, recycler.getRecycledView(), container));
                }
            }

            recycler.clearRecycledViews();
        }

        /**
         * Rebinds only the first visible row whose tag is this exact object (reference equality),
         * so it finds nothing unless rows are tagged with their item. Rows scrolled off screen are
         * skipped.
         */
        public void rebindView(final E type) {
            final ListView listView = getListView();
            final int count = listView.getChildCount();

            for (int i = 0; i < count; ++i) {
                View convertView = listView.getChildAt(i);
                if (convertView != null && convertView.getTag() == type) {
                    bindView(type, convertView);
                    break;
                }
            }
        }

        public void setItems(List<E> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

}
