/*
 * StubServer: a small working replacement for the app's backend, which can't be had.
 *
 * Every https host the app's URLs name (api.service.example, service.example, expense.example,
 * auth.example, login.example, …) means this one server; the app reaches it through ApiClient's
 * setting. It is written on the JDK's built-in HTTP server and Gson, holds its data in memory,
 * seeded at start from stubs/server/seed.json, and does the real work on that data: what one call
 * stores, the next call reads. Only the endpoints the app calls are served, in the JSON shapes the
 * app's DTOs read. The sign-in endpoints are a plain stand-in, not an identity provider.
 *
 * Start:  java -cp <classes>:gson-2.10.1.jar jp.ixsalia.vis.expenses.stubserver.StubServer <port> [seed.json]
 * Tests:  StubServer server = StubServer.start(0); … server.getBaseUrl() … server.stop();
 */
package jp.ixsalia.vis.expenses.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class StubServer {

    /** The data file, relative to the project folder (the working directory of runs and tests). */
    public static final Path DEFAULT_SEED = Paths.get("stubs", "server", "seed.json");

    /** "http://host:port" before the path of a request line in absolute form. */
    private static final Pattern ABSOLUTE = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Router router = new Router();

    private StubServer(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
        new AuthHandlers(store).register(router);
        new HomeHandlers(store).register(router);
        new ExpenseHandlers(store).register(router);
        ApplicationHandlers applications = new ApplicationHandlers(store);
        applications.register(router);
        // The seeded applications get the values of their expenses and formulas, as an apply computes them.
        for (ApplicationStore.Application app : store.applications.all()) {
            applications.compute(store.applications.form(app.managementFormId), app.body, app.expenseIds, true);
        }
        new ApprovalHandlers(store).register(router);
        new ReceiptHandlers(store).register(router);
        new MasterHandlers(store).register(router);
        new ProxyHandlers(store).register(router);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <port> [seed.json]");
            System.exit(2);
        }
        StubServer stub = start(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED);
        System.out.println("StubServer listening on " + stub.getBaseUrl());
    }

    /** Starts on 127.0.0.1 with the default data file; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    /** Starts on 127.0.0.1 with the given data file; port 0 takes a free port. */
    public static StubServer start(int port, Path seedFile) throws IOException {
        Store store = Store.load(seedFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        StubServer stub = new StubServer(server, executor, store);
        server.createContext("/", stub::dispatch);
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Sets the version check's answer (status and supported versions), for tests of the update and re-login paths. */
    public void setVersionCheck(String status, String... versions) {
        synchronized (store) {
            store.seed.versionCheck.status = status;
            store.seed.versionCheck.versions = new java.util.ArrayList<>(java.util.Arrays.asList(versions));
        }
    }

    /** The device tokens registered for a user's pushes (POST /api/common/notification/Add). */
    public java.util.List<String> deviceTokens(int userId) {
        synchronized (store) {
            java.util.List<String> tokens = new java.util.ArrayList<>();
            for (Store.Device device : store.devices(userId)) {
                tokens.add(device.deviceToken);
            }
            return tokens;
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) {
        try {
            // The request line is read here, not through URI.getPath(): "//api/…" would parse as
            // a host named "api".
            String target = ABSOLUTE.matcher(exchange.getRequestURI().toString()).replaceFirst("");
            int hash = target.indexOf('#');
            if (hash >= 0) {
                target = target.substring(0, hash);
            }
            int question = target.indexOf('?');
            String rawPath = question < 0 ? target : target.substring(0, question);
            String rawQuery = question < 0 ? null : target.substring(question + 1);
            String path = Router.normalize(rawPath);

            Router.Match match = router.find(exchange.getRequestMethod(), path);
            if (match == null) {
                sendError(exchange, router.knowsPath(path) ? 405 : 404,
                        router.knowsPath(path) ? "Method not allowed" : "Not found");
                return;
            }
            Call call = new Call(exchange, path, rawQuery, match.params);
            try {
                synchronized (store) {
                    match.handler.handle(call);
                }
            } catch (ApiError e) {
                sendError(exchange, e.status, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void sendError(HttpExchange exchange, int status, String message) {
        try {
            byte[] data = Call.GSON.toJson(Call.result("error", message)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, data.length);
            exchange.getResponseBody().write(data);
        } catch (IOException | RuntimeException ignored) {
            // The answer was already begun; nothing more can be sent.
        }
    }
}
