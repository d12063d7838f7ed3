package host;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the push SDK's HTTP dispatch server, the one that Constant.DISPATCH_FORMAL_DOMAIN
 * (dispatch.example) and DISPATCH_TEST_DOMAIN (dispatch-test.example) name, path /push/dispatch,
 * routed on host.HttpHost (127.0.0.1:80, both host names through stubs/hosts).
 * GET ?appId=<id>&platform=1&sdk=2 answers {"code":0,"data":{"addrs":"<ip:port>\t<ip:port>..."}} with
 * the session servers registered for that appId; an appId with none gets code -1 and no addrs.
 * Start: new PushDispatchServer().start().register(appId, "127.0.0.1:" + sessionServer.port()).
 */
public class PushDispatchServer {
    public static final String PATH = "/push/dispatch";

    private final Map<Integer, List<String>> addrs = new ConcurrentHashMap<>();
    /** Every request asked, as "host/path?query" (the Host header tells formal from test). */
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public PushDispatchServer start() {
        HttpHost.route(PATH, this::handle);
        return this;
    }

    public PushDispatchServer register(int appId, String addr) {
        addrs.computeIfAbsent(appId, k -> new CopyOnWriteArrayList<>()).add(addr);
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        asked.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        Integer appId = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("appId=")) {
                    try {
                        appId = Integer.valueOf(pair.substring(6));
                    } catch (NumberFormatException e) {
                        appId = null;
                    }
                }
            }
        }
        List<String> list = appId == null ? null : addrs.get(appId);
        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            if (list == null || list.isEmpty()) {
                json.put("code", -1);
                json.put("msg", "no session server for appId " + appId);
            } else {
                json.put("code", 0);
                data.put("addrs", String.join("\t", list));
            }
            json.put("data", data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = json.toString().getBytes("utf-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
