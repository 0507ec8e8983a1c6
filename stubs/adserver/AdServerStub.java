/*
 * Stand-in for the ad server and the other hosts the SDK names (report, update check, trackers,
 * images, app downloads, GDT click links), which can't be reached here. It is not the real
 * service: it answers by path, as a proxy for every host, from a slot file of ads.
 * Run: java stubs/adserver/AdServerStub.java PORT stubs/slots.properties
 * and point the SDK at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServerStub {
    private static final byte[] APK = new byte[64 * 1024];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
    }

    private final HttpServer server;
    private final Properties slots = new Properties();
    private final File imageDir;
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public AdServerStub(int port, String slotFile) throws IOException {
        try (FileReader reader = new FileReader(slotFile, StandardCharsets.UTF_8)) {
            slots.load(reader);
        }
        imageDir = new File(new File(slotFile).getAbsoluteFile().getParentFile(), "img");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new AdServerStub(Integer.parseInt(args[0]), args[1]);
        System.out.println("stub: ad server stand-in on 127.0.0.1:" + args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests reached this path. */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        System.out.println("stub: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getHost() + path);
        try {
            if (path.equals("/v1.1/getad")) {
                send(exchange, 200, getAd(param(query, "reqjson")));
            } else if (path.equals("/RBI/error")) {
                System.out.println("stub: error report " + param(query, "error_info"));
                send(exchange, 200, "{\"swich\":\"1\",\"gdtSwitch\":\"0\"}");
            } else if (path.equals("/sspsdk/checkupdate")) {
                send(exchange, 200, "{\"error_code\":\"0\",\"request_interval\":3600,\"need_update\":0}");
            } else if (path.startsWith("/gdt/")) {
                send(exchange, 200, "{\"ret\":0,\"data\":{\"dstlink\":\"http://dl.adsdk.example/apk/gdt.apk\","
                        + "\"clickid\":\"" + UUID.randomUUID() + "\"}}");
            } else if (path.startsWith("/apk/")) {
                sendApk(exchange);
            } else if (path.startsWith("/img/") && new File(imageDir, path.substring(5)).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(imageDir, path.substring(5)).toPath()));
            } else if (path.startsWith("/page/")) {
                send(exchange, 200, "<html><body>Ad page " + path + "</body></html>");
            } else if (path.startsWith("/track/") || path.equals("/api/report/download_status")) {
                send(exchange, 200, "ok");
            } else {
                send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, e.toString());
        }
    }

    private String getAd(String reqjson) {
        String slotId = find(reqjson, "\"adslot_id\":\"([^\"]*)\"");
        String ad = slotId == null ? null : slots.getProperty(slotId);
        String head = "{\"request_id\":\"" + UUID.randomUUID() + "\",\"expiration_time\":1800,"
                + "\"get_ad_in_same_view_interval\":30,\"lg_swh\":1,";
        if (ad == null) {
            return head + "\"error_code\":6,\"adms\":[]}";
        }
        ad = ad.replace("${slot}", slotId)
                .replace("${w}", String.valueOf(find(reqjson, "\"adslot_w\":(\\d+)")))
                .replace("${h}", String.valueOf(find(reqjson, "\"adslot_h\":(\\d+)")));
        return head + "\"error_code\":0,\"adms\":[" + ad + "]}";
    }

    /** The apk, from the Range the client asks for ("bytes=N - ") on. */
    private void sendApk(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9-]", "").split("-")[0]);
        if (from >= APK.length) {
            send(exchange, 416, new byte[0]);
        } else {
            send(exchange, from > 0 ? 206 : 200, Arrays.copyOfRange(APK, from, APK.length));
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text == null ? "" : text);
        return m.find() ? m.group(1) : null;
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
