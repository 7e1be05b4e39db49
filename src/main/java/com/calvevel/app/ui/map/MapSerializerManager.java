package com.calvevel.app.ui.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevel.app.sharedpreferences.CSharedPreferences;
import com.calvevel.map.MapSerializer;
import com.calvevel.map.MapView;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager to save / restore Serialized Map Settings
 */
public class MapSerializerManager {

	/**
	 * Save MapView state of {@link MapView} in SharedPreferences
	 * @param context of app.
	 * @param mapView: MapView in Activity.
	 */
	public static void save(Context context, MapView mapView) {
		// Serializes the controller state and stores it in the map_parameters preferences file.
		Map<String, String> data = MapSerializer.serialize(mapView.getController());
		save(context, data);
	}
	
	/**
	 * Restore MapView State
	 * @param context of app.
	 * @param mapView MapView in Activity.
	 */
	public static void restore(Context context, MapView mapView) {
		Map<String, String> data = load(context);
		MapSerializer.deserialize(mapView.getController(), data);
	}
	
	/**
	 * Writes every entry and commits, which blocks until the file is written. Keys already stored
	 * but absent from fields are kept.
	 */
	private static void save(Context context, Map<String, String> fields) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.map_parameters.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		for(Map.Entry<String, String> entry : fields.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
	
	private static Map<String, String> load(Context context) {		
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.map_parameters.toString(), Context.MODE_PRIVATE);
		Map<String, String> resultMap = new HashMap<String, String>();
		
		// Only keys listed in MapSerializer.Key are read back. A missing or empty value is left
		// out of the result, so an empty saved string counts as no value.
		for (MapSerializer.Key key : MapSerializer.Key.values()) {
			String value = settings.getString(key.toString(), "");
			if (!value.equals(""))
				resultMap.put(key.toString(), value);
		}
		
		return resultMap;
	}
}
