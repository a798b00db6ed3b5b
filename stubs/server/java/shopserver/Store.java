/*
 * Part of the stand-in shop server (see ShopServer): its state, seeded from data/shop-seed.json.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory state of the stand-in shop, loaded from {@code /shop-seed.json}. Not thread-safe by itself: the
 * server handles every request while holding this object's monitor, and tests that change state while requests
 * run should do the same ({@code synchronized (server.store()) {...}}).
 *
 * Strings may contain the placeholder {@code {base}}; the server replaces it by its own address when answering.
 */
public final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter ORDER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    static final DateTimeFormatter WINDOW_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.ENGLISH);
    /** The user fields that {@code get_meta} returns and {@code update_meta} may change (besides username/email). */
    static final List<String> META_KEYS = List.of("first_name", "last_name", "billing_first_name", "billing_last_name",
            "billing_email", "billing_phone", "billing_country", "billing_state", "billing_city",
            "billing_address_1", "billing_address_2", "billing_postcode");

    /** A customer account with its cart (item id = product or variation id -> quantity) and applied coupons. */
    public static final class User {
        public final String username;
        public final String email;
        private final String salt;
        private final String passwordHash;
        public final JsonObject meta = new JsonObject();
        public final Map<Long, Integer> cart = new LinkedHashMap<>();
        public final Set<String> coupons = new LinkedHashSet<>();

        User(String username, String email, String password, String salt) {
            this.username = username;
            this.email = email;
            this.salt = salt;
            this.passwordHash = hash(salt + password);
        }

        public boolean passwordMatches(String password) {
            return MessageDigest.isEqual(passwordHash.getBytes(StandardCharsets.UTF_8),
                    hash(salt + password).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A cookie session: the logged-in user's name (null for a guest) and its outstanding nonces. */
    static final class Session {
        final String id;
        String user;
        final Map<String, Nonce> nonces = new LinkedHashMap<>();

        Session(String id) {
            this.id = id;
        }
    }

    record Nonce(String action, long expiresAt) {}

    final JsonObject settings, pages, countries, states, coupons;
    final JsonObject featuredWindow = new JsonObject();
    final JsonArray categories, sliders, banners, posts, gateways, shipping;
    final Map<Long, JsonObject> products = new LinkedHashMap<>();
    /** Variation id -> variation; each variation carries its product's id as {@code parent}. */
    final Map<Long, JsonObject> variations = new HashMap<>();
    /** Lower-cased username -> user. */
    final Map<String, User> users = new LinkedHashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final Map<String, Session> sessions = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Session> eldest) {
            return size() > 10_000;
        }
    };
    private final SecureRandom random = new SecureRandom();
    private int nextOrderId = 1001;

    Store(JsonObject seed) {
        settings = seed.getAsJsonObject("settings");
        pages = seed.getAsJsonObject("pages");
        countries = seed.getAsJsonObject("countries");
        states = seed.getAsJsonObject("states");
        coupons = seed.getAsJsonObject("coupons");
        categories = seed.getAsJsonArray("categories");
        sliders = seed.getAsJsonArray("sliders");
        banners = seed.getAsJsonArray("banners");
        posts = seed.getAsJsonArray("posts");
        gateways = seed.getAsJsonArray("gateways");
        shipping = seed.getAsJsonArray("shipping");

        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            for (String k : List.of("date_on_sale_from", "date_on_sale_to")) {   // numbers are day offsets
                if (p.has(k) && p.get(k).isJsonPrimitive() && p.get(k).getAsJsonPrimitive().isNumber())
                    p.addProperty(k, today.plusDays(p.get(k).getAsLong()).toString());
            }
            products.put(id(p), p);
            if (p.has("variations")) {
                for (JsonElement v : p.getAsJsonArray("variations")) {
                    v.getAsJsonObject().addProperty("parent", id(p));
                    variations.put(id(v.getAsJsonObject()), v.getAsJsonObject());
                }
            }
        }
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        featuredWindow.addProperty("start_date", now.minusDays(1).format(WINDOW_DATE));
        featuredWindow.addProperty("finish_date", now.plusDays(3).format(WINDOW_DATE));

        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = addUser(str(u, "username"), str(u, "email"), str(u, "password"));
            u.getAsJsonObject("meta").entrySet().forEach(m -> user.meta.add(m.getKey(), m.getValue()));
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            Map<Long, Integer> items = new LinkedHashMap<>();
            o.getAsJsonArray("items").forEach(i -> items.put(id(i.getAsJsonObject()), i.getAsJsonObject().get("qty").getAsInt()));
            createOrder(str(o, "id"), users.get(str(o, "user").toLowerCase(Locale.ROOT)), items, List.of(),
                    find(gateways, str(o, "payment_method")), find(shipping, str(o, "shipping_method")), "",
                    str(o, "status"), str(o, "date"));
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            e.getAsJsonObject().addProperty("id", comments.size() + 1);
            comments.add(e.getAsJsonObject());
        }
    }

    // ---- small JSON helpers ----

    static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** The price of a product or variation, null for "call for price". */
    static Long price(JsonObject o) {
        JsonElement e = o.get("price");
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    /** The element of an array of {id, title, ...} objects with that id, or null. */
    static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- catalogue ----

    JsonObject category(long id) {
        return find(categories, String.valueOf(id));
    }

    /** The category and all its descendants. */
    Set<Long> subtree(long categoryId) {
        Set<Long> ids = new LinkedHashSet<>(List.of(categoryId));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement e : categories) {
                JsonObject c = e.getAsJsonObject();
                if (ids.contains(num(c, "parent")) && ids.add(id(c))) grew = true;
            }
        }
        return ids;
    }

    /** A product or a variation by id, or null. */
    JsonObject item(long id) {
        JsonObject v = variations.get(id);
        return v != null ? v : products.get(id);
    }

    /** The product of an item id (the parent for a variation id), or null. */
    JsonObject productOf(long itemId) {
        JsonObject v = variations.get(itemId);
        return products.get(v != null ? num(v, "parent") : itemId);
    }

    /** The product title, for a variation followed by its options, e.g. "Classic T-shirt - red, M". */
    String itemTitle(long itemId) {
        JsonObject v = variations.get(itemId);
        String title = str(productOf(itemId), "title");
        if (v == null) return title;
        List<String> options = new ArrayList<>();
        v.getAsJsonObject("attributes").entrySet().forEach(a -> options.add(a.getValue().getAsString()));
        return title + " - " + String.join(", ", options);
    }

    boolean isVariable(JsonObject product) {
        return product.has("variations") && product.getAsJsonArray("variations").size() > 0;
    }

    // ---- accounts ----

    User addUser(String username, String email, String password) {
        User u = new User(username, email, password, token(8));
        u.meta.addProperty("billing_email", email);
        users.put(username.toLowerCase(Locale.ROOT), u);
        return u;
    }

    User userByName(String name) {
        return users.get(name.toLowerCase(Locale.ROOT));
    }

    User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    Session newSession() {
        Session s = new Session(token(16));
        sessions.put(s.id, s);
        return s;
    }

    /** The canonical spelling of a coupon code (codes are case-insensitive), or null. */
    String coupon(String code) {
        return coupons.keySet().stream().filter(c -> c.equalsIgnoreCase(code.trim())).findFirst().orElse(null);
    }

    /** Sum of the coupons' discounts on a subtotal: "percent" takes amount% (rounded down), "fixed" takes amount. */
    long discount(long subtotal, Collection<String> codes) {
        long d = 0;
        for (String code : codes) {
            JsonObject c = coupons.getAsJsonObject(code);
            d += "percent".equals(str(c, "type")) ? subtotal * num(c, "amount") / 100 : num(c, "amount");
        }
        return Math.min(d, subtotal);
    }

    // ---- orders ----

    /**
     * Records an order for the items (priced now) and returns it. Order fields: id, title, status, date,
     * order_total, products[{id (product), item_id, title, regular_price (unit price paid), qty}], subtotal,
     * discount, shipping_total, coupons, payment_method, shipping_method, note, plus the private user and key.
     */
    JsonObject createOrder(String id, User user, Map<Long, Integer> items, Collection<String> couponCodes,
                           JsonObject gateway, JsonObject shippingMethod, String note, String status, String date) {
        if (id == null) id = String.valueOf(nextOrderId);
        nextOrderId = Math.max(nextOrderId, Integer.parseInt(id) + 1);
        JsonArray lines = new JsonArray();
        long subtotal = 0;
        for (Map.Entry<Long, Integer> e : items.entrySet()) {
            long unit = price(item(e.getKey()));
            JsonObject line = new JsonObject();
            line.addProperty("id", id(productOf(e.getKey())));
            line.addProperty("item_id", e.getKey());
            line.addProperty("title", itemTitle(e.getKey()));
            line.addProperty("regular_price", unit);
            line.addProperty("qty", e.getValue());
            lines.add(line);
            subtotal += unit * e.getValue();
        }
        long discount = discount(subtotal, couponCodes), shippingCost = num(shippingMethod, "cost");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", "Order #" + id);
        o.addProperty("status", status);
        o.addProperty("date", date);
        o.addProperty("order_total", subtotal - discount + shippingCost);
        o.add("products", lines);
        o.addProperty("subtotal", subtotal);
        o.addProperty("discount", discount);
        o.addProperty("shipping_total", shippingCost);
        o.add("coupons", GSON.toJsonTree(couponCodes));
        o.addProperty("payment_method", str(gateway, "id"));
        o.addProperty("shipping_method", str(shippingMethod, "id"));
        o.addProperty("note", note);
        o.addProperty("user", user.username);
        o.addProperty("key", token(8));
        orders.add(o);
        return o;
    }

    JsonObject order(String id) {
        return orders.stream().filter(o -> str(o, "id").equals(id)).findFirst().orElse(null);
    }
}
