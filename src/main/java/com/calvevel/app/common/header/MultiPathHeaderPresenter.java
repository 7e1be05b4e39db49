/*
 * Drives an itinerary search header with a departure field, an optional step field, an arrival
 * field and a date, keeping the editable entries in formData and the last searched or validated
 * entries in completeSearchData. Tapping a field hides the other fields so that the chosen one
 * animates to the top; when that layout transition ends, the host interface is asked to open an
 * input screen for it. A chosen place comes back through applyRequestResult or selectMyLocation,
 * which write a SearchHolder into formData and call searchItinerary. That method resolves the
 * current position or the typed texts into locations and ends in searchBetween and
 * validateItinerary, which copies formData into completeSearchData and reports to the host. init
 * must run first, because it sets the activity, the progress dialog, the my-location label and
 * holder, and headerState.
 */
package com.calvevel.app.common.header;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.calvevel.app.R;
import com.calvevel.app.common.HeaderAnimationListener;
import com.calvevel.app.common.CalvevelBaseActivity;
import com.calvevel.app.common.search.SearchHolder;
import com.calvevel.app.common.search.searchhandler.OnRequestSuccessHolder;
import com.calvevel.app.common.search.searchhandler.RouteFetcher;
import com.calvevel.app.common.search.searchhandler.SearchMyPositionHelper;
import com.calvevel.app.pages.multipath.holder.ItineraryField;
import com.calvevel.app.pages.multipath.holder.ItineraryFormDataHolder;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.DialogUtil;
import com.calvevel.app.util.DistanceAndTimeUtil;
import com.calvevel.app.util.ItineraryUtil;
import com.calvevel.app.util.CalvevelAppBuildUtil;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.app.util.UiInteractionInterceptor;
import com.calvevel.app.view.helpers.ProgressDialogHelper;
import com.calvevel.calvevel_common_ui.CalvevelDialog;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PermissionHelper;
import com.calvevel.webservices.resource.json.Suggestion;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.store.LocationStore;

import java.util.Date;

public class MultiPathHeaderPresenter extends HeaderManagerBase {

    /**
     * Prefix for the two Bundle keys below, which keeps them distinct from other entries in the
     * same saved-state Bundle.
     */
    public static final String TAG = "com.calvevel.app.common.header.r";
    public static final String KEY_COMPLETE_SEARCH = TAG + ".CompleteSearch";
    public static final String KEY_SAVE_DATA = TAG + ".SaveData";
    /**
     * Minimum gap in milliseconds between two accepted taps; isClickAllowed enforces it.
     */
    public static final int CLICK_DEBOUNCE_MS = 500;
    /**
     * Delay in milliseconds before the header shadow and the header-displayed callback are
     * restored after an animation.
     */
    public static final int SHADOW_DELAY_MS = 300;
    public static final int DISAPPEARING_DURATION_DIVISOR = 4;
    /**
     * One shared instance that stands for an empty field; bindStepHolder compares it by identity,
     * so it must not be swapped for another empty SearchHolder.
     */
    public static final SearchHolder EMPTY_HOLDER = new SearchHolder();
    /**
     * Static, so it is loaded from resources by the first init that finds it null and then reused
     * by every instance; the label tests below compare field texts against it.
     */
    public static String myLocationLabel;
    /**
     * A single holder for the current position, placed into whichever fields use it; setting its
     * location once updates every field that refers to it.
     */
    public SearchHolder myLocationHolder;
    public final TextView departureView;
    public final TextView stepView;
    public final TextView arrivalView;
    public final AutoMappedImageView stepVisibilityIcon;
    public final View departureContainer;
    public final View stepContainer;
    public final View closeStepButton;
    public final View arrivalContainer;
    public final View backContainer;
    public final View stepSwitch;
    public final View summaryContainer;
    public final View optionContainer;
    public final View optionsContainer;
    public final View dateContainer;
    public final TextView dateInput;
    public final TextView dateLabel;
    /**
     * The LayoutTransition of the itinerary container; the transition listeners below attach to
     * it, so its callbacks drive the collapse and expand sequences.
     */
    public LayoutTransition itineraryTransition;
    public ProgressDialogHelper progressDialog;
    /**
     * Entries as currently edited; most methods read and write this object directly.
     */
    public ItineraryFormDataHolder formData;
    /**
     * Snapshot of the last searched or validated itinerary; hasItineraryChanged compares formData
     * against it, and resetItinerary restores from it.
     */
    public ItineraryFormDataHolder completeSearchData;
    /**
     * Whether the step field is shown; expandHeader reads it to choose the step field's
     * visibility.
     */
    public boolean stepVisible;
    /**
     * Holds the field being edited, or null when none is, plus the collapsed field's original top
     * margin in pathIndex and bottom margin in stepIndex.
     */
    public MultiPathHeaderState headerState;
    /**
     * Elapsed-realtime time of the last accepted tap; zero lets the first tap through.
     */
    public long lastClickTime = 0;
    public Activity activity;
    /**
     * Cleared by showHeader and set by validateItinerary, so it tells whether the itinerary was
     * reported since the header was last shown.
     */
    public boolean itineraryValidated = false;
    /**
     * True from the start of a current-position lookup until that lookup succeeds, fails or cannot
     * find a position.
     */
    public boolean searchingMyPosition;

    /**
     * Attached by fieldClickListener just before the header collapses, so its callbacks run for
     * that collapse animation.
     */
    public final LayoutTransition.TransitionListener departureTransitionListener =
            new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(
                        LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    // Taps stay blocked for the length of the animation; endTransition re-enables
                    // them, and it also re-enables the block set in fieldClickListener.
                    UiInteractionInterceptor.disableUiInteraction();
                    if (listener != null) {
                        listener.setHeaderShadowVisibility(false, false);
                    }
                }

                @Override
                public void endTransition(
                        LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    UiInteractionInterceptor.enableUiInteraction();
                    // Detaching here makes the listener one-shot, so later transitions on the same
                    // container, such as expanding the header again, do not reopen the input.
                    itineraryTransition.removeTransitionListener(departureTransitionListener);
                    // The transition can end after the screen is finishing or after destroy
                    // cleared activity; the input is only opened while the activity is still
                    // usable.
                    if (activity != null && !activity.isFinishing()) {
                        showInputDialog();
                    }
                }
            };

    /**
     * Registered by closeItineraryEdit before the step field is shown or hidden, so it reacts to
     * that one animation and then removes itself.
     */
    public final LayoutTransition.TransitionListener closeStepTransitionListener =
            new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(
                        LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    UiInteractionInterceptor.disableUiInteraction();
                    if (listener != null) {
                        listener.onHeaderDismissed();
                    }
                }

                @Override
                public void endTransition(
                        LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    UiInteractionInterceptor.enableUiInteraction();
                    notifyHeaderDisplayed();
                    itineraryTransition.removeTransitionListener(closeStepTransitionListener);
                    // The shadow comes back SHADOW_DELAY_MS (300 ms) after the animation ends, not
                    // immediately.
                    new Handler()
                            .postDelayed(
                                    () -> {
                                        if (listener != null) {
                                            listener.setHeaderShadowVisibility(true, true);
                                        }
                                    },
                                    SHADOW_DELAY_MS);
                }
            };

    /**
     * Shared by the three field containers; it records which field was tapped and starts the
     * collapse that ends by opening the input for that field.
     */
    public final CalvevelClickListener fieldClickListener =
            new CalvevelClickListener() {
                @Override
                public void performClick(@NonNull View v) {
                    // Ignores taps within CLICK_DEBOUNCE_MS of the last accepted one, so a double
                    // tap does not start two collapses.
                    if (!isClickAllowed()) {
                        return;
                    }
                    UiInteractionInterceptor.disableUiInteraction();
                    switch (v.getId()) {
                        case R.id.itinerary_light_fragment_departure_container:
                            new StatsBuilder().sendClickStat(R.id.itinerary_light_fragment_departure);
                            headerState.field = ItineraryField.DEPARTURE;
                            break;
                        case R.id.itinerary_light_fragment_step_container:
                            new StatsBuilder().sendClickStat(R.id.itinerary_light_fragment_step);
                            headerState.field = ItineraryField.STEP;
                            break;
                        case R.id.itinerary_light_fragment_arrival_container:
                            new StatsBuilder().sendClickStat(R.id.itinerary_light_fragment_arrival);
                            headerState.field = ItineraryField.ARRIVAL;
                            break;
                        // Any other view id leaves headerState.field as it was.
                        default:
                            break;
                    }
                    // Removing before adding keeps exactly one registration of this listener, even
                    // if an earlier collapse left it attached, so the input opens once.
                    itineraryTransition.removeTransitionListener(departureTransitionListener);
                    itineraryTransition.addTransitionListener(departureTransitionListener);
                    collapseHeader();
                }
            };

    /** Keeps only the clicked field visible, remembering its margins so that they can be restored. */
    private final void collapseHeader() {
        // The margin placed on the left and right of the lone field shown while the header is
        // collapsed.
        int margin = departureView.getResources().getDimensionPixelSize(R.dimen.multipath_header_margin);
        View clickedField;
        // headerState.field must be non-null here, since switching on a null enum throws; the
        // default branch also covers ARRIVAL.
        switch (headerState.field) {
            case DEPARTURE:
                clickedField = departureContainer;
                break;
            case STEP:
                clickedField = stepContainer;
                break;
            default:
                clickedField = arrivalContainer;
                break;
        }
        RelativeLayout.LayoutParams layout =
                (RelativeLayout.LayoutParams) clickedField.getLayoutParams();
        // The original top margin goes into pathIndex and the bottom margin into stepIndex;
        // expandHeader writes these two values back onto the same field.
        headerState.pathIndex = layout.topMargin;
        headerState.stepIndex = layout.bottomMargin;
        // Zero top and bottom margins move the lone field to the top of the container while the
        // other fields are gone.
        layout.setMargins(margin, 0, margin, 0);
        clickedField.setLayoutParams(layout);
        // Fades the summary out over 300 ms; expandHeader fades it back in over 200 ms.
        ObjectAnimator.ofFloat(summaryContainer, View.ALPHA, 0f).setDuration(300).start();
        if (listener != null) {
            listener.onHeaderDismissed();
        }
        optionContainer.setVisibility(View.GONE);
        backContainer.setVisibility(View.GONE);
        optionsContainer.setVisibility(View.GONE);
        stepVisibilityIcon.setVisibility(View.INVISIBLE);
        stepSwitch.setVisibility(View.GONE);
        closeStepButton.setVisibility(View.INVISIBLE);
        // Switching the other two fields to GONE changes the container's layout, which starts the
        // itineraryTransition animation whose end opens the input.
        departureContainer.setVisibility(headerState.field != ItineraryField.DEPARTURE ? View.GONE : View.VISIBLE);
        stepContainer.setVisibility(headerState.field != ItineraryField.STEP ? View.GONE : View.VISIBLE);
        arrivalContainer.setVisibility(headerState.field != ItineraryField.ARRIVAL ? View.GONE : View.VISIBLE);
    }

    /**
     * Used by the step visibility icon to show the step field; the edit is closed with openStep
     * true, so no holder is cleared.
     */
    public CalvevelClickListener stepVisibilityOnListener =
            new CalvevelClickListener() {
                @Override
                public void performClick(@NonNull View view) {
                    if (!isClickAllowed()) {
                        return;
                    }
                    closeItineraryEdit(true);
                    if (headerInterface != null) {
                        headerInterface.onStepVisibilityClicked();
                    }
                    new StatsBuilder().sendClickStat(R.id.itinerary_light_fragment_step_visibility);
                }
            };

    /**
     * Used by the close-step button; it hides and empties the step field, and closeItineraryEdit
     * re-runs the search when a resolved step was removed.
     */
    public CalvevelClickListener stepVisibilityOffListener =
            new CalvevelClickListener() {
                @Override
                public void performClick(@NonNull View view) {
                    if (!isClickAllowed()) {
                        return;
                    }
                    closeItineraryEdit(false);
                    if (headerInterface != null) {
                        headerInterface.onStepVisibilityClicked();
                    }
                }
            };

    /**
     * Swaps departure and arrival texts and holders, leaving the step untouched; it has no tap
     * debounce.
     */
    public CalvevelClickListener swapClickListener =
            new CalvevelClickListener() {
                @Override
                public void performClick(View v) {
                    // The departure holder is kept aside because it is overwritten before it is
                    // given to arrival.
                    SearchHolder savedHolder = formData.getDepartureHolder();
                    String departurePlace = departureView.getText().toString();
                    String arrivalPlace = arrivalView.getText().toString();
                    departureView.setText(arrivalPlace);
                    formData.setDepartureHolder(formData.getArrivalHolder());

                    arrivalView.setText(departurePlace);
                    formData.setArrivalHolder(savedHolder);

                    // The swap always counts as a change of formData, so a search runs as long as
                    // both fields hold text.
                    searchItinerary(true);
                }
            };

    /**
     * Looks up every view of the header once; rootView must contain all these ids, because later
     * code uses the fields without null checks.
     */
    public MultiPathHeaderPresenter(
            HeaderFragment multiPathHeaderFragment,
            View rootView,
            HeaderAnimationListener headerAnimationListener,
            HeaderFragmentInterface headerInterface) {
        super(multiPathHeaderFragment, headerAnimationListener, headerInterface);
        summaryContainer = rootView.findViewById(R.id.search_header_summary_container);
        optionContainer = rootView.findViewById(R.id.search_header_itinerary_option_container);
        ViewGroup itineraryContainer = rootView.findViewById(R.id.search_header_itinerary_container);
        // Must be non-null, since the transition listeners and setupTransitions call methods on it
        // unconditionally.
        itineraryTransition = itineraryContainer.getLayoutTransition();
        stepVisibilityIcon = rootView.findViewById(R.id.itinerary_light_fragment_step_visibility);
        departureContainer = rootView.findViewById(R.id.itinerary_light_fragment_departure_container);
        stepContainer = rootView.findViewById(R.id.itinerary_light_fragment_step_container);
        closeStepButton = rootView.findViewById(R.id.itinerary_light_fragment_close_step);
        arrivalContainer = rootView.findViewById(R.id.itinerary_light_fragment_arrival_container);
        stepSwitch = rootView.findViewById(R.id.itinerary_light_fragment_step_switch);
        departureView = rootView.findViewById(R.id.itinerary_light_fragment_departure);
        stepView = rootView.findViewById(R.id.itinerary_light_fragment_step);
        arrivalView = rootView.findViewById(R.id.itinerary_light_fragment_arrival);
        backContainer = rootView.findViewById(R.id.itinerary_light_fragment_back_container);
        optionsContainer = rootView.findViewById(R.id.fragment_multipath_header_options_container);
        dateContainer = rootView.findViewById(R.id.fragment_multipath_header_date_container);
        dateInput = rootView.findViewById(R.id.fragment_multipath_header_date_input);
        dateLabel = rootView.findViewById(R.id.fragment_multipath_header_date_label);
    }

    /**
     * Example: with lastClickTime 1000, a tap at 1400 gives 400 < 500 and is rejected without
     * updating the time; a tap at 1600 gives 600, is accepted and stores 1600.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < CLICK_DEBOUNCE_MS) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Chooses the error message variant: it tells whether the step of the last snapshot was the
     * current position.
     */
    private boolean isStepMyLocationInCompleteSearch() {
        SearchHolder stepHolder = completeSearchData.getStepHolder();
        return stepHolder != null && stepHolder.isMyLocationType();
    }

    /**
     * Nothing is scheduled when no listener is set; inside the delayed task the listener is
     * checked again because it can be cleared during the 300 ms.
     */
    private void notifyHeaderDisplayed() {
        if (listener != null) {
            new Handler()
                    .postDelayed(
                            () -> {
                                if (listener != null) {
                                    listener.onHeaderDisplayed(true);
                                }
                            },
                            SHADOW_DELAY_MS);
        }
    }

    /**
     * Returns without asking for input when no field is being edited; otherwise it maps the field
     * to a title and a hint string and hands them to the host with the field's text.
     */
    private void showInputDialog() {
        int hintResId = 0;
        int titleResId = 0;
        if (headerState.field == null) {
            return;
        }
        switch (headerState.field) {
            case STEP:
                titleResId = R.string.step;
                hintResId = R.string.step_prefix;
                break;
            case ARRIVAL:
                titleResId = R.string.arrival;
                hintResId = R.string.arrival_prefix;
                break;
            case DEPARTURE:
                titleResId = R.string.departure;
                hintResId = R.string.departure_prefix;
                break;
            default:
                break;
        }
        if (headerInterface != null) {
            // getCurrentInputText turns the my-location label into an empty string, so the input
            // opens blank for that field.
            headerInterface.onInputClicked(hintResId, titleResId, getCurrentInputText());
        }
    }

    /**
     * Takes the host's snapshot and works on a copy, so edits to formData never change
     * completeSearchData; headerInterface must be non-null here.
     */
    private void resetFromCompleteSearch() {
        completeSearchData = headerInterface.getCompleteSearch();
        formData = completeSearchData.getCopy();
        // false lets fields that show the current position be rebound to myLocationHolder.
        applyDeparture(false);
        applyStep(false);
        applyArrival(false);
        updateDateView();
        // formData equals the snapshot here, so searchItinerary only searches when a field shows
        // the my-location label.
        searchItinerary(false);
    }

    /**
     * withSearch decides between resolving the current position and reporting; without it, any
     * itinerary that formData accepts is reported straight away.
     */
    private void validateItinerary(boolean withSearch) {
        SearchHolder departureHolder = formData.getDepartureHolder();
        SearchHolder stepHolder = formData.getStepHolder();
        SearchHolder arrivalHolder = formData.getArrivalHolder();

        // When searching, a field whose suggestion is the current position but whose holder has no
        // location yet has to be resolved first, so the search runs again instead of reporting.
        if (withSearch
                && ((departureHolder != null
                && departureHolder.getSuggestion() != null
                && departureHolder.getSuggestion().isMyLocation()
                && departureHolder.getCalvevelLocation() == null)
                || (stepHolder != null
                && stepHolder.getSuggestion() != null
                && stepHolder.getSuggestion().isMyLocation()
                && stepHolder.getCalvevelLocation() == null)
                || (arrivalHolder != null
                && arrivalHolder.getSuggestion() != null
                && arrivalHolder.getSuggestion().isMyLocation()
                && arrivalHolder.getCalvevelLocation() == null))) {
            searchItinerary(true);
        } else if (formData.hasItinerary()) {
            completeSearchData = formData.getCopy();
            if (headerInterface != null) {
                // The flag is only set when there is a host to report to.
                itineraryValidated = true;
                headerInterface.onItineraryValidated(formData, withSearch);
            }
        }
    }

    /**
     * Undoes collapseHeader: brings back every field, the step controls that match stepVisible,
     * and the margins saved in headerState.
     */
    private void expandHeader() {

        if (listener != null) {
            listener.setHeaderShadowVisibility(false, false);
        }

        // A one-shot listener for the expand animation; at its end it tells the host that the
        // suggestion screen closed and brings the shadow back after SHADOW_DELAY_MS.
        itineraryTransition.addTransitionListener(
                new LayoutTransition.TransitionListener() {
                    @Override
                    public void startTransition(
                            LayoutTransition transition, ViewGroup container, View view, int transitionType) {}

                    @Override
                    public void endTransition(
                            LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                        if (headerInterface != null) {
                            headerInterface.onSuggestionClosed();
                        }
                        // Removes itself, so a later collapse does not report a closed suggestion.
                        itineraryTransition.removeTransitionListener(this);
                        new Handler()
                                .postDelayed(
                                        () -> {
                                            if (listener != null) {
                                                listener.setHeaderShadowVisibility(true, true);
                                            }
                                        },
                                        SHADOW_DELAY_MS);
                    }
                });

        departureContainer.setVisibility(View.VISIBLE);
        // Shows either the step field with its close button or the icon that opens the step, never
        // both.
        if (stepVisible) {
            stepContainer.setVisibility(View.VISIBLE);
            stepVisibilityIcon.setVisibility(View.INVISIBLE);
            closeStepButton.setVisibility(View.VISIBLE);
        } else {
            stepContainer.setVisibility(View.GONE);
            stepVisibilityIcon.setVisibility(View.VISIBLE);
            closeStepButton.setVisibility(View.INVISIBLE);
        }
        arrivalContainer.setVisibility(View.VISIBLE);
        backContainer.setVisibility(View.VISIBLE);
        stepSwitch.setVisibility(View.VISIBLE);

        // reapply margin
        View fieldToClick;
        // headerState.field must still be set here, since a null value throws in this switch; it
        // picks the field that collapseHeader changed.
        switch (headerState.field) {
            case DEPARTURE:
                fieldToClick = departureContainer;
                break;
            case STEP:
                fieldToClick = stepContainer;
                break;
            case ARRIVAL:
            default:
                fieldToClick = arrivalContainer;
                break;
        }
        RelativeLayout.LayoutParams layout =
                (RelativeLayout.LayoutParams) fieldToClick.getLayoutParams();
        // Restores the top margin from pathIndex and the bottom margin from stepIndex, with zero
        // side margins.
        layout.setMargins(0, headerState.pathIndex, 0, headerState.stepIndex);
        fieldToClick.setLayoutParams(layout);
        ObjectAnimator.ofFloat(summaryContainer, View.ALPHA, 1f).setDuration(200).start();
        notifyHeaderDisplayed();
        optionsContainer.setVisibility(View.VISIBLE);
        optionContainer.setVisibility(View.VISIBLE);
    }

    private void showInvalidDateError() {
        Logger.d("invalid date");
        if (activity != null) {
            CalvevelToast.makeText(activity, R.string.it_on_invalid_time, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * progressDialog is built in init, so this must not run before init; the check avoids showing
     * it twice.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Tolerates a null dialog, unlike showProgressDialog.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks departure, then arrival, then step, case-insensitively, and returns the first match;
     * if departure and arrival both show the label, DEPARTURE is returned.
     */
    private ItineraryField findMyLocationField() {
        if (isMyLocationTextIgnoreCase(departureView)) {
            return ItineraryField.DEPARTURE;
        } else if (isMyLocationTextIgnoreCase(arrivalView)) {
            return ItineraryField.ARRIVAL;
        } else if (isMyLocationTextIgnoreCase(stepView)) {
            return ItineraryField.STEP;
        }
        return null;

    }

    /**
     * With no field showing the my-location label a general toast is shown; otherwise the field's
     * name is formatted into the input-specific message.
     */
    private void showLocationUndeterminedError() {
        Context context = arrivalView.getContext();
        ItineraryField field = findMyLocationField();
        if (field == null) {
            CalvevelToast.makeText(
                    context, R.string.it_on_location_cannot_be_determined, Toast.LENGTH_LONG)
                    .show();
        } else {
            String fieldName;
            switch (field) {

                case DEPARTURE:
                    fieldName = context.getString(R.string.it_on_location_cannot_be_determined_departure);
                    break;
                case ARRIVAL:
                    fieldName = context.getString(R.string.it_on_location_cannot_be_determined_arrival);
                    break;
                case STEP:
                // STEP and any other value share the step wording.
                default:
                    fieldName = context.getString(R.string.it_on_location_cannot_be_determined_step);
                    break;
            }
            CalvevelToast.makeText(
                    context,
                    context.getString(R.string.it_on_location_cannot_be_determined_input, fieldName),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Case-insensitive, unlike isMyLocationText; myLocationLabel must be set by init first.
     */
    private boolean isMyLocationTextIgnoreCase(TextView departure) {
        return myLocationLabel.equalsIgnoreCase(departure.getText().toString());
    }

    /**
     * Exact comparison, used when checking whether the label is already used by another field.
     */
    private boolean isMyLocationText(TextView view) {
        return myLocationLabel.equals(view.getText().toString());
    }


    /**
     * Dropping the activity stops pending transition ends from opening input and makes
     * searchItinerary skip the position lookup.
     */
    @Override
    public void destroy() {
        super.destroy();
        activity = null;

    }

    /**
     * Writes the holder into formData for the given field and returns that field's TextView, or
     * null for a value other than the three fields; callers that only need the write ignore the
     * result.
     */
    @Nullable
    private TextView setHolderAndGetView(ItineraryField field, SearchHolder holder) {
        TextView view;
        switch (field) {
            case STEP:
                view = stepView;
                formData.setStepHolder(holder);
                break;
            case ARRIVAL:
                view = arrivalView;
                formData.setArrivalHolder(holder);
                break;
            case DEPARTURE:
                view = departureView;
                formData.setDepartureHolder(holder);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * Stores the shared myLocationHolder in the given field; other values are ignored.
     */
    private void setMyLocationHolder(ItineraryField field) {
        switch (field) {
            case DEPARTURE:
                formData.setDepartureHolder(myLocationHolder);
                break;
            case STEP:
                formData.setStepHolder(myLocationHolder);
                break;
            case ARRIVAL:
                formData.setArrivalHolder(myLocationHolder);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the holder for a field from formData; returns null for values other than the three
     * fields, or when the field has no holder.
     */
    private SearchHolder getHolderForField(ItineraryField field) {
        SearchHolder holder;
        switch (field) {
            case DEPARTURE:
                holder = formData.getDepartureHolder();
                break;
            case STEP:
                holder = formData.getStepHolder();
                break;
            case ARRIVAL:
                holder = formData.getArrivalHolder();
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    /**
     * Binds the departure holder currently stored in formData to the departure view.
     */
    private void applyDeparture(boolean fromHolder) {
        bindDepartureHolder(formData.getDepartureHolder(), fromHolder);
    }

    /**
     * An absent holder or a current-position suggestion shows the label only when fine location
     * permission is granted; without it the text is cleared and the holder is left as is.
     */
    private void bindDepartureHolder(SearchHolder departureHolder, boolean fromHolder) {
        if (departureHolder == null
                || ((departureHolder.getSuggestion() != null)
                && (departureHolder.getSuggestion().hasFirstLabel(myLocationLabel)
                || departureHolder.getSuggestion().isMyLocation()))) {
            SearchHolder holder = myLocationHolder;
            if (PermissionHelper.checkForFineLocationPermission(departureView.getContext())) {
                // fromHolder true keeps the stored holder, as when restoring state; false replaces
                // it with the shared position holder.
                if (!fromHolder) {
                    setHolderAndGetView(ItineraryField.DEPARTURE, holder);
                }
                departureView.setText(myLocationLabel);
            } else {
                // With an empty departure text, searchItinerary later skips the search.
                departureView.setText(null);
            }
        } else {
            setViewFromHolder(departureView, departureHolder);
        }
    }

    /**
     * Shows the label of the resolved location, or empties the view when the holder is null or
     * unresolved.
     */
    private void setViewFromHolder(TextView view, SearchHolder holder) {
        if (holder != null && holder.getCalvevelLocation() != null) {
            view.setText(ItineraryUtil.getLabel(holder.getCalvevelLocation()));
        } else {
            view.setText(null);
        }
    }

    /**
     * Leaves edit mode and shows or hides the step; closeStepTransitionListener is registered
     * first so its callbacks fire for the resulting animation.
     */
    private void closeItineraryEdit(boolean openStep) {
        headerState.field = null;

        if (listener != null) {
            listener.setHeaderShadowVisibility(false, false);
        }
        itineraryTransition.addTransitionListener(closeStepTransitionListener);
        setStepEditVisible(openStep);
        if (!openStep) {
            // The step's resolution is read before it is replaced, because only removing a
            // resolved step changes the route and needs a new search.
            SearchHolder stepHolder = formData.getStepHolder();
            boolean fromLocation = stepHolder != null && stepHolder.getCalvevelLocation() != null;
            setHolderAndGetView(ItineraryField.STEP, EMPTY_HOLDER);
            if (fromLocation) {
                searchItinerary(true);
            }
        }
    }

    /**
     * Records the step state and toggles the step field, its close button and its visibility icon
     * as a set; hiding also clears the step text.
     */
    private void setStepEditVisible(boolean visible) {
        stepVisible = visible;
        if (!visible) {
            stepView.setText("");
        }
        stepContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeStepButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        stepVisibilityIcon.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Leaves the arrival text unchanged when there is no holder or no resolved location.
     */
    private void updateArrivalText() {
        SearchHolder arrivalHolder = formData.getArrivalHolder();
        String label = null;
        if (arrivalHolder == null) {
            return;
        }
        CalvevelLocation calvevelLocation = arrivalHolder.getCalvevelLocation();
        if (calvevelLocation == null) {
            return;
        }
        switch (calvevelLocation.getType()) {
            // For a position or plain location, the my-location label wins when the suggestion
            // marks the current position; otherwise ItineraryUtil builds the label from the
            // holder.
            case MY_POSITION:
            case LOCATION:
                // set label for "current position" instead of address
                label =
                        arrivalHolder.getSuggestion() != null
                                && (arrivalHolder.getSuggestion().hasFirstLabel(myLocationLabel)
                                || arrivalHolder.getSuggestion().isMyLocation())
                                ? myLocationLabel
                                : ItineraryUtil.getLabel(formData.getArrivalHolder(), true);
                break;
            case POI:
                label = ItineraryUtil.getLabel(calvevelLocation);
                break;
            default:
                break;
        }
        // For a location type other than the three handled, label is still null and the text is
        // cleared.
        arrivalView.setText(label);
    }

    /**
     * Relies on ItineraryFormDataHolder.equals to compare edited data with the last snapshot.
     */
    private boolean hasItineraryChanged() {
        return !formData.equals(completeSearchData);
    }

    /**
     * A null date shows the lowercased "now" string; otherwise the date is formatted and
     * lowercased.
     */
    private void updateDateView() {
        dateLabel.setText(R.string.departure);
        Context context = dateInput.getContext();
        if (formData.getDate() == null) {
            dateInput.setText(context.getString(R.string.now).toLowerCase());
        } else {
            String currentDate = DistanceAndTimeUtil.INSTANCE.formatDate(context, true, formData.getDate());
            dateInput.setText(currentDate.toLowerCase());
        }
        dateLabel.setText(formData.isDeparture() ? R.string.departure : R.string.arrival);
        // The tag carries the date as epoch milliseconds, or null for now, for code that reads the
        // view's tag.
        dateInput.setTag(formData.getDate() != null ? formData.getDate().getTime() : null);
    }

    /**
     * Calls dismiss without a null check, so it needs init to have built the dialog;
     * dismissProgress below tolerates null.
     */
    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Expands only while the fragment is visible.
     */
    public void onHeaderVisible() {
        if (fragment != null && fragment.isVisible()) {
            expandHeader();
        }
    }

    /**
     * Goes back to the last snapshot, but drops any current-position holders by setting
     * EMPTY_HOLDER, then rebinds the three views and tells the host without searching.
     */
    public void resetItinerary() {
        formData = completeSearchData.getCopy();
        if (formData.getDepartureHolder() != null && formData.getDepartureHolder().isMyLocationType()) {
            formData.setDepartureHolder(EMPTY_HOLDER);
        }
        if (formData.getStepHolder() != null && formData.getStepHolder().isMyLocationType()) {
            formData.setStepHolder(EMPTY_HOLDER);
        }
        if (formData.getArrivalHolder() != null && formData.getArrivalHolder().isMyLocationType()) {
            formData.setArrivalHolder(EMPTY_HOLDER);
        }
        applyDeparture(false);
        applyStep(false);
        applyArrival(false);
        if (headerInterface != null) {
            headerInterface.onItineraryUpdated(formData);
        }
    }

    private void applyStep(boolean fromHolder) {
        SearchHolder stepHolder = formData.getStepHolder();
        bindStepHolder(stepHolder, fromHolder);
    }

    private void applyArrival(boolean fromHolder) {
        bindArrivalHolder(formData.getArrivalHolder(), fromHolder);
    }

    /** Uses the current position for the edited field unless another field already uses it. */
    public boolean selectMyLocation() {
        // With no field being edited there is nothing to set, and true is returned.
        ItineraryField field = headerState.field;
        if (field == null) {
            return true;
        }
        boolean canSelect = !isMyLocationInOtherField(field);
        if (canSelect) {
            // setHolderAndGetView stores myLocationHolder in formData; the view then shows the
            // label, which is what findMyLocationField looks for during the search.
            TextView view = setHolderAndGetView(headerState.field, myLocationHolder);
            if (view != null) {
                view.setText(myLocationLabel);
            }
            searchItinerary(true);
        } else {
            Context context = departureView.getContext();
            new CalvevelDialog.CalvevelDialogBuilder(context)
                    .title(R.string.header_itinerary_error_same_inputs_title)
                    .message(getFieldErrorMessage(headerState.field, isStepMyLocationInCompleteSearch()))
                    .positiveButtonWithOk()
                    .build()
                    .show();
        }
        return canSelect;
    }

    /**
     * Looks only at the other two fields' texts, with exact matching; a null or unknown field
     * gives false.
     */
    private boolean isMyLocationInOtherField(ItineraryField field) {
        boolean usedElsewhere = false;
        if (field == ItineraryField.DEPARTURE) {
            usedElsewhere = isMyLocationText(arrivalView) || isMyLocationText(stepView);
        } else if (field == ItineraryField.STEP) {
            usedElsewhere = isMyLocationText(departureView) || isMyLocationText(arrivalView);
        } else if (field == ItineraryField.ARRIVAL) {
            usedElsewhere = isMyLocationText(departureView) || isMyLocationText(stepView);
        }
        return usedElsewhere;
    }

    /**
     * Reads the edited field's text; headerState.field must be non-null, which showInputDialog
     * checks before calling.
     */
    private String getCurrentInputText() {
        String currentText;
        switch (headerState.field) {
            case STEP:
                currentText = stepView.getText().toString();
                break;
            case ARRIVAL:
                currentText = arrivalView.getText().toString();
                break;
            case DEPARTURE:
                currentText = departureView.getText().toString();
                break;
            default:
                currentText = "";
                break;
        }
        return !myLocationLabel.equalsIgnoreCase(currentText) ? currentText : "";
    }

    /**
     * Example: with myLocationStep true, DEPARTURE names departure while STEP or ARRIVAL names
     * arrival in the same-step message; with false the general message is returned.
     */
    private String getFieldErrorMessage(ItineraryField field, boolean myLocationStep) {
        Context context = arrivalView.getContext();
        if (myLocationStep) {
            String errorFieldName =
                    context.getString(
                            field == ItineraryField.DEPARTURE
                                    ? R.string.header_itinerary_error_departure
                                    : R.string.header_itinerary_error_arrival);
            return context.getString(R.string.header_itinerary_error_same_step_message, errorFieldName);
        }
        return context.getString(R.string.header_itinerary_error_same_inputs_message);
    }

    /**
     * Must run before the other public methods, because it sets activity, progressDialog,
     * myLocationLabel, myLocationHolder and headerState.
     */
    public void init(Activity activity, @Nullable Bundle savedInstanceState,
            @Nullable ItineraryFormDataHolder initialFormData) {
        this.activity = activity;
        progressDialog = new ProgressDialogHelper.Builder().build(activity);
        if (myLocationLabel == null) {
            myLocationLabel = arrivalView.getContext().getString(R.string.my_location);
        }
        // A new position holder with no location; the location is filled in once the position is
        // found.
        myLocationHolder = new SearchHolder(new Suggestion(myLocationLabel, null, Suggestion.Type.myLocation), null);
        boolean restoreFormData = false;
        // Saved state wins over initialFormData; the Bundle holds the form data that saveState
        // stored under KEY_COMPLETE_SEARCH.
        if (savedInstanceState != null) {
            if ((formData = savedInstanceState.getParcelable(KEY_COMPLETE_SEARCH)) != null) {
                // true keeps the restored arrival holder instead of replacing it with
                // myLocationHolder.
                applyArrival(true);
            }
            restoreFormData = true;
        } else {
            formData = initialFormData;
        }
        // The restored or initial data becomes the snapshot; with neither, completeSearchData
        // keeps its previous value.
        if (formData != null) {
            completeSearchData = formData;
        }
        if (completeSearchData != null) {
            // formData becomes a copy, so the snapshot and the edited data are separate objects
            // from here on.
            if ((formData = completeSearchData.getCopy()).getArrivalHolder() != null) {
                updateArrivalText();
            }
            // Restoring rebinds from formData; otherwise showHeader resets from the host's
            // snapshot.
            showHeader(restoreFormData);
        }
        // headerState is assigned last; with a Bundle, it is whatever was saved under
        // KEY_SAVE_DATA.
        if (savedInstanceState != null) {
            headerState = savedInstanceState.getParcelable(KEY_SAVE_DATA);
        } else {
            headerState = new MultiPathHeaderState();
        }
    }

    /**
     * Saves the edited formData, not the snapshot, under KEY_COMPLETE_SEARCH; init reads both
     * values back.
     */
    public void saveState(Bundle outState) {
        outState.putParcelable(KEY_SAVE_DATA, headerState);
        outState.putParcelable(KEY_COMPLETE_SEARCH, formData);
    }

    /**
     * Enables CHANGING animations on the outer container, creating a LayoutTransition when it has
     * none.
     */
    public void setupTransitions(View view) {
        ViewGroup group = view.findViewById(R.id.container_for_changing_transformation);
        LayoutTransition layoutTransition = group.getLayoutTransition();
        if (layoutTransition == null) {
            layoutTransition = new LayoutTransition();
        }
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        group.setLayoutTransition(layoutTransition);
        // Example: a DISAPPEARING duration of 300 ms becomes 75 ms, so hidden fields vanish
        // quickly during the collapse.
        itineraryTransition.setDuration(LayoutTransition.DISAPPEARING,
                itineraryTransition.getDuration(LayoutTransition.DISAPPEARING) / DISAPPEARING_DURATION_DIVISOR);
        // Removes the start delay, so the remaining views move at once while the others disappear.
        itineraryTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0L);
    }

    public boolean isSearchingMyPosition() {
        return searchingMyPosition;
    }

    public boolean isItineraryValidated() {
        return itineraryValidated;
    }

    /**
     * The host always gets the current formData first; a search then needs text in both departure
     * and arrival, and either a change since the snapshot or a field showing the my-location
     * label.
     */
    public void searchItinerary(boolean updateMap) {
        if (headerInterface != null) {
            headerInterface.onItineraryUpdated(formData);
        }
        if (formData != null
                && !departureView.getText().toString().isEmpty()
                && !arrivalView.getText().toString().isEmpty()) {
            ItineraryField myLocationField = findMyLocationField();
            if (hasItineraryChanged() || myLocationField != null) {
                // The dialog is skipped in test builds.
                if (!CalvevelAppBuildUtil.isForTest()) {
                    showProgressDialog();
                }
                // The snapshot is taken before setMyLocationHolder, so it keeps whatever holder
                // the field had at that point.
                completeSearchData = formData.getCopy();
                if (myLocationField != null) {
                    // Only the first field found by findMyLocationField receives myLocationHolder.
                    setMyLocationHolder(myLocationField);
                    // Without an activity, or when the GPS check returns false, no position lookup
                    // starts.
                    if (activity != null
                            && SearchMyPositionHelper.verifyAndAskGpsEnabled((CalvevelBaseActivity) activity)) {
                        searchingMyPosition = true;
                        SearchMyPositionHelper.searchWithMyPosition(departureView.getContext(),
                                new SearchMyPositionHelper.OnSearchMyPositionListener() {
                                    @Override
                                    public void displayOnLocationCannotBeDetermined() {
                                        progressDialog.dismiss();
                                        showLocationUndeterminedError();
                                        searchingMyPosition = false;
                                    }

                                    @Override
                                    public void onMyPositionSuccess(LocationStore store) {
                                        // Takes the first location from the store and writes it
                                        // into the shared holder, so every field using it becomes
                                        // resolved.
                                        CalvevelLocation location = store.getCalvevelLocations().get(0);
                                        myLocationHolder.setCalvevelLocation(location);
                                        searchWithLocations(updateMap);
                                        searchingMyPosition = false;
                                    }

                                    @Override
                                    public void onRequestFailure() {
                                        progressDialog.dismiss();
                                        searchingMyPosition = false;
                                    }
                                });
                    }
                } else {
                    searchWithLocations(updateMap);
                }
            }
        }
    }

    /**
     * Searches directly when departure and arrival are both resolved; otherwise it resolves the
     * typed texts first. The step does not affect this choice.
     */
    private void searchWithLocations(boolean updateMap) {
        showProgressDialog();
        SearchHolder departureHolder = formData.getDepartureHolder();
        CalvevelLocation arrival = null;
        CalvevelLocation departure;
        if (departureHolder != null) {
            departure = formData.getDepartureHolder().getCalvevelLocation();
        } else {
            departure = null;
        }
        if (formData.getArrivalHolder() != null) {
            arrival = formData.getArrivalHolder().getCalvevelLocation();
        }
        if (departure != null && arrival != null) {
            searchBetween(departure, arrival, updateMap);
        } else {
            fetchRouteLocations(updateMap);
        }
    }

    /**
     * Sends only the non-empty field texts to RouteFetcher, keyed by its index constants; with all
     * three empty nothing is started.
     */
    private void fetchRouteLocations(boolean updateMap) {
        String departureText = departureView.getText().toString();
        String arrivalText = arrivalView.getText().toString();
        String stepText = stepView.getText().toString();
        // keys: 0 departure, 1 step, 2 arrival
        SparseArray<String> queries = new SparseArray<>(3);
        if (!TextUtils.isEmpty(departureText)) {
            queries.put(RouteFetcher.DEPARTURE_INDEX, departureText);
        }
        if (!TextUtils.isEmpty(stepText)) {
            queries.put(RouteFetcher.STEP_INDEX, stepText);
        }
        if (!TextUtils.isEmpty(arrivalText)) {
            queries.put(RouteFetcher.ARRIVAL_INDEX, arrivalText);
        }
        if (queries.size() != 0) {
            // The activity is cast to CalvevelBaseActivity, so the host activity must be of that
            // type.
            RouteFetcher fetcher = new RouteFetcher((CalvevelBaseActivity) activity,
                    new RouteFetcher.RouteFetcherCallback() {
                        @Override
                        public void dismissLoadingSpinner() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onMyPositionSuccess(CalvevelLocation location) {
                            myLocationHolder.setCalvevelLocation(location);
                        }

                        @Override
                        public void showLoadingSpinner() {
                            showProgressDialog();
                        }

                        @Override
                        public void startMultiPathTransportsSearch(SparseArray<SearchHolder> holders) {
                            // Only the fields that RouteFetcher returned are overwritten; the
                            // others keep their holders.
                            if (holders.indexOfKey(RouteFetcher.DEPARTURE_INDEX) >= 0) {
                                formData.setDepartureHolder(holders.get(RouteFetcher.DEPARTURE_INDEX));
                            }
                            if (holders.indexOfKey(RouteFetcher.STEP_INDEX) >= 0) {
                                formData.setStepHolder(holders.get(RouteFetcher.STEP_INDEX));
                            }
                            if (holders.indexOfKey(RouteFetcher.ARRIVAL_INDEX) >= 0) {
                                formData.setArrivalHolder(holders.get(RouteFetcher.ARRIVAL_INDEX));
                            }
                            // Departure and arrival holders must be present by now, since their
                            // locations are read without a null check.
                            searchBetween(formData.getDepartureHolder().getCalvevelLocation(),
                                    formData.getArrivalHolder().getCalvevelLocation(), updateMap);
                        }
                    });
            fetcher.setQueryLocations(queries);
            fetcher.startLocationSearch();
        }
    }

    /**
     * on true attaches every listener and false removes them; the date dialog hookup at the end
     * runs in both cases.
     */
    public void bindClickListeners(boolean on, FragmentManager fragmentManager) {
        stepVisibilityIcon.setOnClickListener(on ? stepVisibilityOnListener : null);
        departureContainer.setOnClickListener(on ? fieldClickListener : null);
        stepContainer.setOnClickListener(on ? fieldClickListener : null);
        closeStepButton.setOnClickListener(on ? stepVisibilityOffListener : null);
        arrivalContainer.setOnClickListener(on ? fieldClickListener : null);
        stepSwitch.setOnClickListener(on ? swapClickListener : null);
        // A new back listener is created on each call with on true.
        backContainer.setOnClickListener(
                on
                        ? new CalvevelClickListener() {
                            @Override
                            public void performClick(@NonNull View view) {
                                if (headerInterface != null) {
                                    headerInterface.onBackClicked(view);
                                }
                            }
                        }
                        : null);
        // Taps are blocked before the host opens the options screen.
        optionsContainer.setOnClickListener(
                on
                        ? new CalvevelClickListener() {
                            @Override
                            public void performClick(@NonNull View view) {
                                UiInteractionInterceptor.disableUiInteraction();
                                new StatsBuilder().sendClickStat(R.id.fragment_multipath_header_options_container);
                                if (headerInterface != null) {
                                    headerInterface.onOptionsClicked(formData);
                                }
                            }
                        }
                        : null);
        DialogUtil.addRouteDateTimeDialogToTextView(
                fragmentManager,
                dateContainer,
                dateLabel,
                dateInput,
                R.id.fragment_multipath_header_date_container);
    }

    /**
     * Hides the progress dialog first, then reports nothing unless both locations exist; the stats
     * state is updated before validation.
     */
    private void searchBetween(CalvevelLocation departure, CalvevelLocation destination, boolean updateMap) {
        hideProgressDialog();
        if (departure != null) {
            if (destination == null) {
                return;
            }
            new StatsBuilder().setDepartureAndArrival(departure, destination).updateStateParameters();
            validateItinerary(updateMap);
        }
    }

    /**
     * Runs only while the fragment is visible and always clears itineraryValidated first.
     */
    public void showHeader(boolean restoreFormData) {
        itineraryValidated = false;
        if (fragment != null && fragment.isVisible()) {
            if (listener != null) {
                listener.onHeaderDismissed();
            }
            fragment.changeHeaderHeight(true);
            // Restoring rebinds departure and step from their stored holders and refreshes the
            // date; init has already bound the arrival.
            if (restoreFormData && formData != null) {
                applyDeparture(true);
                applyStep(true);
                updateDateView();
            } else {
                // Otherwise the host's snapshot replaces formData and the search runs again.
                resetFromCompleteSearch();
                fragment.setSummaryBackground(0, true);
            }
            if (headerInterface != null) {
                headerInterface.onHeaderDisplayed();
            }
            notifyHeaderDisplayed();
        }
    }

    /**
     * Places a chosen location in the edited field, or shows a dialog when it repeats another
     * field's location; the result says whether it was placed.
     */
    public boolean applyRequestResult(OnRequestSuccessHolder content) {

        TextView fieldView;
        // headerState.field must be set, since a null value throws here; any other field value
        // returns false without a change.
        switch (headerState.field) {
            case DEPARTURE:
                fieldView = departureView;
                break;
            case STEP:
                fieldView = stepView;
                break;
            case ARRIVAL:
                fieldView = arrivalView;
                break;
            default:
                return false;
        }

        boolean locationIsSet =
                setFieldLocation(fieldView, headerState.field, content.getCalvevelLocation(), content.getSuggestion());
        if (locationIsSet) {
            searchItinerary(true);
        } else {

            Context msgContext = departureView.getContext();

            // The message variant depends on whether the new location equals the step's; for
            // example, an arrival equal to the step gives the same-step text naming arrival.
            CalvevelDialog dialog =
                    new CalvevelDialog.CalvevelDialogBuilder(msgContext)
                            .title(R.string.header_itinerary_error_same_inputs_title)
                            .message(
                                    getFieldErrorMessage(
                                            headerState.field, isSameLocation(ItineraryField.STEP, content.getCalvevelLocation())))
                            .positiveButtonWithOk()
                            .build();
            dialog.show();
        }
        return locationIsSet;
    }

    /**
     * An arrival time needs a real date; a null date is only valid for departure and means now.
     * userDate must be non-null.
     */
    public boolean setDateTime(boolean isDeparture, String userDate, Date date) {
        if (!isDeparture && date == null) {
            showInvalidDateError();
            return false;
        }
        dateLabel.setText(isDeparture ? R.string.departure : R.string.arrival);
        dateInput.setText(userDate.toLowerCase());
        dateInput.setTag(date != null ? date.getTime() : null);
        // The clause order prevents dereferencing a null date: when date is null and the form has
        // a date, the first clause is true and the third is not evaluated.
        boolean updateBetween =
                (formData.getDate() != null && date == null)
                        || (formData.getDate() == null && date != null)
                        || (formData.getDate() != null && formData.getDate().getTime() != date.getTime())
                        || (formData.isDeparture() != isDeparture);

        // Example: form date null in departure mode with (true, now, null) matches no clause and
        // skips validation; switching to arrival with a date matches and validates.
        if (updateBetween) {
            formData.setDate(date);
            formData.setDeparture(isDeparture);
            validateItinerary(true);
        }
        return true;
    }

    /**
     * Writes the label and a new holder for the field only when the location is not already used
     * by another field; returns whether it was written.
     */
    private boolean setFieldLocation(
            TextView fieldView, ItineraryField field, CalvevelLocation calvevelLocation, Suggestion suggestion) {
        boolean locationSet = false;
        if (!isDuplicateLocation(field, calvevelLocation)) {
            fieldView.setText(ItineraryUtil.getLabel(calvevelLocation));
            setHolderAndGetView(field, new SearchHolder(suggestion, calvevelLocation));
            locationSet = true;
        }
        return locationSet;
    }

    /**
     * Compares against the other two fields with CalvevelLocation.equals. Unresolved fields never
     * count as duplicates.
     */
    private boolean isDuplicateLocation(ItineraryField field, CalvevelLocation location) {
        boolean sameAsExistingLocation = false;
        if (field == ItineraryField.DEPARTURE) {
            sameAsExistingLocation =
                    isSameLocation(ItineraryField.ARRIVAL, location)
                            || isSameLocation(ItineraryField.STEP, location);
        } else if (field == ItineraryField.STEP) {
            sameAsExistingLocation =
                    isSameLocation(ItineraryField.DEPARTURE, location)
                            || isSameLocation(ItineraryField.ARRIVAL, location);
        } else if (field == ItineraryField.ARRIVAL) {
            sameAsExistingLocation =
                    isSameLocation(ItineraryField.DEPARTURE, location)
                            || isSameLocation(ItineraryField.STEP, location);
        }
        return sameAsExistingLocation;
    }

    /**
     * A field with no resolved location never counts as the same place.
     */
    private boolean isSameLocation(ItineraryField field, CalvevelLocation location) {
        CalvevelLocation comparedLocation = getLocationForField(field);
        return comparedLocation != null && comparedLocation.equals(location);
    }

    /**
     * Returns the resolved location of a field, or null when the field has no holder or no
     * location.
     */
    private CalvevelLocation getLocationForField(ItineraryField fieldType) {
        SearchHolder holder = getHolderForField(fieldType);
        return holder != null ? holder.getCalvevelLocation() : null;
    }

    public ItineraryFormDataHolder getFormData() {
        return formData;
    }

    /**
     * A step matching the my-location label shows that label; a resolved holder shows its label,
     * but EMPTY_HOLDER still hides the step; anything else is replaced by EMPTY_HOLDER and hidden.
     */
    private void bindStepHolder(SearchHolder holder, boolean fromSavedBundle) {
        boolean showStep = true;
        if (holder != null && holder.getSuggestion() != null
                && holder.getSuggestion().hasFirstLabel(myLocationLabel)) {
            // When restoring from the Bundle, the saved holder is kept rather than the shared
            // position holder.
            if (!fromSavedBundle) {
                setHolderAndGetView(ItineraryField.STEP, myLocationHolder);
            }
            stepView.setText(myLocationLabel);
        } else if (holder != null && holder.getCalvevelLocation() != null) {
            setViewFromHolder(stepView, holder);
            if (holder == EMPTY_HOLDER) {
                showStep = false;
            }
        } else {
            setHolderAndGetView(ItineraryField.STEP, EMPTY_HOLDER);
            stepView.setText(null);
            showStep = false;
        }
        setStepEditVisible(showStep);
    }

    /**
     * Same rules as the step, without visibility: a missing holder becomes EMPTY_HOLDER with empty
     * text, and an unresolved holder also leaves the text empty.
     */
    private void bindArrivalHolder(SearchHolder holder, boolean fromSavedBundle) {
        if (holder != null && holder.getSuggestion() != null
                && holder.getSuggestion().hasFirstLabel(myLocationLabel)) {
            if (!fromSavedBundle) {
                setHolderAndGetView(ItineraryField.ARRIVAL, myLocationHolder);
            }
            arrivalView.setText(myLocationLabel);
        } else if (holder == null) {
            setHolderAndGetView(ItineraryField.ARRIVAL, EMPTY_HOLDER);
            arrivalView.setText(null);
        } else {
            setViewFromHolder(arrivalView, holder);
        }
    }
}
