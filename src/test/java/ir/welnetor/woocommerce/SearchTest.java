/*
 * Tests SearchActivity against the test shop server by setting queries on its SearchView, choosing
 * sorts and toggling between list and grid. Each test then checks the rows and the recorded
 * request strings. A request string carries the page, the s query and the sort code, as in
 * "products&paged=1&s=t-shirt&sort=1". open() waits for the ten rows of the empty-query search
 * that the screen makes on launch. submit() waits for the request that a non-blank query sends.
 */
package ir.welnetor.woocommerce;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import org.junit.Test;

import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product search. */
public class SearchTest extends BrowseTestBase {

    private SearchActivity open() {
        SearchActivity search = launch(SearchActivity.class, new Intent(app(), SearchActivity.class));
        // The launch itself loads ten rows through the products&paged=1&s=&sort=1 request.
        waitRows(search.findViewById(R.id.recycler_view), 10);
        return search;
    }

    /** Types the query and presses the keyboard's search key. */
    private void submit(SearchActivity search, String query) {
        // A blank or space-only query sends no request, so only a non-blank one waits for the
        // count to grow past the value taken here.
        int sent = requests.size();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        waitFor(() -> true);
        if (!query.trim().isEmpty())
            waitFor(() -> requests.size() > sent);
        waitFor(() -> true);
    }

    @Test
    public void submittedQueryListsItsResultsSortedAndToggled() throws Exception {
        SearchActivity search = open();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        submit(search, "t-shirt");
        assertEquals("products&paged=1&s=t-shirt&sort=1", lastRequest());
        assertEquals(2, rows(list));
        assertEquals("Classic T-shirt", title(row(list, 0)));
        // Choosing oldest repeats the search with sort=2, which puts Graphic T-shirt first.
        sortBy(search, R.id.rb_oldest);
        assertEquals("products&paged=1&s=t-shirt&sort=2", lastRequest());
        assertEquals("Graphic T-shirt", title(row(list, 0)));
        click(root(search), R.id.btn_show_type);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager && isCard(row(list, 1)));
        row(list, 1).performClick();
        assertEquals(101L, shadowOf(search).getNextStartedActivity().getLongExtra("product_id", -1));
        // Keeps the port so the restarted server is reachable at the same address.
        int port = server.getPort();
        server.stop();
        submit(search, "shoe");   // fails: the old rows go with the error
        assertTrue(search.findViewById(R.id.box_error).isShown());
        assertEquals(0, list.getChildCount());
        server = ShopServer.start(port);
        // With the server back, a query that matches nothing leaves no rows and shows no_result.
        submit(search, "zzz");
        assertEquals(0, rows(list));
        assertEquals(0, list.getChildCount());
        assertTrue(search.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void theMainScreensSearchButtonOpensTheSearch() {
        MainActivity main = openMain(new Intent()).get();
        click(root(main), R.id.btn_search);
        waitRows((RecyclerView) next(main, SearchActivity.class).findViewById(R.id.recycler_view), 10);
    }

    @Test
    public void emptyQueryDoesNothing() {
        SearchActivity search = open();
        submit(search, "");
        submit(search, "   ");
        assertEquals(Arrays.asList("products&paged=1&s=&sort=1"), requests);
        assertEquals(10, rows(search.findViewById(R.id.recycler_view)));
    }

    @Test
    public void resultsComePageByPageAsTheListScrolls() {
        SearchActivity search = open();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // "e" matches eleven products: ten on page one and the eleventh on page two.
        submit(search, "e");
        waitRows(list, 10);
        scrollDown(list, 3000);
        waitFor(() -> requests.size() == 3);
        assertEquals("products&paged=2&s=e&sort=1", lastRequest());
        waitRows(list, 11);
        assertFalse(search.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void sortingInTheGridStartsAgainAsAListThatStillPages() {
        SearchActivity search = open();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // A sort chosen while the next page of the old order is still on its way: that page is dropped.
        list.scrollBy(0, 3000);
        search.findViewById(R.id.btn_filter).performClick();
        dialog().findViewById(R.id.rb_most_expensive).performClick();
        dialog().findViewById(R.id.okTxt).performClick();
        // Waits until no request is pending, so the dropped page can no longer add rows. The list
        // keeps ten rows in the new order, led by Smartphone Lite.
        waitFor(ShopTestBase::noRequestPending);
        assertEquals(10, rows(list));
        assertEquals("Smartphone Lite", title(row(list, 0)));
        // Sorting from the grid brings the list back to plain rows, and paging still works
        // afterwards. The next page is requested with sort=4, the code for cheapest, and fills the
        // list to 20.
        click(root(search), R.id.btn_show_type);
        sortBy(search, R.id.rb_cheapest);
        assertEquals("Coffee Mug", title(row(list, 0)));
        assertFalse(isCard(row(list, 0)));
        int sent = requests.size();
        scrollDown(list, 3000);
        waitFor(() -> requests.size() == sent + 1);
        assertEquals("products&paged=2&s=&sort=4", lastRequest());
        waitRows(list, 20);
    }
}
