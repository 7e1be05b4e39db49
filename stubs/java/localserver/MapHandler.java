/*
 * Part of the local server (see LocalServer): the map's styles, built from the style name that the app asks for
 * (WebServicesHandler answers their path).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class MapHandler implements LocalServer.Handler {

    private static final String STYLE_PATH = "/map/1.0/vector/";
    private static final String[] BACKGROUND_POIS = {"mobility", "convenience", "shop", "attraction", "eat", "health"};

    @Override
    public List<String> paths() {
        return Arrays.asList();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
    }

    /**
     * A style named like family_map[_overlay] or family_photo[_overlay]: a background (dark for the night GPS
     * style), the base layers drawn from a vector source, the overlay's layer, and the background POI layers.
     */
    static String style(String name, String base) {
        final boolean dark = name.contains("dark");
        final StringBuilder layers = new StringBuilder()
                .append(layer("background", "background", null, "\"paint\":{\"background-color\":\"")
                        .append(dark ? "#1B2631" : "#F2EFE9").append("\"}}"));
        if (name.contains("photo")) {
            layers.append(',').append(layer("photo", "raster", "photo", "}"));
        }
        layers.append(',').append(layer("simple-tiles_roads", "line", "vector", "\"maxzoom\":14}"))
                .append(',').append(layer("roads", "line", "vector", "\"minzoom\":14}"));
        for (String overlay : new String[]{"traffic", "transports", "bicycle"}) {
            if (name.endsWith("_" + overlay)) {
                layers.append(',').append(layer(overlay, "line", "vector", "}"));
            }
        }
        for (String poi : BACKGROUND_POIS) {
            for (String state : new String[]{"_active", "_inactive"}) {
                layers.append(',').append(layer("poi_cmm_" + poi + state, "symbol", "vector", "}"));
            }
        }
        return "{\"version\":8,\"name\":\"" + name + "\",\"sources\":{"
                + "\"vector\":{\"type\":\"vector\",\"url\":\"" + base + STYLE_PATH + name + "/tiles.json\"},"
                + "\"photo\":{\"type\":\"raster\",\"url\":\"" + base + STYLE_PATH + name + "/photo.json\"}},"
                + "\"layers\":[" + layers + "]}";
    }

    /** A layer's JSON, left open for its last members and closing brace. */
    private static StringBuilder layer(String id, String type, String source, String rest) {
        final StringBuilder layer = new StringBuilder("{\"id\":\"").append(id).append("\",\"type\":\"").append(type).append('"');
        if (source != null) {
            layer.append(",\"source\":\"").append(source).append('"');
        }
        return layer.append(rest.equals("}") ? "}" : "," + rest);
    }
}
