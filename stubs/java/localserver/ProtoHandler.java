/*
 * Stand-in for the legacy protobuf back end (com.calvevel.resource, URLs of res/raw/platform_config.properties, platform
 * "local"): each POST body is the request message, each answer the response message, built from the request's values.
 */
package localserver;

import com.calvevel.resource.proto.ActionProtos.Action;
import com.calvevel.resource.proto.AddressProtos.Address;
import com.calvevel.resource.proto.ApplicationProtos.Application;
import com.calvevel.resource.proto.BoundingBoxProtos.BoundingBox;
import com.calvevel.resource.proto.CategoryProtos.Category;
import com.calvevel.resource.proto.ConfigurationResponseProtos.ConfigurationResponse;
import com.calvevel.resource.proto.CoordinateProtos.Coordinate;
import com.calvevel.resource.proto.LocationByCoordinateRequestProtos.LocationByCoordinateRequest;
import com.calvevel.resource.proto.LocationByQueryRequestProtos.LocationByQueryRequest;
import com.calvevel.resource.proto.LocationProtos.Location;
import com.calvevel.resource.proto.LocationResponseProtos.LocationResponse;
import com.calvevel.resource.proto.MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse;
import com.calvevel.resource.proto.MenuItemProtos.MenuItem;
import com.calvevel.resource.proto.PoiByIdRequestProtos.PoiByIdRequest;
import com.calvevel.resource.proto.PoisByAppRequestProtos.PoisByAppRequest;
import com.calvevel.resource.proto.PoisByRubricIdsRequestProtos.PoisByRubricIdsRequest;
import com.calvevel.resource.proto.RouteProtos.Route;
import com.calvevel.resource.proto.RouteRequestProtos.RouteRequest;
import com.calvevel.resource.proto.RouteResponseProtos.RouteResponse;
import com.calvevel.resource.proto.RouteSummaryProtos.RouteSummary;
import com.calvevel.resource.proto.TileRequestProtos.TileRequest;
import com.calvevel.resource.proto.TileResponseProtos.TileResponse;
import com.calvevel.resource.proto.VehicleProtos.Vehicle;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class ProtoHandler implements LocalServer.Handler {

    static final String PREFIX = "/legacy/";

    /** A box around this point when a search gives none. */
    private static final double DEFAULT_LAT = 48.8566, DEFAULT_LNG = 2.3522;

    /** The menu: categories (id, name, rubric ids) and applications (id, name, category id), named as the app's menu names them. */
    private static final String[][] CATEGORIES = {
            {"eat", "Restaurants", "101,102"}, {"sleep", "Hôtels", "201"}, {"park", "Parkings", "301"}, {"out", "Cinémas", "401"}};
    private static final String[][] APPLICATIONS = {{"fuel", "Stations-service", "park"}};

    /** A car's consumption in litres a kilometre, and the price of a litre of each fuel in euros. */
    private static final double LITRES_A_KM = 0.065;
    private static final double[] FUEL_PRICES = {1.85, 1.95, 1.75, 0.99};

    @Override
    public List<String> paths() {
        return Arrays.asList(PREFIX);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        final byte[] body = readAll(exchange.getRequestBody());
        final Message answer;
        switch (path[0]) {
            case "configuration":
                answer = ConfigurationResponse.newBuilder().setMediametrieURL(base(exchange) + PREFIX + "mediametrie").build();
                break;
            case "mediametrie":
                reply(exchange, 200, new byte[0]);
                return;
            case "menu_and_categories":
                answer = menuAndCategories(base(exchange));
                break;
            case "location_by_query":
                answer = byQuery(LocationByQueryRequest.parseFrom(body));
                break;
            case "location_by_coordinate":
                answer = LocationResponse.newBuilder().addLocations(address(LocationByCoordinateRequest.parseFrom(body).getCoordinate())).build();
                break;
            case "pois_by_app": {
                final PoisByAppRequest request = PoisByAppRequest.parseFrom(body);
                answer = pois(request.getBoundingBox(), name(APPLICATIONS, 0, request.getAppId()), null);
                break;
            }
            case "pois_by_rubric_id": {
                final PoisByRubricIdsRequest request = PoisByRubricIdsRequest.parseFrom(body);
                answer = pois(request.getBoundingBox(), name(CATEGORIES, 2, request.getRubricIds()), request.getRubricIds().split(",")[0]);
                break;
            }
            case "poi_by_id":
                answer = LocationResponse.newBuilder().addLocations(poiFromUid(PoiByIdRequest.parseFrom(body).getIdentifier())).build();
                break;
            case "route":
                answer = route(RouteRequest.parseFrom(body));
                break;
            case "tile":
                answer = tile(TileRequest.parseFrom(body));
                break;
            case "tile_tornik":
                // "/size/template/zoomLevel/x/y": the TileRequest fields in field-number order
                answer = path.length < 6 ? null : tile(TileRequest.newBuilder().setSize(Integer.parseInt(path[1])).setZoomLevel(Integer.parseInt(path[3]))
                        .setX(Integer.parseInt(path[4])).setY(Integer.parseInt(path[5])).build());
                break;
            case "images":
                reply(exchange, 200, png(48, new Color(0x3F7FBF)));
                return;
            case "suggestion":
                final String q = LocalServer.query(exchange).getOrDefault("q", "").replace("\"", "");
                final StringBuilder json = new StringBuilder("{\"suggests\":[");
                for (int i = 1; i <= 3 && !q.isEmpty(); i++) {
                    json.append(i > 1 ? "," : "").append("{\"type\":\"").append(i == 1 ? "address" : "poi").append("\",\"name\":\"")
                            .append(q).append(' ').append(i).append("\",\"address\":\"").append(i).append(' ').append(q).append("\"}");
                }
                LocalServer.json(exchange, json.append("]}").toString());
                return;
            default:
                answer = null;
        }
        if (answer == null) {
            reply(exchange, path[0].startsWith("tile") ? 400 : 404, new byte[0]);
        } else {
            reply(exchange, 200, answer.toByteArray());
        }
    }

    private static MenuAndCategoriesResponse menuAndCategories(String base) {
        final MenuAndCategoriesResponse.Builder response = MenuAndCategoriesResponse.newBuilder()
                .setBaseURLCategories(base + PREFIX + "images/categories/")
                .setTemplatizedBaseURLApplications(base + PREFIX + "images/applications/$APP_ID/");
        for (String[] category : CATEGORIES) {
            response.addCategories(Category.newBuilder().setId(category[0]).setName(category[1]).setRubricIds(category[2])
                    .setThematicId(category[0]).setImage(category[0] + ".png").setSmallImage(category[0] + "_small.png"));
            // a top category opens its sub-menu, which searches the category itself
            final MenuItem.Builder item = MenuItem.newBuilder().setCategoryId(category[0]).addChildren(MenuItem.newBuilder().setCategoryId(category[0]));
            for (String[] application : APPLICATIONS) {
                if (application[2].equals(category[0])) {
                    item.addApplicationIds(application[0]);
                }
            }
            response.addMenu(item);
        }
        for (String[] application : APPLICATIONS) {
            response.addApplications(Application.newBuilder().setIdentifier(application[0]).setName(application[1])
                    .setGenericText(application[1]).setIconURL(application[0] + ".png").setSmallIconURL(application[0] + "_small.png"));
        }
        return response.build();
    }

    /** The name of the category or application asked: the row whose ids in that column hold the first id asked. */
    private static String name(String[][] rows, int column, String ids) {
        for (String[] row : rows) {
            if (Arrays.asList(row[column].split(",")).contains(ids.split(",")[0])) {
                return row[1];
            }
        }
        return ids;
    }

    /** The query placed as WebServicesHandler places it: its address, then three places named after it around it. */
    private static LocationResponse byQuery(LocationByQueryRequest request) {
        final BoundingBox box = request.hasBoundingBox() ? request.getBoundingBox() : box(DEFAULT_LAT, DEFAULT_LNG);
        final WebServicesHandler.Place place = WebServicesHandler.place(request.getQuery(), new double[]{box.getSouthWest().getLatitude(),
                box.getSouthWest().getLongitude(), box.getNorthEast().getLatitude(), box.getNorthEast().getLongitude()});
        if (place == null) {
            return LocationResponse.getDefaultInstance();
        }
        final LocationResponse.Builder response = LocationResponse.newBuilder();
        if (!request.getPoiOnly()) {
            // an address has no label but its address's: the search's list and the map's header write a location's before it
            response.addLocations(Location.newBuilder().setType(Location.Type.LOCATION)
                    .setCoordinate(coordinate(place.lat, place.lng)).setAddress(address(WebServicesHandler.way(request.getQuery(), place), place)));
        }
        if (!request.getAddressOnly()) {
            response.addAllLocations(pois(box(place.lat, place.lng), request.getQuery(), null).getLocationsList());
        }
        return response.build();
    }

    /** Three places named after the query, spread across the box. */
    private static LocationResponse pois(BoundingBox box, String name, String rubricId) {
        final LocationResponse.Builder response = LocationResponse.newBuilder();
        for (int i = 1; i <= 3; i++) {
            final Coordinate c = point(box, i / 4.0, i / 4.0);
            final Location.Builder poi = poiFromUid(String.format(Locale.US, "%.6f;%.6f;%s %d", c.getLatitude(), c.getLongitude(), name, i)).toBuilder();
            response.addLocations(rubricId == null ? poi : poi.setRubricId(rubricId));
        }
        return response.build();
    }

    /** A POI's uid holds its coordinate and label, so that its detail is found again from the uid alone. */
    private static Location poiFromUid(String uid) {
        final String[] parts = uid.split(";", 3);
        final Coordinate c = coordinate(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        return Location.newBuilder().setType(Location.Type.POI).setUid(uid).setLabel(parts[2]).setCoordinate(c)
                .setAddress(address(c).getAddress()).build();
    }

    /** The address at a coordinate: its way is named from the coordinate, its town is the place's there. */
    private static Location address(Coordinate c) {
        final String way = String.format(Locale.US, "Rue %.4f %.4f", c.getLatitude(), c.getLongitude());
        return Location.newBuilder().setType(Location.Type.LOCATION).setLabel(way).setCoordinate(c)
                .setAddress(address(way, WebServicesHandler.at(c.getLatitude(), c.getLongitude()))).build();
    }

    /** The address of this way at the place, with the place's town and postcode where it has them; a town's has no way. */
    private static Address address(String way, WebServicesHandler.Place place) {
        final Address.Builder address = Address.newBuilder().setLabel(way.isEmpty() ? place.town : way).setCountry("France").setCountryCode(250);
        if (!way.isEmpty()) {
            address.setWay(way);
        }
        if (!place.town.isEmpty()) {
            address.setTown(place.town);
        }
        return (place.postcode.isEmpty() ? address : address.setPostalCode(place.postcode)).build();
    }

    private static RouteResponse route(RouteRequest request) {
        final RouteResponse.Builder response = RouteResponse.newBuilder().setVehicle(request.getVehicle());
        if (request.hasCarOptions()) {
            response.setCarOptions(request.getCarOptions());
        }
        if (request.hasPublicTransportOptions()) {
            response.setPublicTransportOptions(request.getPublicTransportOptions());
        }
        final List<Location> stops = request.getLocationsList();
        if (stops.size() < 2 || !stops.get(0).hasCoordinate()) {
            return response.setError(stops.isEmpty() || !stops.get(0).hasCoordinate() ? RouteResponse.Error.NoStart : RouteResponse.Error.NoEnd).build();
        }
        final Location departure = stops.get(0), arrival = stops.get(stops.size() - 1);
        response.setDeparture(departure).setArrival(arrival);
        if (departure.getCoordinate().equals(arrival.getCoordinate())) {
            return response.setError(RouteResponse.Error.SameArrivalAndDeparture).build();
        }
        final double speed = speed(request.getVehicle());
        final Route.Builder route = Route.newBuilder().setTitle(label(departure) + " - " + label(arrival));
        final StringBuilder polyline = new StringBuilder(), levels = new StringBuilder();
        int lat = 0, lng = 0, distance = 0, time = 0;
        for (int i = 0; i < stops.size(); i++) {
            final Coordinate c = stops.get(i).getCoordinate();
            if (i > 0) {
                final int leg = (int) Math.round(meters(stops.get(i - 1).getCoordinate(), c));
                distance += leg;
                time += (int) Math.round(leg / speed);
            }
            final int nextLat = (int) Math.round(c.getLatitude() * 1e5), nextLng = (int) Math.round(c.getLongitude() * 1e5);
            encode(polyline, nextLat - lat);
            encode(polyline, nextLng - lng);
            encode(levels, i == 0 ? 3 : 0);
            lat = nextLat;
            lng = nextLng;
            route.addActions(Action.newBuilder().setType(i == 0 ? Action.Type.Start : i == stops.size() - 1 ? Action.Type.End : Action.Type.Waypoint)
                    .setLabel(label(stops.get(i))).setCoordinate(c).setDistance(distance).setTime(time).setVehicle(request.getVehicle())
                    .setPolylineIndex(i).setPolylineIndexFrom(Math.max(0, i - 1)).setPolylineIndexTo(i));
        }
        // a car's fuel over the route's length, at the price of the fuel asked
        final double litres = distance / 1000.0 * LITRES_A_KM;
        final double price = FUEL_PRICES[request.getCarOptions().getFuel().getNumber()];
        route.setPolyline(polyline.toString()).setPolylineLevels(levels.toString())
                .setSummary(RouteSummary.newBuilder().setLength(distance).setTime(time).setIsCovered(true)
                        .setFuelCost(String.format(Locale.FRANCE, "%.2f €", litres * price)).setFuelLiters(String.format(Locale.US, "%.1fL", litres)));
        return response.addRoutes(route).setError(RouteResponse.Error.None).build();
    }

    private static TileResponse tile(TileRequest request) throws IOException {
        final int size = request.getSize();
        if (size < 1 || size > 1024) {
            return null;
        }
        return TileResponse.newBuilder().setImage(ByteString.copyFrom(png(size, (request.getX() + request.getY()) % 2 == 0 ? new Color(0xE8E4D8) : new Color(0xD8E4E8))))
                .addCopyrights("© local server, tile " + request.getZoomLevel() + "/" + request.getX() + "/" + request.getY()).build();
    }

    /** A plain square image of one colour. */
    private static byte[] png(int size, Color color) throws IOException {
        final BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static double speed(Vehicle vehicle) {
        switch (vehicle) {
            case Car:
                return 50 / 3.6;
            case Pedestrian:
                return 5 / 3.6;
            case PrivateBike:
            case PublicBike:
            case AlreadyOnPublicBike:
                return 15 / 3.6;
            default:
                return 25 / 3.6;
        }
    }

    private static String label(Location location) {
        return location.hasLabel() ? location.getLabel() : location.getAddress().getLabel();
    }

    private static double meters(Coordinate a, Coordinate b) {
        final double dLat = Math.toRadians(b.getLatitude() - a.getLatitude()), dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        final double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** One value of the encoded polyline format that com.calvevel.map.PolylineDecoder reads. */
    private static void encode(StringBuilder out, int value) {
        int v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static Coordinate point(BoundingBox box, double fLat, double fLng) {
        final Coordinate sw = box.getSouthWest(), ne = box.getNorthEast();
        return coordinate(sw.getLatitude() + fLat * (ne.getLatitude() - sw.getLatitude()),
                sw.getLongitude() + fLng * (ne.getLongitude() - sw.getLongitude()));
    }

    private static BoundingBox box(double lat, double lng) {
        return BoundingBox.newBuilder().setSouthWest(coordinate(lat - 0.01, lng - 0.01)).setNorthEast(coordinate(lat + 0.01, lng + 0.01)).build();
    }

    private static Coordinate coordinate(double lat, double lng) {
        return Coordinate.newBuilder().setLatitude(lat).setLongitude(lng).build();
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream body = in) {
            return body.readAllBytes();
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes) throws IOException {
                exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
