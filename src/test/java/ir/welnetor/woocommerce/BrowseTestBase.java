package ir.welnetor.woocommerce;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the browsing tests: what a user does (taps, scrolls, going off line) and what the app
 * asked the shop for.
 */
public abstract class BrowseTestBase extends ShopTestBase {

    /** The actions the app sent, as they finished: "products&paged=1&sort=1". */
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void recordRequests() {
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requests.add(request.getUrl().substring(Constant.BASE_URL.length()));
            }
        });
    }

    protected List<String> requestsOf(String action) {
        List<String> found = new ArrayList<>();
        for (String r : new ArrayList<>(requests))
            if (r.equals(action) || r.startsWith(action + "&"))
                found.add(r);
        return found;
    }

    protected String lastRequest() {
        return requests.get(requests.size() - 1);
    }

    protected static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void online() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A plain screen to start others from with the app's own start helpers. */
    protected static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The product page as the app opens it, once the product has arrived. */
    protected static ActivityShow openProduct(long id) {
        Activity from = caller();
        ActivityShow.startNewInstance(from, id);
        ActivityShow show = next(from, ActivityShow.class);
        waitFor(() -> show.mProduct != null);
        return show;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitFor(() -> true);
    }

    protected static void tapDrawerItem(MainActivity main, int id) {
        drawerItemView(main, id).performClick();
        waitFor(() -> true);
    }

    protected static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static void waitRows(RecyclerView list, int count) {
        waitFor(() -> rows(list) >= count);
    }

    /** The row's view, once the list has scrolled to it and laid it out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Whether the row is a card of the grid (image above the text) rather than a list row. */
    protected static boolean isCard(View row) {
        return ((LinearLayout) row).getOrientation() == LinearLayout.VERTICAL;
    }

    /** A user's swipe up through the list, by that many pixels. */
    protected static void scrollDown(RecyclerView list, int pixels) {
        list.scrollBy(0, pixels);
        waitFor(() -> true);
    }

    /** The countdown's seconds stay as they are while the clock runs on. */
    protected static void assertStopped(TextView seconds) {
        String shown = seconds.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(shown, seconds.getText().toString());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps an option of the sort dialog that the floating button opens, then OK. */
    protected void sortBy(Activity activity, int option) {
        click(root(activity), R.id.btn_filter);
        dialog().findViewById(option).performClick();
        int sent = requests.size();
        dialog().findViewById(R.id.okTxt).performClick();
        waitFor(() -> requests.size() > sent);
        waitFor(() -> true);
    }
}
