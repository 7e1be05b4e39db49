package com.calvevel.app.ui.roadbook;

import android.content.Context;

import com.calvevel.resource.proto.ActionPOIProtos;

/**
 * Offer static methods to manage POI in roadbook
 */
public class RoadbookPOIManager {
	
	/**
	 * Return a resource id from a point of interest type.
	 * @param context 
	 * @param poiType
	 * @return the POI resource id
	 */
    public static int getDrawableId(Context context, ActionPOIProtos.ActionPOI.Type poiType) {
        // Builds the name from the lowercased enum constant, e.g. a type Parking gives
        // "roadbook_action_poi_parking"; 0 when no such drawable exists.
        return context.getResources().getIdentifier("roadbook_action_poi_" + poiType.toString().toLowerCase(), "drawable", "com.calvevel.app");
    }
}
