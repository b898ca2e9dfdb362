// Stand-in for the order site's server, which can't be had here: a plain server on this machine
// for the start (AppStart). GET <store>/json/item/ answers the cart count given for the request's
// session (0 for any other session); POST ftrregister/ prints the session and the deviceToken it
// received; anything else answers 404.
package ordersite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class OrderSiteServer {
    private OrderSiteServer() {}

    /** Starts the server on localhost:port; cartCounts maps a session to its number of items. */
    public static HttpServer start(int port, Map<String, String> cartCounts) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // Taken whole: a request for "//json/item/" (an empty store) would parse as a host.
            String path = exchange.getRequestURI().toString().split("\\?")[0];
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.endsWith("/json/item/")) {
                String count = cartCounts.getOrDefault(query.get("session"), "0");
                answer(exchange, 200, "{\"numberOfItemsInCart\":\"" + count + "\"}");
            } else if (method.equals("POST") && path.endsWith("ftrregister/")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("order site: registered session=" + query.get("session")
                        + " deviceToken=" + form(body).get("deviceToken"));
                answer(exchange, 200, "{}");
            } else {
                answer(exchange, 404, "not found");
            }
        });
        server.start();
        return server;
    }

    /** Parses "a=1&b=2" (a query or a form body), percent-decoding names and values. */
    static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
