package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.annotation.Config;

import ir.welnetor.woocommerce.models.LoginInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for running the account, cart and order screens as a user does: the screen an activity
 * starts is opened with the intent it used, and its result is fed back to it. A tall screen keeps
 * every drawer item and list row laid out.
 */
@Config(qualifiers = "h1600dp")
public abstract class AppFlowTestBase extends ShopTestBase {

    protected static final String SARA_EMAIL = "sara@example.com";
    protected static final String SARA_PASSWORD = "sara1234";

    /** Logs in through the login screen opened without a caller, as the cart button's start() does. */
    protected static void loginAs(String email, String password) {
        ActivityLogin login = launch(ActivityLogin.class, new Intent(app(), ActivityLogin.class));
        submitLogin(login, email, password);
        waitFor(login::isFinishing);
        assertTrue(LoginInfo.isLogeddIn(app()));
        // Without a caller the login opens MainActivity; taken off the list of started screens, which all screens share.
        shadowOf(login).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    protected static void submitLogin(ActivityLogin login, String email, String password) {
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    protected void putInCart(long itemId, int quantity) {
        synchronized (server.store()) {
            server.user("sara").cart.put(itemId, quantity);
        }
    }

    /** The count that the cart button's badge draws, "" when it draws none. */
    protected static String badge(View cartButton) {
        StringBuilder drawn = new StringBuilder();
        cartButton.findViewById(R.id.view_badge).getBackground().draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Logs in on the login screen the caller opened, then saves the billing profile it opens next. */
    protected static void loginAndSaveProfile(Activity caller) {
        ActivityLogin login = next(caller, ActivityLogin.class);
        submitLogin(login, SARA_EMAIL, SARA_PASSWORD);
        waitFor(login::isFinishing);
        returnResult(caller, login);

        ActivityCompleteRegister profile = next(caller, ActivityCompleteRegister.class);
        Spinner states = profile.findViewById(R.id.spinner_state);
        waitFor(() -> states.getCount() > 1 && text(profile, R.id.input_post_code).equals("1234567890"));
        // The host reports the preselected country twice, so the state list may come twice: let it settle.
        waitFor(ShopTestBase::noRequestPending);
        states.setSelection(1);
        waitFor(() -> true);
        profile.findViewById(R.id.btn_save_info).performClick();
        waitFor(profile::isFinishing);
        returnResult(caller, profile);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The list's row (a direct child of the RecyclerView) showing the text, or null. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null)
                return list.getChildAt(i);
        }
        return null;
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
