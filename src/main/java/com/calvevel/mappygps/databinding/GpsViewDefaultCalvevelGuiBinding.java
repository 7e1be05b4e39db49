/*
 * Binds the GPS guidance screen's layout to typed fields. The inflate methods expand the layout
 * and pass its root to bind, which looks up each required child by id and builds an immutable
 * holder. The footer child is wrapped in its own binding, so its subviews are checked during the
 * same call. getRoot returns the ConstraintLayout that bind received.
 */
package com.calvevel.mappygps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.mapbox.navigation.ui.instruction.InstructionView;
import com.calvevel.mappygps.R;
import com.calvevel.mappygps.ui.view.speed.SpeedWidget;
import com.calvevel.mappygps.ui.view.subHeader.SubHeaderView;

/**
 * Binding for gps_view_default_calvevel_gui. Every field is a required child, so a layout missing any
 * of them fails inside bind rather than at first use.
 */
public final class GpsViewDefaultCalvevelGuiBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final GpsLayoutGpsFooterBinding bottomSheetView;

    @NonNull
    public final SpeedWidget gpsSpeedLayout;

    @NonNull
    public final InstructionView instructionView;

    @NonNull
    public final FragmentContainerView subHeaderArrivalContainer;

    @NonNull
    public final SubHeaderView subHeaderView;

    public GpsViewDefaultCalvevelGuiBinding(@NonNull ConstraintLayout rootView,
            @NonNull GpsLayoutGpsFooterBinding bottomSheetView,
            @NonNull SpeedWidget gpsSpeedLayout, @NonNull InstructionView instructionView,
            @NonNull FragmentContainerView subHeaderArrivalContainer,
            @NonNull SubHeaderView subHeaderView) {
        this.rootView = rootView;
        this.bottomSheetView = bottomSheetView;
        this.gpsSpeedLayout = gpsSpeedLayout;
        this.instructionView = instructionView;
        this.subHeaderArrivalContainer = subHeaderArrivalContainer;
        this.subHeaderView = subHeaderView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GpsViewDefaultCalvevelGuiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GpsViewDefaultCalvevelGuiBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here means parent only supplies layout params; attaching is done by hand
        // below, so attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.gps_view_default_calvevel_gui, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GpsViewDefaultCalvevelGuiBinding bind(@NonNull View rootView) {
        int id;
        // Every failed lookup breaks out of this labeled block with id still holding the id being
        // searched, so the exception after the block names the first missing view in lookup order.
        missingId: {
            id = R.id.bottom_sheet_view;
            View bottomSheetView = rootView.findViewById(id);
            // A missing footer skips this whole branch and falls out of the block with id still
            // set to bottom_sheet_view, giving the same exception as the other checks.
            if (bottomSheetView != null) {
                // The nested bind may throw its own missing-view exception for a footer child
                // before the lookups below run.
                GpsLayoutGpsFooterBinding binding_bottomSheetView = GpsLayoutGpsFooterBinding.bind(bottomSheetView);
                id = R.id.gps_speed_layout;
                SpeedWidget gpsSpeedLayout = rootView.findViewById(id);
                if (gpsSpeedLayout == null) {
                    break missingId;
                }
                id = R.id.instruction_view;
                InstructionView instructionView = rootView.findViewById(id);
                if (instructionView == null) {
                    break missingId;
                }
                id = R.id.sub_header_arrival_container;
                FragmentContainerView subHeaderArrivalContainer = rootView.findViewById(id);
                if (subHeaderArrivalContainer == null) {
                    break missingId;
                }
                id = R.id.sub_header_view;
                SubHeaderView subHeaderView = rootView.findViewById(id);
                if (subHeaderView == null) {
                    break missingId;
                }
                // The cast requires the layout's root to be a ConstraintLayout; any other root
                // type gives a ClassCastException instead of a binding.
                return new GpsViewDefaultCalvevelGuiBinding((ConstraintLayout) rootView, binding_bottomSheetView,
                        gpsSpeedLayout, instructionView, subHeaderArrivalContainer, subHeaderView);
            }
        }
        // getResourceName turns the numeric id back into its package:type/name form so the message
        // is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
