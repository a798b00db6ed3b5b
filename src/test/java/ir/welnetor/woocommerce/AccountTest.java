/*
 * Drives the login, sign-up, billing profile and logout screens under Robolectric, playing the
 * user's taps and typing. Each test then checks up to three places: the views, the login stored
 * through LoginInfo, and the user record that server holds. The helpers below read field errors,
 * tap the drawer header, record the URLs of requests, and open the billing profile in the same way
 * the cart opens it.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.welnetor.woocommerce.models.LoginInfo;
import ir.welnetor.woocommerce.models.User;
import ir.welnetor.woocommerce.my_views.MySharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, sign-up, billing profile and logout, run through the screens. */
public class AccountTest extends AppFlowTestBase {

    /**
     * The click goes to the parent of the title view, which is the header row that the tests
     * expect to open the login screen.
     */
    private static void tapDrawerHeader(MainActivity main) {
        ((View) main.findViewById(R.id.title).getParent()).performClick();
    }

    /**
     * Returns an EditText's error as a String, or null when none is set, so that assertEquals
     * against getString and assertNull both work.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The addresses of the requests sent from now on; a password must stay out of them. */
    private static List<String> sentUrls() {
        // The list is synchronized because the listener may run on the request queue's threads
        // rather than the test thread.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        // Only requests that finish after this call are recorded, so a test must call it before
        // the action it checks; the listener stays on the shared queue.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** The billing profile, started for a result as the cart starts it, once the server's data have filled it. */
    private static ActivityCompleteRegister openBillingProfile() {
        ActivityController<ActivityCompleteRegister> controller =
                Robolectric.buildActivity(ActivityCompleteRegister.class, new Intent(app(), ActivityCompleteRegister.class));
        // Setting ActivityShoppingCard as the caller makes the profile look as if it was started
        // for a result, so its result code can be checked after it finishes.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app(), ActivityShoppingCard.class));
        ActivityCompleteRegister profile = controller.setup().get();
        Spinner states = profile.findViewById(R.id.spinner_state);
        // The profile counts as ready only once the state spinner has an adapter and the phone
        // field shows the server's 09121234567, meaning both the stored login and the server's
        // data have been applied.
        waitFor(() -> states.getAdapter() != null && text(profile, R.id.input_phone).equals("09121234567"));
        return profile;
    }

    // MainActivity's header: the login returns to its caller, which then shows the server's user data.
    @Test
    public void loginFromTheDrawerHeaderReturnsToMainWhichShowsTheUsersName() {
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        // While logged out, the header shows the login_register label.
        assertEquals(main.getString(R.string.login_register), text(main, R.id.title));
        tapDrawerHeader(main);
        ActivityLogin login = next(main, ActivityLogin.class);
        submitLogin(login, SARA_EMAIL, SARA_PASSWORD);
        // The login screen finishes by itself because main started it; the next line checks that
        // it returned RESULT_OK.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The user name is stored straight away, before main has received the result.
        assertEquals("sara", LoginInfo.getPreferences(app()).getUser().getUsername());

        // Only after main receives the login's result does the test expect its header to change to
        // the full name.
        returnResult(main, login);
        waitFor(() -> text(main, R.id.title).equals("Sara Ahmadi"));
        User stored = LoginInfo.getPreferences(app()).getUser();
        // The billing phone never appears in the login form, so finding it stored shows that the
        // server's full profile was saved.
        assertEquals("09121234567", stored.getBilling_phone());
        assertTrue(LoginInfo.isLogeddIn(app()));
    }

    @Test
    public void loginChecksItsFieldsShowsTheServersMessageAndWithoutCallerOpensMain() {
        List<String> urls = sentUrls();
        ActivityLogin login = launch(ActivityLogin.class, new Intent(app(), ActivityLogin.class));
        // Submitting with both fields empty marks each field with its own error.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.enter_a_valid_email_address), error(login, R.id.input_email));
        assertEquals(login.getString(R.string.password_incorrect), error(login, R.id.input_password));

        // A refused login keeps the screen open, stores nothing, shows the server's message as a
        // toast, and enables the button again for another try.
        submitLogin(login, SARA_EMAIL, "wrong-password");
        waitFor(() -> toastShown("Wrong username/e-mail or password"));
        assertFalse(login.isFinishing());
        assertFalse(LoginInfo.isLogeddIn(app()));
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        // A user name works in place of an e-mail; with no caller, the finished login starts
        // MainActivity itself.
        submitLogin(login, "sara", SARA_PASSWORD);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(urls.toString(), urls.toString().contains("applogin&username=sara"));
        // The list holds the URLs of both attempts, so the refused password is checked as well.
        assertFalse(urls.toString().contains(SARA_PASSWORD) || urls.toString().contains("wrong-password"));
    }

    // Sign-up from the login screen logs the new user in, and the login screen returns OK to its caller.
    @Test
    public void signUpFromTheLoginScreenReturnsTheNewUserToTheLoginsCaller() {
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        tapDrawerHeader(main);
        ActivityLogin login = next(main, ActivityLogin.class);
        // Recording starts here, so only the sign-up requests and what follows them are checked
        // for the new password.
        List<String> urls = sentUrls();
        login.findViewById(R.id.link_register).performClick();
        ActivityRegister register = next(login, ActivityRegister.class);
        type(register, R.id.input_username, "reza");
        type(register, R.id.input_email, "reza@example.com");
        type(register, R.id.input_password, "reza1234");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The server record shows the password arrived, even though it appeared in no URL.
        assertTrue(server.user("reza").passwordMatches("reza1234"));
        assertEquals("reza", LoginInfo.getPreferences(app()).getUser().getUsername());
        assertFalse(urls.toString().contains("reza1234"));

        // The result passes up the chain: register's OK makes the login screen finish with OK, and
        // that result then reaches main.
        returnResult(login, register);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        returnResult(main, login);
        // With no first or last name given, the test expects the header to show the user name.
        waitFor(() -> text(main, R.id.title).equals("reza"));
    }

    @Test
    public void signUpMarksEmptyFieldsAtOnceAndShowsTheServersRefusal() {
        ActivityRegister register = launch(ActivityRegister.class, new Intent(app(), ActivityRegister.class));
        // The errors are already set when the screen opens, before any tap.
        assertEquals(register.getString(R.string.enter_a_valid_username), error(register, R.id.input_username));
        assertEquals(register.getString(R.string.enter_a_valid_email_address), error(register, R.id.input_email));
        assertEquals(register.getString(R.string.password_incorrect), error(register, R.id.input_password));

        type(register, R.id.input_username, "sara2");
        type(register, R.id.input_email, SARA_EMAIL);
        type(register, R.id.input_password, "secret");
        register.findViewById(R.id.btn_register).performClick();
        // The expected toast is the app's login_failed text and the server's message, joined by
        // one space.
        waitFor(() -> toastShown(register.getString(R.string.login_failed) + " This e-mail address is already registered"));
        assertFalse(register.isFinishing());
        // The refused sign-up creates no server record for sara2.
        assertNull(server.user("sara2"));
        assertFalse(LoginInfo.isLogeddIn(app()));
    }

    // The stored login, then get_meta fill the form; the country's states come from billing_state; Save sends update_meta.
    @Test
    public void billingProfileFillsFromTheServerAndSavesThroughUpdateMeta() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        ActivityCompleteRegister profile = openBillingProfile();
        Spinner countries = profile.findViewById(R.id.spinner_country);
        Spinner states = profile.findViewById(R.id.spinner_state);
        assertEquals("Sara", text(profile, R.id.input_name));
        assertEquals("Tehran", text(profile, R.id.input_city));
        assertEquals("1234567890", text(profile, R.id.input_post_code));
        // Iran comes preselected from the stored country, and its list has 6 states with Isfahan
        // at position 2.
        assertEquals("Iran", countries.getSelectedItem());
        assertEquals(6, states.getCount());
        assertEquals("Isfahan", states.getItemAtPosition(2));

        // The host reports the preselected country twice, so the state list may come twice: let it settle.
        waitFor(ShopTestBase::noRequestPending);
        // Choosing position 2 should make Save send the state id ISF, which is checked below.
        states.setSelection(2);
        type(profile, R.id.input_city, "Isfahan");
        // Idling the main looper lets the posted spinner and text callbacks run before Save reads
        // the form.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.btn_save_info).performClick();
        waitFor(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The server keeps the state's id, while the spinner shows its name.
        assertEquals("ISF", server.user("sara").meta.get("billing_state").getAsString());
        assertEquals("Isfahan", server.user("sara").meta.get("billing_city").getAsString());
        // The stored login takes the saved city and keeps its user name, so the user stays logged
        // in.
        User stored = LoginInfo.getPreferences(app()).getUser();
        assertEquals("sara", stored.getUsername());
        assertEquals("Isfahan", stored.getBilling_city());
        assertTrue(LoginInfo.isLogeddIn(app()));
    }

    @Test
    public void billingProfileShowsEachFieldsErrorAndSendsNothing() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        ActivityCompleteRegister profile = openBillingProfile();
        Spinner countries = profile.findViewById(R.id.spinner_country);
        // Choosing the country at position 3 reloads the state list; waiting for Istanbul at
        // position 1 makes the later steps run on the new list.
        countries.setSelection(3);
        waitFor(() -> ((Spinner) profile.findViewById(R.id.spinner_state)).getItemAtPosition(1).equals("Istanbul"));
        // Each blanked field must get its own error from a single Save.
        for (int id : new int[]{R.id.input_name, R.id.input_last_name, R.id.input_mail, R.id.input_address1, R.id.input_city})
            type(profile, id, "");
        // A phone number containing letters and a nine-digit postcode are both expected to fail.
        type(profile, R.id.input_phone, "call me");
        type(profile, R.id.input_post_code, "123456789");
        profile.findViewById(R.id.btn_save_info).performClick();

        assertEquals(profile.getString(R.string.enter_a_valid_name), error(profile, R.id.input_name));
        assertEquals(profile.getString(R.string.enter_a_valid_lastname), error(profile, R.id.input_last_name));
        assertEquals(profile.getString(R.string.enter_a_valid_email_address), error(profile, R.id.input_mail));
        assertEquals(profile.getString(R.string.enter_a_valid_phone), error(profile, R.id.input_phone));
        assertEquals(profile.getString(R.string.enter_a_valid_address), error(profile, R.id.input_address1));
        assertEquals(profile.getString(R.string.enter_a_valid_address), error(profile, R.id.input_city));
        assertEquals(profile.getString(R.string.enter_a_valid_postcode), error(profile, R.id.input_post_code));
        // Besides the field errors, the same Save is expected to show this toast.
        assertTrue(toastShown("کشور و استان را انتخاب کنید."));

        // A leading plus and spaces in the phone pass, as does a ten-digit postcode, so both of
        // these errors clear.
        type(profile, R.id.input_phone, "+98 912 123 4567");
        type(profile, R.id.input_post_code, "1234567890");
        profile.findViewById(R.id.btn_save_info).performClick();
        assertNull(error(profile, R.id.input_phone));
        assertNull(error(profile, R.id.input_post_code));
        // Nothing is saved even so: the screen stays open and the server keeps Sara as the first
        // name, because the blanked fields still fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(profile.isFinishing());
        assertEquals("Sara", server.user("sara").meta.get("first_name").getAsString());
    }

    // MainActivity: Logout clears the login, the cart count and its own drawer item, which the next login brings back.
    @Test
    public void logoutClearsLoginAndCartCountAndItsItemReturnsWithTheNextLogin() {
        loginAs(SARA_EMAIL, SARA_PASSWORD);
        // Puts two of product 102 in the cart so that the badge has a count to show.
        putInCart(102, 2);
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        View cartButton = main.findViewById(R.id.btn_shopping_card);
        RecyclerView drawerList = main.findViewById(R.id.material_drawer_recycler_view);
        String logout = main.getString(R.string.drawer_item_logout);
        // Waiting for both the badge of 2 and the full name means the logout starts from a fully
        // loaded drawer.
        waitFor(() -> badge(cartButton).equals("2") && text(main, R.id.title).equals("Sara Ahmadi"));

        row(drawerList, logout).performClick();
        // Tapping logout removes its own row from the drawer.
        waitFor(() -> row(drawerList, logout) == null);
        assertFalse(LoginInfo.isLogeddIn(app()));
        // The stored cart count becomes 0; using -1 as the default tells a reset value apart from
        // a missing key.
        assertEquals(0, new MySharedPreferences(app()).getIntFromPreferences("cart_count", -1));
        // After logout the badge shows nothing rather than 0.
        assertEquals("", badge(cartButton));
        assertEquals(main.getString(R.string.login_register), text(main, R.id.title));

        tapDrawerHeader(main);
        ActivityLogin login = next(main, ActivityLogin.class);
        submitLogin(login, SARA_EMAIL, SARA_PASSWORD);
        waitFor(login::isFinishing);
        returnResult(main, login);
        waitFor(() -> row(drawerList, logout) != null);
        View share = row(drawerList, main.getString(R.string.drawer_item_share_app));
        // When the logout row returns after the next login, it sits directly after the share row.
        assertEquals(drawerList.getChildAdapterPosition(share) + 1, drawerList.getChildAdapterPosition(row(drawerList, logout)));
    }

    // What counts as logged in: a stored user with a user name; nothing stored, a logout, or a user without a name is logged out.
    @Test
    public void onlyAStoredUserWithAUsernameCountsAsLoggedIn() {
        assertFalse(LoginInfo.isLogeddIn(app()));
        User nameless = new User();
        nameless.setEmail(SARA_EMAIL);
        // Even a stored LoginInfo does not count as a login while its user has no name.
        LoginInfo.setPreferences(app(), new LoginInfo(nameless, true, UserType.USER, 1L));
        assertFalse(LoginInfo.isLogeddIn(app()));
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        assertEquals(main.getString(R.string.login_register), text(main, R.id.title));
        // MainActivity gives the same answer: the header shows the login label and there is no
        // logout row.
        assertNull(row(main.findViewById(R.id.material_drawer_recycler_view), main.getString(R.string.drawer_item_logout)));

        nameless.setUsername("sara");
        LoginInfo.setPreferences(app(), new LoginInfo(nameless, true, UserType.USER, 1L));
        assertTrue(LoginInfo.isLogeddIn(app()));
        // logout undoes a login that counted.
        LoginInfo.logout(app());
        assertFalse(LoginInfo.isLogeddIn(app()));
    }
}
