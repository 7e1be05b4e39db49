/*
 * Builds a search header bar from an inflated layout: a back button, a text field with an optional
 * prefix and hint, a right button that switches between a microphone and a clear icon, and a
 * contact-permission banner. Edits pass through a TextWatcher that refreshes the right button and
 * forwards changed text to the one SearchHeaderListener, along with the silentQuery flag that
 * setQuery sets and the next text callback resets. Editor actions, button taps and banner answers
 * also report to that listener. The keyboard is shown and hidden through two runnables, so a hide
 * cancels a pending show and a show cancels a pending hide. Saved instance state carries only the
 * query hint.
 */
package com.calvevel.app.common.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.calvevel.app.R;
import com.calvevel.app.util.ContactHelper;
import com.calvevel.app.util.KeyboardUtil;
import com.calvevel.app.util.MicrophoneHelper;
import com.calvevel.app.util.TextUtil;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.app.util.ViewUtils;
import com.calvevel.calvevel_common_ui.font.FiraMediumSpan;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;

/**
 * The layout is its own click listener for both header buttons and both banner buttons, and
 * onClick tells them apart by view id.
 */
public class SearchEngineHeaderLayout extends RelativeLayout implements View.OnClickListener {
    public final ImageView leftButton;
    public final EditText searchEditText;
    public final LinearLayout editTextLayout;
    public final AutoMappedImageView rightButton;
    public final TextView prefixView;
    public final View contactPermissionContainer;

    /**
     * True only while clearFocus runs, so requestFocus refuses any focus handed back to the layout
     * during super.clearFocus.
     */
    public boolean clearingFocus;

    /**
     * Shown as the EditText hint, and also the only value written to saved state.
     */
    public CharSequence queryHint;
    public TextWatcher textWatcher;
    public OnFocusChangeListener queryFocusChangeListener;

    public SearchHeaderListener calvevelSearchListener;
    /**
     * Last text seen by the watcher, used to skip repeated onQueryTextChange calls for the same
     * text.
     */
    public CharSequence lastQuery;

    /**
     * One-shot flag set by setQuery and passed with the next text-change notification.
     * onTextChanged clears it even when nothing is forwarded.
     */
    public boolean silentQuery;

    /**
     * Held in fields so that removeCallbacks can cancel exactly this pending instance.
     */
    public final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            KeyboardUtil.showKeyBoard(searchEditText);
        }
    };
    public final Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            KeyboardUtil.hideKeyBoard(searchEditText);
        }
    };

    public SearchEngineHeaderLayout(Context context) {
        this(context, null, 0);
    }

    public SearchEngineHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated straight into this view, the children are looked up, and the
     * listeners are wired. updateRightButton runs last so the right button fits the initially
     * empty field: microphone or hidden.
     */
    public SearchEngineHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.search_engine_header_layout, this, true);
        leftButton = (ImageView) view.findViewById(R.id.calvevel_search_layout_left_btn);
        searchEditText = (EditText) view.findViewById(R.id.calvevel_search_layout_edit_text);
        editTextLayout = (LinearLayout) view.findViewById(R.id.calvevel_search_layout_edit_text_layout);
        rightButton = (AutoMappedImageView) view.findViewById(R.id.calvevel_search_layout_right_btn);
        prefixView = (TextView) view.findViewById(R.id.calvevel_search_layout_prefix);
        contactPermissionContainer = view.findViewById(R.id.calvevel_search_layout_contact_permission_container);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        setupListeners();
        setupContactPermissionMessage(context, view);

        View contactButtonYes = view.findViewById(R.id.calvevel_search_layout_contact_permission_yes);
        contactButtonYes.setOnClickListener(this);

        View contactButtonNo = view.findViewById(R.id.calvevel_search_layout_contact_permission_no);
        contactButtonNo.setOnClickListener(this);

        updateRightButton();
    }

    /**
     * Unlike clearFocus, this neither sets clearingFocus nor clears the layout's own focus. The
     * keyboard hide is posted to run later, and a pending show is not cancelled.
     */
    public void clearCustomFocus() {
        searchEditText.clearFocus();
        post(hideKeyboardRunnable);
    }

    @Override
    public void clearFocus() {
        // The flag is raised before and lowered after the focus calls, so requestFocus declines
        // for their whole duration.
        clearingFocus = true;
        searchEditText.clearFocus();
        setImeVisibility(false);
        super.clearFocus();
        clearingFocus = false;
    }

    /**
     * Moves the text area's left margin between the narrower dimen (button shown) and the standard
     * one (button gone). The other margins are kept, and reassigning the params makes the layout
     * update.
     */
    public void displayLeftButton(boolean display) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editTextLayout.getLayoutParams();
        int horizontalMargin = editTextLayout.getResources().getDimensionPixelSize(display ? R.dimen.search_header_header_margin_side_min : R.dimen.search_header_header_margin_side);
        params.setMargins(horizontalMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        editTextLayout.setLayoutParams(params);
        leftButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * setImeVisibility(true) already requests focus and posts the keyboard show, so the
     * requestFocus that follows repeats that request.
     */
    public void focusSearchField() {
        setImeVisibility(true);
        searchEditText.requestFocus();
    }

    public String getQuery() {
        return searchEditText.getText().toString();
    }

    /**
     * A null hint becomes an empty hint, which clears any earlier one.
     */
    private void updateQueryHint() {
        if (queryHint != null) {
            searchEditText.setHint(queryHint);
        } else {
            searchEditText.setHint("");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is dropped while UiInteractionInterceptor reports that interaction is
        // disabled.
        if (!UiInteractionInterceptor.isUiInteractionEnabled()) {
            return;
        }
        switch (v.getId()) {
            case R.id.calvevel_search_layout_left_btn:
                // Focus and keyboard are cleared before the listener hears about the back press.
                clearFocus();
                if (calvevelSearchListener != null) {
                    calvevelSearchListener.onBackPressed();
                }
                break;
            case R.id.calvevel_search_layout_right_btn:
                // The right button's mode is read from the content description that
                // updateRightButton set. The microphone description means voice input, and any
                // other description clears the text.
                if (rightButton.getContentDescription().equals(rightButton.getContext().getString(R.string.micro_content_description))) {
                    notifyMicroClicked();
                } else {
                    clearQuery();
                }
                break;
            case R.id.calvevel_search_layout_contact_permission_yes:
                if (calvevelSearchListener != null) {
                    calvevelSearchListener.onContactPermissionAccepted();
                }
                break;
            case R.id.calvevel_search_layout_contact_permission_no:
                if (calvevelSearchListener != null) {
                    calvevelSearchListener.onContactPermissionRefused();
                }
                break;
        }
    }

    /**
     * Detaches the listener, the focus forwarding, the key, editor and text listeners and the
     * header button clicks. It also makes the field unfocusable and unbinds the right button's
     * drawable.
     */
    public void onDestroyView() {
        setCalvevelSearchListener(null);
        setOnLongClickListener(null);
        setOnQueryTextFocusChangeListener(null);
        searchEditText.setOnEditorActionListener(null);
        if (textWatcher != null) {
            searchEditText.removeTextChangedListener(textWatcher);
        }
        searchEditText.setOnKeyListener(null);
        searchEditText.setOnFocusChangeListener(null);
        leftButton.setOnClickListener(null);
        rightButton.setOnClickListener(null);
        searchEditText.setFocusable(false);
        ViewUtils.unbindDrawable(rightButton);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by this class's onSaveInstanceState.
        HeaderState headerState = (HeaderState) state;
        super.onRestoreInstanceState(headerState.getSuperState());

        // The right button is refreshed because the field's text may have changed while state was
        // restored.
        updateRightButton();
        // Only a non-empty saved hint is applied; otherwise the current hint stays.
        if (!TextUtils.isEmpty(headerState.query)) {
            setQueryHint(headerState.query);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        HeaderState headerState = new HeaderState(superState);
        headerState.query = queryHint;
        return headerState;
    }

    /**
     * Returns true only on the branch that shows the banner, after recording the request through
     * ContactHelper. On the other branch it returns false, and if the banner is visible it slides
     * it up before hiding it. Either way the listener gets onAnimationHeaderStart now and
     * onAnimationHeaderEnd when the animation finishes.
     */
    public boolean refreshAccessContactMessageContainer() {
        Context context = contactPermissionContainer.getContext();
        if (ContactHelper.hasAlreadyAskedAccessContact(context)) {
            if (contactPermissionContainer.getVisibility() == View.VISIBLE) {
                final MarginLayoutParams params = (MarginLayoutParams) contactPermissionContainer.getLayoutParams();
                // The top margin moves from its current value to minus the measured height. For
                // example, with margin 0 and height 120 px it goes from 0 to -120, pushing the
                // banner up out of view.
                ValueAnimator translateAnimator = ValueAnimator.ofInt(params.topMargin, -contactPermissionContainer.getMeasuredHeight());
                translateAnimator.addUpdateListener(valueAnimator -> {
                    params.topMargin = (int) valueAnimator.getAnimatedValue();
                    contactPermissionContainer.setLayoutParams(params);
                });
                translateAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancelling is treated like finishing, so the banner still ends up GONE
                        // and the listener still hears the end.
                        onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contactPermissionContainer.setVisibility(View.GONE);

                        if (calvevelSearchListener != null) {
                            calvevelSearchListener.onAnimationHeaderEnd();
                        }
                    }
                });
                translateAnimator.start();

                if (calvevelSearchListener != null) {
                    calvevelSearchListener.onAnimationHeaderStart();
                }

            }
            return false;
        } else {
            // The request is recorded before the banner appears, so this branch is taken only
            // while hasAlreadyAskedAccessContact reports false.
            ContactHelper.notifyAskedAccessContactPermission(context);
            contactPermissionContainer.setVisibility(View.VISIBLE);
            Animation slideDropDown = AnimationUtils.loadAnimation(context, R.anim.cui_slide_drop_down);
            slideDropDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (calvevelSearchListener != null) {
                        calvevelSearchListener.onAnimationHeaderEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contactPermissionContainer.startAnimation(slideDropDown);
            if (calvevelSearchListener != null) {
                calvevelSearchListener.onAnimationHeaderStart();
            }
            return true;
        }
    }


    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requests are passed on to the text field. They are refused while clearFocus runs
        // or when the layout itself is not focusable.
        return !clearingFocus && isFocusable() && searchEditText.requestFocus(direction, previouslyFocusedRect);
    }

    public void setCursorSelection(int position) {
        searchEditText.setSelection(position);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        leftButton.setEnabled(enabled);
        searchEditText.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    public void setCalvevelSearchListener(SearchHeaderListener calvevelSearchListener) {
        this.calvevelSearchListener = calvevelSearchListener;
    }

    public void setOnQueryTextFocusChangeListener(OnFocusChangeListener onQueryTextFocusChangeListener) {
        this.queryFocusChangeListener = onQueryTextFocusChangeListener;
    }

    public void setPrefix(@StringRes int prefix) {
        TextUtil.setText(prefixView, prefix);
    }

    /**
     * silentQuery is set before setText because setText runs the watcher straight away, so the
     * flag goes with that change. For example, setQuery("abc", true, true) reports
     * onQueryTextChange("abc", true) and then submits.
     */
    public void setQuery(CharSequence query, boolean submit, boolean silentQuery) {
        this.silentQuery = silentQuery;
        searchEditText.setText(query);
        // With a null query the field ends up empty and the cursor is not moved.
        if (query != null) {
            searchEditText.setSelection(searchEditText.length());
        }
        // If the query is not empty and submit is requested, submit the query
        if (submit && !TextUtils.isEmpty(query)) {
            submitQuery();
        }
    }

    public void setQueryHint(CharSequence hint) {
        queryHint = hint;
        updateQueryHint();
    }

    /**
     * Focus is parked on the back button, and the field stays unfocusable for 100 ms while it
     * becomes visible, so it cannot take focus at once. A delayed post on the back button makes it
     * focusable again.
     */
    public void showSearchView() {
        leftButton.requestFocus();

        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.setVisibility(View.VISIBLE);

        leftButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
            }
        }, 100);
    }

    /**
     * Show asks for focus, cancels any pending hide and posts the keyboard show. Hide cancels any
     * pending show and hides the keyboard right away.
     */
    private void setImeVisibility(final boolean visible) {
        if (visible) {
            searchEditText.requestFocus();
            removeCallbacks(hideKeyboardRunnable);
            post(showKeyboardRunnable);
        } else {
            removeCallbacks(showKeyboardRunnable);
            hideKeyboardRunnable.run();
        }
    }

    private void setupListeners() {
        // Any editor action, whatever its actionId, submits, and returning true consumes it.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            submitQuery();
            return true;
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only changes where the removed and inserted lengths differ are handled. A
                // same-length swap, such as one letter replaced by another (before 1, count 1),
                // leaves the button, the listener and lastQuery untouched.
                if (before != count) {
                    updateRightButton();
                    String newText = s.toString();
                    if (calvevelSearchListener != null) {
                        // Text equal to lastQuery is not forwarded. lastQuery is updated even with
                        // no listener, so a listener attached later is compared against text seen
                        // earlier.
                        if (!TextUtils.equals(newText, lastQuery)) {
                            calvevelSearchListener.onQueryTextChange(newText, silentQuery);
                        }
                    }
                    lastQuery = newText;
                }
                silentQuery = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty
            }
        };
        searchEditText.addTextChangedListener(textWatcher);

        // Enter released with no modifiers on non-empty text is consumed and cancels any long
        // press, but submits nothing here. All other keys return false and reach the EditText
        // normally.
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if (!TextUtils.isEmpty(searchEditText.getText()) && event.hasNoModifiers()) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    v.cancelLongPress();
                    return true;
                }
            }
            return false;
        });

        // Focus changes are reported with the EditText as the view. The listener field is read at
        // each change, so replacing it takes effect at once.
        searchEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (queryFocusChangeListener != null) {
                queryFocusChangeListener.onFocusChange(searchEditText, hasFocus);
            }
        });
    }

    /**
     * The message is part 1, a newline, then part 2. The medium font span runs from the end of
     * part 1 to the end of the text, so it covers the newline and part 2. For example, if part 1
     * has length 10, the span runs from 10 to the end.
     */
    private void setupContactPermissionMessage(Context context, View contactMessageView) {
        String part1 = context.getString(R.string.contact_permission_message_part_1);
        String part2 = context.getString(R.string.contact_permission_message_part_2);

        SpannableString ss = new SpannableString(part1 + "\n" + part2);
        ss.setSpan(new FiraMediumSpan(), part1.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        TextView contactMessage = contactMessageView.findViewById(R.id.calvevel_search_layout_contact_permission_message);
        contactMessage.setText(ss);
    }

    /**
     * Clearing the text runs the watcher, which switches the button back to microphone or hidden
     * and reports the empty query; then the keyboard is shown.
     */
    private void clearQuery() {
        searchEditText.setText("");
        setImeVisibility(true);
    }

    private void notifyMicroClicked() {
        calvevelSearchListener.onMicroClicked();
    }

    /**
     * A query that is empty or only whitespace is ignored. Otherwise the keyboard is hidden unless
     * a listener returns true from onQueryTextSubmit; with no listener it is always hidden.
     */
    private void submitQuery() {
        CharSequence query = searchEditText.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (calvevelSearchListener == null || !calvevelSearchListener.onQueryTextSubmit(query.toString())) {
                setImeVisibility(false);
            }
        }
    }

    /**
     * Empty text shows the microphone if MicrophoneHelper says it is available and hides the
     * button otherwise. Any text shows the remove icon. The content description set here is what
     * onClick checks.
     */
    private void updateRightButton() {
        Context context = searchEditText.getContext();
        if (TextUtils.isEmpty(searchEditText.getText())) {
            if (MicrophoneHelper.isAvailable(context)) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(true);
                rightButton.setImageResource(R.drawable.cui_generic_micro);
                rightButton.setContentDescription(context.getString(R.string.micro_content_description));
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setEnabled(true);
            rightButton.setImageResource(R.drawable.cui_generic_remove);
            rightButton.setContentDescription(context.getString(R.string.map_close_button));
        }
    }

    /**
     * Saved state holding one CharSequence, written as a String so spans are dropped and null
     * stays null.
     */
    public static class HeaderState extends BaseSavedState {
        public CharSequence query;

        public HeaderState(Parcelable superState) {
            super(superState);
        }

        public HeaderState(Parcel in) {
            super(in);
            // Fields are read in the order writeToParcel writes them: the parent state first, then
            // the string.
            query = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(query != null ? query.toString() : null);
        }

        /**
         * Both createFromParcel variants build the state the same way and ignore the given class
         * loader.
         */
        public static final Parcelable.ClassLoaderCreator<HeaderState> CREATOR
                = new Parcelable.ClassLoaderCreator<HeaderState>() {
            @Override
            public HeaderState createFromParcel(Parcel in, ClassLoader loader) {
                return new HeaderState(in);
            }

            @Override
            public HeaderState createFromParcel(Parcel in) {
                return new HeaderState(in);
            }

            @Override
            public HeaderState[] newArray(int size) {
                return new HeaderState[size];
            }
        };
    }
}
