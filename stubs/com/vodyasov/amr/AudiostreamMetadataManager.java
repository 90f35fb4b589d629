// Stand-in for com.vodyasov.amr.AudiostreamMetadataManager: reads a stream's ICY metadata. It opens the uri with
// "Icy-MetaData: 1" and the chosen user agent, skips icy-metaint bytes of audio before each metadata block and
// hands the headers and each StreamTitle to the listener on the main thread, until stop() or a new start(). An
// answer that is an .m3u playlist is followed to the first stream address in it.
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AudiostreamMetadataManager {

    private static AudiostreamMetadataManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Uri uri;
    private OnNewMetadataListener listener;
    private UserAgent userAgent = UserAgent.WINDOWS_MEDIA_PLAYER;
    private Reader reader;

    private AudiostreamMetadataManager() {
    }

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public synchronized void start() {
        stop();
        reader = new Reader(uri.toString(), listener, userAgent.value);
        reader.start();
    }

    public synchronized void stop() {
        if (reader != null) {
            reader.halt();
            reader = null;
        }
    }

    private final class Reader extends Thread {

        private final String uri, agent;
        private final OnNewMetadataListener listener;
        private volatile HttpURLConnection connection;
        private volatile boolean halted;

        Reader(String uri, OnNewMetadataListener listener, String agent) {
            super("ICY metadata");
            this.uri = uri;
            this.listener = listener;
            this.agent = agent;
        }

        void halt() {
            halted = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                open(uri);
                String type = String.valueOf(connection.getContentType()).toLowerCase();
                if (type.contains("mpegurl") || connection.getURL().getPath().endsWith(".m3u")) {
                    // an .m3u playlist: the titles are read from the first stream address in it
                    BufferedReader lines = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                    String line = lines.readLine();
                    while (line != null && (line.trim().isEmpty() || line.startsWith("#"))) {
                        line = lines.readLine();
                    }
                    connection.disconnect();
                    if (line == null) {
                        return;
                    }
                    open(line.trim());
                }
                DataInputStream in = new DataInputStream(connection.getInputStream());
                final Map<String, List<String>> fields = connection.getHeaderFields();
                final List<String> all = new ArrayList<>();
                for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                    for (String value : field.getValue()) {
                        all.add(field.getKey() == null ? value : field.getKey() + ": " + value);
                    }
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNewHeaders(uri, header(fields, "icy-name"), header(fields, "icy-description"),
                                header(fields, "icy-br"), header(fields, "icy-genre"), all);
                    }
                });
                String metaint = connection.getHeaderField("icy-metaint");
                Pattern title = Pattern.compile("StreamTitle='(.*?)';");
                byte[] audio = new byte[metaint == null ? 0 : Integer.parseInt(metaint)];
                while (metaint != null && !halted) {
                    in.readFully(audio);
                    byte[] block = new byte[in.readUnsignedByte() * 16];
                    in.readFully(block);
                    final Matcher m = title.matcher(new String(block, StandardCharsets.UTF_8));
                    if (m.find()) {
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNewStreamTitle(uri, m.group(1));
                            }
                        });
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the stream ended, failed or was stopped
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void open(String address) throws IOException {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("User-Agent", agent);
        }

        /** Runs r on the main thread while this reader is still the current one. */
        private void deliver(final Runnable r) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!halted && listener != null) {
                        r.run();
                    }
                }
            });
        }
    }

    static List<String> header(Map<String, List<String>> fields, String name) {
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (name.equalsIgnoreCase(field.getKey())) {
                return field.getValue();
            }
        }
        return Collections.<String>emptyList();
    }
}
