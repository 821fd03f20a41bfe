package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

/** An HTTP server on 127.0.0.1 that answers by path prefix and records every request. */
public class LoopbackServer implements AutoCloseable {

    public static class Request {
        public final String method;
        public final String uri;
        public final String userAgent;
        public final String body;

        Request(String method, String uri, String userAgent, String body) {
            this.method = method;
            this.uri = uri;
            this.userAgent = userAgent;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LoopbackServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String uri = exchange.getRequestURI().toString();
            requests.add(new Request(exchange.getRequestMethod(), uri,
                    exchange.getRequestHeaders().getFirst("User-Agent"), body.toString(StandardCharsets.UTF_8)));
            String best = null;
            for (String prefix : answers.keySet()) {
                if (uri.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            Object[] answer = best == null ? new Object[] {404, new byte[0]} : answers.get(best);
            byte[] bytes = (byte[]) answer[1];
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public LoopbackServer answer(String pathPrefix, int status, byte[] body) {
        answers.put(pathPrefix, new Object[] {status, body});
        return this;
    }

    public LoopbackServer answer(String pathPrefix, String body) {
        return answer(pathPrefix, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The first request whose uri starts with the prefix, waiting up to ten seconds for it. */
    public Request await(String pathPrefix) throws Exception {
        Request[] found = new Request[1];
        waitFor(() -> {
            for (Request r : requests) {
                if (r.uri.startsWith(pathPrefix)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public long count(String pathPrefix) {
        return requests.stream().filter(r -> r.uri.startsWith(pathPrefix)).count();
    }

    /** Polls the condition, idling the main looper between polls, for up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
