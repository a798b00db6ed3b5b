/*
 * Part of the stand-in shop server (see ShopServer): the API's actions, each answering the JSON the app expects.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static shopserver.Store.bool;
import static shopserver.Store.find;
import static shopserver.Store.id;
import static shopserver.Store.num;
import static shopserver.Store.price;
import static shopserver.Store.str;

/**
 * The actions of the shop API. Each takes the request parameters and the caller's session and answers a JSON
 * object: {"status":"ok", ...payload} or {"status":"error","message":...}; billing_country / billing_state answer
 * bare maps. The caller holds the store's lock.
 */
final class Api {
    static final int PRODUCTS_PAGE = 10, BLOG_PAGE = 5, COMMENTS_PAGE = 10, TOP_LIST = 10, MAX_QUANTITY = 1000;
    static final long NONCE_LIFETIME_MS = 60 * 60 * 1000;

    /** An application error; its message goes to the client. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ApiError(String message) {
            super(message);
        }
    }

    private final Store st;

    Api(Store store) {
        this.st = store;
    }

    JsonElement handle(String action, Map<String, String> p, Store.Session s) {
        try {
            return switch (action) {
                case "info" -> ok("entities", st.settings);
                case "category" -> categories(p);
                case "products" -> products(p);
                case "slider" -> ok("slides", st.sliders);
                case "banner" -> ok("banners", st.banners, "position", num(st.settings.getAsJsonObject("theme"), "banner_position"));
                case "selling" -> ok("products", top("total_sales"));
                case "most_viewed" -> ok("products", top("view-count"));
                case "featured" -> featured();
                case "product" -> ok("product", productJson(product(p)));
                case "set_view" -> setView(p);
                case "check_att" -> checkAttributes(p);
                case "nonce" -> nonce(p, s);
                case "applogin" -> login(p, s);
                case "appregister" -> register(p, s);
                case "get_meta" -> ok("user", userJson(user(s)));
                case "update_meta" -> updateMeta(p, s);
                case "billing_country" -> st.countries;
                case "billing_state" -> states(p);
                case "blog" -> ok("blog", posts(p));
                case "single_blog" -> singlePost(p);
                case "comments" -> comments(p);
                case "comment" -> addComment(p, s);
                case "shipping_method" -> ok("shipping", st.shipping);
                case "payment_gateways" -> ok("gateways", st.gateways);
                case "get_cart" -> cart(user(s));
                case "get_count_cart" -> ok("number", quantity(user(s)));
                case "add_cart" -> addToCart(p, user(s));
                case "update_cart" -> updateCart(p, user(s));
                case "remove_cart" -> removeFromCart(p, user(s));
                case "add_coupon" -> addCoupon(p, user(s));
                case "remove_coupon" -> removeCoupon(p, user(s));
                case "check_out" -> checkOut(p, user(s));
                case "history_order" -> history(user(s));
                case "check_out_order" -> payOrder(p, user(s));
                default -> throw new ApiError("Unknown action: " + action);
            };
        } catch (ApiError e) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", e.getMessage());
            return o;
        }
    }

    // ---- helpers ----

    /** {"status":"ok"} plus the given key/value pairs. */
    static JsonObject ok(Object... keyValues) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement j ? j : Store.GSON.toJsonTree(v));
        }
        return o;
    }

    static String required(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isBlank()) throw new ApiError("Missing parameter: " + key);
        return v;
    }

    static long number(Map<String, String> p, String key, Long fallback) {
        String v = p.get(key);
        if ((v == null || v.isBlank()) && fallback != null) return fallback;
        try {
            return Long.parseLong(required(p, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError("Invalid number for " + key + ": " + v);
        }
    }

    static <T> List<T> page(List<T> all, Map<String, String> p, int size) {
        long page = Math.max(1, number(p, "paged", 1L));
        int from = (int) Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    Store.User user(Store.Session s) {
        Store.User u = s.user == null ? null : st.userByName(s.user);
        if (u == null) throw new ApiError("Please log in first");
        return u;
    }

    JsonObject product(Map<String, String> p) {
        JsonObject product = st.productOf(number(p, "id", null));
        if (product == null) throw new ApiError("Unknown product: " + p.get("id"));
        return product;
    }

    void checkNonce(Map<String, String> p, Store.Session s, String action) {
        String value = p.get("nonce");
        Store.Nonce n = value == null ? null : s.nonces.remove(value);
        if (n == null || !n.action().equals(action) || n.expiresAt() < System.currentTimeMillis())
            throw new ApiError("Invalid or expired security token (nonce), please try again");
    }

    // ---- catalogue ----

    /** The product as the client sees it (see Product.java): internal keys dropped, derived keys added. */
    JsonObject productJson(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("variations");
        o.remove("downloads");
        JsonArray images = p.getAsJsonArray("images");
        o.addProperty("featured_src", images != null && images.size() > 0
                ? str(images.get(0).getAsJsonObject(), "src") : "{base}/images/product-" + id(p) + ".png");
        if (!o.has("updated_at")) o.add("updated_at", p.get("created_at"));
        for (String k : List.of("date_on_sale_from", "date_on_sale_to")) if (!o.has(k)) o.addProperty(k, "");   // no sale: empty, as the app parses them
        o.addProperty("permalink", "{base}/api?route=product&id=" + id(p));
        o.addProperty("variation", st.isVariable(p));
        o.addProperty("featured", bool(p, "featured"));
        if (!o.has("attributes")) o.add("attributes", new JsonArray());
        JsonArray related = new JsonArray();
        for (JsonObject other : st.products.values()) {
            if (other != p && related.size() < 4 && other.getAsJsonArray("categories").equals(p.getAsJsonArray("categories")))
                related.add(id(other));
        }
        o.add("related_ids", related);
        return o;
    }

    JsonArray productsJson(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(p -> a.add(productJson(p)));
        return a;
    }

    static Comparator<JsonObject> sortOrder(long sort) {
        Comparator<JsonObject> newest = Comparator.<JsonObject, String>comparing(p -> str(p, "created_at"))
                .thenComparing(Store::id).reversed();
        return switch ((int) sort) {
            case 2 -> newest.reversed();
            case 3 -> Comparator.comparing(Store::price, Comparator.nullsLast(Comparator.<Long>reverseOrder())).thenComparing(newest);
            case 4 -> Comparator.comparing(Store::price, Comparator.nullsLast(Comparator.<Long>naturalOrder())).thenComparing(newest);
            case 5 -> Comparator.<JsonObject>comparingLong(p -> -num(p, "total_sales")).thenComparing(newest);
            default -> newest;
        };
    }

    JsonObject products(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>(st.products.values());
        String catTitle = null;
        if (p.containsKey("cat")) {
            long cat = number(p, "cat", null);
            JsonObject category = st.category(cat);
            if (category == null) throw new ApiError("Unknown category: " + cat);
            catTitle = str(category, "title");
            Set<Long> ids = st.subtree(cat);
            list.removeIf(x -> {
                for (JsonElement c : x.getAsJsonArray("categories")) if (ids.contains(c.getAsLong())) return false;
                return true;
            });
        }
        String q = p.getOrDefault("s", "").trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            list.removeIf(x -> !(str(x, "title").toLowerCase(Locale.ROOT).contains(q)
                    || str(x, "description").replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT).contains(q)));
        }
        list.sort(sortOrder(number(p, "sort", 1L)));
        return ok("products", productsJson(page(list, p, PRODUCTS_PAGE)), "cat_title", catTitle);
    }

    JsonArray top(String counter) {
        List<JsonObject> list = new ArrayList<>(st.products.values());
        list.sort(Comparator.<JsonObject>comparingLong(x -> -num(x, counter)).thenComparing(sortOrder(1)));
        return productsJson(list.subList(0, Math.min(TOP_LIST, list.size())));
    }

    JsonObject featured() {
        List<JsonObject> list = new ArrayList<>(st.products.values());
        list.removeIf(x -> !bool(x, "featured"));
        list.sort(sortOrder(1));
        return ok("products", productsJson(list), "start_date", st.featuredWindow.get("start_date"),
                "finish_date", st.featuredWindow.get("finish_date"));
    }

    JsonObject categories(Map<String, String> p) {
        long parent = number(p, "parent", 0L);
        JsonArray a = new JsonArray();
        for (JsonElement c : st.categories) if (num(c.getAsJsonObject(), "parent") == parent) a.add(c);
        return ok("categories", a);
    }

    JsonObject setView(Map<String, String> p) {
        JsonObject product = product(p);
        product.addProperty("view-count", num(product, "view-count") + 1);
        return ok("view-count", product.get("view-count"));
    }

    /** The variation matching all variation attributes given; id 0 when the choice is incomplete or unknown. */
    JsonObject checkAttributes(Map<String, String> p) {
        JsonObject product = product(p), match = null;
        if (st.isVariable(product)) {
            List<String> names = new ArrayList<>();
            for (JsonElement a : product.getAsJsonArray("attributes"))
                if (bool(a.getAsJsonObject(), "variation")) names.add(str(a.getAsJsonObject(), "name"));
            for (JsonElement v : product.getAsJsonArray("variations")) {
                JsonObject attrs = v.getAsJsonObject().getAsJsonObject("attributes");
                if (names.stream().allMatch(n -> attrs.has(n) && attrs.get(n).getAsString().equals(p.get(n)))) match = v.getAsJsonObject();
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", match == null ? 0 : id(match));
        d.addProperty("stock_quantity", match == null ? 0 : num(match, "stock_quantity"));
        d.addProperty("managing_stock", match != null && bool(match, "managing_stock"));
        d.addProperty("price", match == null || price(match) == null ? 0 : price(match));
        return ok("product", d);
    }

    // ---- accounts ----

    JsonObject nonce(Map<String, String> p, Store.Session s) {
        String action = required(p, "action"), value = st.token(10);
        s.nonces.put(value, new Store.Nonce(action, System.currentTimeMillis() + NONCE_LIFETIME_MS));
        while (s.nonces.size() > 20) s.nonces.remove(s.nonces.keySet().iterator().next());
        return ok("nonce", value);
    }

    JsonObject login(Map<String, String> p, Store.Session s) {
        checkNonce(p, s, "login");
        String name = p.getOrDefault("username", "").trim(), password = p.getOrDefault("password", "");
        Store.User u = name.contains("@") ? st.userByEmail(name) : st.userByName(name);
        if (u == null && !name.isEmpty()) u = name.contains("@") ? st.userByName(name) : st.userByEmail(name);
        if (u == null || !u.passwordMatches(password)) throw new ApiError("Wrong username/e-mail or password");
        s.user = u.username;
        return ok("username", u.username, "email", u.email);
    }

    JsonObject register(Map<String, String> p, Store.Session s) {
        checkNonce(p, s, "register");
        String email = required(p, "email").trim(), username = required(p, "username").trim(), password = required(p, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("Please enter a valid e-mail address");
        if (st.userByEmail(email) != null) throw new ApiError("This e-mail address is already registered");
        if (st.userByName(username) != null) throw new ApiError("This username is already taken");
        Store.User u = st.addUser(username, email, password);
        s.user = u.username;
        return ok("username", u.username, "email", u.email);
    }

    static JsonObject userJson(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        for (String k : Store.META_KEYS) o.addProperty(k, u.meta.has(k) ? u.meta.get(k).getAsString() : "");
        return o;
    }

    JsonObject updateMeta(Map<String, String> p, Store.Session s) {
        Store.User u = user(s);
        checkNonce(p, s, "update_meta");
        for (String k : Store.META_KEYS) if (p.containsKey(k)) u.meta.addProperty(k, p.get(k).trim());
        return ok("username", u.username, "email", u.email);
    }

    JsonObject states(Map<String, String> p) {
        JsonObject states = st.states.getAsJsonObject(p.getOrDefault("country", "").trim().toUpperCase(Locale.ROOT));
        return states != null ? states : new JsonObject();
    }

    // ---- content ----

    static JsonObject postJson(JsonObject post) {
        JsonObject o = post.deepCopy();
        if (!o.has("images_small")) o.addProperty("images_small", "{base}/images/post-" + id(post) + ".png");
        o.add("view-count", post.get("view_count"));
        return o;
    }

    JsonArray posts(Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        st.posts.forEach(e -> list.add(e.getAsJsonObject()));
        list.sort(Comparator.<JsonObject, String>comparing(x -> str(x, "created_at")).thenComparing(Store::id).reversed());
        JsonArray a = new JsonArray();
        page(list, p, BLOG_PAGE).forEach(x -> a.add(postJson(x)));
        return a;
    }

    JsonObject singlePost(Map<String, String> p) {
        JsonObject post = find(st.posts, String.valueOf(number(p, "id", null)));
        if (post == null) throw new ApiError("Unknown blog post: " + p.get("id"));
        post.addProperty("view_count", num(post, "view_count") + 1);
        JsonArray a = new JsonArray();
        a.add(postJson(post));
        return ok("blog", a);
    }

    JsonObject comments(Map<String, String> p) {
        long productId = id(product(p));
        List<JsonObject> list = new ArrayList<>(st.comments);
        list.removeIf(c -> num(c, "product") != productId);
        list.sort(Comparator.comparingLong(c -> -id(c)));
        JsonArray a = new JsonArray();
        for (JsonObject c : page(list, p, COMMENTS_PAGE)) {
            JsonObject o = c.deepCopy();
            o.add("rate", c.get("rating"));
            a.add(o);
        }
        return ok("comments", a);
    }

    JsonObject addComment(Map<String, String> p, Store.Session s) {
        checkNonce(p, s, "comment_new");
        JsonObject product = product(p);
        double rating;
        try {
            rating = Double.parseDouble(p.getOrDefault("rating", "0").trim());
        } catch (NumberFormatException e) {
            throw new ApiError("Invalid rating: " + p.get("rating"));
        }
        if (rating < 0 || rating > 5) throw new ApiError("The rating must be between 0 and 5");
        JsonObject c = new JsonObject();
        c.addProperty("id", st.comments.stream().mapToLong(Store::id).max().orElse(0) + 1);
        c.addProperty("product", id(product));
        c.addProperty("author", required(p, "author").trim());
        c.addProperty("email", required(p, "email").trim());
        c.addProperty("content", required(p, "content").trim());
        c.addProperty("rating", Math.round(rating));
        c.addProperty("date", LocalDateTime.now().format(Store.ORDER_DATE));
        st.comments.add(c);
        if (rating > 0) {   // keep the product's average in step with the new review
            long count = num(product, "rating_count");
            double avg = (product.get("average_rating").getAsDouble() * count + Math.round(rating)) / (count + 1);
            product.addProperty("average_rating", Math.round(avg * 10) / 10.0);
            product.addProperty("rating_count", count + 1);
        }
        return ok();
    }

    // ---- cart ----

    static String key(long itemId) {
        return "item" + itemId;
    }

    static long itemOfKey(Map<String, String> p, Store.User u) {
        String key = required(p, "key");
        for (long id : u.cart.keySet()) if (key(id).equals(key)) return id;
        throw new ApiError("This item is not in your cart");
    }

    /** Total quantity of all lines; this is the cart's "number". */
    static int quantity(Store.User u) {
        return u.cart.values().stream().mapToInt(Integer::intValue).sum();
    }

    void checkStock(long itemId, long quantity) {
        if (quantity > MAX_QUANTITY) throw new ApiError("At most " + MAX_QUANTITY + " of one item per order");
        JsonObject item = st.item(itemId);
        if (price(item) == null) throw new ApiError("\"" + st.itemTitle(itemId) + "\" has no price; please call us to order it");
        if (!bool(item, "managing_stock")) return;
        long stock = num(item, "stock_quantity");
        if (stock <= 0) throw new ApiError("Sorry, \"" + st.itemTitle(itemId) + "\" is out of stock");
        if (quantity > stock) throw new ApiError("Only " + stock + " of \"" + st.itemTitle(itemId) + "\" left in stock");
    }

    JsonObject cart(Store.User u) {
        JsonArray lines = new JsonArray();
        long subtotal = 0;
        for (Map.Entry<Long, Integer> e : u.cart.entrySet()) {
            Long unit = price(st.item(e.getKey()));
            long price = unit == null ? 0 : unit;
            JsonObject product = st.productOf(e.getKey()), line = new JsonObject();
            line.addProperty("key", key(e.getKey()));
            line.addProperty("product_id", id(product));
            line.addProperty("item_id", e.getKey());
            line.addProperty("title", st.itemTitle(e.getKey()));
            line.addProperty("quantity", e.getValue());
            line.addProperty("price", price);
            line.addProperty("price_total", price * e.getValue());
            line.add("image", productJson(product).get("featured_src"));
            lines.add(line);
            subtotal += price * e.getValue();
        }
        long discount = st.discount(subtotal, u.coupons);
        return ok("carts", lines, "number", quantity(u), "price_total_sub", subtotal, "discount", discount,
                "price_total", subtotal - discount, "coupons", u.coupons);
    }

    JsonObject addToCart(Map<String, String> p, Store.User u) {
        long id = number(p, "id", null), n = number(p, "number", 1L);
        JsonObject item = st.item(id);
        if (item == null) throw new ApiError("Unknown product: " + id);
        if (st.isVariable(item)) throw new ApiError("Please choose the product's options first");
        if (n < 1) throw new ApiError("The quantity must be at least 1");
        long total = u.cart.getOrDefault(id, 0) + n;
        checkStock(id, total);
        u.cart.put(id, (int) total);
        return ok("key", key(id), "number", quantity(u));
    }

    JsonObject updateCart(Map<String, String> p, Store.User u) {
        long id = itemOfKey(p, u), n = number(p, "number", null);
        if (n < 0) throw new ApiError("The quantity cannot be negative");
        if (n == 0) u.cart.remove(id);
        else {
            checkStock(id, n);
            u.cart.put(id, (int) n);
        }
        return ok("number", quantity(u));
    }

    JsonObject removeFromCart(Map<String, String> p, Store.User u) {
        u.cart.remove(itemOfKey(p, u));
        return ok("number", quantity(u));
    }

    JsonObject addCoupon(Map<String, String> p, Store.User u) {
        String code = st.coupon(required(p, "cod"));
        if (code == null) throw new ApiError("Unknown coupon code: " + p.get("cod"));
        u.coupons.add(code);
        return ok("coupon", code);
    }

    JsonObject removeCoupon(Map<String, String> p, Store.User u) {
        String code = st.coupon(required(p, "cod"));
        if (code == null) throw new ApiError("Unknown coupon code: " + p.get("cod"));
        if (!u.coupons.remove(code)) throw new ApiError("The coupon " + code + " is not applied to your cart");
        return ok("coupon", code);
    }

    // ---- orders ----

    static String payUrl(JsonObject order) {
        return "{base}/pay?order=" + str(order, "id") + "&key=" + str(order, "key");
    }

    JsonObject checkOut(Map<String, String> p, Store.User u) {
        if (u.cart.isEmpty()) throw new ApiError("Your cart is empty");
        JsonObject gateway = find(st.gateways, p.getOrDefault("p", ""));
        if (gateway == null) throw new ApiError("Unknown payment method: " + p.get("p"));
        JsonObject shipping = find(st.shipping, p.getOrDefault("s", ""));
        if (shipping == null) throw new ApiError("Unknown shipping method: " + p.get("s"));
        u.cart.forEach(this::checkStock);
        JsonObject order = st.createOrder(null, u, new LinkedHashMap<>(u.cart), new ArrayList<>(u.coupons), gateway, shipping,
                p.getOrDefault("note", ""), "wc-pending", LocalDateTime.now().format(Store.ORDER_DATE));
        u.cart.forEach((id, qty) -> {
            JsonObject product = st.productOf(id);
            product.addProperty("total_sales", num(product, "total_sales") + qty);
        });
        u.cart.clear();
        u.coupons.clear();
        return ok("url", payUrl(order), "order_id", order.get("id"));
    }

    /** The order as history_order shows it: private keys dropped, download links on paid (processing/completed) orders. */
    JsonObject orderJson(JsonObject order) {
        JsonObject o = order.deepCopy();
        o.remove("user");
        o.remove("key");
        boolean paid = Set.of("wc-processing", "wc-completed").contains(str(order, "status"));
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject(), product = st.products.get(id(line));
            JsonArray files = product != null && product.has("downloads") ? product.getAsJsonArray("downloads") : new JsonArray();
            JsonArray links = new JsonArray();
            for (JsonElement f : paid ? files : new JsonArray()) {
                JsonObject link = new JsonObject();
                link.add("name", f.getAsJsonObject().get("name"));
                link.addProperty("url", "{base}/download/" + str(f.getAsJsonObject(), "name"));
                links.add(link);
            }
            line.addProperty("download", files.size() > 0);
            line.add("downloads", links);
        }
        return o;
    }

    JsonObject history(Store.User u) {
        JsonArray a = new JsonArray();   // newest first
        for (int i = st.orders.size() - 1; i >= 0; i--)
            if (u.username.equals(str(st.orders.get(i), "user"))) a.add(orderJson(st.orders.get(i)));
        return ok("orders", a);
    }

    JsonObject payOrder(Map<String, String> p, Store.User u) {
        JsonObject order = st.order(required(p, "id").trim());
        if (order == null || !u.username.equals(str(order, "user"))) throw new ApiError("Unknown order: " + p.get("id"));
        if (!"wc-pending".equals(str(order, "status"))) throw new ApiError("Order #" + str(order, "id") + " is not awaiting payment");
        return ok("url", payUrl(order));
    }
}
