package com.belvozo.sahibpunjabiradio;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;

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
}
