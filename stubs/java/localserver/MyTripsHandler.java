/*
 * The local server's part for my trips, DataXY and stats: it keeps the activity ids matched to devices, the
 * locations that DataXY sends and the stat hits, and answers the daily distances of an activity from the
 * locations of its device.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MyTripsHandler implements LocalServer.Handler {

    /** One location sent by DataXY. */
    public static final class Point {
        public final long time;
        public final double latitude;
        public final double longitude;

        public Point(long time, double latitude, double longitude) {
            this.time = time;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** Activity id to the device it was matched with. */
    public static final Map<String, String> ACTIVITIES = new ConcurrentHashMap<>();
    /** Device id to the locations received from it. */
    public static final Map<String, List<Point>> LOCATIONS = new ConcurrentHashMap<>();
    /** The stat hits received, as path and query. */
    public static final List<String> STAT_HITS = new CopyOnWriteArrayList<>();

    @Override
    public List<String> paths() {
        return Arrays.asList("/dailydistance/", "/log/1.0");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = LocalServer.query(exchange);
        try {
            if (path.startsWith("/dailydistance/")) {
                LocalServer.json(exchange, dailyDistance(path.substring("/dailydistance/".length())).toString());
            } else if (path.endsWith("/matchactivity")) {
                ACTIVITIES.put(new JSONObject(LocalServer.body(exchange)).getString("activity_id"), query.get("device_id"));
                LocalServer.reply(exchange, 200, "text/plain", "");
            } else if (path.equals("/log/1.0")) {
                JSONArray locations = new JSONObject(LocalServer.body(exchange)).getJSONArray("locations");
                List<Point> points = LOCATIONS.computeIfAbsent(query.get("device_id"), id -> new CopyOnWriteArrayList<>());
                for (int i = 0; i < locations.length(); i++) {
                    JSONObject location = locations.getJSONObject(i);
                    points.add(new Point(location.getLong("timestamp"), location.getDouble("latitude"), location.getDouble("longitude")));
                }
                LocalServer.reply(exchange, 200, "text/plain", "");
            } else {
                STAT_HITS.add(path + "?" + exchange.getRequestURI().getRawQuery());
                LocalServer.reply(exchange, 204, "text/plain", "");
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** The metres travelled each day by the activity's device, from one location to the next; days without any are left out. */
    static JSONObject dailyDistance(String activityId) throws JSONException {
        List<Point> points = new ArrayList<>(LOCATIONS.getOrDefault(ACTIVITIES.getOrDefault(activityId, ""), Collections.emptyList()));
        points.sort((a, b) -> Long.compare(a.time, b.time));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Map<String, Double> days = new TreeMap<>();
        Point previous = null;
        for (Point point : points) {
            String day = format.format(new Date(point.time));
            double step = previous != null && day.equals(format.format(new Date(previous.time))) ? metres(previous, point) : 0;
            days.merge(day, step, Double::sum);
            previous = point;
        }
        JSONArray timeline = new JSONArray();
        for (Map.Entry<String, Double> day : days.entrySet()) {
            timeline.put(new JSONObject().put("date", day.getKey()).put("distance", Math.round(day.getValue())));
        }
        return new JSONObject().put("timeline", timeline);
    }

    private static double metres(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
