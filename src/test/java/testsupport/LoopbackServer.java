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

        /** The body's form fields; a field sent without "=" reads null. */
        public Map<String, String> form() throws Exception {
            // An empty body gives the single field "" with a null value. Only the first "="
            // splits, so "a=x=y&b" gives a = "x=y" and b = null.
            Map<String, String> fields = new java.util.HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(java.net.URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length == 1 ? null : java.net.URLDecoder.decode(kv[1], "UTF-8"));
            }
            return fields;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LoopbackServer(int port) throws Exception {
        // Port 0 binds any free port; port() reports the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String uri = exchange.getRequestURI().toString();
            requests.add(new Request(exchange.getRequestMethod(), uri,
                    exchange.getRequestHeaders().getFirst("User-Agent"), body.toString(StandardCharsets.UTF_8)));
            // The longest matching prefix wins: with "/a" and "/a/b" set, "/a/b/c" gets "/a/b".
            // With no match, the answer is 404 with no body.
            String best = null;
            for (String prefix : answers.keySet()) {
                if (uri.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            // An answer is {status, body, latch held between the halves, latch held before any
            // headers}; indexes 2 and 3 are optional.
            Object[] answer = best == null ? new Object[] {404, new byte[0]} : answers.get(best);
            // Status 0 closes the exchange before any headers are sent.
            if ((Integer) answer[0] == 0) {
                exchange.close();
                return;
            }
            byte[] bytes = (byte[]) answer[1];
            if (answer.length > 3) {
                try {
                    ((java.util.concurrent.CountDownLatch) answer[3]).await();
                } catch (InterruptedException e) {
                    throw new java.io.IOException(e);
                }
            }
            // -1 tells HttpServer there is no body; 0 would announce a chunked body instead.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                java.util.concurrent.CountDownLatch hold = answer.length > 2 ? (java.util.concurrent.CountDownLatch) answer[2] : null;
                // For 7 bytes, 3 are sent, then 4 once the latch is released. The flush lets the
                // client read the first part while the handler waits.
                int half = hold == null ? bytes.length : bytes.length / 2;
                out.write(bytes, 0, half);
                out.flush();
                if (hold != null) {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        throw new java.io.IOException(e);
                    }
                }
                out.write(bytes, half, bytes.length - half);
            }
        });
        // The default executor runs every exchange on the one dispatcher thread, so a held answer
        // would stall all other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Status 0 drops the connection without an answer. */
    public LoopbackServer answer(String pathPrefix, int status, byte[] body) {
        // A later answer for the same prefix replaces the earlier one.
        answers.put(pathPrefix, new Object[] {status, body});
        return this;
    }

    /** Sends the first half of the body, then the rest once the latch is released. */
    public LoopbackServer answerInTwoParts(String pathPrefix, byte[] body, java.util.concurrent.CountDownLatch hold) {
        answers.put(pathPrefix, new Object[] {200, body, hold});
        return this;
    }

    /** Answers only once the latch is released. */
    public LoopbackServer answerWhen(String pathPrefix, String body, java.util.concurrent.CountDownLatch hold) {
        // The null at index 2 keeps the body in one piece; only the wait before the headers
        // applies.
        answers.put(pathPrefix, new Object[] {200, body.getBytes(StandardCharsets.UTF_8), null, hold});
        return this;
    }

    public LoopbackServer answer(String pathPrefix, String body) {
        return answer(pathPrefix, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The first request whose uri starts with the prefix, waiting up to ten seconds for it. */
    public Request await(String pathPrefix) throws Exception {
        // An array so the lambda can hand the match out. Requests are searched in the order they
        // arrived.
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
        // The condition is checked before the deadline, so one already met returns at once.
        // Between polls, main-looper tasks run and the thread sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Sets a connected Wi-Fi network, or none. */
    public static void online(boolean connected) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo.State state = connected ? android.net.NetworkInfo.State.CONNECTED
                : android.net.NetworkInfo.State.DISCONNECTED;
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, state);
        android.net.NetworkInfo mobile = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.DISCONNECTED);
        org.robolectric.shadows.ShadowConnectivityManager shadow = org.robolectric.Shadows.shadowOf(cm);
        // When offline, no network is active, but both network types stay registered as
        // disconnected.
        shadow.setActiveNetworkInfo(connected ? wifi : null);
        shadow.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        shadow.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
    }

    /** Sets a static field, for the singletons and caches the app keeps between tests. */
    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The target is null because the field is static.
        f.set(null, value);
    }

    /** Reads a field of an object. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String field) throws Exception {
        // Superclasses are searched too, since the field may be declared privately in a parent.
        // The last NoSuchFieldException is rethrown once the top class has been searched.
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** The counts StatisticsUtils saved to st.data, by "id_type_field". */
    public static Map<String, Integer> savedStats() throws Exception {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication()
                .getDir("st", android.content.Context.MODE_PRIVATE), "st.data");
        // A missing file gives an empty map. Keys are sorted so whole maps compare the same from
        // run to run.
        Map<String, Integer> counts = new java.util.TreeMap<>();
        if (file.exists()) {
            org.json.JSONArray entries = new org.json.JSONArray(new String(java.nio.file.Files.readAllBytes(file.toPath())));
            for (int i = 0; i < entries.length(); i++) {
                org.json.JSONObject e = entries.getJSONObject(i);
                for (String f : new String[] {"it", "st", "ct", "ft", "sht"}) {
                    // Only positive counts are kept: id 7, type 2 and "ct" = 3 give "7_2_ct" = 3.
                    if (e.getInt(f) > 0) {
                        counts.put(e.getInt("id") + "_" + e.getInt("t") + "_" + f, e.getInt(f));
                    }
                }
            }
        }
        return counts;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once without waiting for exchanges still held on a latch.
        server.stop(0);
    }
}
