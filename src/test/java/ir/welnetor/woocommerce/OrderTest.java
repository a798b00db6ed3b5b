/*
 * Robolectric tests for checkout and orders, run against the shop server and its stored orders.
 * Each test logs in and fills the cart through the base class, then drives ActivityGetWays,
 * ActivityShoppingHistory, ActivityShoppingHistoryDetail or the pay web view. Assertions read back
 * the server's order records, user coupons and carts, along with the intents and results the
 * activities produce. order and payUrl look up the server record that a payment page URL is built
 * from. openGateways, openHistory and openOrder wait until each screen has loaded before a test
 * touches it. Orders 1001 to 1003 exist from the start, and a checkout creates 1004.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Browser;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.tsums.androidcookiejar.PersistentCookieStore;

import org.junit.Test;

import ir.welnetor.woocommerce.models.LoginInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gateways and checkout, the order history and its detail, and the payment web view. */
public class OrderTest extends AppFlowTestBase {

    /**
     * Linear search of the server's orders by string id. It returns null when no order has that
     * id.
     */
    private JsonObject order(String id) {
        for (JsonObject order : server.orders())
            if (order.get("id").getAsString().equals(id))
                return order;
        return null;
    }

    private String payUrl(String id) {
        // Builds the payment page URL the app is expected to open, from the order id and that
        // order's key. For example, it gives base + "/pay?order=1003&key=" + key.
        return server.getBaseUrl() + "/pay?order=" + id + "&key=" + order(id).get("key").getAsString();
    }

    private static ActivityGetWays openGateways() {
        ActivityGetWays gateways = launch(ActivityGetWays.class, new Intent(app(), ActivityGetWays.class));
        // Both spinners are filled from server responses, so the screen is ready only once each
        // holds its 2 entries.
        waitFor(() -> ((Spinner) gateways.findViewById(R.id.spinner_shipping_method)).getCount() == 2
                && ((Spinner) gateways.findViewById(R.id.spinner_payment_getway)).getCount() == 2);
        return gateways;
    }

    private static ActivityShoppingHistory openHistory() {
        ActivityShoppingHistory history = launch(ActivityShoppingHistory.class, new Intent(app(), ActivityShoppingHistory.class));
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Waits until the asynchronous order list has shown at least one row.
        waitFor(() -> list.getChildCount() > 0);
        return history;
    }

    /** The order's detail, opened from its row in the history as the user opens it. */
    private static ActivityShoppingHistoryDetail openOrder(ActivityShoppingHistory history, String title) {
        RecyclerView list = history.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match needs the " - " separator after the title, so "Order #100" would not match
            // the row for "Order #1001". A title with no row throws AssertionError.
            if (((android.widget.TextView) list.getChildAt(i)).getText().toString().startsWith(title + " - ")) {
                list.getChildAt(i).performClick();
                return next(history, ActivityShoppingHistoryDetail.class);
            }
        }
        throw new AssertionError("no row for " + title);
    }

    private static void applyCoupon(ActivityGetWays gateways, String code) {
        type(gateways, R.id.et_coupon, code);
        gateways.findViewById(R.id.btn_add_coupon).performClick();
    }

    // The server's gateways and shipping methods, a coupon applied and removed, then Pay.
    @Test
    public void gatewaysListTheMethodsTakeACouponAndPayOpensThePaymentPageWithTheSessionCookie() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        putInCart(102, 2);
        ActivityGetWays gateways = openGateways();
        Spinner payment = gateways.findViewById(R.id.spinner_payment_getway);
        Spinner shipping = gateways.findViewById(R.id.spinner_shipping_method);
        assertEquals("Bank transfer", payment.getItemAtPosition(0));
        assertEquals("Cash on delivery", payment.getItemAtPosition(1));
        assertEquals("Free shipping", shipping.getItemAtPosition(1));

        applyCoupon(gateways, "OFF10");
        waitFor(() -> gateways.findViewById(R.id.box_remove_coupon).getVisibility() == View.VISIBLE);
        // An applied coupon swaps the add box for the remove box, which shows the code.
        assertEquals(View.GONE, gateways.findViewById(R.id.box_add_coupon).getVisibility());
        assertEquals("OFF10", text(gateways, R.id.tv_coupon));
        // The coupon is stored on the server user, and removing it empties that list again.
        assertTrue(server.user("sara").coupons.contains("OFF10"));
        gateways.findViewById(R.id.btn_remove_coupon).performClick();
        waitFor(() -> gateways.findViewById(R.id.box_add_coupon).getVisibility() == View.VISIBLE);
        assertTrue(server.user("sara").coupons.isEmpty());

        // Index 1 in each spinner is Cash on delivery and Free shipping, which the new order
        // records as "cod" and "free_shipping".
        payment.setSelection(1);
        shipping.setSelection(1);
        gateways.findViewById(R.id.pay).performClick();
        // Paying creates order 1004, the next after the three existing orders, and finishes with
        // RESULT_OK once the payment page has been started.
        waitFor(gateways::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gateways).getResultCode());
        JsonObject order = order("1004");
        assertEquals("cod", order.get("payment_method").getAsString());
        assertEquals("free_shipping", order.get("shipping_method").getAsString());
        assertEquals("wc-pending", order.get("status").getAsString());
        Intent page = shadowOf(gateways).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(payUrl("1004"), page.getDataString());
        // The payment page intent must carry the app's session cookie in Browser.EXTRA_HEADERS as
        // "shop_session=" plus the first stored cookie's value.
        String session = PersistentCookieStore.getInstance(app()).getCookies().get(0).getValue();
        assertEquals("shop_session=" + session, page.getBundleExtra(Browser.EXTRA_HEADERS).getString("Cookie"));
    }

    // The coupon: an unknown code shows the error and leaves the add box; a known one lowers the order's total.
    @Test
    public void anUnknownCouponShowsTheErrorAndAKnownOneLowersTheOrdersTotal() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        putInCart(102, 2);
        ActivityGetWays gateways = openGateways();
        applyCoupon(gateways, "NOPE");
        waitFor(() -> toastShown("خطا!"));
        // A rejected code leaves the add box showing and the remove box hidden.
        assertEquals(View.VISIBLE, gateways.findViewById(R.id.box_add_coupon).getVisibility());
        assertEquals(View.GONE, gateways.findViewById(R.id.box_remove_coupon).getVisibility());

        applyCoupon(gateways, "SAVE50");
        waitFor(() -> gateways.findViewById(R.id.box_remove_coupon).getVisibility() == View.VISIBLE);
        gateways.findViewById(R.id.pay).performClick();
        waitFor(gateways::isFinishing);
        // 180000 - 50000 + 30000 = 160000: the subtotal the expression starts from, less 50000 for
        // SAVE50, plus 30000.
        assertEquals(180000 - 50000 + 30000, order("1004").get("order_total").getAsLong());
    }

    // The user's orders, newest first, with their status; a tap opens the detail, whose OK reloads the list.
    @Test
    public void historyListsTheOrdersWithTheirStatusAndOpensTheDetail() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        ActivityShoppingHistory history = openHistory();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Rows run newest first, 1003 to 1001, and each shows its status after " - ".
        assertEquals(3, list.getChildCount());
        assertEquals("Order #1003 - در انتظار پرداخت", ((android.widget.TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Order #1002 - در حال انجام", ((android.widget.TextView) list.getChildAt(1)).getText().toString());
        assertEquals("Order #1001 - تکمیل شده", ((android.widget.TextView) list.getChildAt(2)).getText().toString());

        ActivityShoppingHistoryDetail detail = openOrder(history, "Order #1002");
        assertEquals("در حال انجام", text(detail, R.id.tv_status));
        // The order record is changed while holding the server store's lock, because the server
        // reads the same records on its own threads.
        synchronized (server.store()) {
            order("1002").addProperty("status", "wc-completed");
        }
        // Handing RESULT_OK back to the history makes it reload the list, so row 1 picks up the
        // new status.
        shadowOf(history).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> ((android.widget.TextView) list.getChildAt(1)).getText().toString().equals("Order #1002 - تکمیل شده"));
    }

    // A completed order's products, totals and download links (open and copy); no pay button.
    @Test
    public void completedOrderShowsProductsTotalsAndDownloadLinksWithoutAPayButton() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        ActivityShoppingHistoryDetail detail = openOrder(openHistory(), "Order #1001");
        String unit = detail.getString(R.string.unit);
        RecyclerView products = detail.findViewById(R.id.recycler_view);
        // Waits until all three products of order 1001 are bound.
        waitFor(() -> products.getChildCount() == 3);
        View shirt = row(products, "Graphic T-shirt");
        assertEquals("تعداد: 2", text(shirt, R.id.tv_count));
        assertEquals("180000" + unit, text(shirt, R.id.tv_final_price));
        assertEquals("530000" + unit, text(detail, R.id.tv_total_card));
        assertEquals("تکمیل شده", text(detail, R.id.tv_status));
        assertEquals(View.GONE, detail.findViewById(R.id.pay).getVisibility());
        // A product without downloads keeps its links container hidden.
        assertEquals(View.GONE, shirt.findViewById(R.id.links_container).getVisibility());

        // The file name's parent is the link row, which holds both the open and copy buttons.
        View link = (View) find(row(products, "Java Programming (e-book)"), "java-programming.pdf").getParent();
        String url = server.getBaseUrl() + "/download/java-programming.pdf";
        link.findViewById(R.id.tv_link).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());
        link.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toastShown("آدرس فایل در کلیپبورد کپی شد."));
        assertNotNull(find(row(products, "Cooking Basics (e-book)"), "cooking-basics.epub"));

        // A row bound again shows its links once.
        ViewGroup links = row(products, "Java Programming (e-book)").findViewById(R.id.links_container);
        int shown = links.getChildCount();
        RecyclerView.ViewHolder holder = products.getChildViewHolder(row(products, "Java Programming (e-book)"));
        // Binding the same holder again must not append the links a second time, so the
        // container's child count stays the same.
        products.getAdapter().bindViewHolder(holder, holder.getAdapterPosition());
        assertEquals(shown, links.getChildCount());
    }

    // A pending order's pay button runs check_out_order and opens its payment page.
    @Test
    public void pendingOrderPaysThroughCheckOutOrder() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        ActivityShoppingHistoryDetail detail = openOrder(openHistory(), "Order #1003");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pay).getVisibility());
        detail.findViewById(R.id.pay).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(payUrl("1003"), page.getDataString());
        assertTrue(page.getBundleExtra(Browser.EXTRA_HEADERS).getString("Cookie").startsWith("shop_session="));
        // Paying only opens the page, so the server status stays wc-pending.
        assertEquals("wc-pending", order("1003").get("status").getAsString());
    }

    // Logged out at a pending order: login and billing profile, then this order's check_out_order (not the cart's check_out).
    @Test
    public void payingAPendingOrderLoggedOutGoesThroughLoginAndProfileToThatOrder() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        putInCart(102, 1);
        ActivityShoppingHistoryDetail detail = openOrder(openHistory(), "Order #1003");
        LoginInfo.logout(app());
        detail.findViewById(R.id.pay).performClick();

        // After logout the pay button first sends the user through login and the billing profile
        // before paying.
        loginAndSaveProfile(detail);

        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(payUrl("1003"), shadowOf(detail).getNextStartedActivity().getDataString());
        // There are still three orders and the cart still holds 1 of product 102, so no new order
        // was made from the cart.
        assertEquals(3, server.orders().size());
        assertEquals(1, (int) server.user("sara").cart.get(102L));
    }

    /** The web view loads the page to its end, as the browser engine would. */
    private static void loadPage(WebView web, String url) {
        // Page callbacks are enabled before loadUrl, and idling the main looper then runs them, so
        // the activity's client sees the URL as loaded.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The payment web view loads its url; it returns OK on wc_status=success and cancelled on the gateway's error page.
    @Test
    public void payPageReturnsOkOnSuccessAndCancelledOnTheGatewaysErrorPage() {
        pay paid = launch(pay.class, new Intent(app(), pay.class).putExtra("url", payUrl("1003")));
        WebView web = paid.findViewById(R.id.webView);
        assertEquals(payUrl("1003"), shadowOf(web).getLastLoadedUrl());
        loadPage(web, payUrl("1003"));
        // Loading the payment URL itself leaves the activity open.
        assertFalse(paid.isFinishing());
        // An order-received URL with wc_status=success finishes with RESULT_OK.
        loadPage(web, server.getBaseUrl() + "/checkout/order-received/1003/?key=k&wc_status=success");
        assertTrue(paid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());

        pay failed = launch(pay.class, new Intent(app(), pay.class).putExtra("url", payUrl("1003")));
        // The gateway's error page URL finishes with RESULT_CANCELED instead.
        loadPage(failed.findViewById(R.id.webView), "https://sep.shaparak.ir/PaymentError.asp");
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }
}
