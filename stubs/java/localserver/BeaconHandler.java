/*
 * The local server's part for the embedded beacon/analytics SDK (com.k): it keeps the analytics events posted to
 * /api/analytics, and answers /api/sdk_parameters with the SDK parameters kept for the app's token (none until set).
 * The SDK reaches it through the com.k.baseUrl system property.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BeaconHandler implements LocalServer.Handler {

    /** The events received, each as the JSON object that the SDK sent. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    /** App token to its SDK parameters: a JSON array of {key, type, value}. */
    public static final Map<String, JSONArray> PARAMETERS = new ConcurrentHashMap<>();

    @Override
    public List<String> paths() {
        return Arrays.asList("/api/analytics", "/api/sdk_parameters");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().equals("/api/analytics") && exchange.getRequestMethod().equals("POST")) {
                JSONArray events = new JSONArray(LocalServer.body(exchange));
                for (int i = 0; i < events.length(); i++) {
                    EVENTS.add(events.getJSONObject(i).toString());
                }
                LocalServer.reply(exchange, 204, "text/plain", "");
            } else if (exchange.getRequestURI().getPath().equals("/api/sdk_parameters")) {
                String token = LocalServer.query(exchange).getOrDefault("at", "");
                LocalServer.json(exchange, PARAMETERS.getOrDefault(token, new JSONArray()).toString());
            } else {
                LocalServer.reply(exchange, 404, "text/plain", "");
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "text/plain", String.valueOf(e));
        }
    }
}
