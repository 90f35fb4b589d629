// Stand-in for the app's radio server: its list api (categories and stations as JSON), station and category
// images, live streams with ICY metadata, .m3u playlists and podcast files, from stubs/radioserver/stations.json.
package radioserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RadioServer implements HttpHandler {

    static final String API = "/android/radio/online_mp3_api.php", IMAGES = "/android/radio/images/thumb/";
    static final String DATA = "stubs/radioserver/stations.json", ARRAY = "Sahib Radio App";
    /** One silent MPEG-1 layer III frame: 128 kbit/s, 48 kHz, mono, no padding: 384 bytes, 24 ms. */
    static final byte[] FRAME = new byte[384];
    /** Live audio goes out in parts of 7 frames (168 ms); ICY metadata follows every 6 parts. */
    static final int PART = 7, PARTS = 6, METAINT = PART * PARTS * FRAME.length, PODCAST_FRAMES = 64;

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x94;
        FRAME[3] = (byte) 0xC0;
    }

    static class Category {
        String cid, category_name, category_image, category_type;
    }

    static class Station {
        String id, radio_name, category_id, radio_image, stream, radio_rec, radio_fav;
    }

    static class Data {
        List<Category> categories;
        List<Station> stations;
    }

    private final HttpServer server;
    private final ExecutorService threads;
    private final Data data;

    private RadioServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "radio-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/", this);
        server.start();
    }

    public static RadioServer start(int port) throws IOException {
        return new RadioServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 18931).base());
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
        Matcher m = Pattern.compile("/(?:live|podcast)/(\\w+)(?:\\.m3u|\\.mp3)?").matcher(path);
        try {
            Station st = m.matches() ? station(m.group(1)) : null;
            if (path.equals(API)) {
                list(ex, query == null ? "" : query);
            } else if (path.startsWith(IMAGES)) {
                image(ex, path.substring(IMAGES.length()));
            } else if (st != null && (path.equals(pathOf(st)) || st.stream.equals("m3u") && path.equals("/live/" + st.id))) {
                if (st.stream.equals("offline")) {
                    send(ex, 503, "text/plain", "station offline".getBytes());
                } else if (path.endsWith(".m3u")) {
                    send(ex, 200, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:-1," + st.radio_name + "\n" + base(ex)
                            + "/live/" + st.id + "\n").getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/live/")) {
                    live(ex, st);
                } else {
                    podcast(ex);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    /** The station's address below the server: /live/ID, /live/ID.m3u or /podcast/ID.mp3. */
    static String pathOf(Station st) {
        switch (st.stream) {
            case "m3u":
                return "/live/" + st.id + ".m3u";
            case "podcast":
                return "/podcast/" + st.id + ".mp3";
            default:
                return "/live/" + st.id;
        }
    }

    /** The address the client reached this server at, so that handed-out urls lead back here. */
    String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? base() : "http://" + host;
    }

    Station station(String id) {
        for (Station st : data.stations)
            if (st.id.equals(id)) return st;
        return null;
    }

    Category category(String cid) {
        for (Category c : data.categories)
            if (c.cid.equals(cid)) return c;
        return null;
    }

    void list(HttpExchange ex, String query) throws IOException {
        List<Object> out = new ArrayList<>();
        if (query.isEmpty()) {
            out.addAll(data.categories);
        } else {
            String[] q = query.split("=", 2);
            if (!query.matches("cat_id=\\w+|top|latest=\\d+|all")) {
                send(ex, 400, "text/plain", "unknown query".getBytes());
                return;
            }
            List<Station> stations = new ArrayList<>(data.stations);
            if (q[0].equals("latest")) {
                // newest first: ids grow as stations are added
                Collections.sort(stations, (a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
                stations = stations.subList(0, Math.min(stations.size(), Integer.parseInt(q[1])));
            }
            for (Station st : stations) {
                if (q[0].equals("cat_id") && !st.category_id.equals(q[1])
                        || q[0].equals("top") && !st.radio_fav.equals("yes")) continue;
                Category c = category(st.category_id);
                Map<String, String> o = new LinkedHashMap<>();
                o.put("id", st.id);
                o.put("radio_name", st.radio_name);
                o.put("category_id", st.category_id);
                o.put("category_name", c.category_name);
                o.put("category_type", c.category_type);
                o.put("radio_image", st.radio_image);
                o.put("radio_url", base(ex) + pathOf(st));
                o.put("radio_rec", st.radio_rec);
                o.put("radio_fav", st.radio_fav);
                out.add(o);
            }
        }
        send(ex, 200, "application/json",
                new Gson().toJson(Collections.singletonMap(ARRAY, out)).getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid square whose colour follows the name, for every image the data names. */
    void image(HttpExchange ex, String name) throws IOException {
        boolean known = false;
        for (Category c : data.categories) known |= c.category_image.equals(name);
        for (Station st : data.stations) known |= st.radio_image.equals(name);
        if (!known) {
            send(ex, 404, "text/plain", "no such image".getBytes());
            return;
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 48; y++)
            for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** A stream that never ends, paced in real time; with "Icy-MetaData: 1" a title block every METAINT bytes. */
    void live(HttpExchange ex, Station st) throws IOException {
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-name", st.radio_name);
        ex.getResponseHeaders().set("icy-br", "128");
        if (icy) ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        String sent = null;
        try {
            for (int block = 0; ; block++) {
                for (int p = 0; p < PARTS; p++) {
                    for (int f = 0; f < PART; f++) out.write(FRAME);
                    out.flush();
                    Thread.sleep(PART * 24);
                }
                if (icy) {
                    // the title changes every third block; unchanged titles go out as an empty block
                    String title = "StreamTitle='" + st.radio_name + " - Track " + (block / 3 + 1) + "';";
                    byte[] text = title.equals(sent) ? new byte[0] : title.getBytes(StandardCharsets.UTF_8);
                    int n = (text.length + 15) / 16;
                    out.write(n);
                    out.write(text);
                    out.write(new byte[n * 16 - text.length]);
                    sent = title;
                }
            }
        } catch (InterruptedException e) {
            // the server stops
        }
    }

    /** A file of PODCAST_FRAMES frames; "Range: bytes=N-" (or N-M) gives 206 and the rest from N. */
    void podcast(HttpExchange ex) throws IOException {
        int length = PODCAST_FRAMES * FRAME.length, from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", "range not satisfiable".getBytes());
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        byte[] body = new byte[to - from + 1];
        for (int i = 0; i < body.length; i++) body[i] = FRAME[(from + i) % FRAME.length];
        send(ex, m.matches() ? 206 : 200, "audio/mpeg", body);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
