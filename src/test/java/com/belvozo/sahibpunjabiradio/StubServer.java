package com.belvozo.sahibpunjabiradio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;

import radioserver.RadioServer;

/**
 * Starts the stand-in radio server once per JVM on the port of the "radio.server" setting. Robolectric may load
 * test classes in several class loaders, so the JVM-wide system properties record that it runs; a port that is
 * already bound is taken to be served by another run's stand-in server.
 */
public class StubServer {

    public static String start() {
        String base = System.getProperty("radio.server");
        synchronized (System.getProperties()) {
            if (System.getProperty("radio.server.started") == null) {
                try {
                    RadioServer.start(URI.create(base).getPort());
                } catch (BindException e) {
                    // another test run on this machine serves the port already
                } catch (IOException e) {
                    throw new IllegalStateException("stand-in radio server does not start at " + base, e);
                }
                System.setProperty("radio.server.started", "true");
            }
        }
        return base;
    }

    /**
     * Hands on url in 512-byte parts 20 ms apart, so that a download can be stopped halfway (the stand-in
     * server sends a podcast file at once); records the Range header of each request.
     */
    public static String slowRelay(String url, List<String> ranges) throws IOException {
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (range != null) connection.setRequestProperty("Range", range);
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                body = in.readAllBytes();
            }
            ex.sendResponseHeaders(connection.getResponseCode(), body.length);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < body.length; i += 512) {
                    out.write(body, i, Math.min(512, body.length - i));
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the download stopped reading
            }
        });
        relay.start();
        return "http://127.0.0.1:" + relay.getAddress().getPort() + URI.create(url).getPath();
    }
}
