package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The fare search of /api/common/ekispert/price over the stored fare data (seed "fares": one entry
 * a link between two stations of a line, usable both ways). A route runs through the stations of
 * the via list in order; between two of them it takes any chain of links without a station twice.
 * Links of kind "train" are always usable; a link of another kind (shinkansen, limitedExpress,
 * localBus, ...) only when the condition of that name is "normal". The fare of a route is the sum
 * of its links' fares (the IC fare when the preferred ticket is "ic"); its charge is the sum of the
 * links' surcharges of the chosen kind (free / reserved / green). Routes come fastest first, then
 * cheapest.
 */
final class RouteSearch {

    /** One link, taken in the direction of travel. */
    private static final class Step {
        final Seed.Fare fare;
        final String from;
        final String to;

        Step(Seed.Fare fare, String from, String to) {
            this.fare = fare;
            this.from = from;
            this.to = to;
        }
    }

    /** Links longer than this are not searched. */
    private static final int MAX_LINKS = 12;

    private final List<Seed.Fare> fares;
    private final Map<String, String> conditions;
    private final boolean ic;
    private final String surchargeKind;

    /** conditions: the kind of each link → "normal" (usable) or "never". */
    RouteSearch(List<Seed.Fare> fares, Map<String, String> conditions, boolean ic, String surchargeKind) {
        this.fares = fares;
        this.conditions = conditions;
        this.ic = ic;
        this.surchargeKind = surchargeKind;
    }

    private boolean usable(Seed.Fare fare) {
        return "train".equals(fare.kind) || "normal".equals(conditions.get(fare.kind));
    }

    /** Up to count routes through the stations in order, as the "routes" of GetPricesResponseDto. */
    JsonArray search(List<String> stations, int count, String viaList) {
        List<List<Step>> routes = new ArrayList<>();
        routes.add(new ArrayList<>());
        for (int i = 0; i + 1 < stations.size(); i++) {
            List<List<Step>> legs = new ArrayList<>();
            walk(stations.get(i), stations.get(i + 1), new ArrayList<>(), new ArrayList<>(List.of(stations.get(i))), legs);
            legs.sort(order());
            List<List<Step>> joined = new ArrayList<>();
            for (List<Step> before : routes) {
                for (List<Step> leg : legs.subList(0, Math.min(count, legs.size()))) {
                    List<Step> route = new ArrayList<>(before);
                    route.addAll(leg);
                    joined.add(route);
                }
            }
            joined.sort(order());
            routes = joined.subList(0, Math.min(count, joined.size()));
        }
        JsonArray answer = new JsonArray();
        for (List<Step> route : routes) {
            if (!route.isEmpty()) {
                answer.add(price(route, answer.size() + 1, viaList));
            }
        }
        return answer;
    }

    private void walk(String at, String to, List<Step> path, List<String> seen, List<List<Step>> found) {
        if (at.equals(to)) {
            found.add(new ArrayList<>(path));
            return;
        }
        if (path.size() >= MAX_LINKS) {
            return;
        }
        for (Seed.Fare fare : fares) {
            if (!usable(fare)) {
                continue;
            }
            String next = fare.from.equals(at) ? fare.to : fare.to.equals(at) ? fare.from : null;
            if (next == null || seen.contains(next)) {
                continue;
            }
            path.add(new Step(fare, at, next));
            seen.add(next);
            walk(next, to, path, seen, found);
            seen.remove(seen.size() - 1);
            path.remove(path.size() - 1);
        }
    }

    private Comparator<List<Step>> order() {
        return Comparator.<List<Step>>comparingInt(RouteSearch::minutes).thenComparingDouble(r -> fare(r) + charge(r));
    }

    private static int minutes(List<Step> route) {
        int sum = 0;
        for (Step s : route) {
            sum += s.fare.minutes;
        }
        return sum;
    }

    private double fare(List<Step> route) {
        double sum = 0;
        for (Step s : route) {
            sum += ic ? s.fare.icFare : s.fare.fare;
        }
        return sum;
    }

    private double charge(List<Step> route) {
        double sum = 0;
        for (Step s : route) {
            JsonElement charge = s.fare.charge == null ? null : s.fare.charge.get(surchargeKind);
            if (charge != null && charge.isJsonPrimitive()) {
                sum += charge.getAsDouble();
            }
        }
        return sum;
    }

    /** One Price: the rides (consecutive links of one line), then the arrival. */
    private JsonObject price(List<Step> route, int index, String viaList) {
        List<List<Step>> rides = new ArrayList<>();
        for (Step s : route) {
            List<Step> last = rides.isEmpty() ? null : rides.get(rides.size() - 1);
            if (last != null && last.get(0).fare.line.equals(s.fare.line)) {
                last.add(s);
            } else {
                rides.add(new ArrayList<>(List.of(s)));
            }
        }
        JsonArray legs = new JsonArray();
        StringBuilder simple = new StringBuilder();
        for (List<Step> ride : rides) {
            Step first = ride.get(0);
            Step end = ride.get(ride.size() - 1);
            JsonObject leg = new JsonObject();
            leg.addProperty("stationName", first.from);
            leg.addProperty("lineName", first.fare.line);
            leg.addProperty("directionName", end.to + "方面");
            leg.addProperty("direction", first.from.equals(first.fare.from) ? "down" : "up");
            leg.addProperty("type", legs.size() == 0 ? "departure" : "transfer");
            leg.addProperty("lineColorHex", first.fare.lineColorHex);
            leg.addProperty("lineColor", rgb(first.fare.lineColorHex));
            legs.add(leg);
            simple.append(first.from).append(" - ").append(first.fare.line).append(" - ");
        }
        String arrival = route.get(route.size() - 1).to;
        JsonObject last = new JsonObject();
        last.addProperty("stationName", arrival);
        last.addProperty("lineName", "");
        last.addProperty("directionName", "");
        last.addProperty("type", "arrival");
        legs.add(last);
        simple.append(arrival);

        JsonObject price = new JsonObject();
        price.addProperty("index", index);
        price.addProperty("fare_price", fare(route));
        price.addProperty("charge_price", charge(route));
        price.addProperty("simpleRoute", simple.toString());
        price.addProperty("viaList", viaList);
        price.add("routes", legs);
        return price;
    }

    /** "9ACD32" → "154,205,50". */
    private static String rgb(String hex) {
        int v = Integer.parseInt(hex, 16);
        return ((v >> 16) & 0xff) + "," + ((v >> 8) & 0xff) + "," + (v & 0xff);
    }
}
