/*
 * Stub of the app's backend, which can't be had here: a small HTTP server on this machine that
 * answers the app's three JSON calls (app info, push registration, house ad) from the settings in
 * stubs/server/stub-server.properties, and serves the ad's placeholder pictures itself.
 * The README's start command and the tests start it in their own JVM.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellato.cutandpaste.manager.UtilManager;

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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String SETTINGS = "stubs/server/stub-server.properties";

    private final Properties settings;
    private final Gson gson = new Gson();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public StubServer(Properties settings) {
        this.settings = settings;
    }

    public static Properties loadSettings() throws IOException {
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(SETTINGS), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        return settings;
    }

    public StubServer start() throws IOException {
        int port = Integer.parseInt(settings.getProperty("port"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/app/info", exchange -> answer(exchange, appInfo(read(exchange))));
        server.createContext("/push/register", exchange -> answer(exchange, pushRegister(read(exchange))));
        server.createContext("/ad/house", exchange -> answer(exchange, houseAd(read(exchange))));
        server.createContext("/img/", this::image);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The push tokens registered so far. */
    public Set<String> tokens() {
        return tokens;
    }

    private JsonObject read(HttpExchange exchange) throws IOException {
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = gson.fromJson(in, JsonObject.class);
            return body == null ? new JsonObject() : body;
        }
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private Map<String, Object> appInfo(JsonObject body) {
        Map<String, Object> param = new LinkedHashMap<>();
        String latest = settings.getProperty("latest_version");
        // The same number-by-number order as the app's own check.
        if (UtilManager.getInstance().compareVersion(text(body, "app_version"), latest) < 0) {
            param.put("latest_version", latest);
            param.put("update_msg", settings.getProperty("update_msg"));
            param.put("update_url", settings.getProperty("update_url"));
        } else {
            param.put("latest_version", "");
        }
        param.put("notice_enable", Integer.parseInt(settings.getProperty("notice_enable", "0")));
        param.put("notice_msg", settings.getProperty("notice_msg", ""));
        return result(0, "ok", param);
    }

    private Map<String, Object> pushRegister(JsonObject body) {
        String token = text(body, "fcm");
        if (token.isEmpty())
            return result(1, "empty token", null);
        tokens.add(token);
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("complete_flag", 1);
        return result(0, "ok", param);
    }

    private Map<String, Object> houseAd(JsonObject body) {
        String prefix = "ad." + text(body, "language") + ".";
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("house_name", settings.getProperty(prefix + "house_name", ""));
        if (settings.containsKey(prefix + "house_name")) {
            for (String key : new String[]{"house_desc", "house_social", "house_action", "img_type", "move_url"})
                param.put(key, settings.getProperty(prefix + key));
            String base = "http://localhost:" + server.getAddress().getPort() + "/img/";
            param.put("img_url", base + "ad.jpg");
            param.put("icon_url", base + "icon.png");
        }
        return result(0, "ok", param);
    }

    private static Map<String, Object> result(int code, String msg, Map<String, Object> param) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        answer.put("param", param);
        return answer;
    }

    private void answer(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** A solid placeholder picture in the format its name asks for: /img/ad.jpg, /img/ad.gif, /img/icon.png. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        String format = name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg");
        boolean icon = name.startsWith("icon");
        BufferedImage picture = new BufferedImage(icon ? 48 : 300, icon ? 48 : 150, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = picture.createGraphics();
        graphics.setColor(icon ? new Color(0x1976D2) : new Color(0xFFB300));
        graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!ImageIO.write(picture, format, bytes)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/" + format, bytes.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
