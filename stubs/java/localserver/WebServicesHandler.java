/*
 * Part of the local server (see LocalServer): the current stack's web services, answered from the request's own
 * values: search, reverse geocoding, POIs, POI cards with their tabs and photos, hotel rooms, suggestions, transports,
 * routes, road books, elevation, inventory, config banners, rubric colours, the apps menu, map styles, debug lists,
 * VDE, ads and ping.
 * Places are made up inside the asked box or at the asked point; a POI's id carries its position and name, so its
 * card is rebuilt from the id alone; a town of the gazetteer stands at its own point, a text naming such a town at a
 * point of that town, another address at a point of the box drawn from its name (see place). Routes run straight
 * from "from" to "to", on the network of mainland Europe only.
 */
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebServicesHandler implements LocalServer.Handler {

    private interface Answer {
        Object answer(HttpExchange exchange, Map<String, String> query, String rest) throws IOException;
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    /** Speeds in metres a second, and the length of a route against the straight line. */
    private static final Map<String, Double> SPEEDS = Map.of("car", 13.9, "walk", 1.3, "bike", 4.2, "tc", 8.3);
    private static final double DETOUR = 1.2;
    /** The app's transport mode of each of these modes' providers. */
    private static final Map<String, String> GROUPS = Map.of("car", "voiture", "walk", "pieton", "bike", "velo", "tc", "tc");
    /** The French label of each mode, as the app names it (its roadbook_vehicle_type_* texts). */
    private static final Map<String, String> LABELS = Map.of("car", "Voiture", "walk", "À pied", "bike", "Vélo", "tc", "Transports en commun");
    /** The French label of each category, as the app's categories menu (hexamenu) and the apps menu name it. */
    private static final Map<String, String> RUBRICS = Map.of("restaurant", "Restaurants", "hotel", "Hôtels", "parking", "Parkings",
            "supermarket", "Supermarchés", "pharmacy", "Pharmacies", "gas_station", "Stations-service", "1-cinema", "Cinémas");
    /** Grams of CO2 a kilometre by mode. */
    private static final Map<String, Double> CO2 = Map.of("car", 190.0, "walk", 0.0, "bike", 0.0, "tc", 30.0);
    /** The towns this server knows, at their {lat, lng}. */
    private static final Map<String, double[]> TOWNS = Map.of("paris", new double[]{48.8566, 2.3522},
            "versailles", new double[]{48.8049, 2.1204}, "lyon", new double[]{45.7640, 4.8357},
            "reykjavik", new double[]{64.1466, -21.9426});
    private static final Map<String, String> POSTCODES = Map.of("paris", "75000", "versailles", "78000", "lyon", "69000",
            "reykjavik", "101");
    /** A query that is a coordinate pair, "lat; lng" or "lat, lng". */
    private static final Pattern COORDINATES = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*[;,]\\s*(-?\\d+(?:\\.\\d+)?)");
    /** The box "swLat,swLng,neLat,neLng" of the road and rail network routed: mainland Europe. */
    private static final double[] NETWORK = {35.0, -10.0, 71.0, 40.0};
    /** Dates as the road book reads them, in the time zone it reads them in. */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final ZoneId ZONE = ZoneId.of("CET");

    private final Map<String, Answer> answers = new LinkedHashMap<>();

    WebServicesHandler() {
        answers.put("/search/1.1/find", this::search);
        answers.put("/reverse/1.0/find", (ex, q, rest) -> store(List.of(), List.of(address(
                at(Double.parseDouble(q.get("y")), Double.parseDouble(q.get("x"))), null)), null));
        answers.put("/data/poi/5.3/applications/", this::poisOfRubrics);
        answers.put("/data/poi/5.3/journey", this::poisOnJourney);
        answers.put("/data/poi/5.3/geoentity/", (ex, q, rest) -> poi(Poi.fromId(rest), baseUrl(ex)));
        answers.put("/data/poi/5.3/tab/", this::tab);
        answers.put("/data/poi/5.3/photo/", this::photo);
        answers.put("/data/poi/5.3/hotel/", this::hotelRooms);
        answers.put("/data/poi/5.3/vde/", (ex, q, rest) -> Map.of("appIds", List.of()));
        answers.put("/data/poi/5.3/referencedata/rubricsbypriority", (ex, q, rest) -> List.of(
                Map.of("id", "restaurant", "color", "#E4572E"), Map.of("id", "hotel", "color", "#17BEBB"),
                Map.of("id", "parking", "color", "#2E86AB")));
        // a category hash link (#/M1/T1-…) names its app by an id of that form
        answers.put("/configuration/partials/apps.json", (ex, q, rest) -> Map.of("apps", List.of(
                Map.of("id", "restaurant", "name", "Restaurants"), Map.of("id", "hotel", "name", "Hôtels"),
                Map.of("id", "parking", "name", "Parkings"), Map.of("id", "1-cinema", "name", "Cinémas"))));
        answers.put("/data/pano/1.10/panoramics/", this::panoramicId);
        answers.put("/suggest/1.2/suggest", this::suggestions);
        answers.put("/multipath/7.0/transports", this::transports);
        answers.put("/multipath/7.0/routes", this::routes);
        answers.put("/multipath/7.0/roadbook", this::roadBook);
        answers.put("/multipath/7.0/elevation", this::elevation);
        answers.put("/multipath/7.0/inventory", (ex, q, rest) -> inventory());
        answers.put("/config-mobile.json", (ex, q, rest) -> List.of(banner("home", "Itinéraires", "Comparez vos trajets", true)));
        answers.put("/map/1.0/vector/", this::mapStyles);
        answers.put("/json", (ex, q, rest) -> List.of(Map.of("name", "routemm-ingress", "namespace", "local",
                "creation", "", "link", baseUrl(ex), "delete", "", "host", ex.getRequestHeaders().getFirst("Host"),
                "port", ex.getLocalAddress().getPort())));
        answers.put("/mob", (ex, q, rest) -> Map.of("status", "no_ad", "ads", List.of()));
        answers.put("/log/1.0/ping/", (ex, q, rest) -> "");
    }

    @Override
    public List<String> paths() {
        return new ArrayList<>(answers.keySet());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        String prefix = "";
        for (String key : answers.keySet()) {
            if (path.startsWith(key) && key.length() > prefix.length()) {
                prefix = key;
            }
        }
        final Object answer = answers.get(prefix).answer(exchange, LocalServer.query(exchange), path.substring(prefix.length()));
        if (answer == null) {
            return;
        } else if (answer instanceof String) {
            LocalServer.reply(exchange, 200, "text/plain", (String) answer);
        } else {
            LocalServer.json(exchange, JSON.writeValueAsString(answer));
        }
    }

    // -- places ------------------------------------------------------------------------------------------------

    /**
     * A POI of the server: its id is "lat_lng_name_rubric", the name URL-encoded, its "_" and "-" too, with "~" for "%"
     * so that a request's path keeps it as it is: it turns back exactly; a link's slug ("Chateau-d-Annecy") reads its
     * dashes as spaces.
     */
    private static final class Poi {
        final double lat;
        final double lng;
        final String name;
        final String rubric;

        Poi(double lat, double lng, String name, String rubric) {
            this.lat = lat;
            this.lng = lng;
            this.name = name;
            this.rubric = rubric;
        }

        String id() {
            return String.format(Locale.US, "%.6f_%.6f_%s_%s", lat, lng, URLEncoder.encode(name, StandardCharsets.UTF_8).replace("_", "%5F").replace("-", "%2D").replace('%', '~'), rubric);
        }

        static Poi fromId(String id) {
            final String[] parts = id.split("_", 4);
            if (parts.length < 4) {
                throw new IllegalArgumentException("unknown POI " + id);
            }
            return new Poi(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), URLDecoder.decode(parts[2].replace('-', ' ').replace('~', '%'), StandardCharsets.UTF_8), parts[3]);
        }
    }

    private static Map<String, Object> poi(Poi poi, String baseUrl) {
        final Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", poi.id());
        json.put("lat", poi.lat);
        json.put("lng", poi.lng);
        json.put("name", poi.name);
        if (!poi.rubric.isEmpty()) {
            json.put("rubric", Map.of("id", poi.rubric, "label", RUBRICS.getOrDefault(poi.rubric, poi.rubric)));
            json.put("rubricId", poi.rubric);
        }
        final Place place = at(poi.lat, poi.lng);
        json.put("way", poi.name.matches("(?i)place\\b.*") ? poi.name : "Place " + poi.name);
        json.put("town", place.town);
        json.put("pCode", place.postcode);
        json.put("regionCode", 0);
        json.put("countryCode", 250);
        // its reviews, drawn from its name: an average from 2.0 to 5.0 out of 5, of 1 to 199 reviews
        final int drawn = poi.name.hashCode() & 0x7fffffff;
        json.put("reviews", Map.of("averageNote", 2 + drawn % 31 / 10.0, "maxNote", 5, "numberOfReviews", 1 + drawn / 31 % 199));
        json.put("tabs", List.of(Map.of("appId", poi.rubric, "url", baseUrl + "/data/poi/5.3/tab/" + poi.id())));
        return json;
    }

    /** An address feature at this place; its label is the given one, else the point's coordinates. */
    private static Map<String, Object> address(Place place, String label) {
        final double lat = place.lat;
        final double lng = place.lng;
        final String text = label != null ? label : String.format(Locale.US, "%.5f, %.5f", lat, lng);
        final Map<String, Object> components = new LinkedHashMap<>();
        final String way = way(text, place);
        components.put("way", way);
        if (!place.town.isEmpty()) {
            components.put("town", Map.of("code", place.postcode, "label", place.town));
            components.put("postcode", place.postcode);
        }
        components.put("country", Map.of("code", "250", "label", "France"));
        final Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("address_components", components);
        final List<String> lines = lines(way, place);
        properties.put("formatted_address", Map.of("label", String.join(" ", lines), "split_label", lines));
        properties.put("geocode_level", "street");
        return Map.of("type", "Feature", "properties", properties,
                "geometry", Map.of("type", "GeometryCollection", "geometries", List.of(Map.of("type", "Point", "coordinates", List.of(lng, lat)))));
    }

    private static Map<String, Object> store(List<Map<String, Object>> pois, List<Map<String, Object>> addresses, double[] box) {
        final Map<String, Object> json = new LinkedHashMap<>();
        json.put("pois", pois);
        json.put("addresses", Map.of("type", "FeatureCollection", "features", addresses));
        if (box != null) {
            json.put("viewport", List.of(box[1], box[0], box[3], box[2]));
        }
        return json;
    }

    /** "swLat,swLng,neLat,neLng" */
    private static double[] box(String bbox) {
        return Arrays.stream(bbox.split(",")).mapToDouble(Double::parseDouble).toArray();
    }

    /**
     * The text without its last parts (after a comma or a space) that only name the place's town: "7 rue X, Lyon,
     * 69000 Lyon" and "7 rue X Lyon" are "7 rue X"; a town after "de" is a word of the name ("Château de Versailles").
     */
    static String way(String text, Place place) {
        final Pattern town = Pattern.compile("(?i)(^|,|(?<!\\bde)\\s)\\s*(" + Pattern.quote(place.postcode) + "\\s+)?" + Pattern.quote(place.town)
                + "(\\s+" + Pattern.quote(place.postcode) + ")?\\s*$");
        String way = text.trim();
        for (Matcher end; !place.town.isEmpty() && (end = town.matcher(way)).find(); ) {
            way = way.substring(0, end.start()).trim();
        }
        return way;
    }

    /** The lines of an address's label, from its way: the way and its town once; a town's name alone; a way in no town alone. */
    private static List<String> lines(String way, Place place) {
        final String town = (place.postcode + " " + place.town).trim();
        return way.isEmpty() ? List.of(place.town) : town.isEmpty() ? List.of(way) : List.of(way, town);
    }

    /** A place: its point, and the name and postcode of its town ("" where it has none). */
    static final class Place {
        final double lat;
        final double lng;
        final String town;
        final String postcode;

        Place(double lat, double lng, String town, String postcode) {
            this.lat = lat;
            this.lng = lng;
            this.town = town;
            this.postcode = postcode;
        }
    }

    /**
     * Where a text stands: a coordinate pair at that point; a town it knows at its own point, with its name and
     * postcode; a text that names such towns at a point of the one it names last, drawn from the text; another at a
     * point of the box "swLat,swLng,neLat,neLng" drawn from the text, in no town. Null for a text without a letter or
     * digit, where nothing can be placed.
     */
    static Place place(String text, double[] box) {
        final String key = text.trim().toLowerCase(Locale.ROOT);
        final Matcher pair = COORDINATES.matcher(key);
        if (pair.matches()) {
            return at(Double.parseDouble(pair.group(1)), Double.parseDouble(pair.group(2)));
        } else if (!key.matches("(?s).*[\\p{L}\\p{N}].*")) {
            return null;
        } else if (TOWNS.containsKey(key)) {
            return at(TOWNS.get(key)[0], TOWNS.get(key)[1]);
        }
        final Matcher last = Pattern.compile("(?s).*\\b(" + String.join("|", TOWNS.keySet()) + ")\\b.*").matcher(key);
        if (last.matches()) {
            final double[] at = TOWNS.get(last.group(1));
            final double[] near = drawn(key, new double[]{at[0] - 0.02, at[1] - 0.02, at[0] + 0.02, at[1] + 0.02});
            return at(near[0], near[1]);
        }
        final double[] at = drawn(key, box);
        return new Place(at[0], at[1], "", "");
    }

    /** The place at a point: in the nearest town it knows within 30 km, else in none. */
    static Place at(double lat, double lng) {
        String nearest = null;
        for (String town : TOWNS.keySet()) {
            final double metres = distance(TOWNS.get(town), new double[]{lat, lng});
            if (metres < 30000 && (nearest == null || metres < distance(TOWNS.get(nearest), new double[]{lat, lng}))) {
                nearest = town;
            }
        }
        return nearest == null ? new Place(lat, lng, "", "")
                : new Place(lat, lng, Character.toUpperCase(nearest.charAt(0)) + nearest.substring(1), POSTCODES.get(nearest));
    }

    /** A point of the box that only the text decides. */
    private static double[] drawn(String text, double[] box) {
        final int hash = text.hashCode();
        return new double[]{box[0] + (box[2] - box[0]) * (0.1 + 0.8 * (hash & 0xffff) / 65535.0),
                box[1] + (box[3] - box[1]) * (0.1 + 0.8 * (hash >>> 16) / 65535.0)};
    }

    /** Three places on the box's diagonal, named after the text. */
    private static List<Map<String, Object>> poisInBox(double[] box, String name, String rubric, int count, String baseUrl) {
        final List<Map<String, Object>> pois = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            final double f = i / (count + 1.0);
            pois.add(poi(new Poi(box[0] + (box[2] - box[0]) * f, box[1] + (box[3] - box[1]) * f, name + " " + i, rubric), baseUrl));
        }
        return pois;
    }

    /**
     * The text placed (see place): no result where it can't be; an address when one is asked, or for a town, a
     * coordinate pair or a text that starts with a number; else three places named after it around its point.
     */
    private Object search(HttpExchange exchange, Map<String, String> q, String rest) throws IOException {
        final String text = q.getOrDefault("q", "").trim();
        if (text.isEmpty()) {
            LocalServer.reply(exchange, 400, "text/plain", "empty query");
            return null;
        }
        final double[] box = box(q.get("bbox"));
        final Place place = place(text, box);
        if (place == null) {
            return store(List.of(), List.of(), box);
        } else if ("address".equals(q.get("f")) || TOWNS.containsKey(text.toLowerCase(Locale.ROOT))
                || COORDINATES.matcher(text).matches() || Character.isDigit(text.charAt(0))) {
            return store(List.of(), List.of(address(place, text)), box);
        }
        // a hundredth of a degree around it, or a tenth of a smaller box so as to stay in it
        final double dLat = Math.min(0.01, (box[2] - box[0]) / 10);
        final double dLng = Math.min(0.01, (box[3] - box[1]) / 10);
        final double[] around = {place.lat - dLat, place.lng - dLng, place.lat + dLat, place.lng + dLng};
        return store(poisInBox(around, text, "", 3, baseUrl(exchange)), List.of(), box);
    }

    private Object poisOfRubrics(HttpExchange exchange, Map<String, String> q, String rubrics) {
        final double[] box = box(q.get("bbox"));
        final int max = Integer.parseInt(q.getOrDefault("max", "30"));
        final List<Map<String, Object>> pois = new ArrayList<>();
        for (String rubric : rubrics.split(",")) {
            pois.addAll(poisInBox(box, RUBRICS.getOrDefault(rubric, rubric), rubric, Math.min(3, max), baseUrl(exchange)));
        }
        final Map<String, Object> json = store(pois.subList(0, Math.min(max, pois.size())), List.of(), box);
        json.put("rubric_id", rubrics);
        json.put("filters", List.of());
        return json;
    }

    /** One place at each point of the journey, up to maxPoi, of the asked rubrics in turn (the app joins them with "%2C"). */
    private Object poisOnJourney(HttpExchange exchange, Map<String, String> q, String rest) throws IOException {
        final String[] rubrics = q.getOrDefault("rubric", q.getOrDefault("application", "journey")).split("%2C|,");
        final int max = Integer.parseInt(q.getOrDefault("maxPoi", "30"));
        final List<Map<String, Object>> pois = new ArrayList<>();
        for (JsonNode part : JSON.readTree(LocalServer.body(exchange))) {
            for (JsonNode point : part) {
                if (pois.size() < max) {
                    final String rubric = rubrics[pois.size() % rubrics.length];
                    pois.add(poi(new Poi(point.get(1).asDouble(), point.get(0).asDouble(), RUBRICS.getOrDefault(rubric, rubric) + " " + (pois.size() + 1),
                            rubric), baseUrl(exchange)));
                }
            }
        }
        return pois;
    }

    private Object tab(HttpExchange exchange, Map<String, String> q, String id) {
        final Poi poi = Poi.fromId(id);
        final List<Map<String, Object>> photos = new ArrayList<>();
        for (int n = 1; n <= 2; n++) {
            photos.add(Map.of("type", "image", "image", baseUrl(exchange) + "/data/poi/5.3/photo/" + id + "/" + n + ".jpg",
                    "legend", poi.name));
        }
        final List<Map<String, Object>> blocks = List.of(
                Map.of("type", "title", "text", poi.name),
                Map.of("type", "text", "text", String.format(Locale.US, "%.5f, %.5f", poi.lat, poi.lng)),
                Map.of("type", "image_list", "list", photos));
        return Map.of("appId", poi.rubric, "tabs", List.of(Map.of("title", poi.name, "blocks", blocks)), "tags", List.of());
    }

    /** "<poiId>/<n>.jpg": the place's n-th photo, a JPEG of one colour drawn from the path. */
    private Object photo(HttpExchange exchange, Map<String, String> q, String rest) throws IOException {
        LocalServer.sendPlainJpeg(exchange, 320, 240, rest);
        return null;
    }

    /** "<poiId>/rooms/<from>,<to>.json?capacity=N": one room for N, priced by night and person. */
    private Object hotelRooms(HttpExchange exchange, Map<String, String> q, String rest) {
        final String[] parts = rest.split("/rooms/");
        final String[] dates = parts[1].replace(".json", "").split(",");
        final long nights = ChronoUnit.DAYS.between(LocalDate.parse(dates[0]), LocalDate.parse(dates[1]));
        final int capacity = Integer.parseInt(q.getOrDefault("capacity", "1"));
        final long price = 60L * capacity * nights;
        return Map.of("hotelExternalId", parts[0], "providerId", "local", "reservationUrl", baseUrl(exchange) + "/book/" + parts[0],
                "rooms", List.of(Map.of("capacity", capacity, "currency", "EUR", "label", "Chambre " + capacity + " pers.",
                        "price", price, "priceLabel", price + " €")));
    }

    /**
     * "<lat>,<lng>,<radius>/tiles/geodetic/<lat>,<lng>.json": the panorama closest to the point, on a grid of a
     * thousandth of a degree, looking at it; with "redirect=true", its preview image, of a colour drawn from its id.
     */
    private Object panoramicId(HttpExchange exchange, Map<String, String> q, String rest) throws IOException {
        final String[] parts = rest.split("/tiles/geodetic/");
        if (parts.length != 2) {
            return JSON.readTree(MapHandler.descriptor(rest));
        }
        final double[] point = box(parts[1].replace(".json", ""));
        final double lat = Math.round(point[0] * 1000) / 1000.0;
        final double lng = Math.round(point[1] * 1000) / 1000.0;
        final double yaw = (Math.toDegrees(Math.atan2(point[1] - lng, point[0] - lat)) + 360) % 360;
        final String id = String.format(Locale.US, "%.3f_%.3f", lat, lng);
        if ("true".equals(q.get("redirect"))) {
            return photo(exchange, q, id);
        }
        return Map.of("panoramicId", id, "direction", String.valueOf(Math.round(yaw)), "yaw", yaw, "lat", lat, "lng", lng, "alt", 0.0,
                "url", baseUrl(exchange) + "/data/pano/1.10/panoramics/" + id + ".json");
    }

    private Object suggestions(HttpExchange exchange, Map<String, String> q, String rest) {
        final String text = q.getOrDefault("q", "").trim();
        final List<Map<String, Object>> suggests = new ArrayList<>();
        final Place place = place(text, box(q.get("bbox")));
        if (place != null) {
            final double lat = place.lat;
            final double lng = place.lng;
            final String town = (place.postcode + " " + place.town).trim();
            suggests.add(Map.of("labels", List.of(text), "type", "search"));
            suggests.add(Map.of("labels", lines(way(text, place), place), "type", "address", "lat", lat, "lng", lng));
            suggests.add(Map.of("labels", town.isEmpty() ? List.of(text + " 1") : List.of(text + " 1", town), "type", "poi", "lat", lat, "lng", lng));
        }
        final int max = Integer.parseInt(q.getOrDefault("max_results", "10"));
        return Map.of("suggests", suggests.subList(0, Math.min(max, suggests.size())));
    }

    // -- routes ------------------------------------------------------------------------------------------------

    /** "lng,lat" as {lat, lng} */
    private static double[] point(String lngLat) {
        final double[] p = box(lngLat);
        return new double[]{p[1], p[0]};
    }

    static double distance(double[] a, double[] b) {
        final double dLat = Math.toRadians(b[0] - a[0]);
        final double dLng = Math.toRadians(b[1] - a[1]);
        final double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static boolean onNetwork(double[] p) {
        return p[0] >= NETWORK[0] && p[0] <= NETWORK[2] && p[1] >= NETWORK[1] && p[1] <= NETWORK[3];
    }

    /**
     * The modes that make sense for this distance, each recommended: walking up to 20 km, cycling up to 50 km; none
     * when an end lies off the network.
     */
    private Object transports(HttpExchange exchange, Map<String, String> q, String rest) {
        final double metres = distance(point(q.get("from")), point(q.get("to")));
        final boolean reachable = onNetwork(point(q.get("from"))) && onNetwork(point(q.get("to")));
        final List<Map<String, Object>> modes = new ArrayList<>();
        for (String mode : List.of("car", "tc", "bike", "walk")) {
            if (!reachable || ("walk".equals(mode) && metres > 20000) || ("bike".equals(mode) && metres > 50000)) {
                continue;
            }
            modes.add(Map.of("id", GROUPS.get(mode), "label", LABELS.get(mode), "recommended", true, "optional", false, "icon", mode,
                    "providers", List.of(Map.of("name", mode, "label", LABELS.get(mode), "simplified", false))));
        }
        return Map.of("qid", Integer.toHexString((q.get("from") + q.get("to")).hashCode()), "transport_modes", modes);
    }

    private static List<List<Double>> line(double[] from, double[] to, int points) {
        final List<List<Double>> line = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            final double f = i / (points - 1.0);
            line.add(List.of(from[1] + (to[1] - from[1]) * f, from[0] + (to[0] - from[0]) * f));
        }
        return line;
    }

    private static Map<String, Object> valueUnitLabel(double value, String unit, String label) {
        return Map.of("value", value, "unit", unit, "label", label);
    }

    /** The CO2 of the mode over these metres. */
    private static Map<String, Object> co2(String mode, double metres) {
        final double grams = CO2.getOrDefault(mode, CO2.get("car")) * metres / 1000;
        return valueUnitLabel(grams, "g", grams < 1000 ? Math.round(grams) + " g" : String.format(Locale.FRANCE, "%.1f kg", grams / 1000));
    }

    /** One route of the asked provider, its length and duration from the distance. */
    private Object routes(HttpExchange exchange, Map<String, String> q, String rest) {
        final double[] from = point(q.get("from"));
        final double[] to = point(q.get("to"));
        final String mode = q.getOrDefault("providers", "car");
        final double metres = distance(from, to) * DETOUR;
        final double seconds = metres / SPEEDS.getOrDefault(mode, SPEEDS.get("car"));
        final Map<String, Object> feature = Map.of("type", "Feature", "id", mode,
                "geometry", Map.of("type", "LineString", "coordinates", line(from, to, 5)),
                "properties", Map.of("mode", mode, "color", "#2E86AB", "display_style", "solid"));
        // "datetime" is the departure, or the arrival when "departure" is false; now when it is absent
        final LocalDateTime asked = q.containsKey("datetime")
                ? LocalDateTime.parse(q.get("datetime"), DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmm")) : LocalDateTime.now(ZONE);
        final LocalDateTime departure = "false".equals(q.get("departure")) ? asked.minusSeconds(Math.round(seconds)) : asked;
        final String departureText = departure.format(DATE_TIME);
        final String duration = Math.round(seconds / 60) + " min";
        final Map<String, Object> route = new LinkedHashMap<>();
        route.put("time", valueUnitLabel(seconds, "s", duration));
        route.put("departure_datetime", departureText);
        route.put("arrival_datetime", departure.plusSeconds(Math.round(seconds)).format(DATE_TIME));
        final String label = LABELS.getOrDefault(mode, mode);
        route.put("labels", Map.of("monomode", Map.of("condensed", List.of(Map.of("text", duration)),
                "expanded", List.of(Map.of("text", label + " " + duration)))));
        route.put("length", valueUnitLabel(metres, "m", String.format(Locale.FRANCE, "%.1f km", metres / 1000)));
        route.put("co2_emissions", co2(mode, metres));
        route.put("route_type", mode);
        route.put("provider", Map.of("id", mode, "name", mode));
        final Map<String, Object> title = title(label);
        route.put("titles", Map.of("monomode", title, "multimode", title));
        route.put("sections", List.of(Map.of("type", "FeatureCollection", "features", List.of(feature),
                "properties", Map.of("mode", mode))));
        route.put("details_link", baseUrl(exchange) + "/multipath/7.0/roadbook?from=" + q.get("from") + "&to=" + q.get("to")
                + "&mode=" + mode + "&departure=" + departureText);
        if (!"tc".equals(mode)) {
            // guidance to the arrival, asked of the GPS routing server (GpsHandler) with these query parameters
            route.put("gps", Map.of("label", "GPS", "query_path", Map.of("gps_provider", mode, "waypoints", List.of(q.get("to"))),
                    "query_params", List.of(Map.of("field", "qid", "value", q.getOrDefault("qid", "")),
                            Map.of("field", "route_type", "value", mode))));
        }
        return Map.of("routes", List.of(route));
    }

    /**
     * The road book of a straight route, on one section that shows its elevation. Its route has a details link, so the
     * app reads it as a detailed one: the start, the departure's first step (step 0 at index 1, the departure row),
     * the route's step along its way (step 1, a row of its own, titled, at the departure's time), then the end.
     */
    private Object roadBook(HttpExchange exchange, Map<String, String> q, String rest) {
        final double[] from = point(q.get("from"));
        final double[] to = point(q.get("to"));
        final String mode = q.getOrDefault("mode", "car");
        final double metres = distance(from, to) * DETOUR;
        final double seconds = metres / SPEEDS.getOrDefault(mode, SPEEDS.get("car"));
        final Map<String, Object> duration = valueUnitLabel(seconds, "s", Math.round(seconds / 60) + " min");
        final Map<String, Object> length = valueUnitLabel(metres, "m", String.format(Locale.FRANCE, "%.1f km", metres / 1000));
        final String follow = "Suivre Route directe";
        final Map<String, Object> step = action("continue", 0, 1, follow, length);
        step.put("title", title(follow));
        step.put("duration", valueUnitLabel(0, "s", ""));
        final List<Map<String, Object>> actions = List.of(action("start", 0, 0, "Départ", length),
                action("section_start", 0, 0, "Prendre Route directe", valueUnitLabel(0, "m", "")), step, action("end", 4, 2, "Arrivée", valueUnitLabel(0, "m", "")));
        final Map<String, Object> section = Map.of("duration", duration, "mode", mode, "actions", actions,
                "display_elevation", true, "polyline_definition", line(from, to, 5));
        final LocalDateTime departure = q.containsKey("departure") ? LocalDateTime.parse(q.get("departure"), DATE_TIME) : LocalDateTime.now(ZONE);
        final LocalDateTime arrival = departure.plusSeconds(Math.round(seconds));
        // the four cells under the road book's map: the route's own figures, the arrival's time in the app's zone (the
        // device's, that of this server's JVM)
        final List<Map<String, Object>> keys = List.of(Map.of("id", "duration", "label", "Durée", "content", duration),
                Map.of("id", "length", "label", "Distance", "content", length), Map.of("id", "co2", "label", "CO2", "content", co2(mode, metres)),
                Map.of("id", "arrival", "label", "Arrivée", "content", valueUnitLabel(arrival.toLocalTime().toSecondOfDay(), "s",
                        arrival.atZone(ZONE).withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm")))));
        return Map.of("sections", List.of(section), "summary", Map.of("main_way", "Route directe", "duration", duration,
                "length", length, "route_in_low_emission_zone", false, "departure_datetime", departure.format(DATE_TIME),
                "arrival_datetime", arrival.format(DATE_TIME), "key_informations", keys));
    }

    /** A title of one text component. */
    private static Map<String, Object> title(String text) {
        return Map.of("text", text, "components", List.of(Map.of("type", "text", "text", text)));
    }

    private static Map<String, Object> action(String type, int index, int step, String label, Map<String, Object> distance) {
        final Map<String, Object> action = new LinkedHashMap<>();
        action.put("action_type", type);
        action.put("label", label);
        action.put("distance", distance);
        action.put("polyline_index", index);
        action.put("polyline_index_from", index);
        action.put("polyline_index_to", index);
        action.put("step_num", step);
        return action;
    }

    /** Heights along the encoded polyline (precision 6), each from its point's coordinates. */
    private Object elevation(HttpExchange exchange, Map<String, String> q, String rest) throws IOException {
        final List<double[]> points = decodePolyline(JSON.readTree(LocalServer.body(exchange)).get("encoded_polyline").asText());
        final List<Map<String, Object>> heights = new ArrayList<>();
        int gain = 0;
        int loss = 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        double along = 0;
        for (int i = 0; i < points.size(); i++) {
            final double[] p = points.get(i);
            final int height = (int) Math.round(100 + 50 * Math.sin(Math.toRadians(p[0] * 1000)) + 50 * Math.cos(Math.toRadians(p[1] * 1000)));
            if (i > 0) {
                along += distance(points.get(i - 1), p);
                final int step = height - (int) heights.get(i - 1).get("height");
                gain += Math.max(step, 0);
                loss += Math.max(-step, 0);
            }
            min = Math.min(min, height);
            max = Math.max(max, height);
            heights.add(Map.of("distance", (int) Math.round(along), "height", height, "lat", p[0], "lng", p[1]));
        }
        return Map.of("heights", heights, "gain", meters(gain), "loss", meters(loss), "min_height", meters(min), "max_height", meters(max));
    }

    private static Map<String, Object> meters(int value) {
        return Map.of("value", value, "unit", "m", "label", value + " m");
    }

    static List<double[]> decodePolyline(String encoded) {
        final List<double[]> points = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lng = 0;
        while (index < encoded.length()) {
            final long[] deltas = new long[2];
            for (int k = 0; k < 2; k++) {
                long result = 0;
                int shift = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                deltas[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += deltas[0];
            lng += deltas[1];
            points.add(new double[]{lat / 1e6, lng / 1e6});
        }
        return points;
    }

    private static Object inventory() {
        final Map<String, Object> fuel = Map.of("id", "petrol", "label", "Essence", "default_consumption", 6.5,
                "consumption_unit", "L/100km", "price_unit", "€/L");
        final Map<String, Object> vehicle = Map.of("id", "city", "label", "Citadine", "default_fuel", "petrol", "fuels", List.of(fuel));
        final Map<String, Object> provider = Map.of("id", "car", "label", "Voiture", "icon", "car", "default_vehicle", "city",
                "vehicle_field_label", "Véhicule", "vehicles", List.of(vehicle));
        final List<Object> modes = new ArrayList<>();
        for (String mode : List.of("car", "tc", "bike", "walk")) {
            modes.add(Map.of("id", GROUPS.get(mode), "label", LABELS.get(mode), "icon", mode, "providers", List.of(mode), "fit_for_favourite", true));
        }
        return Map.of("vehicles", Map.of("providers", List.of(provider)), "transport_modes", modes, "colors", Map.of(),
                "co2_info", Map.of("min_score", 0, "max_score", 5, "picto", Map.of("text", "CO2", "type", "picto", "picto_id", "co2")));
    }

    private static Map<String, Object> banner(String id, String title, String subtitle, boolean enable) {
        final Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("id", id);
        banner.put("title", title);
        banner.put("subtitle", subtitle);
        banner.put("action_label", "Voir");
        banner.put("enable", enable);
        return banner;
    }

    /** "viewmodes": the styles this server serves; "<name>.json": an empty style of that name; "date_mep_style". */
    private Object mapStyles(HttpExchange exchange, Map<String, String> q, String rest) throws IOException {
        final String base = baseUrl(exchange) + "/map/1.0/vector/";
        if ("viewmodes".equals(rest)) {
            final List<Object> modes = new ArrayList<>();
            for (String name : List.of("calvevel_map", "calvevel_photo", "calvevel_map_traffic")) {
                modes.add(Map.of("name", name, "uri", base + name + ".json"));
            }
            return modes;
        }
        if ("date_mep_style".equals(rest)) {
            return "2024-01-01T00:00:00";
        }
        return JSON.readTree(MapHandler.style(rest.replace(".json", ""), baseUrl(exchange)));
    }

    private static String baseUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }
}
