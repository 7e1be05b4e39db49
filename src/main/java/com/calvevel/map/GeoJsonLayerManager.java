/*
 * Parses GeoJSON text off the main thread and draws its geometries on a Mapbox map, grouping what
 * each input produced into a GeoJsonHolder kept in holders. addGeoJson parses the builder's tag on
 * the computation scheduler, then on the main thread builds the holder, registers it and
 * dispatches each geometry by type. Points become markers drawn through one shared GeoJSON source
 * and symbol layer, while lines and polygons become map annotations. After each added geometry,
 * and after each removal, the source is rebuilt from the markers of every holder in the list.
 */
package com.calvevel.map;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.calvevel.common.model.GeoBounds;
import com.calvevel.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class GeoJsonLayerManager {

	/**
	 * Locked on itself by the methods that may run on any thread; refreshSource and removeAll read
	 * it without the lock from the UI thread.
	 */
	public final List<GeoJsonHolder> holders = new ArrayList<>();

	public final MapboxMap mapboxMap;
	public static final String SOURCE_ID = "Calvevel.GeoJson.Source";
	public static final String LAYER_ID = "Calvevel.GeoJson.Layer";

	/**
	 * Holds only the most recent addGeoJson call; each new call overwrites it.
	 */
	public Subscription subscription;

	public GeoJsonLayerManager(MapboxMap mapboxMap) {
		this.mapboxMap = mapboxMap;
	}

	/**
	 * Creates the source and symbol layer once per style, keyed on the layer id.
	 * iconImage("{title}") makes each feature use the image named by its "title" property, which
	 * addPoint registers with addImage.
	 */
	private void ensureLayer() {
		Style style = mapboxMap.getStyle();
		if (style != null && (style.getLayer(LAYER_ID) == null)) {
			style.addSource(new GeoJsonSource(SOURCE_ID));
			style.addLayer(new SymbolLayer(LAYER_ID, SOURCE_ID)
					.withProperties(PropertyFactory.iconImage("{title}"), PropertyFactory.iconAllowOverlap(true),
							PropertyFactory.iconIgnorePlacement(true)
							, PropertyFactory.iconAnchor(Expression.literal("bottom")))
			);
		}
	}

	/**
	 * Rebuilds the whole feature collection from scratch, one Point feature per marker, with the
	 * marker id as the feature id and its unselected icon name as "title".
	 */
	private void refreshSource() {
		List<Feature> features = new ArrayList<>();

		for (GeoJsonHolder holder : holders) {
			if (holder.getMarkers() != null) {
				for (CalvevelMarker marker : holder.getMarkers()) {
					LatLng latLng = marker.getMarker().getPosition();
					JsonObject properties = new JsonObject();
					properties.add("title", new JsonPrimitive(marker.getUnselectedIconName()));
					features.add(Feature.fromGeometry(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude())
							, properties, String.valueOf(marker.getId())));
				}
			}
		}
		Style style = mapboxMap.getStyle();
		if (style != null) {
			GeoJsonSource source = (GeoJsonSource) style.getSource(SOURCE_ID);
			// With no style or source yet, the collected features are dropped; nothing is kept for
			// a later retry.
			if (source != null) {
				source.setGeoJson(FeatureCollection.fromFeatures(features));
			}
		}
	}

	@AnyThread
	@NonNull
	public GeoBounds getBounds() {
		// Union of every holder's bounds; with no holders the GeoBounds is returned as
		// constructed.
		GeoBounds geoBounds = new GeoBounds();

		synchronized (holders) {
			for (GeoJsonHolder holder : holders) {
				geoBounds.addBounds(holder.getBounds());

			}
		}
		return geoBounds;
	}

	@AnyThread
	public ArrayList<GeoJsonHolder> copyHolders() {
		synchronized (holders) {
			// Returns a snapshot, so callers can iterate it without holding the lock.
			return new ArrayList<>(holders);
		}
	}

	@UiThread
	public void clearHolders() {
		synchronized (holders) {
			// Only drops the holder references: their annotations stay on the map and their
			// markers stay in the source until the next refreshSource.
			holders.clear();
		}
	}

	@AnyThread
	public void addGeoJson(final Context context, final GeoJsonHolder.Builder geoJsonBuilder, final MapController.GeoJsonAddedListener listener) {
		subscription = Single.fromCallable(new Callable<List<Geometry>>() {
			@Override
			public List<Geometry> call() {
				// A JSONException becomes an IllegalArgumentException, and this and any other
				// exception thrown here reach onError instead of the caller.
				return parseGeometries(geoJsonBuilder);
			}
		}).subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleSubscriber<List<Geometry>>() {
					@Override
					public void onError(Throwable error) {
						if (listener != null) {
							listener.geoJsonAddedError(error);
						}
						releaseSubscription();
					}

					@Override
					public void onSuccess(List<Geometry> geometries) {
						// The holder is built and registered only after parsing succeeds, so a
						// failed parse leaves holders unchanged.
						GeoJsonHolder holder = geoJsonBuilder.build();
						synchronized (holders) {
							holders.add(holder);
						}
						for (Geometry geometry : geometries) {
							addGeometry(context, geometry, holder);
						}

						if (listener != null) {
							listener.geoJsonAddedSuccess(holder);
						}
						releaseSubscription();
					}

					// Called from both terminal callbacks so the subscriber is unsubscribed once
					// it has delivered its single result.
					private void releaseSubscription() {
						if (!isUnsubscribed()) {
							unsubscribe();
						}
					}
				});
	}


	@WorkerThread
	private List<Geometry> parseGeometries(GeoJsonHolder.Builder geoJsonBuilder) {
		List<Geometry> geometries = new ArrayList<>();
		try {
			// Accepts two input shapes: an object with a "features" array, whose elements are each
			// read as a Feature via optString (their JSON text), or a single Feature when the
			// array is absent.
			JSONArray array = new JSONObject(geoJsonBuilder.tag).optJSONArray("features");
			Geometry geometry = null;
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					geometry = parseGeometry(array.optString(i));
					// Features without geometry yield null and are skipped.
					if (geometry != null) {
						geometries.add(geometry);
					}
				}
			} else {
				geometry = parseGeometry(geoJsonBuilder.tag);
				if (geometry != null) {
					geometries.add(geometry);
				}
			}
		} catch (JSONException e) {
			Logger.w(e);
			throw new IllegalArgumentException(e);
		}
		return geometries;
	}

	@WorkerThread
	private Geometry parseGeometry(String tag) {
		return Feature.fromJson(tag).geometry();
	}

	@UiThread
	private void addGeometry(Context context, Geometry geometry, GeoJsonHolder holder) {
		if (geometry == null) {
			return;
		}
		// Multi-geometries are split into their parts; any type not listed here, such as
		// GeometryCollection, adds nothing.
		switch (geometry.type()) {
			case "Point":
				addPoint(context, (Point) geometry, holder);
				break;
			case "MultiPoint":
				for (Point point : ((MultiPoint) geometry).coordinates()) {
					addPoint(context, point, holder);
				}
				break;
			case "LineString":
				addLineString((LineString) geometry, holder);
				break;
			case "Polygon":
				addPolygon((Polygon) geometry, holder);
				break;
			case "MultiLineString":
				for (LineString lineString : ((MultiLineString) geometry).lineStrings()) {
					addLineString(lineString, holder);
				}
				break;
			case "MultiPolygon":
				for (com.mapbox.geojson.Polygon polygon : ((MultiPolygon) geometry).polygons()) {
					addPolygon(polygon, holder);
				}
			default:
				break;
		}
		// Runs once per geometry, so a collection of three points rebuilds the source three times,
		// the last with all three markers.
		refreshSource();
	}

	@UiThread
	public void removeHolder(@NonNull GeoJsonHolder holder) {
		// Polygons and polylines are map annotations and must be removed one by one; markers
		// disappear only through the refreshSource after the holder leaves the list.
		List<CalvevelPolygon> polygons = holder.getPolygons();
		if (polygons != null) {
			for (CalvevelPolygon polygon : polygons) {
				mapboxMap.removeAnnotation(polygon.getPolygon());
			}
		}

		List<CalvevelPolyline> polylines = holder.getPolylines();
		if (polylines != null) {
			for (CalvevelPolyline polyline : polylines) {
				for (PolylineOptions options : polyline.getPolylineOptions()) {
					mapboxMap.removeAnnotation(options.getPolyline());
				}
			}
		}
		synchronized (holders) {
			holders.remove(holder);
		}
		refreshSource();
	}

	@UiThread
	public void removeAll() {
		// Terminates because each removeHolder call removes the first holder; each pass also
		// rebuilds the source.
		while (!holders.isEmpty()) {
			removeHolder(holders.get(0));
		}
	}

	@UiThread
	private void addPoint(Context context, Point point, GeoJsonHolder holder) {
		// The layer must exist before the marker's image is registered and the source is
		// refreshed.
		ensureLayer();
		CalvevelMarker marker = holder.createMarkerBuilder(LatLngUtils.toLatLng(point)).build(context, mapboxMap);
		holder.addMarker(marker);
		Style style = mapboxMap.getStyle();
		if (style != null) {
			// The image name matches the "title" property written in refreshSource; without a
			// style the image is not registered.
			style.addImage(marker.getUnselectedIconName(), marker.getMarker().getBitmap());
		}
	}

	@UiThread
	private void addLineString(LineString lineString, GeoJsonHolder holder) {
		CalvevelPolyline polyline = holder.createPolyline(lineString.coordinates());
		mapboxMap.addPolylines(polyline.getPolylineOptions());
		holder.addPolyline(polyline);
	}

	@UiThread
	private void addPolygon(com.mapbox.geojson.Polygon polygon, GeoJsonHolder holder) {
		// Only the outer ring (index 0) is used, so polygon holes are not drawn.
		CalvevelPolygon calvevelPolygon = holder.createPolygon(polygon.coordinates().get(0));
		mapboxMap.addPolygon(calvevelPolygon.getOptions());
		holder.addPolygon(calvevelPolygon);
	}
}
