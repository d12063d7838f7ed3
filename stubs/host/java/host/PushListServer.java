package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the MYPush list server (the URL given to MYPush.my_initPush, fetched by GetRequest).
 * A GET is answered with {"time": its clock in epoch seconds, "list": [{"time": "yyyy-MM-ddTHH:mm:ssZ",
 * "msg": text, "params": [{"key": .., "value": ..}]}]} built from the messages it has been handed.
 * Message times are written in UTC, as their "Z" says.
 * Start: {@code PushListServer s = PushListServer.start(); s.add(when, "text", "key", "value");}
 * then use {@link #URL}.
 */
public class PushListServer implements HttpHandler {
    public static final String PATH = "/mypush/list";
    public static final String URL = "http://list.example" + PATH;

    private final List<Object[]> messages = new CopyOnWriteArrayList<>();
    /** How far this server's clock runs ahead of the machine's, in seconds. */
    public volatile long clockSkewSeconds;

    public static PushListServer start() {
        PushListServer server = new PushListServer();
        HttpHost.route(PATH, server);
        return server;
    }

    /** Hands the server a message due at epoch millis {@code at}, with key/value params. */
    public PushListServer add(long at, String msg, String... keyValues) {
        messages.add(new Object[] {at, msg, keyValues});
        return this;
    }

    public void clear() {
        messages.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
            ex.close();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray list = new JsonArray();
        for (Object[] m : messages) {
            JsonObject item = new JsonObject();
            item.addProperty("time", format.format(new Date((Long) m[0])));
            item.addProperty("msg", (String) m[1]);
            JsonArray params = new JsonArray();
            String[] kv = (String[]) m[2];
            for (int i = 0; i + 1 < kv.length; i += 2) {
                JsonObject p = new JsonObject();
                p.addProperty("key", kv[i]);
                p.addProperty("value", kv[i + 1]);
                params.add(p);
            }
            item.add("params", params);
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("time", System.currentTimeMillis() / 1000 + clockSkewSeconds);
        body.add("list", list);
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
