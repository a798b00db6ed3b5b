/*
 * Exercises the add-to-cart dialog opened from a product page. Choosing attribute options sends
 * check_att requests, whose answers set the price, the stock and how high the count may go. The
 * plus and minus buttons keep the count within that range. Agreeing either opens the login first
 * or sends add_cart and opens the cart.
 */
package ir.welnetor.woocommerce;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Collections;

import ir.welnetor.woocommerce.models.LoginInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-to-cart dialog of the product page. */
public class AddToCartTest extends BrowseTestBase {

    private static final String NOT_AVAILABLE = "محصول موجود نیست.";

    /**
     * The test fails at once if the dialog shown is not a DialogAddToCard.
     */
    private static Dialog openDialog(ActivityShow page) {
        click(root(page), R.id.btn_add_to_basket);
        Dialog dialog = dialog();
        assertTrue(dialog instanceof DialogAddToCard);
        return dialog;
    }

    private static String count(Dialog dialog) {
        return ((EditText) dialog.findViewById(R.id.et_count)).getText().toString();
    }

    private static void tap(Dialog dialog, int id, int times) {
        for (int i = 0; i < times; i++)
            dialog.findViewById(id).performClick();
    }

    /** Chooses an option of the n-th attribute spinner and waits for every check_att answer. */
    private void choose(Dialog dialog, int attribute, int option, String query) {
        LinearLayout attrs = dialog.findViewById(R.id.attrs_container);
        ((Spinner) attrs.getChildAt(attribute).findViewById(R.id.spinner)).setSelection(option);
        // Seeing the query is not enough, so noRequestPending also requires that no request is
        // still in flight.
        waitFor(() -> requests.contains(query) && noRequestPending());
    }

    @Test
    public void chosenVariationIsAddedAfterLoggingInAndTheCartOpens() {
        ActivityShow page = openProduct(101);
        Dialog dialog = openDialog(page);
        // Opening the dialog alone asks about the first option of each attribute, red and M.
        waitFor(() -> requests.contains("check_att&id=101&pa_color=red&pa_size=M") && noRequestPending());
        assertEquals("موجودی: 5", ((TextView) dialog.findViewById(R.id.tv_stock_quantity)).getText().toString());
        assertEquals("1", count(dialog));
        // Switching the colour to blue keeps the count at 1, while the price and the stock follow
        // the new variation.
        choose(dialog, 0, 1, "check_att&id=101&pa_color=blue&pa_size=M");
        assertEquals("1", count(dialog));
        assertEquals("125000" + page.getString(R.string.unit), ((TextView) dialog.findViewById(R.id.tv_attr_price)).getText().toString());
        assertEquals("موجودی: 3", ((TextView) dialog.findViewById(R.id.tv_stock_quantity)).getText().toString());
        tap(dialog, R.id.btn_agree, 1);
        // Agreeing while logged out opens the login screen instead of adding.
        ActivityLogin login = next(page, ActivityLogin.class);
        ((EditText) login.findViewById(R.id.input_email)).setText("sara@example.com");
        ((EditText) login.findViewById(R.id.input_password)).setText("sara1234");
        click(root(login), R.id.btn_login);
        waitFor(() -> LoginInfo.isLogeddIn(page));
        // After the login the dialog is still open with its count, so one plus makes 2 and agree
        // sends that count.
        tap(dialog, R.id.btn_add_positive, 1);
        tap(dialog, R.id.btn_agree, 1);
        waitFor(() -> !dialog.isShowing());
        // The request carries the variation's id 1013, not the product's 101.
        assertEquals("add_cart&id=1013&number=2", requestsOf("add_cart").get(0));
        assertEquals(Collections.singletonMap(1013L, 2), server.user("sara").cart);
        assertEquals(ActivityShoppingCard.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countStaysWithinZeroAndTheStock() {
        Dialog simple = openDialog(openProduct(111));
        // Starting from 1, three plus taps stop at 2, and the refused taps show the NOT_AVAILABLE
        // toast.
        tap(simple, R.id.btn_add_positive, 3);
        assertEquals("2", count(simple));
        assertTrue(toastShown(NOT_AVAILABLE));
        // Three minus taps from 2 stop at 0 and never go below it.
        tap(simple, R.id.btn_negative, 3);
        assertEquals("0", count(simple));

        Dialog variable = openDialog(openProduct(101));
        waitFor(() -> requests.contains("check_att&id=101&pa_color=red&pa_size=M") && noRequestPending());
        // Red in size L sets the count to 0, and plus cannot raise it.
        choose(variable, 1, 1, "check_att&id=101&pa_color=red&pa_size=L");
        assertEquals("0", count(variable));
        tap(variable, R.id.btn_add_positive, 1);
        assertEquals("0", count(variable));
        // Blue in size L shows text instead of a number in the stock label, so no upper limit
        // applies and seven taps from 1 reach 8.
        choose(variable, 0, 1, "check_att&id=101&pa_color=blue&pa_size=L");
        assertEquals("موجودی: موجود", ((TextView) variable.findViewById(R.id.tv_stock_quantity)).getText().toString());
        tap(variable, R.id.btn_add_positive, 7);
        assertEquals("8", count(variable));
    }

    @Test
    public void aCountOfZeroAddsNothing() {
        ActivityShow page = openProduct(102);
        Dialog dialog = openDialog(page);
        // One minus takes the count from 1 to 0. Agreeing then starts no activity, leaves the
        // dialog open and sends no add_cart.
        tap(dialog, R.id.btn_negative, 1);
        tap(dialog, R.id.btn_agree, 1);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        assertFalse(requests.toString().contains("add_cart"));
    }
}
