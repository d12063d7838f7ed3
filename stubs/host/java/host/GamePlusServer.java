package host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Stands in for the GamePlus account and payment server that DownjoyApi calls (Config.DOMAIN,
 * http://gameplus.example, reaching 127.0.0.1:80 through stubs/hosts). Answers
 * {"code":"0","message":"","data":"<JSON text>"}, or a non-zero code with a message:
 * <ul>
 * <li>/v1/account/downjoy/user?token&amp;mid&amp;appid&amp;cipher: the cipher (3DES of "deviceid=..",
 * the SDK key) must decrypt and match the "sign" header; data {"ticket","user_id"} computed from the
 * token, mid, appid and device.</li>
 * <li>/v1/downjoypay/order (form body areaid, productid, userid, gameorder, deviceid, simid, ext; the
 * "sign" header is the upper-case MD5 of key + sorted params + key, lower-cased): a new unpaid order
 * for a product it has been given, data {"gorder_id","order_id","item_name","money"}.</li>
 * <li>/v1/downjoypay/order/status?orderid: data {"status": 0 unpaid, 1 paid}. Orders stay in memory,
 * unpaid unless a test has called {@link #markPaid} for their game order id.</li>
 * </ul>
 * Start: {@code GamePlusServer s = GamePlusServer.start(); s.product("p0002", "name", "3.00");}
 */
public class GamePlusServer implements HttpHandler {
    public static final String LOGIN = "/v1/account/downjoy/user";
    public static final String ORDER = "/v1/downjoypay/order";
    public static final String STATUS = "/v1/downjoypay/order/status";
    /** The GamePlus SDK key (Config.RANDOM_KEY) and the Downjoy channel's order key (DownjoyApi.KEY). */
    public static final String SDK_KEY = "gameplus3deskey2016abcde";
    public static final String ORDER_KEY = "YOUR_DOWNJOY_SIGN_KEY";

    /** An order: the game's order id, the account, product and money. */
    public static class Order {
        public String orderId, gameOrder, userId, productId, money;
    }

    private final Map<String, String[]> products = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Set<String> paidGameOrders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger sequence = new AtomicInteger(1000);

    public static GamePlusServer start() {
        GamePlusServer server = new GamePlusServer().product("p0001", "100钻石", "6.00");
        HttpHost.route(LOGIN, server);
        HttpHost.route(ORDER, server);
        HttpHost.route(STATUS, server);
        return server;
    }

    /** Gives the server a product it sells. */
    public GamePlusServer product(String productId, String name, String money) {
        products.put(productId, new String[] {name, money});
        return this;
    }

    /** Test code only: the orders of this game order id, made or to be made, are paid. */
    public void markPaid(String gameOrder) {
        paidGameOrders.add(gameOrder);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new TreeMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(body);
        }
        parse(body.toString(StandardCharsets.UTF_8), params);
        String sign = ex.getRequestHeaders().getFirst("sign");
        String path = ex.getRequestURI().getPath();
        JsonObject answer;
        if (!"POST".equals(ex.getRequestMethod())) {
            answer = error("405", "method not allowed");
        } else if (path.equals(LOGIN)) {
            answer = login(params, sign);
        } else if (path.equals(ORDER)) {
            answer = order(params, sign);
        } else if (path.equals(STATUS)) {
            answer = status(params);
        } else {
            answer = error("404", "unknown request");
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject login(Map<String, String> p, String sign) {
        if (blank(p.get("token")) || blank(p.get("mid")) || blank(p.get("appid"))) {
            return error("1001", "参数错误");
        }
        String device;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new DESedeKeySpec(SDK_KEY.getBytes(StandardCharsets.UTF_8))));
            device = new String(cipher.doFinal(Base64.getDecoder().decode(p.get("cipher"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return error("1002", "签名错误");
        }
        if (!device.startsWith("deviceid=") || !md5(device + "&key=" + SDK_KEY).equals(sign)) {
            return error("1002", "签名错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("ticket", md5(p.get("appid") + "|" + p.get("mid") + "|" + p.get("token") + "|" + device));
        data.addProperty("user_id", "DJ" + p.get("mid"));
        return ok(data);
    }

    private JsonObject order(Map<String, String> p, String sign) {
        if (blank(p.get("userid")) || blank(p.get("productid")) || blank(p.get("gameorder"))) {
            return error("1001", "参数错误");
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5((ORDER_KEY + signed + ORDER_KEY).toLowerCase()).equals(sign)) {
            return error("1002", "签名错误");
        }
        String[] product = products.get(p.get("productid"));
        if (product == null) {
            return error("1003", "商品不存在");
        }
        Order o = new Order();
        o.orderId = "GP" + sequence.incrementAndGet();
        o.gameOrder = p.get("gameorder");
        o.userId = p.get("userid");
        o.productId = p.get("productid");
        o.money = product[1];
        orders.put(o.orderId, o);
        JsonObject data = new JsonObject();
        data.addProperty("gorder_id", o.gameOrder);
        data.addProperty("order_id", o.orderId);
        data.addProperty("item_name", product[0]);
        data.addProperty("money", o.money);
        return ok(data);
    }

    private JsonObject status(Map<String, String> p) {
        Order o = blank(p.get("orderid")) ? null : orders.get(p.get("orderid"));
        if (o == null) {
            return error("1004", "订单不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", o.orderId);
        data.addProperty("status", paidGameOrders.contains(o.gameOrder) ? 1 : 0);
        return ok(data);
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("message", "");
        answer.addProperty("data", data.toString());
        return answer;
    }

    private static JsonObject error(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
