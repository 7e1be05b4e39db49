/*
 * A dialog that edits the map view mode: standard, hybrid or photo radio buttons, plus traffic and
 * transport layer checkboxes. Each control's listener reads the current MapViewMode from the
 * controller, derives a new one through a static MapViewMode helper, and writes it back. The two
 * layers exclude each other. When one is checked while the other is on, the listener unchecks the
 * other and sets mSwitchingLayers, so the other listener's nested call only clears the flag.
 * show() syncs the controls from the controller each time the dialog opens.
 */
package com.calvevel.app.ui.map;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.calvevel.app.R;
import com.calvevel.app.config.ConfigurationManager;
import com.calvevel.map.MapView.MapController;
import com.calvevel.map.MapViewMode;

/**
 * Dialog to manage various map options (map modes, layers...) <br/>
 * The MapController changes real settings of the map. <br/>
 * This dialog is its GUI. <br/>
 */
public class MapOptionsDialog extends Dialog {
        /** MapOptionsManager */
        private MapController mMapOptionsManager;
        /** CheckBox for traffic & transport layers */
        private CheckBox mTrafficLayer, mTransportsLayer;
        /** for layers : boolean to avoid cycle between both checkbox listeners */
        private boolean mSwitchingLayers;

        /** RadioGroup for map view mode */
        private RadioGroup mViewModeRadioGroup;

        /**
         * Constructor
         * 
         * @param context
         * @param mapController
         */
        public MapOptionsDialog(Context context, MapController mapController) {
                // setContentView must come before the findViewById calls below, because the views
                // only exist once the layout is set.
                super(context, R.style.OptionDialog);
                setTitle(R.string.map_options);
                setContentView(R.layout.map_parameters_dialog);
                setCancelable(true);
                setCanceledOnTouchOutside(true);

                mMapOptionsManager = mapController;
                // The guard starts false, so the first checkbox change a user makes updates the
                // map mode.
                mSwitchingLayers = false;

                mTrafficLayer = (CheckBox) findViewById(R.id.check_traffic_layer);
                mTransportsLayer = (CheckBox) findViewById(R.id.check_transports_layer);

                createTrafficLayerCheckboxListener();
                createTransportsLayerCheckboxListener();

                // initializes view mode radio & checkbox
                mViewModeRadioGroup = (RadioGroup) findViewById(R.id.view_mode);
                createViewModeRadioButtonsListener();
        }

        /**
         * Manages checkbox listener for traffic layer
         */
        private void createTrafficLayerCheckboxListener() {
                mTrafficLayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                                // This change came from the traffic or transports listener
                                // unchecking this box. The guard is consumed and the mode update is
                                // skipped (the transports mode drops traffic), but the preference
                                // is written.
                                if (mSwitchingLayers) {
                                        mSwitchingLayers = false;
                                        ConfigurationManager.setForceTrafficValuePreference(getContext(), isChecked);
                                } else {
                                        // For example, with transports on and the user checking
                                        // traffic: the flag is set, and setChecked(false) runs the
                                        // transports listener at once. That listener sees the
                                        // flag, clears it, and leaves the mode alone. The mode is
                                        // then updated once, here, with traffic on.
                                        if (isChecked && mTransportsLayer.isChecked()) {
                                                mSwitchingLayers = true;
                                                mTransportsLayer.setChecked(false);
                                        }
						MapViewMode mapViewMode = mMapOptionsManager.getMapViewMode();
						// Only the traffic flag is derived from the current mode. Other parts of
						// the mode come from what the controller returns.
						mapViewMode = MapViewMode.getTraffic(mapViewMode, isChecked);
                                        mMapOptionsManager.setMapViewMode(mapViewMode);
                                        // The forced-traffic preference follows the checkbox on
                                        // both paths, including the nested uncheck.
                                        ConfigurationManager.setForceTrafficValuePreference(getContext(), isChecked);
                                }
                        }
                });
        }

        /**
         * Manages checkbox listener for transports layer
         */
        private void createTransportsLayerCheckboxListener() {
                mTransportsLayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Here the nested call only consumes the guard. Unlike the traffic
                                // listener, no preference is stored for transports.
                                if (mSwitchingLayers) {
                                        mSwitchingLayers = false;
                                } else {
                                        if (isChecked && mTrafficLayer.isChecked()) {
                                                mSwitchingLayers = true;
                                                mTrafficLayer.setChecked(false);
                                        }
						MapViewMode mapViewMode = mMapOptionsManager.getMapViewMode();
						// Same read, derive and write pattern as traffic, using the transport
						// flag.
						mapViewMode = MapViewMode.getTransport(mapViewMode, isChecked);
                                        mMapOptionsManager.setMapViewMode(mapViewMode);
                                }
                        }
                });

        }

        /**
         * Manages radio buttons listener for view mode
         */
        private void createViewModeRadioButtonsListener() {
                mViewModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Each radio id maps to a helper that derives the new mode from
                                // the current one. An unknown id falls back to standard.
                                switch (checkedId) {
                                        case R.id.view_mode_map:
						mMapOptionsManager.setMapViewMode(MapViewMode.getStandard(mMapOptionsManager.getMapViewMode()));
                                                break;
                                        case R.id.view_mode_hybrid:
						mMapOptionsManager.setMapViewMode(MapViewMode.getHybrid(mMapOptionsManager.getMapViewMode()));
                                                break;
                                        case R.id.view_mode_photo:
						mMapOptionsManager.setMapViewMode(MapViewMode.getPhoto(mMapOptionsManager.getMapViewMode()));
                                                break;
                                        default:
						mMapOptionsManager.setMapViewMode(MapViewMode.getStandard(mMapOptionsManager.getMapViewMode()));
                                }
                        }
                });
        }

        @Override
        public void show() {
                super.show();
                // update GUI radio buttons & layer checkboxes
                updateViewMode();
                // setChecked calls the checkbox listeners only when the state changes. When it
                // does, the listeners write the mode just read back to the controller, and the
                // traffic listener also stores the preference.
                mTrafficLayer.setChecked(mMapOptionsManager.getMapViewMode().isTraffic());
                mTransportsLayer.setChecked(mMapOptionsManager.getMapViewMode().isTransport());
        }

        /**
         * Updates the radio buttons for view mode
         */
        private void updateViewMode() {
		MapViewMode mapViewMode = mMapOptionsManager.getMapViewMode();
		// A mode that is none of the three leaves the radio group as it was. RadioGroup.check also
		// fires the listener above, which sets the mode again.
		if (mapViewMode.isStandard()) {
                        mViewModeRadioGroup.check(R.id.view_mode_map);
		} else if (mapViewMode.isHybrid()) {
                        mViewModeRadioGroup.check(R.id.view_mode_hybrid);
		} else if (mapViewMode.isPhoto()) {
                        mViewModeRadioGroup.check(R.id.view_mode_photo);
                }
        }
}
