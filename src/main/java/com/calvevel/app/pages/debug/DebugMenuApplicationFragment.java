/*
 * Debug screen that fills a fixed layout with application details: version name and code from the
 * package manager, the version stored in preferences, the user agent and referer from the shared
 * HTTP header map, the Parse device token and the Airship channel id. The token and channel rows
 * copy their value to the clipboard on long press and show a toast. On each resume the listener is
 * told that the screen is displayed.
 */
package com.calvevel.app.pages.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevel.app.R;
import com.calvevel.app.common.BaseGreenScreenFragment;
import com.calvevel.app.util.airship.AirShipHelper;
import com.calvevel.utils.CalvevelHttpHeaderUtil;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PreferencesHelper;
import com.parse.ParseInstallation;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DebugMenuApplicationFragment extends BaseGreenScreenFragment<DebugMenuCommonListener> {

	public DebugMenuApplicationFragment() {

		super( DebugMenuCommonListener.class );
	}

	public static DebugMenuApplicationFragment newInstance() {

		final DebugMenuApplicationFragment _fragment = new DebugMenuApplicationFragment();
		// An empty arguments Bundle is set, since this screen reads no arguments.
		_fragment.setArguments( new Bundle() );
		return _fragment;
	}

	@Override
	public void onContentViewCreated( final View view, @Nullable final Bundle savedInstanceState ) {

		final Context context = view.getContext();

		// Charger les informations sur l'application
		try {

			final PackageManager _pm = context.getPackageManager();
			final PackageInfo _pi = _pm.getPackageInfo( context.getPackageName(), 0 );

			final TextView _name = view.findViewById( R.id.debug_menu_application_version_name );
			_name.setText( String.valueOf( _pi.versionName ) );

			final TextView _code = view.findViewById( R.id.debug_menu_application_version_code );
			_code.setText( String.valueOf( _pi.versionCode ) );
		} catch ( final PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}

		final PreferencesHelper _preferences = PreferencesHelper.getInstance( context );

		final TextView _version_registered = view.findViewById( R.id.debug_menu_application_version_registered );
		_version_registered.setText( String.valueOf( _preferences.getApplicationVersion( -1 ) ) );

		// One header map serves both the user-agent and the referer lookups.
		final HashMap<String, String> headers = ( HashMap<String, String> ) CalvevelHttpHeaderUtil.get( context.getApplicationContext() );

		final TextView user_agent = view.findViewById( R.id.debug_menu_application_user_agent );
		user_agent.setText( CalvevelHttpHeaderUtil.getUserAgent( headers ) );

		final TextView referer = view.findViewById( R.id.debug_menu_application_referer );
		referer.setText( CalvevelHttpHeaderUtil.getReferer( headers ) );

		bindParseToken( view );
		bindAirshipId( view );


	}

	/**
	 * The channel id is read again at long press rather than reused, so the copied value is the id
	 * at that moment.
	 */
	private void bindAirshipId( final View view ) {
		final TextView _a4sid = view.findViewById( R.id.debug_menu_application_a4sid );
		_a4sid.setText( AirShipHelper.getId( view.getContext() ) );

		view.findViewById( R.id.debug_menu_application_airship_channel_container )
				.setOnLongClickListener( v -> {
					ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService( Context.CLIPBOARD_SERVICE );
					ClipData clip =
							ClipData
									.newPlainText( "Airship channel", AirShipHelper.getId( view.getContext() ) );
					clipboard.setPrimaryClip( clip );

					CalvevelToast.makeText( v.getContext(), "Airship channel copié dans le presse papier", Toast.LENGTH_LONG )
							.show();
					// Returning false leaves the long click unconsumed.
					return false;
				} );
	}

	/**
	 * getDeviceToken is reached by reflection with setAccessible. Any failure, including a missing
	 * method, shows "Error : " plus the message in place of the token, and that same text is what
	 * a long press copies.
	 */
	private void bindParseToken( final View view ) {

		String token;
		try {
			Method getDeviceToken = ParseInstallation.class.getDeclaredMethod( "getDeviceToken" );
			getDeviceToken.setAccessible( true );
			token = ( String ) getDeviceToken.invoke( ParseInstallation.getCurrentInstallation() );
		} catch ( Exception e ) {
			e.printStackTrace();
			token = "Error : " + e.getMessage();
		}

		final TextView _parse_token = view.findViewById( R.id.debug_menu_application_parse_token );
		_parse_token
				.setText( token );

		// Copied to an effectively final local so the lambda below can capture it.
		final String displayedToken = token;
		view.findViewById( R.id.debug_menu_application_parse_token_container )
				.setOnLongClickListener( v -> {

					ClipboardManager clipboard = ( ClipboardManager ) v.getContext().getSystemService( Context.CLIPBOARD_SERVICE );
					ClipData clip = ClipData.newPlainText( "parse token", displayedToken );
					clipboard.setPrimaryClip( clip );

					CalvevelToast.makeText( v.getContext(), "parse token copié dans le presse papier", Toast.LENGTH_LONG )
							.show();
					return false;
				} );

	}

	@Override
	public void onResume() {

		super.onResume();

		// mListener can be null, in which case the displayed callback is skipped.
		if ( mListener != null )
			mListener.onDisplayed();
	}

	@Override
	public int getContentViewLayoutId() {

		return R.layout.fragment_debug_menu_application_details_content;
	}

	@NonNull
	@Override
	public String getTitle() {

		return "Application";
	}

}
