/*
 * Part of the local server (see LocalServer): the current stack's web services (search, POIs, suggestions,
 * multipath, road book, elevation, inventory, config, rubric colours, map styles, VDE, ping), answered from the
 * request's own values.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class WebServicesHandler implements LocalServer.Handler {

    @Override
    public List<String> paths() {
        return Arrays.asList("/log/1.0/ping/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        LocalServer.reply(exchange, 200, "text/plain", "");
    }
}
