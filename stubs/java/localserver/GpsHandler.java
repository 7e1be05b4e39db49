/*
 * Local server: the GPS routing server. GET /directions/v5/{providers}/{lon,lat;lon,lat;...} answers a
 * Directions-v5-shaped route through the given points, one leg between each two, straight from point to point,
 * with its length measured and its duration from the leg's provider speed, banner and voice instructions, and
 * the leg's provider and its annotation's polyline_color (one colour a segment of the leg's line) as extra fields.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeasurement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class GpsHandler implements LocalServer.Handler {

    static final String PATH = "/directions/v5/";

    /** The colour of the guided route's line. */
    private static final String ROUTE_COLOR = "#006EE6";

    @Override
    public List<String> paths() {
        return Arrays.asList(PATH);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        final String[] providers = parts[0].split(";");
        final List<Point> points = new ArrayList<>();
        for (String coordinate : parts[1].split(";")) {
            final String[] lonLat = coordinate.split(",");
            points.add(Point.fromLngLat(Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])));
        }
        final Map<String, String> query = LocalServer.query(exchange);
        final String[] names = query.getOrDefault("waypoint_names", "").split(",", -1);
        final JsonArray legs = new JsonArray();
        double distance = 0;
        double duration = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            final String provider = providers[Math.min(i, providers.length - 1)];
            final String name = i + 1 < names.length && !names[i + 1].isEmpty() ? names[i + 1] : "votre destination";
            final JsonObject leg = leg(points.get(i), points.get(i + 1), provider, name);
            distance += leg.get("distance").getAsDouble();
            duration += leg.get("duration").getAsDouble();
            legs.add(leg);
        }
        // With one point given, the route's line is that point twice and there are no legs, where
        // the public Directions service rejects a request with fewer than two coordinates instead
        // of answering a route.
        final List<Point> line = points.size() > 1 ? points : Arrays.asList(points.get(0), points.get(0));
        final JsonObject route = new JsonObject();
        route.addProperty("distance", distance);
        route.addProperty("duration", duration);
        route.addProperty("weight", duration);
        route.addProperty("geometry", PolylineUtils.encode(line, 6));
        route.addProperty("in_low_emission_zone", false);
        route.add("legs", legs);
        final JsonArray routes = new JsonArray();
        routes.add(route);
        final JsonObject body = new JsonObject();
        // The code is always "Ok", whatever the points, where the public service answers other
        // codes, such as NoRoute, when it finds no route.
        body.addProperty("code", "Ok");
        body.addProperty("uuid", query.getOrDefault("qid", ""));
        body.add("routes", routes);
        LocalServer.json(exchange, body.toString());
    }

    private static JsonObject leg(Point from, Point to, String provider, String name) {
        // measured on the line as served (6 decimals), as the navigator measures it
        final List<Point> line = PolylineUtils.decode(PolylineUtils.encode(Arrays.asList(from, to), 6), 6);
        final double distance = TurfMeasurement.distance(line.get(0), line.get(1), TurfConstants.UNIT_METERS);
        final double duration = distance / speed(provider);
        final JsonArray steps = new JsonArray();
        steps.add(step(line, distance, duration, "depart", "Rejoignez " + name,
                "Arrivée à " + name, "Rejoignez " + name + ", puis arrivée dans " + Math.round(distance) + " mètres", provider));
        steps.add(step(Arrays.asList(to, to), 0, 0, "arrive", "Vous êtes arrivé à " + name,
                "Vous êtes arrivé à " + name, "Vous êtes arrivé à " + name, provider));
        final JsonObject leg = new JsonObject();
        leg.addProperty("distance", distance);
        leg.addProperty("duration", duration);
        leg.addProperty("summary", name);
        leg.addProperty("provider", provider);
        leg.add("annotation", annotation(line));
        leg.add("steps", steps);
        return leg;
    }

    /** The leg's annotation: the route's colour for each segment between two points of the leg's line. */
    private static JsonObject annotation(List<Point> line) {
        final JsonArray colors = new JsonArray();
        for (int i = 1; i < line.size(); i++) {
            colors.add(ROUTE_COLOR);
        }
        final JsonObject annotation = new JsonObject();
        annotation.add("polyline_color", colors);
        return annotation;
    }

    private static JsonObject step(List<Point> line, double distance, double duration, String type,
                                   String instruction, String banner, String announcement, String provider) {
        final JsonObject maneuver = new JsonObject();
        final JsonArray location = new JsonArray();
        location.add(line.get(0).longitude());
        location.add(line.get(0).latitude());
        maneuver.add("location", location);
        maneuver.addProperty("type", type);
        // Every maneuver here is "straight", since each leg is a single segment, where the public
        // service gives the turn that the road actually takes.
        maneuver.addProperty("modifier", "straight");
        maneuver.addProperty("bearing_after", TurfMeasurement.bearing(line.get(0), line.get(1)));
        maneuver.addProperty("instruction", instruction);
        final JsonObject primary = new JsonObject();
        primary.addProperty("text", banner);
        primary.addProperty("type", "depart".equals(type) ? "arrive" : type);
        primary.addProperty("modifier", "straight");
        final JsonObject bannerInstruction = new JsonObject();
        bannerInstruction.addProperty("distanceAlongGeometry", distance);
        bannerInstruction.add("primary", primary);
        final JsonArray banners = new JsonArray();
        banners.add(bannerInstruction);
        final JsonArray voices = new JsonArray();
        voices.add(voice(distance, announcement));
        if (distance > 100) {
            voices.add(voice(100, banner + " dans 100 mètres"));
        }
        final JsonObject step = new JsonObject();
        step.addProperty("distance", distance);
        step.addProperty("duration", duration);
        step.addProperty("weight", duration);
        step.addProperty("geometry", PolylineUtils.encode(line, 6));
        // The step's name is always empty, where the public service gives the name of the road
        // that the step follows.
        step.addProperty("name", "");
        step.addProperty("mode", "walk".equals(provider) ? "walking" : "bike".equals(provider) ? "cycling" : "driving");
        step.add("maneuver", maneuver);
        step.add("bannerInstructions", banners);
        step.add("voiceInstructions", voices);
        return step;
    }

    private static JsonObject voice(double distanceAlongGeometry, String announcement) {
        final JsonObject voice = new JsonObject();
        voice.addProperty("distanceAlongGeometry", distanceAlongGeometry);
        voice.addProperty("announcement", announcement);
        voice.addProperty("ssmlAnnouncement", "<speak>" + announcement + "</speak>");
        return voice;
    }

    /** Metres a second by provider: car, motorbike, bike, kick scooter, walk. */
    private static double speed(String provider) {
        switch (provider) {
            case "walk": return 1.4;
            case "bike": return 4.2;
            case "trottinette": return 3.3;
            default: return 13.9;
        }
    }
}
