/*
 * Part of the local server (see LocalServer): the map's styles, built from the style name that the app asks for
 * (WebServicesHandler answers their path); the panorama descriptors, for panoramas on a grid of a thousandth of a
 * degree whose id is their position, each with its point's place and seeing its four neighbours; and the panoramas'
 * cube tiles, one colour a face, shaded by tile.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class MapHandler implements LocalServer.Handler {

    private static final String STYLE_PATH = "/map/1.0/vector/";
    private static final String[] BACKGROUND_POIS = {"mobility", "convenience", "shop", "attraction", "eat", "health"};

    private static final String TILE_PATH = "/tile/";
    private static final String FACES = "lurdfb";
    private static final int[] FACE_COLOURS = {0x8D6E63, 0x64B5F6, 0x81C784, 0x9E9E9E, 0xFFB74D, 0xBA68C8};

    @Override
    public List<String> paths() {
        return Arrays.asList(TILE_PATH);
    }

    /** "k[0:3]/k[3:6]/k[6:9]/k/face/z_level/yx.jpg": a JPEG of the face's colour, lighter for later tiles. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String[] parts = exchange.getRequestURI().getPath().substring(TILE_PATH.length()).split("/");
        final int face = parts.length == 7 ? FACES.indexOf(parts[4]) : -1;
        if (face < 0 || !parts[6].matches("\\d+\\.jpg")) {
            LocalServer.reply(exchange, 404, "text/plain", "No tile");
            return;
        }
        final int tile = Integer.parseInt(parts[6].replace(".jpg", ""));
        final BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(FACE_COLOURS[face]).brighter().brighter());
        graphics.fillRect(0, 0, 256, 256);
        graphics.setColor(new Color(FACE_COLOURS[face]));
        graphics.fillRect(16 + tile * 8, 16 + tile * 8, 224 - tile * 16, 224 - tile * 16);
        graphics.dispose();
        LocalServer.sendJpeg(exchange, image);
    }

    /**
     * "lat,lng,radius,1.json": the panorama nearest to the point, or "id.json": that panorama; both as an array of
     * one descriptor.
     */
    static String descriptor(String rest) {
        final String[] values = rest.replace(".json", "").split(",");
        final double lat;
        final double lng;
        if (values.length >= 2) {
            lat = Math.round(Double.parseDouble(values[0]) * 1000) / 1000.0;
            lng = Math.round(Double.parseDouble(values[1]) * 1000) / 1000.0;
        } else {
            final String[] position = values[0].split("_");
            lat = Double.parseDouble(position[0]);
            lng = Double.parseDouble(position[1]);
        }
        final StringBuilder panos = new StringBuilder();
        final double[][] steps = {{0.001, 0}, {0, 0.001}, {-0.001, 0}, {0, -0.001}};
        for (int i = 0; i < steps.length; i++) {
            panos.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id(lat + steps[i][0], lng + steps[i][1]))
                    .append("\",").append(location(lat + steps[i][0], lng + steps[i][1]))
                    .append(",\"yaw\":").append(i * 90).append(",\"distance\":").append(i % 2 == 0 ? 111 : 73).append('}');
        }
        // the point's place, as the reverse geocoding gives it
        final WebServicesHandler.Place place = WebServicesHandler.at(lat, lng);
        return "[{\"id\":\"" + id(lat, lng) + "\"," + location(lat, lng)
                + ",\"orientation\":{\"roll\":0,\"yaw\":0,\"pitch\":0},"
                + String.format(Locale.US, "\"address\":{\"city\":\"%s\",\"zip_code\":\"%s\",\"way_number\":0,\"way_name\":\"%.5f, %.5f\"},",
                        place.town, place.postcode, lat, lng)
                + "\"context\":{\"panos\":[" + panos + "],\"reachable_panos\":[0,1,2,3]}}]";
    }

    private static String id(double lat, double lng) {
        return String.format(Locale.US, "%.3f_%.3f", lat, lng);
    }

    private static String location(double lat, double lng) {
        return String.format(Locale.US, "\"location\":{\"lat\":%.3f,\"lon\":%.3f,\"alt\":0}", lat, lng);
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
