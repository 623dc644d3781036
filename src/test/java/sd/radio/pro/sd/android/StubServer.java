/*
 * Keeps one server per test JVM: the first start creates it, and later calls reuse it. Each start
 * call only clears the overrides left by the previous test. A request looks up the override map
 * first, then a file under stubs/server, and answers 200 with the bytes or 404 with no body.
 */
package sd.radio.pro.sd.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves stubs/server over HTTP on this machine, at the port that R.string.app_radios_url names,
 * for the tests. A test may give a path other content, or null for a 404.
 */
public final class StubServer {

    private static HttpServer sServer;
    /**
     * Maps a path to a body. A key mapped to null means 404 even when the file exists, which is
     * why containsKey, not the value from get, decides.
     */
    private static final Map<String, String> sOverrides = new HashMap<>();

    /**
     * The clear comes before the early return, so every test begins with the files' content
     * whatever the last test overrode.
     */
    public static synchronized void start() throws IOException {
        synchronized (sOverrides) {
            sOverrides.clear();
        }
        if (sServer != null)
            return;
        // The tests' radio list and stream URLs point at this same localhost port.
        sServer = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
        // A cached pool serves requests on several threads, so every access to the map is made
        // under its own lock.
        sServer.setExecutor(Executors.newCachedThreadPool());
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                synchronized (sOverrides) {
                    if (sOverrides.containsKey(path)) {
                        String text = sOverrides.get(path);
                        body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
                    } else {
                        // The request path is joined to stubs/server, relative to the working
                        // directory; "/radios.json" reads stubs/server/radios.json.
                        File file = new File("stubs/server", path);
                        if (file.isFile())
                            body = Files.readAllBytes(file.toPath());
                    }
                }
                // A length of -1 tells the exchange that no body follows, as for the 404.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null)
                    out.write(body);
                out.close();
            }
        });
        sServer.start();
    }

    public static void override(String path, String body) {
        synchronized (sOverrides) {
            sOverrides.put(path, body);
        }
    }
}
