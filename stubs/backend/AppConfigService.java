// Stand-in for the app config service's settings (no-ads button, ivi embedded player), from
// data/appconfig.json; {base} is made this server's address.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

final class AppConfigService {
    AppConfigService(HttpServer server) throws IOException {
        String config = Backend.data("appconfig.json");
        server.createContext("/appconfig/config", exchange ->
                Backend.sendJson(exchange, 200, config.replace("{base}", TvGuideService.base(exchange))));
    }
}
