// Stand-in for the contractors' IPTV playlist services and for playlists users keep elsewhere:
// /iptv/<contractor>/playlist.m3u is written from data/iptv.json and the guide's channel titles,
// for a contractor with a sign-in service in the registry only with a valid access_token (401 with
// a Bearer challenge otherwise), with a channel's "mediascope" parameters (audience measurement)
// in its stream's address, as the contractor's servers put them; /playlists/<name> serves
// data/playlists/<name>, {base} made this server's address.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class IptvService {
    private final JsonObject data;
    private final AuthService auth;
    private final Set<String> signInContractors = new HashSet<>();

    IptvService(HttpServer server, AuthService auth) throws IOException {
        TvGuideService.guide();
        data = TvGuideService.json("iptv.json");
        this.auth = auth;
        for (JsonElement service : TvGuideService.json("registry.json").getAsJsonArray("services")) {
            if (service.getAsJsonObject().get("type").getAsString().equals("auth") && service.getAsJsonObject().has("contractorId")) {
                signInContractors.add(service.getAsJsonObject().get("contractorId").getAsString());
            }
        }
        server.createContext("/iptv/", this::playlist);
        server.createContext("/playlists/", exchange -> {
            String file = Backend.data(exchange.getRequestURI().getPath().substring(1));
            Backend.send(exchange, file == null ? 404 : 200, "audio/x-mpegurl",
                    file == null ? "" : file.replace("{base}", TvGuideService.base(exchange)));
        });
    }

    private void playlist(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonArray channels = path.length == 4 ? data.getAsJsonArray(path[2]) : null;
        if (channels == null) {
            Backend.send(exchange, 404, "audio/x-mpegurl", "");
            return;
        }
        if (signInContractors.contains(path[2]) && auth.authorized(exchange) == null) {
            return;
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (JsonElement element : channels) {
            JsonObject channel = element.getAsJsonObject();
            String id = channel.has("channelId") ? channel.get("channelId").getAsString() : null;
            String title = id != null ? TvGuideService.channel(Long.parseLong(id)).get("title").getAsString()
                    : channel.get("title").getAsString();
            m3u.append("#EXTINF:-1");
            attribute(m3u, "channel-id", id);
            attribute(m3u, "territory-id", channel.get("territoryId"));
            attribute(m3u, "access", channel.get("access"));
            attribute(m3u, "group-title", channel.get("group"));
            attribute(m3u, "timeshift", channel.get("timeshift"));
            attribute(m3u, "records", channel.get("records"));
            if (channel.has("aspect")) {
                attribute(m3u, "aspect-w", channel.getAsJsonArray("aspect").get(0));
                attribute(m3u, "aspect-h", channel.getAsJsonArray("aspect").get(1));
            }
            m3u.append(',').append(title).append('\n');
            String scheme = channel.has("scheme") ? channel.get("scheme").getAsString() : "http";
            if (scheme.equals("udp")) {
                m3u.append("udp://@239.0.0.").append(id != null ? Long.parseLong(id) % 256 : 1).append(":1234\n");
            } else if (scheme.equals("magnet")) {
                m3u.append("magnet:?xt=urn:btih:").append(Integer.toHexString(title.hashCode())).append('\n');
            } else {
                m3u.append(TvGuideService.base(exchange)).append("live/").append(path[2]).append('/').append(id).append(".m3u8")
                        .append(channel.has("mediascope") ? "?" + channel.get("mediascope").getAsString() : "").append('\n');
            }
        }
        Backend.send(exchange, 200, "audio/x-mpegurl", m3u.toString());
    }

    private static void attribute(StringBuilder m3u, String name, Object value) {
        if (value != null) {
            String text = value instanceof JsonElement ? ((JsonElement) value).getAsString() : value.toString();
            m3u.append(' ').append(name).append("=\"").append(text).append('"');
        }
    }
}
