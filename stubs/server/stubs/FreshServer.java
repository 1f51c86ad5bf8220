/*
 * Stand-in for the app's shopping API server and its Rio (list device) service, written for this
 * project because the real service can't be had here. It serves the HTTP contract of the client
 * (JSON keys = the freshclient models' field names) on 127.0.0.1, doing the work on in-memory state
 * seeded from seed.json beside it. Start: FreshServer.start(port) (0 = a free port) or main [port].
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class FreshServer {
    private static final String CART_ID = "cart";
    private static final List<String> LEVELS = java.util.Arrays.asList("", "MINI", "STANDARD", "PLUS", "FRESH");
    private static final List<String> DELETE_REASONS = java.util.Arrays.asList("wrongItem", "addedToCart", "clickX");
    private static final int PAGE_SIZE = 10;
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private final HttpServer http;
    private final String base;
    private final JSONObject seed;
    private final Map<String, JSONObject> catalog = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> addresses = new ArrayList<JSONObject>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<JSONObject> rioItems = new ArrayList<JSONObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Set<String> registeredTokens = new HashSet<String>();
    private final List<String> debugLogs = new ArrayList<String>();
    private final Map<String, String> registrations = new LinkedHashMap<String, String>();
    private final Map<String, String> deleteReasons = new LinkedHashMap<String, String>();
    private final List<String> productRequests = new ArrayList<String>();
    private final Random random = new Random();
    /**
     * There is one cart, one order list and one address book for every caller, whatever X-Account
     * says, where the real service keeps them per customer.
     */
    private Order cart = new Order(CART_ID);
    /** The cart as it was before an order was opened for editing (restored by undo or cancel). */
    private Order cartBeforeEdit;
    private String editingOrderId, defaultAddressId, memberLevel, levelOverride;
    private int registeredDevices;
    private long nextOrder = 1, nextAddress = 1, nextCard = 1, nextQuery = 1;

    /** One cart line: quantity plus where it was added from. */
    private static final class Line {
        int quantity;
        String listItemId, referrer;
    }

    private static final class Order {
        String id, addressId, status = "OPEN";
        JSONObject slot;
        double tip;
        final Map<String, Line> lines = new LinkedHashMap<String, Line>();

        Order(String id) {
            this.id = id;
        }

        Order copy(String newId) {
            Order o = new Order(newId);
            o.addressId = addressId;
            o.slot = slot;
            o.tip = tip;
            for (Map.Entry<String, Line> e : lines.entrySet()) {
                Line l = new Line();
                l.quantity = e.getValue().quantity;
                l.listItemId = e.getValue().listItemId;
                l.referrer = e.getValue().referrer;
                o.lines.put(e.getKey(), l);
            }
            return o;
        }
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;

        ApiError(int status, int code, String reason) {
            super(reason);
            this.status = status;
            this.code = code;
        }
    }

    private static ApiError fail(int code, String reason) {
        return new ApiError(400, code, reason);
    }

    private static final class Req {
        String method, path, account;
        final Map<String, String> args = new HashMap<String, String>();

        String opt(String k) {
            String v = args.get(k);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String arg(String k) {
            String v = opt(k);
            if (v == null) {
                throw fail(1, "Missing " + k);
            }
            return v;
        }

        int num(String k, int dflt) {
            String v = opt(k);
            try {
                return v == null ? dflt : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw fail(1, "Not a number: " + k);
            }
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private FreshServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        InputStream in = FreshServer.class.getResourceAsStream("seed.json");
        seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        load();
        http.createContext("/", this::handle);
        http.start();
    }

    public static FreshServer start(int port) {
        try {
            return new FreshServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The device joined a network with this token (its key, or key and secret as sent to it). */
    public synchronized void markDeviceRegistered(String tokenKey) {
        for (String key : tokens.keySet()) {
            if (tokenKey != null && tokenKey.startsWith(key) && registeredTokens.add(key)) {
                registeredDevices++;
            }
        }
    }

    /** Bodies of the set-up logs posted to /clientDebugLog, oldest first. */
    public synchronized List<String> debugLogs() {
        return new ArrayList<String>(debugLogs);
    }

    /** Reasons given to /delete, by list item id. */
    public synchronized Map<String, String> deleteReasons() {
        return new LinkedHashMap<String, String>(deleteReasons);
    }

    /** Push registrations from /customer/registerApplication: serial number to notification token. */
    public synchronized Map<String, String> registrations() {
        return new LinkedHashMap<String, String>(registrations);
    }

    /** The customer's default address id (/customer/updateDefaultAddress). */
    public synchronized String defaultAddressId() {
        return defaultAddressId;
    }

    public static void main(String[] args) {
        FreshServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---- seed ----

    private void load() throws Exception {
        JSONArray products = seed.getJSONArray("catalog");
        for (int i = 0; i < products.length(); i++) {
            catalog.put(products.getJSONObject(i).getString("asin"), products.getJSONObject(i));
        }
        JSONArray as = seed.getJSONArray("addresses");
        for (int i = 0; i < as.length(); i++) {
            addresses.add(as.getJSONObject(i));
        }
        defaultAddressId = seed.getString("defaultAddressId");
        cart.addressId = defaultAddressId;
        memberLevel = seed.getJSONObject("membership").getString("level");
        long today = dayStart(System.currentTimeMillis());
        JSONArray os = seed.getJSONArray("orders");
        for (int i = 0; i < os.length(); i++) {
            JSONObject s = os.getJSONObject(i);
            Order o = new Order(s.getString("orderId"));
            o.addressId = s.getString("addressId");
            o.tip = s.optDouble("tip", 0);
            JSONObject w = seed.getJSONObject("slots").getJSONArray("windows").getJSONObject(s.getInt("slotWindow"));
            o.slot = window(today + s.getInt("slotDay") * DAY, w, o.addressId);
            JSONArray ls = s.getJSONArray("lines");
            for (int j = 0; j < ls.length(); j++) {
                Line l = new Line();
                l.quantity = ls.getJSONObject(j).getInt("quantity");
                o.lines.put(ls.getJSONObject(j).getString("asin"), l);
            }
            orders.put(o.id, o);
        }
        JSONObject rio = seed.getJSONObject("rio");
        registeredDevices = rio.getInt("registeredDevices");
        JSONArray items = rio.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.put("eventTime", System.currentTimeMillis() - item.getLong("minutesAgo") * 60000L);
            item.remove("minutesAgo");
            if ("barcode".equals(item.getString("type"))) {
                for (JSONObject p : catalog.values()) {
                    if (item.getString("barcode").equals(p.optString("upc"))) {
                        item.put("asin", p.getString("asin")).put("query", p.getString("title"))
                                .put("displayableName", p.getString("title"));
                    }
                }
            }
            rioItems.add(item);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").replaceAll("/+$", "");
            r.account = ex.getRequestHeaders().getFirst("X-Account");
            parseForm(ex.getRequestURI().getRawQuery(), r.args);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.args);
            synchronized (this) {
                levelOverride = ex.getRequestHeaders().getFirst("X-Membership");
                reply = route(r);
            }
        } catch (ApiError e) {
            reply = error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            reply = error(500, 500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, int code, String reason) {
        try {
            return new Reply(status, "application/json; charset=utf-8",
                    new JSONObject().put("errorCode", code).put("reason", reason).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/images/")) {
            // Product and pane URLs end in .jpg, yet every /images/ path gets a generated PNG
            // placeholder, where the real service sends the actual pictures.
            return new Reply(200, "image/png", png(p));
        }
        boolean rio = p.startsWith("/rio/");
        if (rio) {
            p = p.substring(4);
        }
        if (p.equals("/audio")) {
            // The reply is a tone made from voiceKey, not recorded speech as the real list service
            // would return.
            return new Reply(200, "audio/wav", wav(rioItem(r.arg("itemId")).getString("voiceKey")));
        }
        if (p.startsWith("/page/")) {
            return page(p.substring(6));
        }
        if (p.startsWith("/static/")) {
            String content = seed.getJSONObject("static").optString(p.substring(8), null);
            if (content == null) {
                throw new ApiError(404, 404, "No such content");
            }
            return json(new JSONObject().put("content", content));
        }
        if (p.equals("/product/commonTerms")) {
            return json(new JSONObject().put("list", seed.getJSONArray("commonTerms")));
        }
        if (p.equals("/gateway")) {
            return json(gateway());
        }
        if (p.equals("/search")) {
            return json(search(r));
        }
        if (p.startsWith("/product/detail/")) {
            return json(new JSONObject().put("product", item(p.substring(16), true)));
        }
        // Any non-empty X-Account header counts as a signed-in customer with no credential
        // checked, unlike the real service, which verifies who is calling.
        if (r.account == null || r.account.isEmpty()) {
            throw new ApiError(401, 401, "Please sign in to continue.");
        }
        JSONObject out = rio ? rio(p, r) : shop(p, r);
        if (out == null) {
            throw new ApiError(404, 404, "No such path: " + r.path);
        }
        return json(out);
    }

    private JSONObject shop(String p, Req r) throws Exception {
        String[] seg = p.split("/");
        String last = seg[seg.length - 1];
        switch (p) {
            case "/cart":
            case "/cart/orderPreview":
                return orderJson(cart);
            case "/cart/items":
                return new JSONObject().put("list", lines(cart.lines.keySet(), cart));
            case "/cart/setAddress":
                setCartAddress(address(r.arg("addressId")).getString("addressId"));
                return new JSONObject();
            case "/cart/checkout":
                return checkout(r);
            case "/cartItem/adjustQuantity":
                return adjust(r, null);
            case "/slot/available":
                return slots(r);
            case "/slot/selected":
                JSONObject selected = r.opt("orderId") == null ? cart.slot : order(r.opt("orderId")).slot;
                return selected == null ? new JSONObject() : selected;
            case "/slot/reserve":
                return reserve(r);
            case "/slot/clear":
                cart.slot = null;
                return new JSONObject();
            case "/order/editable":
                return editable();
            case "/order/undoEdit":
                undoEdit();
                return new JSONObject();
            case "/pastPurchases":
                return pastPurchases(r);
            case "/quickList":
                return new JSONObject().put("terms", seed.getJSONArray("quickList"));
            case "/customer/addressBook":
                return addressBook();
            case "/customer/membershipStatus":
                return membership();
            case "/customer/joinMembership":
                memberLevel = level(r.arg("level"));
                return membership();
            case "/customer/newAddress":
                return newAddress(r);
            case "/customer/updateAddress":
                JSONObject a = address(r.arg("addressId"));
                a.put("buildingType", r.arg("buildingType")).put("deliveryNotes", r.opt("deliveryNotes"));
                return addressJson(a);
            case "/customer/updateDefaultAddress":
                defaultAddressId = address(r.arg("defaultAddressId")).getString("addressId");
                return new JSONObject();
            case "/customer/newPaymentMethod":
                return newCard(r);
            case "/customer/notifyWhenInArea":
                address(r.arg("externalAddressId")).put("notifyWhenInArea", true);
                return new JSONObject();
            case "/customer/registerApplication":
                registrations.put(r.arg("serialNumber"), r.arg("notificationToken"));
                return new JSONObject();
            case "/product/itemSuggestion":
                productRequests.add(r.arg("upc"));
                return new JSONObject();
            default:
        }
        if (p.startsWith("/cartItem/availableForAdd/")) {
            return availableForAdd(last, r.num("quantity", 1));
        }
        if (p.startsWith("/cartItem/remove/")) {
            cart.lines.remove(last);
            return new JSONObject();
        }
        if (p.startsWith("/order/view/")) {
            return orderJson(order(last));
        }
        if (p.startsWith("/order/edit/")) {
            return edit(openOrder(last));
        }
        if (p.startsWith("/order/cancel/")) {
            Order o = openOrder(last);
            if (o.id.equals(editingOrderId)) {
                undoEdit();
            }
            o.status = "CANCELLED";
            return new JSONObject();
        }
        if (p.startsWith("/order/mergeConflicts/")) {
            return new JSONObject().put("list", lines(mergeConflicts(openOrder(last)), cart));
        }
        if (p.startsWith("/order/updateTip/")) {
            double tip = money(r.arg("tip"));
            (last.equals(cartId()) ? cart : openOrder(last)).tip = tip;
            return new JSONObject();
        }
        return null;
    }

    private JSONObject rio(String p, Req r) throws Exception {
        switch (p) {
            case "/customerInfo":
                JSONObject all = new JSONObject().put("isDashShipped", seed.getJSONObject("rio").getBoolean("isDashShipped"))
                        .put("listItemCount", rioItems.size()).put("registeredDeviceCount", registeredDevices);
                if (r.opt("keys") == null) {
                    return all;
                }
                JSONObject some = new JSONObject();
                for (String k : r.opt("keys").split(",")) {
                    some.putOpt(k.trim(), all.opt(k.trim()));
                }
                return some;
            case "/list":
                // The app's order (RioListAdapter.repositionItem): not done first, newest event first within each.
                rioItems.sort(Comparator.comparing((JSONObject i) -> i.optBoolean("isMarkedDone")).thenComparing(i -> -i.optLong("eventTime")));
                return new JSONObject().put("itemCount", rioItems.size()).put("items", new JSONArray(rioItems));
            case "/matches":
                return matches(rioItem(r.arg("itemId")));
            case "/setQuery":
                rioItem(r.arg("itemId")).put("customQuery", r.opt("customQuery"));
                return new JSONObject();
            case "/markDone":
            case "/markUndone":
                rioItem(r.arg("itemId")).put("isMarkedDone", p.equals("/markDone"));
                return new JSONObject();
            case "/delete":
                JSONObject item = rioItem(r.arg("itemId"));
                if (!DELETE_REASONS.contains(r.arg("reason"))) {
                    throw fail(1, "Unknown reason " + r.arg("reason"));
                }
                rioItems.remove(item);
                deleteReasons.put(item.getString("id"), r.arg("reason"));
                return new JSONObject();
            case "/addToCart":
                rioItem(r.arg("listItemId"));
                return adjust(r, r.arg("listItemId"));
            case "/clientDebugLog":
                r.arg("status");
                debugLogs.add(r.arg("debugLog"));
                return new JSONObject();
            case "/registrationToken":
                String key = hex(8);
                tokens.put(key, hex(16));
                return new JSONObject().put("key", key).put("secret", tokens.get(key));
            case "/pollRegistrationToken":
                if (!tokens.containsKey(r.arg("key"))) {
                    throw fail(4, "Unknown registration token");
                }
                return new JSONObject().put("isRegistered", registeredTokens.contains(r.arg("key")));
            default:
                return null;
        }
    }

    // ---- catalog and search ----

    private JSONObject product(String asin) {
        JSONObject p = catalog.get(asin);
        if (p == null) {
            throw fail(5, "No such product " + asin);
        }
        return p;
    }

    private JSONObject item(String asin, boolean withVariations) throws Exception {
        JSONObject p = product(asin);
        JSONObject o = new JSONObject().put("asin", asin).put("title", p.getString("title")).put("price", p.getDouble("price"))
                .put("imageUrl", base + "images/" + asin + ".jpg").put("available", p.optBoolean("available", true) && stock(p) > 0)
                .putOpt("availabilityMessage", p.optString("availabilityMessage", null));
        JSONObject vi = p.optJSONObject("variationInfo");
        if (vi != null && withVariations) {
            JSONObject info = new JSONObject(vi.toString());
            JSONArray vs = info.getJSONArray("variations");
            for (int i = 0; i < vs.length(); i++) {
                JSONObject v = vs.getJSONObject(i);
                v.put("product", item(v.getString("asin"), false)).remove("asin");
            }
            o.put("variationInfo", info);
        }
        return o;
    }

    private static int stock(JSONObject p) {
        return p.optInt("stock", 99);
    }

    /** One page of products, each marked with the search (queryId, 0 = none) that found it. */
    private JSONArray items(List<String> asins, int page, long queryId) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(asins.size(), page * PAGE_SIZE); i++) {
            out.put(item(asins.get(i), true).put("searchQueryId", queryId));
        }
        return out;
    }

    private static int pages(List<String> asins) {
        return Math.max(1, (asins.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static String stem(String word) {
        return word.length() > 3 && word.endsWith("s") ? word.substring(0, word.length() - 1) : word;
    }

    /** Catalog products whose title words start with every word of the query, or whose UPC starts with it. */
    private List<String> find(String query) throws Exception {
        List<String> found = new ArrayList<String>();
        String q = query == null ? "" : query.toLowerCase().trim();
        for (JSONObject p : catalog.values()) {
            if (p.has("variationOf") || q.isEmpty()) {
                continue;
            }
            boolean all = q.matches("\\d+") && p.optString("upc").startsWith(q);
            if (!all) {
                List<String> words = java.util.Arrays.asList(p.getString("title").toLowerCase().split("[^a-z0-9%]+"));
                all = true;
                for (String token : q.split("[^a-z0-9%]+")) {
                    boolean hit = token.isEmpty();
                    for (String w : words) {
                        hit |= w.startsWith(stem(token));
                    }
                    all &= hit;
                }
            }
            if (all) {
                found.add(p.getString("asin"));
            }
        }
        return found;
    }

    private JSONObject search(Req r) throws Exception {
        List<String> asins;
        if (r.opt("resourceUrl") != null) {
            String res = r.opt("resourceUrl");
            JSONArray merch = seed.getJSONObject("merch").optJSONArray(res.substring(res.lastIndexOf('/') + 1));
            if (merch == null) {
                throw fail(5, "No such collection");
            }
            asins = new ArrayList<String>();
            for (int i = 0; i < merch.length(); i++) {
                asins.add(merch.getString(i));
            }
        } else {
            asins = find(r.opt("query"));
        }
        return new JSONObject().put("items", items(asins, r.num("page", 1), nextQuery++)).put("totalPages", pages(asins));
    }


    private JSONObject gateway() throws Exception {
        JSONArray panes = new JSONArray();
        JSONArray seeded = seed.getJSONArray("panes");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject pane = new JSONObject(seeded.getJSONObject(i).toString());
            String res = pane.getString("resource");
            panes.put(pane.put("imageUrl", base + "images/pane-" + res + ".jpg").put("resourceUrl", base + "merch/" + res));
        }
        return new JSONObject().put("panes", panes);
    }

    private JSONObject pastPurchases(Req r) throws Exception {
        Set<String> bought = new LinkedHashSet<String>();
        for (Order o : orders.values()) {
            if (!"CANCELLED".equals(o.status)) {
                bought.addAll(o.lines.keySet());
            }
        }
        List<String> asins = new ArrayList<String>(bought);
        int page = r.num("page", 1);
        return new JSONObject().put("items", items(asins, page, 0)).put("page", page).put("totalPages", pages(asins));
    }

    // ---- Rio list ----

    private JSONObject rioItem(String id) {
        for (JSONObject item : rioItems) {
            if (item.optString("id").equals(id)) {
                return item;
            }
        }
        throw fail(6, "No such list item " + id);
    }

    private JSONObject matches(JSONObject item) throws Exception {
        String query = item.optString("customQuery", null);
        JSONArray ts = item.optJSONArray("transcriptions");
        if (query == null) {
            query = ts != null && ts.length() > 0 ? ts.getJSONObject(0).getString("transcription") : item.optString("query", null);
        }
        List<String> asins = find(query);
        if (item.has("asin") && !item.has("customQuery")) {
            asins.remove(item.getString("asin"));
            asins.add(0, item.getString("asin"));
        }
        JSONObject out = new JSONObject().put("items", items(asins, 1, nextQuery++));
        JSONArray promos = seed.getJSONObject("checkout").getJSONArray("promotions");
        if (!asins.isEmpty() && promos.length() > 0) {
            out.put("promotionMessage", String.format("Save $%.2f on orders of $%.2f or more",
                    promos.getJSONObject(0).getDouble("amount"), promos.getJSONObject(0).getDouble("minSubtotal")));
        }
        return out;
    }

    // ---- addresses, cards, membership ----

    private JSONObject address(String id) {
        for (JSONObject a : addresses) {
            if (a.optString("addressId").equals(id)) {
                return a;
            }
        }
        throw fail(7, "No such address " + id);
    }

    private JSONObject zone(String zip) throws Exception {
        JSONArray zones = seed.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            if (zip != null && zip.startsWith(zones.getJSONObject(i).getString("zipPrefix"))) {
                return zones.getJSONObject(i);
            }
        }
        return null;
    }

    private String marketplace(String addressId) throws Exception {
        JSONObject z = addressId == null ? null : zone(address(addressId).optString("zipcode"));
        return z == null ? null : z.getString("marketplace");
    }

    private String requiredLevel(String addressId) throws Exception {
        JSONObject z = addressId == null ? null : zone(address(addressId).optString("zipcode"));
        return z == null ? "" : z.getString("requiredLevel");
    }

    /** The membership level: the X-Membership override of this request (NONE = no override), else the customer's. */
    private String level() {
        return levelOverride == null || "NONE".equals(levelOverride) ? memberLevel : levelOverride;
    }

    private boolean eligible(String required) {
        return !seed.optJSONObject("membership").optBoolean("isMembershipRequired")
                || LEVELS.indexOf(level()) >= LEVELS.indexOf(required);
    }

    private static String level(String name) {
        if (!LEVELS.contains(name)) {
            throw fail(1, "Unknown membership " + name);
        }
        return name;
    }

    /** Items in the cart may change when the cart moves to another marketplace. */
    private boolean conflicts(String addressId) throws Exception {
        String cartPlace = marketplace(cart.addressId);
        return !cart.lines.isEmpty() && editingOrderId == null && cartPlace != null && !cartPlace.equals(marketplace(addressId));
    }

    private JSONObject addressJson(JSONObject a) throws Exception {
        String id = a.getString("addressId");
        String required = requiredLevel(id);
        JSONObject out = new JSONObject(a.toString());
        if (!out.has("availablePaymentInstruments")) {
            out.put("availablePaymentInstruments", new JSONArray());
        }
        return out.put("isDeliverable", zone(a.optString("zipcode")) != null)
                .put("requiredPrimeMembershipLevel", required).put("isCustomerMembershipEligible", eligible(required))
                .put("isMarketplaceConflict", conflicts(id));
    }

    private JSONObject addressBook() throws Exception {
        JSONArray out = new JSONArray();
        out.put(addressJson(address(cart.addressId)));
        for (JSONObject a : addresses) {
            if (!a.getString("addressId").equals(cart.addressId)) {
                out.put(addressJson(a));
            }
        }
        return new JSONObject().put("addresses", out);
    }

    private JSONObject newAddress(Req r) throws Exception {
        String zip = r.arg("zipcode");
        if (!zip.matches("\\d{5}(-\\d{4})?")) {
            throw fail(3, "Please enter a valid ZIP code.");
        }
        if (!r.arg("phone").replaceAll("[^0-9]", "").matches("\\d{7,10}")) {
            throw fail(3, "Please enter a valid phone number.");
        }
        JSONObject a = new JSONObject().put("addressId", "N" + nextAddress++).put("addressName", r.arg("addressName"))
                .put("address1", r.arg("address1")).putOpt("address2", r.opt("address2")).put("city", r.arg("city"))
                .put("state", r.arg("state")).put("zipcode", zip).put("phone", r.arg("phone"));
        addresses.add(a);
        return addressJson(a);
    }

    private JSONObject newCard(Req r) throws Exception {
        String number = r.arg("addCreditCardNumber").replaceAll("[ -]", "");
        int sum = 0;
        for (int i = 0; i < number.length() && number.matches("\\d{13,19}"); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
        }
        if (!number.matches("\\d{13,19}") || sum % 10 != 0) {
            throw fail(3, "The card number is not valid.");
        }
        int month = r.num("expMonth", 0), year = r.num("expYear", 0);
        year = year < 100 ? year + 2000 : year;
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            throw fail(3, "The card has expired or its date is not valid.");
        }
        address(r.arg("billingAddressId"));
        String brand = number.startsWith("4") ? "Visa" : number.matches("(5[1-5]|2[2-7]).*") ? "MasterCard"
                : number.matches("3[47].*") ? "American Express" : number.matches("(6011|65).*") ? "Discover" : "Card";
        JSONObject card = new JSONObject().put("paymentInstrumentId", "C" + nextCard++).put("brand", brand)
                .put("tail", number.substring(number.length() - 4)).put("name", r.arg("cardholderName"))
                .put("expireMonth", String.format("%02d", month)).put("expireYear", String.valueOf(year))
                .put("billingAddressId", r.arg("billingAddressId"));
        JSONObject shipping = address(r.arg("externalAddressId"));
        if (!shipping.has("availablePaymentInstruments")) {
            shipping.put("availablePaymentInstruments", new JSONArray());
        }
        shipping.getJSONArray("availablePaymentInstruments").put(card);
        return card;
    }

    private boolean hasCard(String paymentId) throws Exception {
        for (JSONObject a : addresses) {
            JSONArray cards = a.optJSONArray("availablePaymentInstruments");
            for (int i = 0; cards != null && i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("paymentInstrumentId").equals(paymentId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JSONObject membership() throws Exception {
        String required = requiredLevel(cart.addressId);
        return new JSONObject().put("isPrime", LEVELS.indexOf(level()) >= LEVELS.indexOf("STANDARD"))
                .put("isFreshMember", "FRESH".equals(level()))
                .put("isMembershipRequired", seed.getJSONObject("membership").getBoolean("isMembershipRequired"))
                .put("requiredPrimeMembershipLevel", required).put("isCustomerMembershipEligible", eligible(required));
    }

    // ---- delivery windows ----

    private static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static JSONObject window(long day, JSONObject w, String addressId) throws Exception {
        long start = day + w.getInt("start") * HOUR;
        String type = w.getString("type");
        return new JSONObject().put("slotId", type.charAt(0) + "-" + start).put("type", type).put("externalAddressId", addressId)
                .put("startTime", start).put("endTime", start + w.getInt("hours") * HOUR).put("isAttended", type.equals("attended"));
    }

    /** The address's open windows for the coming days; an apartment takes attended windows only. */
    private List<JSONObject> windows(String addressId) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONObject a = address(addressId);
        if (zone(a.optString("zipcode")) == null) {
            return out;
        }
        JSONObject slots = seed.getJSONObject("slots");
        long now = System.currentTimeMillis(), today = dayStart(now);
        for (int d = 0; d < slots.getInt("days"); d++) {
            JSONArray ws = slots.getJSONArray("windows");
            for (int i = 0; i < ws.length(); i++) {
                JSONObject w = window(today + d * DAY, ws.getJSONObject(i), addressId);
                if (w.getLong("startTime") >= now + slots.getInt("leadHours") * HOUR
                        && (w.getBoolean("isAttended") || !"apartment".equals(a.optString("buildingType")))) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    private JSONObject slots(Req r) throws Exception {
        String addressId = r.opt("addressId");
        if (addressId == null) {
            addressId = r.opt("orderId") == null ? cart.addressId : order(r.opt("orderId")).addressId;
        }
        JSONArray days = new JSONArray();
        JSONObject day = null;
        for (JSONObject w : windows(addressId)) {
            long date = dayStart(w.getLong("startTime"));
            if (day == null || day.getLong("date") != date) {
                day = new JSONObject().put("date", date).put("deliveryTimeWindows", new JSONArray());
                days.put(day);
            }
            day.getJSONArray("deliveryTimeWindows").put(w);
        }
        return new JSONObject().put("slotDays", days);
    }

    private JSONObject reserve(Req r) throws Exception {
        Order target = r.opt("orderId") == null ? cart : openOrder(r.opt("orderId"));
        String addressId = r.opt("externalAddressId") == null ? target.addressId : r.opt("externalAddressId");
        for (JSONObject w : windows(addressId)) {
            if (w.getString("slotId").equals(r.arg("slotId"))) {
                target.slot = w;
                return w;
            }
        }
        throw fail(122, "That delivery window is no longer available.");
    }

    private void setCartAddress(String addressId) throws Exception {
        cart.addressId = addressId;
        if (cart.slot != null && !addressId.equals(cart.slot.getString("externalAddressId"))) {
            cart.slot = null;
        }
    }

    // ---- cart and orders ----

    private String cartId() {
        return editingOrderId == null ? CART_ID : editingOrderId;
    }

    private Order order(String id) {
        Order o = id.equals(cartId()) ? cart : orders.get(id);
        if (o == null) {
            throw fail(8, "No such order " + id);
        }
        return o;
    }

    private Order openOrder(String id) {
        Order o = orders.get(id);
        if (o == null || !"OPEN".equals(o.status)) {
            throw fail(61, "This order can no longer be changed.");
        }
        return o;
    }

    /** Why the quantity can't be delivered in the slot, or null when it can. */
    private String unavailable(String asin, int quantity, JSONObject slot) throws Exception {
        JSONObject p = product(asin);
        if (!p.optBoolean("available", true)) {
            return p.optString("availabilityMessage", "Currently unavailable");
        }
        if (quantity > stock(p)) {
            return "Only " + stock(p) + " of " + p.getString("title") + " available";
        }
        long from = dayStart(System.currentTimeMillis()) + p.optInt("leadDays", 0) * DAY;
        if (slot != null && slot.getLong("startTime") < from) {
            return p.getString("title") + " can be delivered from " + new java.text.SimpleDateFormat("EEEE, MMM d").format(from);
        }
        return null;
    }

    private JSONObject availableForAdd(String asin, int quantity) throws Exception {
        String why = unavailable(asin, quantity, cart.slot);
        JSONObject out = new JSONObject().put("available", why == null).putOpt("availabilityMessage", why)
                .put("isConflictWithItemsInCart", false).put("canClearSlot", why != null && cart.slot != null
                        && unavailable(asin, quantity, null) == null);
        for (JSONObject w : windows(cart.addressId)) {
            if (unavailable(asin, quantity, w) == null) {
                return out.put("earliestAvailableDelivery", w);
            }
        }
        return out;
    }

    private JSONObject lineJson(String asin, Line l) throws Exception {
        JSONObject o = item(asin, false);
        return o.put("quantity", l.quantity).put("extendedPrice", round(o.getDouble("price") * l.quantity))
                .put("tinyImageUrl", base + "images/" + asin + "-tiny.png").putOpt("listItemId", l.listItemId);
    }

    private JSONArray lines(Iterable<String> asins, Order o) throws Exception {
        JSONArray out = new JSONArray();
        for (String asin : asins) {
            out.put(lineJson(asin, o.lines.get(asin)));
        }
        return out;
    }

    private JSONObject adjust(Req r, String listItemId) throws Exception {
        String asin = r.arg("asin");
        int quantity = r.num("quantity", 1);
        String why = quantity < 0 ? "Quantity can't be negative" : quantity == 0 ? null : unavailable(asin, quantity, cart.slot);
        if (why != null) {
            throw fail(9, why);
        }
        Line l = cart.lines.get(asin);
        if (l == null) {
            l = new Line();
        }
        l.quantity = quantity;
        l.referrer = r.opt("referrer") == null ? l.referrer : r.opt("referrer");
        l.listItemId = listItemId == null ? l.listItemId : listItemId;
        if (quantity == 0) {
            cart.lines.remove(asin);
        } else {
            cart.lines.put(asin, l);
        }
        return lineJson(asin, l);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double money(String s) {
        try {
            double v = Double.parseDouble(s.replace("$", ""));
            if (v >= 0) {
                return round(v);
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw fail(1, "Enter an amount such as 2.50");
    }

    private double subtotal(Order o) throws Exception {
        double sum = 0;
        for (Map.Entry<String, Line> e : o.lines.entrySet()) {
            sum += product(e.getKey()).getDouble("price") * e.getValue().quantity;
        }
        return round(sum);
    }

    private JSONObject orderJson(Order o) throws Exception {
        JSONObject rules = seed.getJSONObject("checkout");
        double subtotal = subtotal(o), tax = round(subtotal * rules.getDouble("taxRate")), promo = 0, fee = 0;
        JSONArray fees = new JSONArray();
        if (!o.lines.isEmpty() && subtotal < rules.getDouble("freeDeliveryOver")) {
            fee = rules.getDouble("deliveryFee");
            fees.put(new JSONObject().put("label", "Delivery fee").put("amount", fee));
        }
        JSONArray promos = rules.getJSONArray("promotions");
        for (int i = 0; i < promos.length(); i++) {
            promo += subtotal >= promos.getJSONObject(i).getDouble("minSubtotal") ? promos.getJSONObject(i).getDouble("amount") : 0;
        }
        JSONObject address = o.addressId == null ? null : addressJson(address(o.addressId));
        boolean tipping = rules.getBoolean("tippingEnabled");
        return new JSONObject().put("orderId", o == cart ? cartId() : o.id).put("status", o.status)
                .putOpt("address", address).putOpt("selectedSlot", o.slot).put("items", lines(o.lines.keySet(), o))
                .put("subtotal", subtotal).put("tax", tax).put("fees", fees).put("promotionTotal", promo)
                .put("isTippingEnabled", tipping).put("tip", tipping ? o.tip : 0)
                .put("total", round(subtotal + tax + fee - promo + (tipping ? o.tip : 0)))
                .put("minimumOrderThreshold", rules.getDouble("minimumOrder"))
                .put("canCheckout", !o.lines.isEmpty() && address != null && address.getBoolean("isDeliverable")
                        && subtotal >= rules.getDouble("minimumOrder"));
    }

    private JSONObject editable() throws Exception {
        JSONArray out = new JSONArray();
        for (Order o : orders.values()) {
            if ("OPEN".equals(o.status) && o.slot.getLong("startTime") > System.currentTimeMillis()) {
                out.put(new JSONObject().put("orderId", o.id).put("status", o.status).put("slot", o.slot)
                        .put("addressId", o.addressId).put("isBeingModified", o.id.equals(editingOrderId))
                        .put("isMarketplaceConflict", conflicts(o.addressId)));
            }
        }
        return new JSONObject().put("list", out);
    }

    /** The cart's lines that can't join the order: not deliverable in its slot with the order's quantity added. */
    private List<String> mergeConflicts(Order o) throws Exception {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, Line> e : o.id.equals(editingOrderId) ? Collections.<Map.Entry<String, Line>>emptySet() : cart.lines.entrySet()) {
            Line mine = o.lines.get(e.getKey());
            if (unavailable(e.getKey(), e.getValue().quantity + (mine == null ? 0 : mine.quantity), o.slot) != null) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** Opens the order in the cart: its lines plus the cart's lines that can go in its slot. */
    private JSONObject edit(Order o) throws Exception {
        if (!o.id.equals(editingOrderId)) {
            undoEdit();
            List<String> conflicts = mergeConflicts(o);
            Order merged = o.copy(CART_ID), added = cart.copy(CART_ID);
            for (Map.Entry<String, Line> e : added.lines.entrySet()) {
                Line mine = merged.lines.get(e.getKey());
                if (!conflicts.contains(e.getKey())) {
                    e.getValue().quantity += mine == null ? 0 : mine.quantity;
                    merged.lines.put(e.getKey(), e.getValue());
                }
            }
            cartBeforeEdit = cart;
            cart = merged;
            editingOrderId = o.id;
        }
        return orderJson(cart);
    }

    private void undoEdit() {
        if (editingOrderId != null) {
            cart = cartBeforeEdit;
            cartBeforeEdit = null;
            editingOrderId = null;
        }
    }

    private JSONObject checkout(Req r) throws Exception {
        JSONObject preview = orderJson(cart);
        if (cart.lines.isEmpty()) {
            throw fail(93, "Your cart is empty.");
        }
        if (!preview.has("address") || !preview.getJSONObject("address").getBoolean("isDeliverable")) {
            throw fail(61, "We don't deliver to this address yet.");
        }
        if (!eligible(requiredLevel(cart.addressId))) {
            throw fail(47, "A " + requiredLevel(cart.addressId) + " membership is needed for delivery to this address.");
        }
        if (cart.slot == null) {
            throw fail(120, "Please choose a delivery time.");
        }
        if (cart.slot.getLong("startTime") < System.currentTimeMillis() + seed.getJSONObject("slots").getInt("leadHours") * HOUR
                || !cart.addressId.equals(cart.slot.getString("externalAddressId"))) {
            throw fail(122, "Your delivery time is no longer available. Please choose another.");
        }
        double minimum = preview.getDouble("minimumOrderThreshold");
        if (preview.getDouble("subtotal") < minimum) {
            throw fail(59, String.format("Orders must be at least $%.2f", minimum));
        }
        if (!hasCard(r.opt("paymentId"))) {
            throw fail(2, "Please choose a payment method.");
        }
        Order placed = cart.copy(editingOrderId != null ? editingOrderId : String.format("112-%07d", nextOrder++));
        JSONArray missing = new JSONArray();
        for (Iterator<Map.Entry<String, Line>> it = placed.lines.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Line> e = it.next();
            if (unavailable(e.getKey(), e.getValue().quantity, placed.slot) != null) {
                JSONObject p = product(e.getKey());
                int reserved = p.optBoolean("available", true) && unavailable(e.getKey(), 1, placed.slot) == null
                        ? Math.min(stock(p), e.getValue().quantity) : 0;
                missing.put(new JSONObject().put("asin", e.getKey()).put("title", p.getString("title"))
                        .put("price", p.getDouble("price")).put("requestedQty", e.getValue().quantity).put("reservedQty", reserved));
                e.getValue().quantity = reserved;
                if (reserved == 0) {
                    it.remove();
                }
            }
        }
        if (placed.lines.isEmpty()) {
            throw fail(59, "None of the items in your cart can be delivered in this delivery time.");
        }
        // Placing an order only records it. Stock from the seed is never drawn down, so the same
        // stock backs every later order, unlike a real store.
        orders.put(placed.id, placed);
        editingOrderId = null;
        cartBeforeEdit = null;
        cart = new Order(CART_ID);
        cart.addressId = defaultAddressId;
        return new JSONObject().put("order", orderJson(placed)).put("missingItems", missing);
    }

    // ---- pages, images, audio ----

    private Reply page(String name) throws Exception {
        JSONObject pg = seed.getJSONObject("pages").optJSONObject(name);
        if (pg == null) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body><p>Page not found</p></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(esc(pg.getString("title")))
                .append("</title></head><body><h1>").append(esc(pg.getString("title"))).append("</h1><p>")
                .append(esc(pg.getString("text"))).append("</p>");
        if (pg.has("join")) {
            html.append("<button onclick=\"app.call('POST','/customer/joinMembership','{&quot;level&quot;:&quot;")
                    .append(pg.getString("join")).append("&quot;}');app.forward()\">Join</button> ")
                    .append("<button onclick=\"app.back()\">Not now</button>");
        }
        JSONObject links = pg.optJSONObject("links");
        for (Iterator<String> it = links == null ? Collections.<String>emptyIterator() : links.keys(); it.hasNext(); ) {
            String label = it.next();
            html.append("<p><a href=\"").append(esc(links.getString(label))).append("\">").append(esc(label)).append("</a></p>");
        }
        return new Reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    /** A 64x36 PNG of one colour taken from the image's name (resize suffixes ignored). */
    private static byte[] png(String path) {
        String name = path.replaceAll("\\._.*$", "").replaceAll("\\.[a-z]+$", "");
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040, w = 64, h = 36;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + w * 3) - 1;
            raw[i] = x < 0 ? 0 : (byte) (rgb >> (16 - 8 * (x % 3)));
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] idat = new byte[raw.length + 64];
        idat = java.util.Arrays.copyOf(idat, deflater.deflate(idat));
        ByteBuffer out = ByteBuffer.allocate(8 + 25 + 12 + idat.length + 12);
        out.put(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.array();
    }

    private static void chunk(ByteBuffer out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).putInt((int) crc.getValue());
    }

    /** Half a second of an 8 kHz 8-bit mono tone whose pitch comes from the clip's key. */
    private static byte[] wav(String voiceKey) {
        int rate = 8000, n = rate / 2;
        double hz = 300 + Math.abs(voiceKey.hashCode() % 400);
        ByteBuffer out = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            out.put((byte) (128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate))));
        }
        return out.array();
    }
}
