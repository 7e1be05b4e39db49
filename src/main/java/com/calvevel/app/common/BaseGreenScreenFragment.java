/*
 * Builds a full-screen page from a fixed main layout: a header with back controls, a title and an
 * optional menu, a scroll view holding the subclass content, and a footer. onCreateView inflates
 * and wires these views. onViewCreated then starts the layout pass for the title and content
 * height before handing the content container to the subclass hooks. The back controls and the
 * clickable menu views get click listeners only between onResume and onPause, and back clicks go
 * to the listener taken from the activity. The content minimum height and the title padding are
 * recomputed on layout passes after creation and after every configuration change.
 */
package com.calvevel.app.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.calvevel.app.R;
import com.calvevel.app.util.HeaderUtil;
import com.calvevel.app.util.SpecialEventHelper;
import com.calvevel.calvevel_common_ui.ThemeUtil;

/**
 * Base fragment for full screen pages with a header, a scrollable content and a footer
 */
public abstract class BaseGreenScreenFragment<T extends BaseGreenScreenFragmentListener> extends CalvevelBasePageFragment<T> {

    /**
     * Set from the resources in onCreateView and again on each configuration change; the layout
     * listener compares it with the measured shape of the scroll view.
     */
    public boolean mIsPortrait;
    public ViewGroup content;
    public LockableScrollView mScrollView;
    public View backButton;
    public View backContainer;
    public View backIcon;
    public TextView title;
    public ViewGroup mMenu;
    public View footer;
    /**
     * Set once in the constructor and read only in onCreateView, so changing it later has no
     * effect on a view already created.
     */
    public boolean fullWidth;

    /**
     * Does nothing while no listener is attached, and only the back icon and the back text trigger
     * onHeaderBackPressed.
     */
    public View.OnClickListener backClickListener = view -> {
        if (mListener == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.green_screen_header_back_icon || id == R.id.green_screen_header_back) {
            mListener.onHeaderBackPressed();
        }
    };

    public View.OnClickListener menuItemClickListener = this::onCalvevelMenuItemClick;

    public BaseGreenScreenFragment(Class<T> listenerClass) {
        this(listenerClass, false);
    }

    public BaseGreenScreenFragment(Class<T> listenerClass, boolean useFullWidth) {
        super(listenerClass);
        this.fullWidth = useFullWidth;
    }

    public void computeContentHeight() {
        // Lets the content fill the scroll view except for the footer and its bottom margin, so
        // the footer sits at the bottom of short pages; e.g. scroll view 1000, footer 120 and
        // margin 16 give a minimum height of 864. The footer must use margin layout params or the
        // cast fails.
        content.setMinimumHeight(mScrollView.getMeasuredHeight() - footer.getMeasuredHeight() - ((ViewGroup.MarginLayoutParams)footer.getLayoutParams()).bottomMargin);
        content.invalidate();
    }

    /**
     * If this layout is for a dialog
     *
     * @return is this page fragment for a dialog
     */
    public boolean isDialog() {
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the main layout (with the header), the content will be added later if needed
        View mainContent = inflater.inflate(getMainLayout(), container, false);

        // Find views
        mScrollView = (LockableScrollView) mainContent.findViewById(R.id.green_screen_scrollview);
        content = (ViewGroup) mainContent.findViewById(R.id.green_screen_container);
        footer = mainContent.findViewById(R.id.green_screen_footer);

        // Removes the side margins of the scroll view and the horizontal padding of the content
        // while keeping its vertical padding; the cast requires the scroll view to sit in a
        // RelativeLayout.
        if (fullWidth) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            params.setMarginStart(0);
            params.setMarginEnd(0);
            mScrollView.setLayoutParams(params);
            content.setPadding(0, content.getPaddingTop(), 0, content.getPaddingBottom());
        }

        // Dialog pages skip the full-screen header and status bar setup.
        if (!isDialog()) {
            HeaderUtil.initFullScreenHeaderWithStatusBar(mainContent.findViewById(R.id.green_screen_header));
            ThemeUtil.transparentStatusBar(getActivity());
        }

        backContainer = mainContent.findViewById(R.id.green_screen_header_back_container);
        backIcon = mainContent.findViewById(R.id.green_screen_header_back_icon);
        backButton = mainContent.findViewById(R.id.green_screen_header_back);
        // The text back button starts hidden so that only the icon shows until showIconBackText
        // switches them.
        backButton.setVisibility(View.GONE);
        title = (TextView) mainContent.findViewById(R.id.green_screen_header_title);
        mMenu = (ViewGroup) mainContent.findViewById(R.id.green_screen_header_menu);
        // Header animation image
        ImageView headerImage = (ImageView) mainContent.findViewById(R.id.green_screen_event_container);
        // Init Header animation
        SpecialEventHelper.initGreenPage(headerImage);

        // Setup texts
        title.setText(getTitle());

        // Content
        int contentViewLayoutId = getContentViewLayoutId();
        // A subclass returning ID_NULL gets an empty container and can fill it itself in
        // onCreateViewContent.
        if (contentViewLayoutId != ResourcesCompat.ID_NULL) {
            // Add the content to the scroll view
            inflater.inflate(contentViewLayoutId, content, true);
        }
        mIsPortrait = mainContent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        Integer calvevelMenuLayoutResId = getCalvevelMenuLayoutResId();
        if (calvevelMenuLayoutResId != null) {
            mMenu.setVisibility(View.VISIBLE);
            inflater.inflate(calvevelMenuLayoutResId, mMenu);
        } else {
            mMenu.setVisibility(View.GONE);
        }

        return mainContent;
    }

    @Override
    public void onPause() {
        // Listeners are removed here and set again in onResume, so header and menu clicks reach
        // the fragment only while it is resumed.
        backIcon.setOnClickListener(null);
        backButton.setOnClickListener(null);
        setMenuClickListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        backIcon.setOnClickListener(backClickListener);
        backButton.setOnClickListener(backClickListener);
        // Walks the menu as it is at resume time; views added later get no listener until the next
        // resume.
        setMenuClickListener(menuItemClickListener);
    }

    /**
     * @return the main layout that will be used by this fragment. It must contain the #green_screen_container element
     */
    public int getMainLayout() {
        // An override must keep the same view ids, because onCreateView looks them up and casts
        // them without null checks.
        return R.layout.fragment_green_screen;
    }

    /**
     * Receives the content container, not the root view, and runs just before
     * onContentViewCreated; empty by default.
     */
    public void onCreateViewContent(ViewGroup container, @Nullable Bundle savedInstanceState) {

    }

    /**
     * @return the title of this green screen
     */
    @NonNull
    public abstract String getTitle();

    /**
     * @return the content view layout id
     * This view will be added inside the #green_screen_container element
     */
    @LayoutRes
    public abstract int getContentViewLayoutId();

    public abstract void onContentViewCreated(View view, @Nullable Bundle savedInstanceState);

    @Nullable
    @LayoutRes
    public Integer getCalvevelMenuLayoutResId() {
        return null;
    }

    public void onCalvevelMenuItemClick(@NonNull View view) {

    }

    /**
     * Ignores ids that are not in the menu, and can only be called after onCreateView has set the
     * menu.
     */
    public void setCalvevelMenuItemEnable(@IdRes int itemId, boolean enable) {
        View item = mMenu.findViewById(itemId);
        if (item != null) {
            item.setEnabled(enable);
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The layout listener is registered before the two subclass hooks run, and both hooks
        // receive the content container.
        updateTitlePadding();
        onCreateViewContent(content, savedInstanceState);
        onContentViewCreated(content, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is updated before updateTitlePadding, so the new layout listener waits until
        // the scroll view has the new shape.
        mIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateTitlePadding();
    }

    public void reInitHeaderView() {
        View customView = getView();
        // Does nothing when the view is not created yet or already destroyed.
        if (customView != null) {
            HeaderUtil.initFullScreenHeaderWithStatusBar(customView.findViewById(R.id.green_screen_header));
        }
    }

    public final void showIconBackText(boolean showBackText) {
        // After each call exactly one of the text button and the icon is visible.
        backButton.setVisibility(showBackText ? View.VISIBLE : View.GONE);
        backIcon.setVisibility(showBackText ? View.GONE : View.VISIBLE);
    }

    private void updateTitlePadding(){
        // Reset the content min height before measuring the scroll view again
        resetContentHeight();
        // Clearing the minimum height first keeps the previous value from holding the content at
        // its old size while the new layout is measured.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keep listening until the measured scroll view matches the current orientation
                boolean isPortrait = mIsPortrait;
                int height = mScrollView.getMeasuredHeight();
                int width = mScrollView.getMeasuredWidth();
                // The listener stays registered until the measured shape of the scroll view agrees
                // with the orientation flag, because a pass can still carry the old size; e.g. in
                // portrait a 1080 by 1800 scroll view matches and the listener removes itself. The
                // content height is recomputed on every pass, including the matching one.
                if (isPortrait == (height >= width)) {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                computeContentHeight();

                // Balance the title between the back container and the menu, at most half the title width
                int leftPadding = 0;
                int paddingTop = getTitleView(BaseGreenScreenFragment.this).getPaddingTop();
                int rightPadding = 0;
                int paddingBottom = getTitleView(BaseGreenScreenFragment.this).getPaddingBottom();
                // Pads the title on the side of the narrower header element by the width
                // difference, capped at half the title width; e.g. back container 200, menu 80 and
                // title 180 give a right padding of 120, capped to 90. Equal widths leave both
                // paddings at zero.
                if (getBackContainer(BaseGreenScreenFragment.this).getWidth() > mMenu.getWidth()) {
                    leftPadding = 0;
                    rightPadding = getBackContainer(BaseGreenScreenFragment.this).getWidth() - mMenu.getWidth();
                    if (rightPadding > getTitleView(BaseGreenScreenFragment.this).getWidth() / 2) {
                        rightPadding = getTitleView(BaseGreenScreenFragment.this).getWidth() / 2;
                    }
                } else if (getBackContainer(BaseGreenScreenFragment.this).getWidth() < mMenu.getWidth()) {
                    rightPadding = 0;
                    leftPadding = mMenu.getWidth() - getBackContainer(BaseGreenScreenFragment.this).getWidth();
                    if (leftPadding > getTitleView(BaseGreenScreenFragment.this).getWidth() / 2) {
                        leftPadding = getTitleView(BaseGreenScreenFragment.this).getWidth() / 2;
                    }
                }
                getTitleView(BaseGreenScreenFragment.this).setPadding(leftPadding, paddingTop, rightPadding, paddingBottom);
            }
        });
    }

    private void setMenuClickListener(@Nullable View.OnClickListener clickListener) {
        setClickListenerRecursively(mMenu, clickListener);
    }

    /**
     * Only clickable views that are not groups get the listener; nested groups are searched, never
     * assigned, even when they are clickable.
     */
    private void setClickListenerRecursively(ViewGroup viewGroup, @Nullable View.OnClickListener clickListener) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setClickListenerRecursively((ViewGroup) child, clickListener);
            } else if (child.isClickable()) {
                child.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Used before the scroll view is measured again; computeContentHeight sets the value again on
     * the next layout pass.
     */
    public void resetContentHeight() {
        content.setMinimumHeight(0);
        content.invalidate();
    }

    /**
     * The anonymous layout listener reads the header views of the enclosing fragment through these
     * static accessors.
     */
    public static TextView getTitleView(BaseGreenScreenFragment fragmentInstance) {
        return fragmentInstance.title;
    }

    public static View getBackContainer(BaseGreenScreenFragment fragmentInstance) {
        return fragmentInstance.backContainer;
    }
}
