/*
 * Debug screen showing screen density (dpi, named bucket and scale factor), the Android release,
 * the device model and whether a rotation vector sensor exists. All values are read once when the
 * view is created, and each resume tells the listener that the screen is displayed.
 */
package com.calvevel.app.pages.debug;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.utils.BuildUtil;
import com.calvevel.utils.CalvevelDensity;

public class DebugMenuDeviceFragment extends BaseGreenScreenFragment<DebugMenuCommonListener> {

	public DebugMenuDeviceFragment() {

		super( DebugMenuCommonListener.class );
	}

	public static DebugMenuDeviceFragment newInstance() {

		final DebugMenuDeviceFragment fragment = new DebugMenuDeviceFragment();
		fragment.setArguments( new Bundle() );
		return fragment;
	}

	@Override
	public void onContentViewCreated( final View view, @Nullable final Bundle savedInstanceState ) {

		final DisplayMetrics _metrics = new DisplayMetrics();
		// Metrics come from the activity's default display, so the fragment must be attached to an
		// activity when its view is created.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics( _metrics );

		final TextView _dpi = view.findViewById( R.id.debug_menu_device_density_dpi );
		_dpi.setText( String.valueOf( _metrics.densityDpi ) );

		final TextView _density_label = view.findViewById( R.id.debug_menu_device_density_label );
		_density_label.setText( CalvevelDensity.getDensityLabel( _metrics.densityDpi ) );

		final TextView _density_factor = view.findViewById( R.id.debug_menu_device_density_factor );
		// density is the scale relative to 160 dpi, so 480 dpi gives 3.0.
		_density_factor.setText( String.valueOf( _metrics.density ) );

		final TextView _os_version = view.findViewById( R.id.debug_menu_device_os_version );
		_os_version.setText( Build.VERSION.RELEASE );

		final TextView _device_model = view.findViewById( R.id.debug_menu_device_model );
		_device_model.setText( BuildUtil.getDeviceModel( " - " ) );

		final TextView _compass_availability = view.findViewById( R.id.debug_menu_device_compass_available );

		final SensorManager sensorManager = ( SensorManager ) getActivity().getSystemService( Context.SENSOR_SERVICE );
		// The presence of a rotation vector sensor decides compass support, shown as "Oui" or
		// "Non".
		if ( sensorManager.getDefaultSensor( Sensor.TYPE_ROTATION_VECTOR ) != null )
			_compass_availability.setText( "Oui" );
		else
			_compass_availability.setText( "Non" );

	}

	@Override
	public void onResume() {

		super.onResume();

		if ( mListener != null )
			mListener.onDisplayed();
	}

	@Override
	public int getContentViewLayoutId() {

		return R.layout.fragment_debug_menu_device_details_content;
	}

	@NonNull
	@Override
	public String getTitle() {

		return "Device";
	}

}
