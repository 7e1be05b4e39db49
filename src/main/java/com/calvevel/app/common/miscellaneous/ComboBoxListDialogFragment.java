/*
 * Dialog that shows a subclass-supplied list under an optional title, with a cancel view below. It
 * sizes itself to its content after layout. onViewCreated installs the adapter and registers two
 * one-shot layout listeners. The first shrinks the list to the total height of its rows when that
 * fits the screen. The second sets the container height to the list plus paddings, title and
 * cancel view. Click listeners are attached in onResume and removed in onPause. A tap on the root
 * view dismisses the dialog only if it is cancelable.
 */
package com.calvevel.app.common.miscellaneous;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvevel.app.R;
import com.calvevel.calvevel_common_ui.utils.ScreenSizeUtil;

public abstract class ComboBoxListDialogFragment extends DialogFragment {

    public View rootView;
    public ListView listView;

    public BaseAdapter adapter;
    public View titleContainer;
    public TextView titleView;
    public View cancelView;
    public View dialogContainer;

    private void setListeners(boolean enable) {
        // The root view covers the area around the dialog container, so this tap acts as touching
        // outside.
        rootView.setOnClickListener(enable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable()) {
                    dismissAllowingStateLoss();
                }
            }
        } : null);

        cancelView.setOnClickListener(enable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        } : null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change such as rotation, the container height is measured again
        // from the new layout.
        resizeDialogContainer();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed and the window background made transparent, so only the
        // inflated layout's own container is drawn.
        final Dialog dialog = new Dialog(getActivity(), R.style.cui_CalvevelTheme_Dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_combobox_list, container, false);
        rootView = view;
        cancelView = view.findViewById(R.id.combobox_list_cancel);
        titleView = view.findViewById(R.id.combobox_list_title);
        titleContainer = view.findViewById(R.id.combobox_list_title_container);
        dialogContainer = view.findViewById(R.id.combobox_dialog_container);
        listView = view.findViewById(R.id.combobox_list_container);
        return view;
    }

    @Override
    public void onPause() {

        setListeners(false);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        setListeners(true);
        // The window spans the full width and wraps the content's height; this is applied each
        // time the fragment resumes.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = getAdapter();
        listView.setAdapter(adapter);

        // Resize List View Container with its number of items
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removed on the first call, so the list is sized once per onViewCreated rather
                // than on every layout pass.
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (!isVisible()) {
                    return;
                }

                // calculate actual height of list view
                int height = 0;

                int childCount = listView.getChildCount();
                if (childCount > 0) {

                    // Every row is assumed to be as tall as the first visible one. Example: rows
                    // 48 px, 5 items, divider 2 px give 48*5 + 2*4 = 248.
                    height = listView.getChildAt(0).getHeight();

                    int adapterCount = adapter.getCount();
                    height *= adapterCount;
                    height += (listView.getDividerHeight() * (adapterCount - 1));

                    // If the content height fits on the screen, shrink the list to it
                    if (height < ScreenSizeUtil.getScreenHeightWithoutBars(requireActivity())) {
                        ViewGroup.LayoutParams params = listView.getLayoutParams();
                        params.height = height;
                        listView.setLayoutParams(params);
                    }
                }
            }
        });

        resizeDialogContainer();
    }

    public abstract BaseAdapter getAdapter();

    public void setCancelVisibility(int visibility) {
        cancelView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleContainer.setVisibility(title != null ? View.VISIBLE : View.GONE);
        titleView.setText(title);
    }

    /**
     * Resets the container to WRAP_CONTENT so the measurement is not limited by a height fixed
     * earlier, then computes the real height after the next layout. Example: list 248, paddings 16
     * and 16, title 56, cancel 48 with top margin 8 gives 392.
     */
    private void resizeDialogContainer() {
        dialogContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogContainer.invalidate();

        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Container height = list + paddings + visible title and cancel views
                int height = listView.getMeasuredHeight() +
                        dialogContainer.getPaddingTop() +
                        dialogContainer.getPaddingBottom();

                if (titleContainer.getVisibility() == View.VISIBLE) {
                    height += titleContainer.getMeasuredHeight();
                }

                if (cancelView.getVisibility() == View.VISIBLE) {
                    // The cancel view's top margin counts toward the height, and the cast requires
                    // its layout params to be RelativeLayout params.
                    height += cancelView.getMeasuredHeight() + ((RelativeLayout.LayoutParams) cancelView.getLayoutParams()).topMargin;
                }

                dialogContainer.getLayoutParams().height = height;
                dialogContainer.requestLayout();
            }
        });
    }
}
