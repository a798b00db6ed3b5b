/*
 * Tests screens and bare-hosted fragments that show data the app has stored locally. Each test
 * first sends a request through RequestHandler to the test server and, in the success callback,
 * saves the result with the model's saveAll. It waits for that callback before building the
 * screen, so the records exist by the time the screen is built. Fragments are attached to a plain
 * AppCompatActivity by host, and the tests then check rows, layout toggles, countdowns and the
 * intents started by clicks.
 */
package ir.welnetor.woocommerce;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import ir.welnetor.woocommerce.DashboardList.DashboardListFragment;
import ir.welnetor.woocommerce.callback.GetAmazingCallBack;
import ir.welnetor.woocommerce.callback.GetProductCallBack;
import ir.welnetor.woocommerce.callback.GetSliderCallBack;
import ir.welnetor.woocommerce.database_models.Amazing;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.database_models.Slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lists of stored products, and the fragments nothing in the app hosts. */
public class StoredListsTest extends BrowseTestBase {

    /** Stores the shop's featured products, with their window, through the app's own records. */
    private static void storeFeatured() {
        // The error callback does nothing, so the reference is set only on success; a failing
        // request ends in waitFor's 20-second timeout instead.
        AtomicReference<Product[]> got = new AtomicReference<>();
        RequestHandler.getAmazing(app(), new GetAmazingCallBack() {
            public void onGetAmazingSuccessAction(Product[] products, String start, String finish) {
                // The start and finish of the featured window are stored with the products; the
                // dashboard test below moves that window into the past and expects an empty
                // section.
                Amazing.saveAll(products, start, finish);
                got.set(products);
            }
            public void onGetAmazingErrorAction(String error) { }
        });
        waitFor(() -> got.get() != null);
    }

    private static ActivityController<AppCompatActivity> host(Fragment fragment) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment to the activity's content view at once, not on a later
        // looper pass. waitFor(() -> true) then idles the main looper for exactly one 50 ms step
        // before it returns, so work the fragment has posted gets a chance to run.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> true);
        return host;
    }

    /** The images a user sees swiping through the slider, by name. */
    private static Set<String> slides(View root) {
        SliderLayout slider = root.findViewById(R.id.slider);
        Set<String> seen = new TreeSet<>();
        for (int i = 0; i < 4; i++, slider.moveNextPosition(false))
            seen.add(slider.getCurrentSlider().getUrl().replaceAll(".*/", ""));
        return seen;
    }

    @Test
    public void featuredListShowsStoredProductsWithCountdownsAndToggles() {
        // The featured action of Api keeps only products whose featured flag is true, so setting
        // the flag on the server before storeFeatured adds product 102 to what gets stored.
        server.product(102).addProperty("featured", true);
        storeFeatured();
        ActivityController<ActivityAmazingList> controller = Robolectric.buildActivity(ActivityAmazingList.class, new Intent(app(), ActivityAmazingList.class)).setup();
        ActivityAmazingList screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(7, rows(list));
        // Row 0 shows both the countdown box and the old price, while row 4 shows neither, so each
        // row decides for its own product whether these appear.
        View tshirt = row(list, 0);
        assertEquals("Classic T-shirt", title(tshirt));
        assertTrue(tshirt.findViewById(R.id.box_timer).isShown());
        assertTrue(tshirt.findViewById(R.id.tv_old_price).isShown());
        View plain = row(list, 4);
        assertEquals("Graphic T-shirt", title(plain));
        assertFalse(plain.findViewById(R.id.tv_old_price).isShown());
        assertFalse(plain.findViewById(R.id.box_timer).isShown());
        assertTrue(screen.findViewById(R.id.btn_show_type).isShown());
        // The countdown view of row 0 is taken while the list still uses its first layout, so it
        // can be checked after the toggle has replaced the rows.
        TextView listed = tshirt.findViewById(R.id.tv_second);
        // After btn_show_type the rows use the card layout, and a row click opens the product
        // screen, passing the product's id as the product_id extra (-1 when the extra is missing).
        click(root(screen), R.id.btn_show_type);
        assertTrue(isCard(row(list, 1)));
        row(list, 1).performClick();
        assertEquals(109L, shadowOf(screen).getNextStartedActivity().getLongExtra("product_id", -1));

        // A row the list lets go of, and at the end every row of the closed screen, stops its countdown.
        TextView card = row(list, 0).findViewById(R.id.tv_second);
        assertStopped(listed);
        // Pausing, stopping and destroying in that order takes the screen through its whole
        // lifecycle before the card row's countdown is checked.
        controller.pause().stop().destroy();
        assertStopped(card);
    }

    @Test
    public void productListShowsStoredProductsAndToggles() {
        // Liking product 110 on its own screen is what puts it in the stored list that the next
        // screen reads, so that list holds exactly one row.
        click(root(openProduct(110)), R.id.btn_like);
        ActivityProduct screen = launch(ActivityProduct.class, new Intent(app(), ActivityProduct.class));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(1, rows(list));
        assertEquals("Sport Earbuds", title(row(list, 0)));
        assertTrue(screen.findViewById(R.id.btn_show_type).isShown());
        click(root(screen), R.id.btn_show_type);
        assertTrue(isCard(row(list, 0)));
        row(list, 0).performClick();
        assertEquals(110L, shadowOf(screen).getNextStartedActivity().getLongExtra("product_id", -1));
    }

    @Test
    public void hostedCategoryStripAndSlidersShowTheirItems() {
        AppCompatActivity strip = host(new FragmentHorizontalCategories()).get();
        RecyclerView categories = strip.findViewById(R.id.recycler_view_category);
        waitRows(categories, 4);
        row(categories, 2).performClick();
        assertEquals("Books", shadowOf(strip).getNextStartedActivity().getStringExtra("parent_category_name"));

        AtomicReference<Slider[]> slides = new AtomicReference<>();
        // Slides are fetched and saved before the slider fragment is hosted, because the fragment
        // builds its slides from what has been stored.
        RequestHandler.getSlider(app(), new GetSliderCallBack() {
            public void onGetSlidersSuccessAction(Slider[] sliders) { Slider.saveAll(sliders); slides.set(sliders); }
            public void onGetSlidersErrorAction(String error) { }
        });
        waitFor(() -> slides.get() != null);
        AppCompatActivity slider = host(new FragmentImageSlider()).get();
        assertEquals(new TreeSet<>(Arrays.asList("slide-electronics.png", "slide-tshirt.png", "slide-web.png")), slides(root(slider)));
        ((SliderLayout) slider.findViewById(R.id.slider)).getCurrentSlider().getView().performClick();
        assertTrue(shadowOf(slider).getNextStartedActivity() != null);
    }

    @Test
    public void productImageSliderShowsTheProductsImages() {
        AtomicReference<Product> product = new AtomicReference<>();
        RequestHandler.getProduct(app(), 101, new GetProductCallBack() {
            // The fetched product is saved and then passed straight to newInstance, so the slider
            // shows the images listed on that object.
            public void onGetProductSuccessAction(Product p) { Product.saveAll(new Product[]{p}); product.set(p); }
            public void onGetProductErrorAction(String error) { }
        });
        waitFor(() -> product.get() != null);
        AppCompatActivity host = host(FragmentProductImageSlider.newInstance(product.get())).get();
        assertEquals(new TreeSet<>(Arrays.asList("tshirt-back.png", "tshirt.png")), slides(root(host)));
    }

    @Test
    public void dashboardShowsTheStoredSectionsAndItsMoreOpensTheNewest() {
        storeFeatured();
        AppCompatActivity host = host(new DashboardListFragment()).get();
        RecyclerView sections = host.findViewById(R.id.recycler_view);
        // Two sections: the featured one filled by storeFeatured, and the newest-products one,
        // whose title is the drawer's "last" string.
        assertEquals(2, rows(sections));
        RecyclerView featured = row(sections, 0).findViewById(R.id.recycler_view_list);
        assertEquals("Classic T-shirt", title(row(featured, 0)));
        View newest = row(sections, 1);
        assertEquals(host.getString(R.string.drawer_item_last), text(newest, R.id.itemTitle));
        newest.findViewById(R.id.btnMore).performClick();
        assertEquals(ActivityLastProductList.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // An offer that has ended keeps its section, empty and without a countdown.
        for (Amazing amazing : Amazing.listAll(Amazing.class)) {
            // Every stored offer gets an earlier start and finish and is saved again. A fresh
            // fragment is then hosted, because the first one was built from the old window.
            amazing.setStartDate("01/01/2020 10:00");
            amazing.setFinishDate("02/01/2020 10:00");
            amazing.save();
        }
        View ended = row(host(new DashboardListFragment()).get().findViewById(R.id.recycler_view), 0);
        assertEquals(0, rows(ended.findViewById(R.id.recycler_view_list)));
        assertFalse(ended.findViewById(R.id.box_timer).isShown());
    }
}
