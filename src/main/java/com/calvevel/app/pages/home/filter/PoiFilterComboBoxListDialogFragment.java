/*
 * Dialog listing the values of a single-choice filter. Its host, the parent fragment or else the
 * activity, acts as ComboBoxChoiceListener, supplying the filter and receiving the picked value.
 * The list itself comes from the adapter built in getAdapter.
 */
package com.calvevel.app.pages.home.filter;

import android.content.Context;
import android.os.Bundle;
import android.widget.BaseAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvevel.app.common.miscellaneous.ComboBoxListDialogFragment;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterChoiceValue;
import com.calvevel.webservices.resource.model.dao.CalvevelFilterMultipleChoice;

public class PoiFilterComboBoxListDialogFragment extends ComboBoxListDialogFragment {

    public ComboBoxChoiceListener listener;

    public PoiFilterComboBoxAdapter adapter;

    public PoiFilterComboBoxListDialogFragment() {
        // Required empty public constructor
    }

    public static DialogFragment newInstance() {
        final PoiFilterComboBoxListDialogFragment fragment = new PoiFilterComboBoxListDialogFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseAdapter getAdapter() {
        // Builds a new adapter on each call from the listener's filter, so onAttach must already
        // have set the listener. The listener is passed on so the adapter can report the choice.
        this.adapter = new PoiFilterComboBoxAdapter(this.getActivity(), this.getDialog());
        this.adapter.populate(this.listener.getFilter());
        this.adapter.setListener(this.listener);
        return this.adapter;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Map the listener either to the parent fragment or to the activity
        final Fragment parentFragment = this.getParentFragment();
        if (parentFragment != null) {
            // Throws ClassCastException if the host does not implement ComboBoxChoiceListener.
            this.listener = (ComboBoxChoiceListener) parentFragment;
        } else {
            this.listener = (ComboBoxChoiceListener) this.getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are cleared so the detached host is no longer called.
        this.listener = null;
        this.adapter.setListener(null);
    }

    public interface ComboBoxChoiceListener {
        void onComboBoxListChoiceChanged(CalvevelFilterChoiceValue choiceValue);

        CalvevelFilterMultipleChoice getFilter();
    }
}
