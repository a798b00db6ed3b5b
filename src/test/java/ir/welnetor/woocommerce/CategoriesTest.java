/*
 * Tests the category list, both as the drawer's page inside MainActivity and as its own screen,
 * and the category page with its products, sub-category strip, grid toggle, sort dialog and
 * paging. Going offline and back online brings up the error box and then its retry. Requests are
 * checked against the action strings that BrowseTestBase records from the Volley queue as each
 * request finishes. Rows are reached through row, which scrolls to a position and waits until it
 * is laid out.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The categories and the category page. */
public class CategoriesTest extends BrowseTestBase {

    @Test
    public void drawerCategoriesRetriedAfterBeingOfflineOpenTheCategoryPage() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // The network goes off only after MainActivity is up, so it is the drawer's category load
        // that fails.
        offline();
        tapDrawerItem(main, R.id.drawer_item_categories);
        // The category page is the fragment now in main's container, and its views are searched
        // from there.
        View page = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(page.findViewById(R.id.box_error).isShown());
        online();
        click(page, R.id.btn_try_again);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitRows(list, 4);
        assertEquals(4, rows(list));
        // Row 1 is Electronics. The page it opens shows that title and asks once for the children
        // of parent 2. requestsOf matches the exact action or the action followed by "&".
        row(list, 1).performClick();
        ActivitySubCategories electronics = next(main, ActivitySubCategories.class);
        assertEquals("Electronics", text(root(electronics), R.id.tv_title));
        waitRows(electronics.findViewById(R.id.recycler_view), 6);
        assertEquals(1, requestsOf("category&parent=2").size());
    }

    @Test
    public void offlineCategoriesShowTheErrorBoxWhoseRetryLoadsThem() {
        // Offline before launch, so the screen's first load fails with the connection toast and
        // the error box.
        offline();
        ActivityCategories screen = launch(ActivityCategories.class, new Intent(app(), ActivityCategories.class));
        assertTrue(toastShown(screen.getString(R.string.connection_error)));
        assertTrue(screen.findViewById(R.id.box_error).isShown());
        online();
        click(root(screen), R.id.btn_try_again);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitRows(list, 4);
        assertEquals("Clothing", ((TextView) row(list, 0).findViewById(R.id.tv_cat_title)).getText().toString());
        assertTrue(!screen.findViewById(R.id.box_error).isShown());
        // Row 3 starts a screen with "parent_category_id" 4.
        row(list, 3).performClick();
        assertEquals(4L, shadowOf(screen).getNextStartedActivity().getLongExtra("parent_category_id", -1));
    }

    @Test
    public void categoryPageShowsSubCategoriesProductsTogglesSortsAndPages() {
        Activity from = caller();
        // Starts the page for category 2 from a plain screen, and next takes the page that was
        // started.
        ActivitySubCategories.start(from, 2, "Electronics");
        ActivitySubCategories page = next(from, ActivitySubCategories.class);
        RecyclerView products = page.findViewById(R.id.recycler_view);
        RecyclerView strip = page.findViewById(R.id.recycler_view_sub_category);
        waitRows(products, 6);
        waitRows(strip, 2);
        assertEquals("Smartphone X Pro", title(row(products, 0)));
        // The type button swaps in a GridLayoutManager, and its rows become vertical cards.
        click(root(page), R.id.btn_show_type);
        assertTrue(products.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(isCard(row(products, 0)));
        // Row 5 of the six is product 111.
        row(products, 5).performClick();
        assertEquals(111L, shadowOf(page).getNextStartedActivity().getLongExtra("product_id", -1));

        // each sort reloads page one in its order, and a sort in the grid starts again as a list that still pages
        int[] options = {R.id.rb_oldest, R.id.rb_most_expensive, R.id.rb_cheapest, R.id.rb_best_sellers, R.id.rb_newest};
        // The three arrays run in parallel by index. For example, the cheapest option (index 2)
        // sends sort=4 and puts "Phone Case" first. Each sort asks for page one with cat=2.
        String[] first = {"USB-C Charger", "Smartphone Lite", "Phone Case", "Phone Case", "Smartphone X Pro"};
        String[] sort = {"2", "3", "4", "5", "1"};
        for (int i = 0; i < options.length; i++) {
            sortBy(page, options[i]);
            assertEquals("products&paged=1&cat=2&sort=" + sort[i], lastRequest());
            assertEquals(first[i], title(row(products, 0)));
        }
        // After the sorts the rows are list rows again, not cards.
        assertTrue(!isCard(row(products, 0)));
        // Scrolling 5000 pixels reaches the end of the list, which asks for page two exactly once,
        // using the last sort (newest, sort=1).
        scrollDown(products, 5000);
        waitFor(() -> requestsOf("products&paged=2").size() == 1);
        assertEquals("products&paged=2&cat=2&sort=1", lastRequest());

        // Scrolls back to row 0 before the offline sort.
        row(products, 0);
        // A sort chosen while offline, then a scroll back online. Nothing is asserted here, so
        // these steps only have to run without throwing.
        offline();
        click(root(page), R.id.btn_filter);
        dialog().findViewById(R.id.rb_oldest).performClick();
        dialog().findViewById(R.id.okTxt).performClick();
        online();
        scrollDown(products, 3000);

        // Strip row 0 opens the Phones page, which shows three products.
        row(strip, 0).performClick();
        ActivitySubCategories phones = next(page, ActivitySubCategories.class);
        waitRows(phones.findViewById(R.id.recycler_view), 3);
        assertEquals("Phones", text(root(phones), R.id.tv_title));
    }

    @Test
    public void categoryPageWithoutAnIdCloses() {
        // Without a category id the page finishes at once and sends no request.
        assertTrue(launch(ActivitySubCategories.class, new Intent(app(), ActivitySubCategories.class)).isFinishing());
        assertTrue(requests.isEmpty());
    }
}
