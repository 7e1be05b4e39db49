/*
 * Shows, in a full-width dialog that closes on back or an outside tap, one row per point of
 * interest of a route action. Each row has a formatted distance and a label with a type icon on
 * its left. The constructor does all the work: it sets the layout, widens the window, formats the
 * title with the section number, then inflates one item view per POI and appends it to the
 * container.
 */
package com.calvevel.app.ui.roadbook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevel.app.R;
import com.calvevel.app.common.DistanceAndTimeHelper;
import com.calvevel.resource.proto.ActionPOIProtos;
import com.calvevel.resource.proto.ActionProtos;

/**
 * Dialog to display all points of interest in a road section and his information.
 */
public class RoadbookPOIDialog extends Dialog {
	public RoadbookPOIDialog(Context context, LayoutInflater inflater, int sectionNumber, ActionProtos.Action action) {
        super(context, R.style.OptionDialog);
        setContentView(R.layout.roadbook_poi_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mInflater = inflater;

        // Changing the width in the window attributes makes the dialog span the screen instead of
        // wrapping its content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(params);

        String title = context.getString(R.string.roadbook_poi_dialog_title);
        // The title resource is a format pattern, and sectionNumber is its only argument.
        title = String.format(title, sectionNumber);
        setTitle(title);

        LinearLayout layoutForPoi = (LinearLayout) findViewById(R.id.layout_for_poi);
        for (ActionPOIProtos.ActionPOI actionPOI : action.getPOIsList()) {
            View view = mInflater.inflate(R.layout.roadbook_poi_dialog_item, null);
            TextView distance = (TextView) view.findViewById(R.id.text_distance);
            TextView label = (TextView) view.findViewById(R.id.text_label);

            distance.setText(DistanceAndTimeHelper.formatDistance(actionPOI.getDistance()));
            label.setText(actionPOI.getLabel());
            // getIdentifier returns 0 when no drawable matches the POI type name, so the label
            // then shows no icon.
            label.setCompoundDrawablesWithIntrinsicBounds(RoadbookPOIManager.getDrawableId(context, actionPOI.getType()), 0, 0, 0);
            layoutForPoi.addView(view);
        }
    }

    /**
     * Used only inside the constructor to inflate the item rows.
     */
    private LayoutInflater mInflater;
}
