package com.calvevel.app.ui.roadbook;

import android.content.Context;

import com.calvevel.resource.proto.ActionProtos;

import java.util.Locale;

/**
 * Utility class that provides methods to manage Action.
 */
public class RoadbookActionManager {
	/**
	 * Gets the drawable resource ID for the Drawable that corresponds to an
	 * Action.
	 * 
	 * @param context
	 *            Context to use.
	 * @param action
	 *            Action to use.
	 * @return The drawable resource ID.
	 */
	public static int getDrawableId(Context context, ActionProtos.Action action) {
		// Lookup order is line name, then vehicle type, then action type. Returns 0 when none of
		// these drawables exists.
		ActionProtos.Action.Type type = action.getType();
		int drawableId = 0;

		if ((type == ActionProtos.Action.Type.TransportStart) && (action.hasPublicTransportLine())) {
			// For public transport line, try to get a custom drawable. Start
			// with line number.
			StringBuilder buffer = new StringBuilder("roadbook_line_");
			// Spaces become underscores and letters are lowercased, so line "RER A" gives
			// roadbook_line_rer_a.
			buffer.append(
					action.getPublicTransportLine().replace(" ", "_")
							.toLowerCase(Locale.getDefault()));

			// getIdentifier returns 0 when no drawable of that name exists in the com.calvevel.app
			// package.
			drawableId = context.getResources().getIdentifier(
					buffer.toString(), "drawable", "com.calvevel.app");

			if (drawableId == 0) {
				// Try again using Vehicle type.
				buffer = new StringBuilder("roadbook_line_");
				buffer.append(action.getVehicle().toString().toLowerCase(
								Locale.getDefault()));

				drawableId = context.getResources().getIdentifier(
						buffer.toString(), "drawable", "com.calvevel.app");
			}
		}

		if (drawableId == 0) {
			StringBuilder buffer = new StringBuilder("roadbook_action_");
			buffer.append(type.toString().toLowerCase(Locale.getDefault()));

			drawableId = context.getResources().getIdentifier(
					buffer.toString(), "drawable", "com.calvevel.app");
		}

		return drawableId;
	}

}
