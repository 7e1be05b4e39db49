/*
 * Keeps polylines drawn on a map as annotations, one per PolylineOptions of each polyline, and
 * tracks them in a list that lookups, bounds and removal walk. Each added polyline gets this layer
 * as its listener, so a color change removes and re-adds its annotations; removal detaches the
 * listener.
 */
package com.calvevel.map;

import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class PolylineLayer implements CalvevelPolyline.PolylineListener {
    public MapboxMap map;

    public final List<CalvevelPolyline> polylines = new ArrayList<>();

    public PolylineLayer(MapboxMap map) {
        this.map = map;
    }

    @Nullable
    public CalvevelPolyline findByAnnotationId(long id) {
        // A linear scan over every option of every polyline; the first polyline that owns an
        // annotation with this id is returned, else null.
        for (CalvevelPolyline polyline : polylines) {
            for (PolylineOptions item : polyline.getPolylineOptions()) {
                if (item.getPolyline().getId() == id) {
                    return polyline;
                }
            }
        }
        return null;
    }

    @Nullable
    public CalvevelPolyline findByAnnotation(@Nullable Polyline annotation) {
        if (annotation == null) {
            return null;
        }

        return findByAnnotationId(annotation.getId());
    }

    public boolean removePolyline(CalvevelPolyline polyline) {
        // indexOf matches by equals, and the annotations removed are those of the argument's
        // options.
        int index = polylines.indexOf(polyline);
        boolean found = index > -1;
        if (found) {
            Logger.d("PolylineLayer : remove polyline");
            CalvevelPolyline polylineRemoved = polylines.remove(index);
            for (PolylineOptions item : polyline.getPolylineOptions()) {
                map.removeAnnotation(item.getPolyline());
            }
            polylineRemoved.setListener(null);
        }
        return found;
    }

    public CalvevelPolyline addPolyline(CalvevelPolyline polyline, boolean forceAdd) {
        Logger.d("PolylineLayer : Add polyline");
        // The options go to the map before the polyline is listed and made to report to this
        // layer; adding the same polyline twice lists it twice.
        map.addPolylines(polyline.getPolylineOptions());
        polylines.add(polyline);
        polyline.setListener(this);
        return polyline;
    }

    public void clearPolylines() {
        // Empties the list only: the annotations stay on the map and the listeners stay set,
        // unlike removeAllPolylines.
        polylines.clear();
    }

    public void removeAllPolylines() {
        Logger.d("PolylineLayer : clear "+polylines.size()+" polylines");

        while (!polylines.isEmpty()) {
            CalvevelPolyline item = polylines.remove(0);
            for (PolylineOptions option : item.getPolylineOptions()) {
                map.removeAnnotation(option.getPolyline());
            }
            item.setListener(null);
        }
    }

    /**
     *
     * @return the bounds around the polylines, combined with {@link GeoBounds#addBounds(GeoBounds)}.
     */
    public GeoBounds getBounds() {
        // With no polylines the empty GeoBounds is returned as built.
        GeoBounds bounds = new GeoBounds();
        for (CalvevelPolyline polyline : polylines) {
            bounds.addBounds(polyline.getBounds());
        }
        return bounds;
    }

    @Override
    public void onColorChanged(CalvevelPolyline polyline) {
        if (!polylines.contains(polyline)) {
            return;
        }

        // Removing and re-adding redraws the annotations from the polyline's current options and
        // moves it to the end of the list.
        removePolyline(polyline);

        boolean forceAdd = polyline.isUsingWhiteStroke();
        addPolyline(polyline, forceAdd);
    }

}
