// Stand-in for the audience-measurement (MediaScope) server, which the app reaches under the
// tracking service's location: under /tracking/mediascope/ it records each report's parameters and
// answers 200, or 400 when a report lacks one of its fields; GET /tracking/mediascope/events lists
// the recorded reports.
package backend;

import com.sun.net.httpserver.HttpServer;

final class MediaScopeService {

    static void register(HttpServer server) {
        TrackingService.register(server, "/tracking/mediascope/",
                "apid", "dvtp", "catid", "vcid", "vcver", "fts", "vts", "evtp", "accnt", "tmsec");
    }
}
