// Replacement for the app's own web API (used by the tests and the start command): stations and categories from
// stations.json beside this class, accounts and favourites in memory. start() points the JVM's HTTP proxy at it,
// so every http:// URL of any host reaches it; it answers by the path after /pt/ and the query.
package com.Calteto.Portugal.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class ApiServer {

    public static final int PAGE_SIZE = 10;
    static final int METAINT = 8000;

    static class Station {
        String radio_id, radio_name, radio_image, category_id, category_name, title, colour;
    }

    static class Account {
        String name, password;
        List<String> favourites = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Station> stations = gson.fromJson(new InputStreamReader(
            ApiServer.class.getResourceAsStream("stations.json"), UTF_8), new TypeToken<List<Station>>() {
    }.getType());
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer server;

    public static ApiServer start() throws IOException {
        final ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange x) throws IOException {
                api.handle(x);
            }
        });
        api.server.setExecutor(api.executor);
        api.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        System.setProperty("http.nonProxyHosts", "");
        // https (the artwork look-up) comes here too, so no request leaves this machine; its tunnel is refused
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(api.port()));
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Requests so far, oldest first: path after /pt/ and decoded query, e.g. "api/Add_Favorites?radio_id=3&email=a@b.pt". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** radio_ids of that account's favourites, in the order added (empty for an unknown account). */
    public synchronized List<String> favourites(String email) {
        return accounts.containsKey(email) ? new ArrayList<>(accounts.get(email).favourites) : new ArrayList<String>();
    }

    public synchronized boolean hasAccount(String email) {
        return accounts.containsKey(email);
    }

    /** An account as register.php makes it (password null: as Create_UserFB/GG make it). */
    public synchronized void addAccount(String email, String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        accounts.put(email, a);
    }

    private void handle(HttpExchange x) throws IOException {
        URI uri = x.getRequestURI();
        String path = uri.getPath().startsWith("/pt/") ? uri.getPath().substring(4) : uri.getPath();
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        synchronized (this) {
            requests.add(uri.getRawQuery() == null ? path : path + "?" + decode(uri.getRawQuery()));
        }
        try {
            Station logo = path.startsWith("upload/") ? find("radio_image", path.substring(7)) : null;
            Station live = path.startsWith("stream/") ? find("radio_id", path.substring(7)) : null;
            Object json = logo == null && live == null ? answer(path, q) : null;
            if (live != null) {
                stream(x, live);
            } else if (logo != null) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, Color.decode(logo.colour).getRGB());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                send(x, 200, "image/png", png.toByteArray());
            } else if (json != null) {
                send(x, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(UTF_8));
            } else {
                send(x, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } finally {
            x.close();
        }
    }

    // The JSON answer for that path and query, or null (404).
    private synchronized Object answer(String path, Map<String, String> q) {
        String email = q.containsKey("user_email") ? q.get("user_email") : q.get("email");
        Account a = accounts.get(email);
        if (path.equals("services/api.php")) {
            List<Map<String, String>> list = new ArrayList<>();
            if (q.containsKey("get_package_name")) {
                return Collections.singletonMap("package_name", "com.Calteto.Portugal.server");
            } else if (q.containsKey("get_category")) {
                Map<String, String> names = new LinkedHashMap<>();
                for (Station s : stations) names.put(s.category_id, s.category_name);
                for (Map.Entry<String, String> c : names.entrySet()) {
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("category_id", c.getKey());
                    m.put("category_name", c.getValue());
                    list.add(m);
                }
                return list;
            }
            String search = q.containsKey("search2") ? q.get("search2") : q.get("search");
            String category = q.containsKey("search") ? q.get("id") : q.get("category_id");
            if (search == null && category == null && !q.containsKey("get_recent_radio")) return null;
            for (Station s : stations) {
                if ((category == null || category.equals(s.category_id))
                        && (search == null || s.radio_name.toLowerCase().contains(search.toLowerCase()))) {
                    list.add(item(s));
                }
            }
            if (q.containsKey("get_recent_radio")) Collections.reverse(list);   // newest (highest id) first
            int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
            list = new ArrayList<>(list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), Math.min(list.size(), page * PAGE_SIZE)));
            return q.containsKey("category_id") ? list : Collections.singletonMap("RadioPortugal", list);
        } else if (path.equals("api/get_radioDetail")) {
            Station s = find("radio_id", q.get("radio_id"));
            return s == null ? null : Collections.singletonMap("radio_url", item(s).get("radio_url"));
        } else if (path.equals("acc/register.php")) {
            if (a != null) return message("error", "This e-mail is already registered.");
            addAccount(email, q.get("name"), q.get("password"));
            return message("success", "Registered.");
        } else if (path.equals("acc/do-login.php")) {
            if (a == null || a.password == null || !a.password.equals(q.get("user_password"))) {
                return message("error", "Wrong e-mail or password.");
            }
            Map<String, String> m = new LinkedHashMap<>(message("success", "Signed in."));
            m.put("name", a.name);
            return m;
        } else if (path.equals("acc/forgot.php") || path.equals("acc/reset.php")) {
            if (a == null) return message("error", "No account with this e-mail.");
            // No mail is sent and nothing changes here, unlike a real reset request; only
            // reset.php below sets the new password.
            if (path.equals("acc/forgot.php")) return message("success", "A link to reset your password was sent to your e-mail.");
            a.password = q.get("user_password");
            return message("success", "Your password was changed.");
        } else if (path.equals("api/Create_UserFB") || path.equals("api/Create_UserGG")) {
            if (a == null) addAccount(email, q.get("given_name"), null);
            return message("success", "Signed in.");
        } else if (path.equals("api/get_Favorites")) {
            List<Map<String, String>> posts = new ArrayList<>();
            for (String id : favourites(email)) posts.add(item(find("radio_id", id)));
            return Collections.singletonMap("posts", posts);
        } else if (path.equals("api/Add_Favorites") || path.equals("api/Del_Favorites")) {
            String id = q.get("radio_id");
            if (a == null) return message("error", "No account with this e-mail.");
            if (find("radio_id", id) == null) return message("error", "No such station.");
            a.favourites.remove(id);
            if (path.equals("api/Del_Favorites")) return message("success", "Removed from favourites.");
            a.favourites.add(id);
            return message("success", "Added to favourites.");
        }
        return null;
    }

    // An endless 16-bit PCM mono 8000 Hz WAV: a header with huge sizes, then one second of a sine tone (a whole number
    // of cycles) again and again, paced by TCP back-pressure. With Icy-MetaData: 1, a metadata block follows every
    // METAINT bytes of the body (header included): the station's title first, empty blocks after.
    private void stream(HttpExchange x, Station s) {
        boolean icy = "1".equals(x.getRequestHeaders().getFirst("Icy-MetaData"));
        x.getResponseHeaders().set("Content-Type", "audio/wav");
        if (icy) {
            // putAll keeps the names lower-case (add/set would send "Icy-metaint"): the JDK's HttpURLConnection
            // header map is case-sensitive and ExoPlayer looks up "icy-metaint"
            Map<String, List<String>> h = new HashMap<>();
            h.put("icy-metaint", Collections.singletonList(String.valueOf(METAINT)));
            h.put("icy-name", Collections.singletonList(s.radio_name));
            x.getResponseHeaders().putAll(h);
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes(UTF_8)).putInt(-1).put("WAVEfmt ".getBytes(UTF_8)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(UTF_8)).putInt(-16);   // PCM, mono, 8000 Hz, 16000 bytes/s, 16 bits; sizes ~4 GB
        ByteBuffer tone = ByteBuffer.allocate(16000).order(ByteOrder.LITTLE_ENDIAN);
        // Each station plays a plain tone instead of broadcast audio: 200 Hz plus 10 Hz per
        // radio_id, so id 3 gives 230 Hz.
        int hz = 200 + 10 * Integer.parseInt(s.radio_id);
        for (int i = 0; i < 8000; i++) tone.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000)));
        byte[] title = ("StreamTitle='" + s.title + "';").getBytes(UTF_8);
        byte[] meta = new byte[1 + (title.length + 15) / 16 * 16];
        meta[0] = (byte) ((title.length + 15) / 16);
        System.arraycopy(title, 0, meta, 1, title.length);
        try {
            x.sendResponseHeaders(200, 0);
            OutputStream out = x.getResponseBody();
            out.write(head.array());
            int sent = 44, at = 0;   // bytes since the last metadata block; position in the tone
            while (true) {
                int n = Math.min(16000 - at, icy ? METAINT - sent : 16000);
                out.write(tone.array(), at, n);
                at = (at + n) % 16000;
                sent += n;
                if (icy && sent == METAINT) {
                    out.write(meta);
                    meta = new byte[1];
                    sent = 0;
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private Station find(String field, String value) {
        for (Station s : stations) {
            if ((field.equals("radio_id") ? s.radio_id : s.radio_image).equals(value)) return s;
        }
        return null;
    }

    private static Map<String, String> item(Station s) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("radio_id", s.radio_id);
        m.put("radio_name", s.radio_name);
        m.put("radio_image", s.radio_image);
        m.put("radio_url", "http://stream.radio-app.example/pt/stream/" + s.radio_id);
        m.put("category_name", s.category_name);
        return m;
    }

    private static Map<String, String> message(String key, String text) {
        return Collections.singletonMap(key, text);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }
}
