/*
 * Drives the newest, best-selling and most-visited product lists through Robolectric in two forms:
 * as fragments that MainActivity puts in R.id.container after a drawer tap, and as standalone
 * activities. Each test launches a screen and waits for rows from the test shop server. It then
 * scrolls, pulls to refresh, toggles list and grid, or goes offline and online. Finally it checks
 * the rows, the recorded request strings and the product id passed to the next activity. Request
 * strings such as "products&paged=2&sort=1" show which page and sort the list asked for.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import ir.welnetor.woocommerce.database_models.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Newest, best selling and most visited, in MainActivity and as their own screens. */
public class ProductListsTest extends BrowseTestBase {

    /**
     * Checks that the container holds exactly the given fragment class, since getClass must equal
     * it and a subclass would fail. It then returns that fragment's view so callers can look up
     * its list and swipe layout.
     */
    private static View shown(MainActivity main, Class<? extends Fragment> fragment) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(fragment, f.getClass());
        return f.getView();
    }

    /** What the pull-down gesture calls. */
    private static void pullToRefresh(View page) {
        // setRefreshing(true) only shows the spinner and never calls the listener, so the listener
        // is read from SwipeRefreshLayout's private mListener field by reflection and called
        // directly. Setting refreshing first leaves the same state the gesture would, which later
        // assertions expect to see cleared.
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void newestFromTheDrawerPagesAndRefreshes() {
        MainActivity main = launch(MainActivity.class, new Intent());
        tapDrawerItem(main, R.id.drawer_item_last);
        View page = shown(main, FragmentLastProductList.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitRows(list, 10);
        assertEquals("Smartphone X Pro", title(row(list, 0)));
        // The first page gives ten rows. Scrolling 3000 pixels loads page two, so the list reaches
        // 20 rows with "Electric Kettle" last at index 19.
        scrollDown(list, 3000);
        waitRows(list, 20);
        assertEquals("Electric Kettle", title(row(list, 19)));
        // A refresh drops back to the first page: the list shrinks to ten rows, the spinner stops
        // and the last request is page one again.
        pullToRefresh(page);
        waitFor(() -> rows(list) == 10);
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals("products&paged=1&sort=1", lastRequest());
        // A refresh tried while offline must not break paging: once back online, scrolling still
        // loads page two and the list returns to 20 rows.
        offline();
        pullToRefresh(page);
        online();
        scrollDown(list, 3000);
        waitRows(list, 20);
        assertEquals("Electric Kettle", title(row(list, 19)));
        // Row 1 of the newest list is product 101, which reaches the next activity as the long
        // extra "product_id".
        row(list, 1).performClick();
        assertEquals(101L, shadowOf(main).getNextStartedActivity().getLongExtra("product_id", -1));
    }

    @Test
    public void bestSellingFromTheDrawerAndItsOwnScreen() {
        MainActivity main = launch(MainActivity.class, new Intent());
        tapDrawerItem(main, R.id.drawer_item_best_selling);
        // The drawer tap also sets the main screen's title to the drawer item's own string.
        assertEquals(main.getString(R.string.drawer_item_best_selling), text(root(main), R.id.tv_title));
        RecyclerView list = shown(main, FragmentBestSellingList.class).findViewById(R.id.recycler_view);
        waitRows(list, 10);
        assertEquals("Java Programming (e-book)", title(row(list, 0)));

        // The same list as its own activity: the show-type button switches it to a
        // GridLayoutManager with card rows, and row 1 there opens product 108.
        ActivityBestSellingList screen = launch(ActivityBestSellingList.class, new Intent(app(), ActivityBestSellingList.class));
        RecyclerView own = screen.findViewById(R.id.recycler_view);
        waitRows(own, 10);
        click(root(screen), R.id.btn_show_type);
        assertTrue(own.getLayoutManager() instanceof GridLayoutManager && isCard(row(own, 1)));
        row(own, 1).performClick();
        assertEquals(108L, shadowOf(screen).getNextStartedActivity().getLongExtra("product_id", -1));

        // refreshesToNothing reads the fragment from MainActivity's container, so it must be given
        // the list belonging to the fragment still shown there.
        refreshesToNothing(main, list, "selling");
    }

    /** A refresh that brings back an empty list clears the rows shown and says there is no result. */
    private void refreshesToNothing(MainActivity main, RecyclerView list, String action) {
        // Empties the server's products inside a block locked on the server's store object, so the
        // next refresh gets back an empty list.
        synchronized (server.store()) {
            server.products().clear();
        }
        View page = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Takes the request count for this action first, so the wait below ends only once the
        // refresh's own request has been recorded.
        int asked = requestsOf(action).size();
        pullToRefresh(page);
        waitFor(() -> requestsOf(action).size() > asked);
        waitFor(() -> true);
        // An empty answer must remove the old rows rather than keep them: no child views remain
        // and the no_result view is visible.
        assertEquals(0, list.getChildCount());
        assertTrue(page.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void mostVisitedFromTheDrawerAndItsOwnScreen() {
        MainActivity main = launch(MainActivity.class, new Intent());
        tapDrawerItem(main, R.id.drawer_item_most_visited);
        View page = shown(main, FragmentMustVisitedList.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitRows(list, 10);
        assertEquals("Smartphone X Pro", title(row(list, 0)));
        pullToRefresh(page);
        // Waits until three most_viewed requests have been recorded in all, the refresh's request
        // among them.
        waitFor(() -> requestsOf("most_viewed").size() == 3);

        ActivityMustVisitedList screen = launch(ActivityMustVisitedList.class, new Intent(app(), ActivityMustVisitedList.class));
        RecyclerView own = screen.findViewById(R.id.recycler_view);
        waitRows(own, 10);
        // On its own screen the second most-visited row is "Wireless Headphones"; after the
        // show-type toggle the first row is a card.
        assertEquals("Wireless Headphones", title(row(own, 1)));
        click(root(screen), R.id.btn_show_type);
        assertTrue(isCard(row(own, 0)));

        refreshesToNothing(main, list, "most_viewed");
    }

    // A row bound before to a discounted product with its image, and now to one out of stock without
    // an image, drops the old price, the flag and the image.
    @Test
    public void aRowBoundAgainToAnOutOfStockProductShowsNoOldPrice() {
        // The holder is built straight from the inflated row_horiz_product layout, with no list or
        // adapter, so both bind calls act on the same views.
        ProductViewHOlder row = new ProductViewHOlder(LayoutInflater.from(app()).inflate(R.layout.row_horiz_product, null));
        row.bind(openProduct(103).mProduct, app());
        // Product 103 is discounted, so the first bind shows the old price.
        assertEquals(View.VISIBLE, row.textViewOldPrice.getVisibility());
        row.imageView.setImageDrawable(new ColorDrawable(Color.RED));   // its image, once loaded
        Product noImage = openProduct(105).mProduct;
        noImage.setFeatured_src(null);
        // Binding 105 must reset every view the earlier bind set. 105 is out of stock and its
        // featured image is cleared, so the price shows the out-of-stock text, the old price turns
        // INVISIBLE, the spesial flag turns GONE and the image drawable becomes null.
        row.bind(noImage, app());
        assertEquals("ناموجود", row.textViewPrice.getText().toString());
        assertEquals(View.INVISIBLE, row.textViewOldPrice.getVisibility());
        assertEquals(View.GONE, row.spesial.getVisibility());
        assertNull(row.imageView.getDrawable());
    }

    @Test
    public void newestScreenAsksForEachPageInTurnInListAndGrid() {
        ActivityLastProductList screen = launch(ActivityLastProductList.class, new Intent(app(), ActivityLastProductList.class));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitRows(list, 10);
        scrollDown(list, 3000);
        waitRows(list, 20);
        scrollDown(list, 3000);
        // A third scroll asks for page three. The fourth request only follows the switch to grid,
        // which shows that the grid keeps paging.
        waitFor(() -> requests.size() == 3);
        click(root(screen), R.id.btn_show_type);
        assertTrue(isCard(row(list, 0)));
        scrollDown(list, 5000);
        waitFor(() -> requests.size() == 4);
        // Pages are requested one at a time, 1 to 4, each once and in order. Pages three and four
        // add no rows, so the list stays at 20.
        assertEquals(Arrays.asList("products&paged=1&sort=1", "products&paged=2&sort=1", "products&paged=3&sort=1", "products&paged=4&sort=1"), requests);
        assertEquals(20, rows(list));
    }

    @Test
    public void swipingOfflineStopsTheSpinnerAndRetryLoadsOnceOnline() {
        MainActivity main = launch(MainActivity.class, new Intent());
        tapDrawerItem(main, R.id.drawer_item_best_selling);
        View page = shown(main, FragmentBestSellingList.class);
        waitRows(page.findViewById(R.id.recycler_view), 10);
        // Offline, the refresh stops the spinner at once, with no wait, and shows box_error.
        offline();
        pullToRefresh(page);
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipeContainer)).isRefreshing());
        assertTrue(page.findViewById(R.id.box_error).isShown());
        online();
        // Counts the selling requests before the retry so the wait passes only on the request that
        // btn_try_again sends.
        int asked = requestsOf("selling").size();
        click(page, R.id.btn_try_again);
        waitFor(() -> requestsOf("selling").size() > asked);
        waitFor(() -> !page.findViewById(R.id.box_error).isShown());
    }

    @Test
    public void offlineScreenRetriesOnceOnline() {
        // Going offline before the launch makes the screen's first load fail. The error box shows
        // straight away, and try again fills the list once the app is back online.
        offline();
        Activity screen = launch(ActivityMustVisitedList.class, new Intent(app(), ActivityMustVisitedList.class));
        assertTrue(screen.findViewById(R.id.box_error).isShown());
        online();
        click(root(screen), R.id.btn_try_again);
        waitRows(screen.findViewById(R.id.recycler_view), 10);
        assertFalse(screen.findViewById(R.id.box_error).isShown());
    }
}
