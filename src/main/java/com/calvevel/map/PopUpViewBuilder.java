/*
 * Builds the pop-up content for a background point of interest. The result is a vertical layout on
 * the given background, showing the label in bold white text. For railway points it adds one row
 * per transport type, with an icon for the type followed by an icon for each of its line numbers.
 * Icons are loaded by file name through BitmapResource at the given density.
 */
package com.calvevel.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calvevel.resource.proto.BackgroundPoiProtos;
import com.calvevel.resource.proto.PublicTransportsLineProtos;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * 
 * Construit une vue dans la cadre du Pop-up
 * 
 */
class PopUpViewBuilder {
    public static View build(final Context context, final int density, final BackgroundPoiProtos.BackgroundPoi backgroundPoi, final Drawable background) {
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lp);

        linearLayout.setBackgroundDrawable(background);

        final TextView txt = new TextView(context);

        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so it can be set on a child
        // of the vertical LinearLayout, and its weight of 1.0 still takes effect there.
        final TableLayout.LayoutParams lpTxt = new TableLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);

        txt.setLayoutParams(lpTxt);
        txt.setText(backgroundPoi.getLabel());

        txt.setTypeface(null, Typeface.BOLD);

        txt.setTextColor(Color.WHITE);

        linearLayout.addView(txt);

        // Only points whose type is set and equals RAILWAY get transport rows. Every other point
        // shows only its label.
        if (backgroundPoi.hasPoiType() && backgroundPoi.getPoiType() == BackgroundPoiProtos.BackgroundPoi.PoiType.RAILWAY) {
            addPublicTransportsLine(context, density, linearLayout, backgroundPoi);
        }

        return linearLayout;
    }

    private static void addPublicTransportsLine(final Context context, final int density, final LinearLayout linearLayout, final BackgroundPoiProtos.BackgroundPoi backgroundPoi) {
        // Groups line numbers by the name of their transport type. Each TreeSet drops duplicate
        // numbers and sorts them as strings, so "10" comes before "2".
        final Map<String, TreeSet<String>> lines = new HashMap<String, TreeSet<String>>();
        for (final PublicTransportsLineProtos.PublicTransportsLine ptl : backgroundPoi.getPublicTransportsLinesList()) {
            final String type = ptl.getTransportType().name();
            if (!lines.containsKey(type)) {
                final TreeSet<String> set = new TreeSet<String>();
                set.add(ptl.getNum());
                lines.put(type, set);
            } else {
                lines.get(type).add(ptl.getNum());
            }
        }
        // A single BitmapResource serves every icon lookup made during this call.
        final BitmapResource bitmapResource = new BitmapResource();
        // HashMap iteration order is unspecified, so the order of the type rows can vary between
        // builds. The numbers within a row always follow their TreeSet order.
        for (final Map.Entry<String, TreeSet<String>> entry : lines.entrySet()) {
            final LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            // Each row fills the pop-up's width and wraps its height around the icons.
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final ImageView ivType = new ImageView(context);
            // Icon names come from the lowercased type name. A type named T with number 12B loads
            // backgroundpoi_type_t.png and then backgroundpoi_type_t_12b.png.
            final String typeBitmapFileName =
                    "backgroundpoi_type_" +
                            entry.getKey().toLowerCase();
            ivType.setImageBitmap(
                    bitmapResource.getBitmap(
                            density,
                            typeBitmapFileName + ".png"));
            ll.addView(ivType);

            for (final String number : entry.getValue()) {
                final ImageView ivTypeAndNumber = new ImageView(context);
                final String typeAndNumberBitmapFileName =
                        typeBitmapFileName +
                                "_" +
                                number.toLowerCase();
                ivTypeAndNumber.setImageBitmap(
                        bitmapResource.getBitmap(
                                density,
                                typeAndNumberBitmapFileName + ".png"));
                ll.addView(ivTypeAndNumber);
            }
            linearLayout.addView(ll);
        }
    }
}
