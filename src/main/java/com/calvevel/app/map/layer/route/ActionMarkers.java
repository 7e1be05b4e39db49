package com.calvevel.app.map.layer.route;

import com.calvevel.map.Marker;
import com.calvevel.resource.proto.ActionProtos;

import java.util.ArrayList;
import java.util.List;

/** 
 * Action marker list management.
 */
class ActionMarkers {
	
	/** Currently focused action index. -1 when no action is focused. */
	private int mFocusedActionIndex;
    
	/**
	 * Holds markers in the order they were added, so a list position equals the action's index in
	 * the route.
	 */
	private final List<ActionMarker> mMarkers = new ArrayList<ActionMarker>();
	
	/**
	 * Clear state. 
	 */
	public void clear() {
		mFocusedActionIndex = -1;
		mMarkers.clear();
	}
	
	/**
	 * Get focused action. 
	 * @return Focused action.
	 */
	public int getFocusedActionIndex() {
		return mFocusedActionIndex;
	}
	
	/**
	 * Set focused action index.
	 * @param actionIndexToFocus Action index to focus.
	 */
	public void setFocusedAction(int actionIndexToFocus) {
		// Only the upper bound is checked, so -1 is accepted to mean that no action is focused.
		if(actionIndexToFocus >= mMarkers.size()) 
			throw new IllegalArgumentException("Cannot focus index "+actionIndexToFocus+" for a marker list of length "+mMarkers.size());
		mFocusedActionIndex = actionIndexToFocus;
	}
	
	/**
	 * Get list of all markers.
	 * @return All markers.
	 */
	public List<ActionMarker> getMarkers() {
		// Returns the list itself, so callers can iterate it and swap markers in place.
		return mMarkers;
	}
	
	/**
	 * Add an action marker. 
	 * @param actionMarker Action marker.
	 */
	public void add(ActionMarker actionMarker) { 
		mMarkers.add(actionMarker);
	}
	
	/* ------------------------------------- */
	
	/**
	 * Action marker. 
	 */
	public static class ActionMarker {
		/**
		 * Not final, because RouteLayer swaps in a rebuilt marker when focus changes while keeping
		 * the same action.
		 */
		Marker marker;
		ActionProtos.Action action;
		ActionMarker(Marker marker, ActionProtos.Action action) {
			this.marker = marker;
			this.action = action;
		}
	}
}
