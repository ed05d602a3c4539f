// STAND-IN, not the real log center: the analytics upload route. It keeps every log line it receives
// (form fields "project" and "data", a JSON array of logs) and answers the envelope the SDK reads.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AnalysisCollector {
    /** The upload path; the app's setting logcenterUrl is baseUrl() + PATH. */
    public static final String PATH = "/logcenter/upload";

    private static final Pattern EVENT_NAME = Pattern.compile("\"#event_name\":\"([^\"]*)\"");
    private static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private AnalysisCollector() {
    }

    static void register(StandInServer server) {
        server.route(PATH, exchange -> {
            Map<String, String> form = StandInServer.parseForm(StandInServer.readBody(exchange));
            String data = form.get("data");
            if (form.get("project") == null || data == null || !data.startsWith("[")) {
                StandInServer.log(PATH + " 400");
                StandInServer.respond(exchange, 200, "{\"code\":400,\"message\":\"project and data are required\"}");
                return;
            }
            RECEIVED.add(data);
            List<String> names = new ArrayList<>();
            Matcher m = EVENT_NAME.matcher(data);
            while (m.find()) names.add(m.group(1));
            StandInServer.log(PATH + " 200 project=" + form.get("project") + " events=" + names);
            StandInServer.respond(exchange, 200, "{\"code\":200,\"message\":\"ok\"}");
        });
    }

    /** Every upload received so far, each a JSON array of log lines. */
    public static List<String> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }
}
