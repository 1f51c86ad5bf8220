/*
 * A plain stand-in for the Dash device's own set-up server, not a device: plain HTTP on 127.0.0.1
 * answering what the app's RioServerClient asks. GET / lists the Wi-Fi networks it "sees", GET
 * /token?value= keeps the registration token, GET /?amzn_ssid=&amzn_pw= joins the home network and
 * then tells the FreshServer stand-in that the token's device is registered. The app reaches it
 * through the rioAddress setting ("127.0.0.1:" + getPort()).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RioDeviceStub {

    /** A network the device sees; security "OPEN" needs no password. */
    public static final class Network {
        final String ssid;
        final String security;
        final int rssi;

        public Network(String ssid, String security, int rssi) {
            this.ssid = ssid;
            this.security = security;
            this.rssi = rssi;
        }
    }

    private static final List<Network> DEFAULT_NETWORKS = Arrays.asList(
            new Network("Home Wi-Fi", "WPA2", -48),
            new Network("Cafe Guest", "OPEN", -67),
            new Network("Neighbour", "WEP", -81));

    private final HttpServer http;
    private final FreshServer server;
    private final List<Network> networks;
    private String token;

    private RioDeviceStub(int port, FreshServer server, List<Network> networks) throws IOException {
        this.server = server;
        this.networks = networks;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static RioDeviceStub start(int port, FreshServer server) {
        return start(port, server, DEFAULT_NETWORKS);
    }

    public static RioDeviceStub start(int port, FreshServer server, List<Network> networks) {
        try {
            return new RioDeviceStub(port, server, networks);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> args = query(ex.getRequestURI().getRawQuery());
        int status = 200;
        String body = "";
        if (!"GET".equals(ex.getRequestMethod())) {
            status = 405;
        } else if ("/token".equals(path) && args.containsKey("value")) {
            token = args.get("value");
        } else if ("/".equals(path) && args.containsKey("amzn_ssid")) {
            status = join(args.get("amzn_ssid"), args.get("amzn_pw")) ? 200 : 400;
        } else if ("/".equals(path)) {
            body = networkList().toString();
        } else {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A secured network it sees needs a password; one it doesn't see is taken as hidden. */
    private boolean join(String ssid, String password) {
        if (token == null || ssid.isEmpty()) {
            return false;
        }
        for (Network n : networks) {
            if (n.ssid.equals(ssid) && !"OPEN".equals(n.security) && (password == null || password.isEmpty())) {
                return false;
            }
        }
        server.markDeviceRegistered(token);
        return true;
    }

    private JSONObject networkList() {
        try {
            JSONArray list = new JSONArray();
            for (Network n : networks) {
                // bssid: six raw bytes, URL-encoded as ISO-8859-1 text
                byte[] mac = new byte[6];
                for (int i = 0; i < 6; i++) {
                    mac[i] = (byte) (n.ssid.hashCode() >>> (i * 5));
                }
                list.put(new JSONObject().put("ssid", encode(n.ssid, "UTF-8"))
                        .put("security", encode(n.security, "UTF-8"))
                        .put("rssi", n.rssi)
                        .put("bssid", encode(new String(mac, StandardCharsets.ISO_8859_1), "ISO-8859-1")));
            }
            return new JSONObject().put("amzn_networks", list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value, String charset) {
        try {
            return URLEncoder.encode(value, charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> args = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return args;
    }
}
