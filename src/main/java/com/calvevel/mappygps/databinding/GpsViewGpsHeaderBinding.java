/*
 * Binds the GPS header views to typed fields. inflate adds the layout's children under the given
 * parent and then binds the parent itself, so rootView is that parent. bind looks up the arrival,
 * error, progress, alert and next-leg views by id and either returns a holder with all of them or
 * throws naming the first id it could not find.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.calvevel.mappygps.R;
import com.calvevel.mappygps.ui.view.progress.GpsProgressIndicator;
import com.calvevel.mappygps.ui.view.subHeader.alert.HeaderAlertView;
import com.calvevel.mappygps.ui.view.subHeader.arrival.GPSArrivalInfoView;
import com.calvevel.mappygps.ui.view.subHeader.error.ErrorAlertView;
import com.calvevel.mappygps.ui.view.subHeader.nextleg.NexLegInfoView;

/**
 * Each field is required; a header layout missing any of them fails in bind rather than at first
 * use.
 */
public final class GpsViewGpsHeaderBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final GPSArrivalInfoView arrivalInfoView;

    @NonNull
    public final ErrorAlertView errorAlertView;

    @NonNull
    public final GpsProgressIndicator gpsProgressIndicator;

    @NonNull
    public final HeaderAlertView headerAlertView;

    @NonNull
    public final NexLegInfoView nextLegAlertView;

    public GpsViewGpsHeaderBinding(@NonNull View rootView,
            @NonNull GPSArrivalInfoView arrivalInfoView, @NonNull ErrorAlertView errorAlertView,
            @NonNull GpsProgressIndicator gpsProgressIndicator,
            @NonNull HeaderAlertView headerAlertView, @NonNull NexLegInfoView nextLegAlertView) {
        this.rootView = rootView;
        this.arrivalInfoView = arrivalInfoView;
        this.errorAlertView = errorAlertView;
        this.gpsProgressIndicator = gpsProgressIndicator;
        this.headerAlertView = headerAlertView;
        this.nextLegAlertView = nextLegAlertView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static GpsViewGpsHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The annotation is not enforced at runtime, so this check fails early with a clear
        // message before the inflater uses parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root and no attach flag, the inflater attaches the inflated views to
        // parent, which is why parent, not the returned view, is bound next.
        inflater.inflate(R.layout.gps_view_gps_header, parent);
        return bind(parent);
    }

    @NonNull
    public static GpsViewGpsHeaderBinding bind(@NonNull View rootView) {
        int id;
        // Same labeled-block pattern as the other bindings: id records the lookup in progress, so
        // the exception below reports whichever view was missing first.
        missingId: {
            id = R.id.arrival_info_view;
            GPSArrivalInfoView arrivalInfoView = rootView.findViewById(id);
            if (arrivalInfoView == null) {
                break missingId;
            }
            id = R.id.error_alert_view;
            ErrorAlertView errorAlertView = rootView.findViewById(id);
            if (errorAlertView == null) {
                break missingId;
            }
            id = R.id.gps_progress_indicator;
            GpsProgressIndicator gpsProgressIndicator = rootView.findViewById(id);
            if (gpsProgressIndicator == null) {
                break missingId;
            }
            id = R.id.header_alert_view;
            HeaderAlertView headerAlertView = rootView.findViewById(id);
            if (headerAlertView == null) {
                break missingId;
            }
            id = R.id.next_leg_alert_view;
            NexLegInfoView nextLegAlertView = rootView.findViewById(id);
            if (nextLegAlertView == null) {
                break missingId;
            }
            // rootView is kept as a plain View, so unlike the screen binding no cast is applied.
            return new GpsViewGpsHeaderBinding(rootView, arrivalInfoView, errorAlertView,
                    gpsProgressIndicator, headerAlertView, nextLegAlertView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
