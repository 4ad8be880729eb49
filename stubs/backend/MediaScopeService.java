// Stand-in for the audience-measurement (MediaScope) server: under /mediascope/ it records each
// report's parameters and answers 200, or 400 when a report lacks one of its fields; GET
// /mediascope/events lists the recorded reports.
package backend;

import com.sun.net.httpserver.HttpServer;

final class MediaScopeService {

    static void register(HttpServer server) {
        TrackingService.register(server, "/mediascope/",
                "apid", "dvtp", "catid", "vcid", "vcver", "fts", "vts", "evtp", "accnt", "tmsec");
    }
}
