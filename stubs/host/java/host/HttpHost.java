package host;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The machine that the code's server host names (stubs/hosts) point at: one HTTP server on
 * 127.0.0.1:80 that the server stand-ins (update, list, push dispatch, GamePlus) route into.
 * It is kept in the system properties, so that every Robolectric sandbox shares the one port.
 */
public final class HttpHost {
    private static final String KEY = "host.HttpHost.server";

    private HttpHost() {}

    /** Routes requests whose path starts with pathPrefix to handler, replacing an earlier route. */
    public static synchronized void route(String pathPrefix, HttpHandler handler) {
        HttpServer server = (HttpServer) System.getProperties().get(KEY);
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:80", e);
            }
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "HttpHost");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.getProperties().put(KEY, server);
        }
        try {
            server.removeContext(pathPrefix);
        } catch (IllegalArgumentException none) {
            // not routed yet
        }
        server.createContext(pathPrefix, handler);
    }
}
