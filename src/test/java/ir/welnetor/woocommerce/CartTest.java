/*
 * Tests the cart badge on the main and product screens, the cart screen's rows and quantity
 * buttons, and the checkout chain. Screens run under Robolectric against the test shop in
 * `server`. Most tests log in through loginAs first, fill Sara's server cart with putInCart, then
 * launch a screen and poll with waitFor until its replies have arrived. Screens an activity
 * started are read with started, and each call takes one intent off that activity's queue. The
 * checkout test moves through the screens by hand: next fetches the screen a caller started, and
 * returnResult hands its result back to the caller.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.my_views.MySharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart buttons and the cart screen with its checkout chain. */
public class CartTest extends AppFlowTestBase {

    /**
     * Takes the next intent off the activity's queue of started screens, so a second call sees the
     * screen started after it. It returns null when nothing was started, which is how the offline
     * tap is shown to open nothing.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Launches a new cart screen and waits until the adapter is set and exactly `rows` rows are
     * laid out. The count must match the items put in the server cart: two items mean openCart(2),
     * or the wait never ends.
     */
    private static ActivityShoppingCard openCart(int rows) {
        ActivityShoppingCard cart = launch(ActivityShoppingCard.class, new Intent(app(), ActivityShoppingCard.class));
        RecyclerView list = cart.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return cart;
    }

    /**
     * Finds the row by a view whose text equals the title, and gives null once that row is gone.
     * The delete step waits on that null.
     */
    private static View cartRow(ActivityShoppingCard cart, String title) {
        return row(cart.findViewById(R.id.recycler_view), title);
    }

    // Both buttons show the server's count (the total quantity) and open the cart.
    @Test
    public void cartButtonsShowTheServersCountAndOpenTheCart() {
        // The login comes before putInCart because putInCart writes to the server user "sara",
        // whom this login stands for.
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        putInCart(102, 2);
        putInCart(111, 1);
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        View button = main.findViewById(R.id.btn_shopping_card);
        // The badge shows the total quantity, not the number of rows: 2 shirts plus 1 charger give
        // "3". After the wait, the same count is also kept under "cart_count" in preferences.
        waitFor(() -> badge(button).equals("3"));
        assertEquals(3, new MySharedPreferences(app()).getIntFromPreferences("cart_count", 0));
        // The tap goes to the view_click child inside the button's layout, not to the button view
        // itself.
        button.findViewById(R.id.view_click).performClick();
        assertEquals(ActivityShoppingCard.class.getName(), started(main));

        // Product 109 is not in the cart, yet the product page's transparent button shows the same
        // total of 3.
        ActivityShow product = launch(ActivityShow.class, new Intent(app(), ActivityShow.class).putExtra("product_id", 109L));
        View transparent = product.findViewById(R.id.btn_shopping_card_trans);
        waitFor(() -> badge(transparent).equals("3"));
        transparent.findViewById(R.id.view_click).performClick();
        assertEquals(ActivityShoppingCard.class.getName(), started(product));
    }

    @Test
    public void plainCartButtonShowsTheCachedCountAndAsksForALoginOrSaysItIsOffline() {
        // Nobody is logged in here, so the "5" on the badge can only come from the cached
        // preference.
        new MySharedPreferences(app()).saveIntToPreferences("cart_count", 5);
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        View button = main.findViewById(R.id.btn_shopping_card);
        assertEquals("5", badge(button));
        button.findViewById(R.id.view_click).performClick();
        // Logged out, the tap opens the login screen instead of the cart.
        assertEquals(ActivityLogin.class.getName(), started(main));

        loginAs(SARA_EMAIL, SARA_PASSWORD);
        // Turns the network off as offline() in BrowseTestBase does; this class does not extend
        // that base.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button.findViewById(R.id.view_click).performClick();
        assertTrue(toastShown(main.getString(R.string.connection_error)));
        assertNull(started(main));
    }

    // The server's rows and totals; + and delete go through the server and adjust the totals; a row opens its product.
    @Test
    public void cartShowsTheServersRowsAndChangesThemThroughTheServer() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        putInCart(102, 2);
        putInCart(111, 1);
        ActivityShoppingCard cart = openCart(2);
        // Totals end with a space and the unit string.
        String unit = " " + cart.getString(R.string.unit);
        View shirt = cartRow(cart, "Graphic T-shirt");
        assertEquals("2", text(shirt, R.id.et_count));
        // Row prices: a unit price of 90000 times a count of 2 gives a line of 180000. The cart
        // total of 530000 therefore leaves 350000 for the charger's line.
        assertEquals("90000", text(shirt, R.id.tv_total_price));
        assertEquals("180000", text(shirt, R.id.tv_final_price));
        assertEquals("530000" + unit, text(cart, R.id.tv_total_card));

        // The + step goes to the server. After it, the row reads 3, the server holds 3 of item
        // 102, and the line is 3 × 90000 = 270000. The total becomes 270000 + 350000 = 620000.
        shirt.findViewById(R.id.btn_add_positive).performClick();
        waitFor(() -> text(cartRow(cart, "Graphic T-shirt"), R.id.et_count).equals("3"));
        assertEquals(3, (int) server.user("sara").cart.get(102L));
        assertEquals("270000", text(cartRow(cart, "Graphic T-shirt"), R.id.tv_final_price));
        assertEquals("620000" + unit, text(cart, R.id.tv_total_card));

        // Deleting the charger removes item 111 from the server and takes its 350000 off the
        // total: 620000 − 350000 = 270000.
        cartRow(cart, "USB-C Charger").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> cartRow(cart, "USB-C Charger") == null);
        assertFalse(server.user("sara").cart.containsKey(111L));
        assertEquals("270000" + unit, text(cart, R.id.tv_total_card));

        // Tapping a row opens the product page, with the row's item id 102 in "product_id".
        cartRow(cart, "Graphic T-shirt").performClick();
        Intent product = shadowOf(cart).getNextStartedActivity();
        assertEquals(ActivityShow.class.getName(), product.getComponent().getClassName());
        assertEquals(102L, product.getLongExtra("product_id", -1));
    }

    // Quantity steps: + stops where the server's stock does; - goes down to 0 (which the server takes as removal) and no further.
    @Test
    public void quantityStepsStopAtTheStockAndAtZero() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        putInCart(111, 1);
        ActivityShoppingCard cart = openCart(1);
        RecyclerView list = cart.findViewById(R.id.recycler_view);
        // The first + moves item 111 from 1 to 2. The second is refused with the error toast, and
        // both the screen and the server keep 2.
        list.getChildAt(0).findViewById(R.id.btn_add_positive).performClick();
        waitFor(() -> text(list.getChildAt(0), R.id.et_count).equals("2"));
        list.getChildAt(0).findViewById(R.id.btn_add_positive).performClick();
        waitFor(() -> toastShown(cart.getString(R.string.error)));
        assertEquals("2", text(list.getChildAt(0), R.id.et_count));
        assertEquals(2, (int) server.user("sara").cart.get(111L));

        // Two − steps go 2 → 1 → 0. At 0 the server drops item 111, but the row stays in the list
        // showing 0, a line price of "0" and a total of "0" plus the unit.
        list.getChildAt(0).findViewById(R.id.btn_negative).performClick();
        waitFor(() -> text(list.getChildAt(0), R.id.et_count).equals("1"));
        list.getChildAt(0).findViewById(R.id.btn_negative).performClick();
        waitFor(() -> text(list.getChildAt(0), R.id.et_count).equals("0"));
        assertFalse(server.user("sara").cart.containsKey(111L));
        assertEquals("0", text(list.getChildAt(0), R.id.tv_final_price));
        assertEquals("0 " + cart.getString(R.string.unit), text(cart, R.id.tv_total_card));
        // Counts the toasts before a third − at 0. An unchanged count and a count still at "0"
        // show that this tap did nothing visible.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(0).findViewById(R.id.btn_negative).performClick();
        waitFor(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("0", text(list.getChildAt(0), R.id.et_count));
    }

    @Test
    public void anEmptyCartSaysSoAndCloses() {
        // Logged in with nothing put in the cart, so the server cart is empty. The screen finishes
        // itself and shows its fixed toast text.
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        ActivityShoppingCard cart = launch(ActivityShoppingCard.class, new Intent(app(), ActivityShoppingCard.class));
        waitFor(cart::isFinishing);
        assertTrue(toastShown("سبد خرید خالی است."));
    }

    // The checkout chain, logged out (the drawer's Logout keeps the shop's session, and the product page's
    // cart button opens the cart without a login): login, billing profile, gateways, then the history.
    @Test
    public void sendCartLeadsThroughLoginAndBillingProfileToGatewaysThenTheHistory() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        putInCart(102, 1);
        // The logout comes after putInCart, so the cart opens with one row while the app counts as
        // logged out, and send-cart must ask for a login.
        LoginInfo.logout(app());
        ActivityShoppingCard cart = openCart(1);
        cart.findViewById(R.id.btn_send_cart).performClick();

        // Send-cart started the login screen. loginAndSaveProfile takes it and then the
        // billing-profile screen from cart's queue, and hands each result back to cart.
        loginAndSaveProfile(cart);

        ActivityGetWays gateways = next(cart, ActivityGetWays.class);
        // Pay is tapped only after both spinners hold two entries each, so the shipping and
        // payment lists have arrived.
        waitFor(() -> ((Spinner) gateways.findViewById(R.id.spinner_shipping_method)).getCount() == 2
                && ((Spinner) gateways.findViewById(R.id.spinner_payment_getway)).getCount() == 2);
        gateways.findViewById(R.id.pay).performClick();
        waitFor(gateways::isFinishing);
        returnResult(cart, gateways);

        // The gateways' result makes the cart screen finish and open the history. On the server,
        // the new order is the fourth in the list, with id "1004", and Sara's cart is empty.
        assertTrue(cart.isFinishing());
        assertEquals(ActivityShoppingHistory.class.getName(), started(cart));
        assertEquals("1004", server.orders().get(3).get("id").getAsString());
        assertTrue(server.user("sara").cart.isEmpty());
    }
}
