package jp.ixsalia.vis.expenses.stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Method + path → handler. Patterns are written like "/api/v5/Approval/{id}"; paths are matched
 * after {@link #normalize} and without regard to case. When several patterns match, the one with
 * the fewest {params} wins, so "/api/v5/application/get" beats "/api/v5/application/{id}".
 */
final class Router {

    interface Handler {
        void handle(Call call) throws IOException;
    }

    static final class Match {
        final Handler handler;
        final List<String> params;

        Match(Handler handler, List<String> params) {
            this.handler = handler;
            this.params = params;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int paramCount;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = normalize(pattern).split("/", -1);
            this.handler = handler;
            int n = 0;
            for (String s : segments) {
                if (isParam(s)) {
                    n++;
                }
            }
            this.paramCount = n;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void get(String pattern, Handler handler) {
        routes.add(new Route("GET", pattern, handler));
    }

    void post(String pattern, Handler handler) {
        routes.add(new Route("POST", pattern, handler));
    }

    /** The handler for a normalized path and method, or null. */
    Match find(String method, String path) {
        String[] segments = path.split("/", -1);
        Match best = null;
        int bestParams = Integer.MAX_VALUE;
        for (Route route : routes) {
            if (!route.method.equalsIgnoreCase(method) || route.paramCount >= bestParams) {
                continue;
            }
            List<String> params = match(route, segments);
            if (params != null) {
                best = new Match(route.handler, params);
                bestParams = route.paramCount;
            }
        }
        return best;
    }

    /** Whether some method has a route for this path (then a wrong method is 405, not 404). */
    boolean knowsPath(String path) {
        String[] segments = path.split("/", -1);
        for (Route route : routes) {
            if (match(route, segments) != null) {
                return true;
            }
        }
        return false;
    }

    private static List<String> match(Route route, String[] segments) {
        if (route.segments.length != segments.length) {
            return null;
        }
        List<String> params = new ArrayList<>();
        for (int i = 0; i < segments.length; i++) {
            if (isParam(route.segments[i])) {
                if (segments[i].isEmpty()) {
                    return null;
                }
                params.add(segments[i]);
            } else if (!route.segments[i].equalsIgnoreCase(segments[i])) {
                return null;
            }
        }
        return params;
    }

    private static boolean isParam(String segment) {
        return segment.startsWith("{") && segment.endsWith("}");
    }

    /** "//api//v1/userdata/" → "/api/v1/userdata" (case kept). */
    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (p.isEmpty()) {
            return "/";
        }
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.startsWith("/") ? p : "/" + p;
    }
}
