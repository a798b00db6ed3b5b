/*
 * Tests the product page ActivityShow, its comments screen and the favourites list against the
 * test shop server and the app's Sugar ORM tables. Products are opened by id through openProduct
 * or through a deep link. Each test then checks the shown text and views, the started intents, the
 * request strings the server recorded, and the Seen and Fav rows saved locally. Comments are
 * posted through RequestHandler, which fetches a nonce first and then submits, and the server
 * keeps them for the list checks. One test closes the page during loading and after loading, to
 * check that its progress dialog and sale countdown end with it.
 */
package ir.welnetor.woocommerce;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ir.welnetor.woocommerce.callback.GetNonceCallBack;
import ir.welnetor.woocommerce.callback.SubmitCommentCallBack;
import ir.welnetor.woocommerce.database_models.Comment;
import ir.welnetor.woocommerce.database_models.Fav;
import ir.welnetor.woocommerce.database_models.Product;
import ir.welnetor.woocommerce.database_models.Seen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page, its comments and the favourites. */
public class ProductPageTest extends BrowseTestBase {

    @Test
    public void productPageShowsTheProductCountsTheViewLikesSharesAndOpensTheCart() {
        ActivityShow page = openProduct(101);
        View root = root(page);
        assertEquals("Classic T-shirt", text(root, R.id.tv_title));
        // The price is the raw number followed by the unit string. Product 101 has two images in
        // the pager and a running sale, so the timer box is shown.
        assertEquals("120000 " + page.getString(R.string.unit), text(root, R.id.tv_price));
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.ratingbar)).getRating(), 0.01);
        assertTrue(text(root, R.id.tv_attrs).contains("Size: M، L"));
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(page.findViewById(R.id.box_timer).isShown());
        // Opening the page stores one Seen row and reports the view. The page then shows the
        // server's new count, 141, with a space on each side.
        waitFor(() -> SugarRecord.count(Seen.class) == 1);
        assertEquals(" 141 ", text(root, R.id.tv_seen));
        assertEquals(141, server.product(101).get("view-count").getAsInt());

        // A like shows the toast and stores a Fav row for product 101.
        click(root, R.id.btn_like);
        assertTrue(toastShown("به علاقه مندی ها اضافه شد."));
        assertTrue(Fav.exist(101));
        click(root, R.id.btn_share);
        // Share starts a chooser whose wrapped EXTRA_INTENT carries text ending in the product
        // link, the same ?p= form the deep-link test opens.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.example.com/app?p=101"));
        root.findViewById(R.id.btn_shopping_card_trans).findViewById(R.id.view_click).performClick();
        assertEquals(ActivityShoppingCard.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // Back while the product loads closes its dialog with the screen; a closed page's sale countdown stops.
    @Test
    public void leavingTheProductPageClosesItsDialogAndStopsItsCountdown() throws Exception {
        Intent intent = new Intent(app(), ActivityShow.class).putExtra("product_id", 101L);
        // silentShop gives a ServerSocket that try-with-resources closes. While it is open the
        // product load has not finished, as the still-showing progress dialog confirms.
        try (ServerSocket slow = silentShop()) {
            ActivityShow loading = launch(ActivityShow.class, intent);
            Dialog progress = dialog();
            assertTrue(progress.isShowing());
            // Back during loading must finish the activity and dismiss its dialog too, not leave
            // the dialog over a finished screen.
            loading.onBackPressed();
            assertTrue(loading.isFinishing());
            assertFalse(progress.isShowing());
        }
        // Points the app's API base URL back at the test server before the second launch.
        Constant.BASE_URL = server.getApiUrl();

        // Built through an ActivityController so the test can drive pause, stop and destroy
        // itself.
        ActivityController<ActivityShow> page = Robolectric.buildActivity(ActivityShow.class, intent).setup();
        waitFor(() -> page.get().mProduct != null);
        TextView seconds = page.get().findViewById(R.id.box_timer).findViewById(R.id.tv_second);
        String shown = seconds.getText().toString();
        // Advancing the main looper by 1.5 seconds must change the seconds text, so the countdown
        // is ticking. After destroy, assertStopped checks that it no longer changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(shown.equals(seconds.getText().toString()));
        page.pause().stop().destroy();
        assertStopped(seconds);
    }

    @Test
    public void deepLinkOpensAProductWithoutPriceWhoseBasketButtonDials() {
        storeSettings();
        // The deep link carries the product id as the p query parameter, here 106.
        ActivityShow page = launch(ActivityShow.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/app?p=106")));
        waitFor(() -> page.mProduct != null);
        assertEquals("Smartphone X Pro", text(root(page), R.id.tv_title));
        // With no price, the price view shows a fixed text in place of a number and no timer box
        // is shown. The basket button then dials tel:02112345678 instead of adding to the basket.
        assertEquals("تماس بگیرید", text(root(page), R.id.tv_price));
        assertFalse(page.findViewById(R.id.box_timer).isShown());
        click(root(page), R.id.btn_add_to_basket);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
    }

    @Test
    public void aViewIsCountedAndALikeStoredOncePerProduct() {
        ActivityShow first = openProduct(102);
        waitFor(() -> SugarRecord.count(Seen.class) == 1);
        click(root(first), R.id.btn_like);
        click(root(first), R.id.btn_like);
        // Opening 102 a second time and pressing like three times over two pages must not count
        // another view or add another favourite. The result is one set_view request, a view count
        // of 61 on both page and server, one Seen row, and one Fav row whose product is "Graphic
        // T-shirt".
        ActivityShow again = openProduct(102);
        click(root(again), R.id.btn_like);
        assertEquals(" 61 ", text(root(again), R.id.tv_seen));
        assertEquals(1, requestsOf("set_view").size());
        assertEquals(61, server.product(102).get("view-count").getAsInt());
        assertEquals(1, SugarRecord.count(Seen.class));
        List<Fav> favs = SugarRecord.listAll(Fav.class);
        assertEquals(1, favs.size());
        assertEquals("Graphic T-shirt", favs.get(0).getProduct().getTitle());
    }

    @Test
    public void commentsAreListedAndANewOneIsSentWithANonce() {
        ActivityShow page = openProduct(101);
        // More comments opens ActivityComments. For product 101 its first row is by Mina, taken
        // from the server's stored comments.
        click(root(page), R.id.btn_more_comments);
        ActivityComments comments = next(page, ActivityComments.class);
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        waitRows(list, 2);
        assertEquals("Mina", title(row(list, 0)));
        View form = (View) comments.findViewById(R.id.btn_send).getParent();   // the rows have rating bars too
        ((EditText) form.findViewById(R.id.input_name)).setText("Sara");
        ((EditText) form.findViewById(R.id.input_email)).setText("sara@example.com");
        ((EditText) form.findViewById(R.id.input_comment)).setText("Fits well.");
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(4);
        // Sending shows the comment_sent toast and puts the new comment at the top, making three
        // rows.
        click(form, R.id.btn_send);
        waitFor(() -> toastShown(comments.getString(R.string.comment_sent)));
        waitFor(() -> rows(list) == 3);
        assertEquals("Sara", title(row(list, 0)));
        List<String> sent = requestsOf("comment");
        // The request is form-encoded: the @ in the email becomes %40 and the space in the text
        // becomes +. The nonce comes last, taken from the single nonce request made with action
        // comment_new.
        assertTrue(sent.get(0).startsWith("comment&id=101&author=Sara&email=sara%40example.com&content=Fits+well.&rating=4&nonce="));
        assertEquals(1, requestsOf("nonce&action=comment_new").size());
    }

    @Test
    public void commentFormChecksNameEmailAndTextBeforeSending() {
        ActivityShow page = openProduct(102);
        click(root(page), R.id.btn_more_comments);
        ActivityComments comments = next(page, ActivityComments.class);
        waitRows(comments.findViewById(R.id.recycler_view), 1);
        EditText name = comments.findViewById(R.id.input_name), email = comments.findViewById(R.id.input_email), text = comments.findViewById(R.id.input_comment);
        // Name and comment stay empty and the email "sara@example" is rejected, so all three
        // fields get their error and the request count stays the same.
        email.setText("sara@example");
        int asked = requests.size();
        click(root(comments), R.id.btn_send);
        assertEquals(comments.getString(R.string.enter_a_valid_name), name.getError().toString());
        assertEquals(comments.getString(R.string.enter_a_valid_email_address), email.getError().toString());
        assertEquals(comments.getString(R.string.enter_your_comment), text.getError().toString());
        assertEquals(asked, requests.size());
    }

    @Test
    public void commentsComePageByPageAsTheListScrolls() {
        // Posts ten comments to product 101 one at a time, each after fetching its own nonce, and
        // waits for each success before the next. An AtomicInteger holds the count because the
        // anonymous callbacks can only capture effectively final locals.
        AtomicInteger sent = new AtomicInteger();
        for (int i = 0; i < 10; i++) {
            final int n = i;
            RequestHandler.getCommentsNonce(app(), new GetNonceCallBack() {
                public void onGetNonceSuccessAction(String nonce) {
                    RequestHandler.SubmitComment(app(), nonce, 101, new Comment("Reader " + n, "r@example.com", "Note " + n, 3), new SubmitCommentCallBack() {
                        public void onSubmitCommentSuccessAction() { sent.incrementAndGet(); }
                        public void onSubmitCommentErrorAction(String error) { }
                    });
                }
                public void onGetNonceErrorAction(String error) { }
            });
            waitFor(() -> sent.get() == n + 1);
        }
        ActivityShow page = openProduct(101);
        click(root(page), R.id.btn_more_comments);
        RecyclerView list = next(page, ActivityComments.class).findViewById(R.id.recycler_view);
        // The ten new comments fill page one. Scrolling brings page two with the two older ones,
        // ending with Ali at index 11, and the last request is paged=2.
        waitRows(list, 10);
        assertEquals(10, rows(list));
        scrollDown(list, 5000);
        waitRows(list, 12);
        assertEquals("Ali", title(row(list, 11)));
        assertEquals("comments&id=101&paged=2", lastRequest());
    }

    @Test
    public void favouritesListLikedProductsOpenThemAndDeleteForGood() {
        // Products 102, 103 and 104 are liked in that order, and the favourites list shows all
        // three in that order, even after 104's product row is deleted.
        click(root(openProduct(102)), R.id.btn_like);
        click(root(openProduct(103)), R.id.btn_like);
        click(root(openProduct(104)), R.id.btn_like);
        SugarRecord.deleteAll(Product.class, "id = ?", "104");   // a favourite whose product is gone
        MainActivity main = launch(MainActivity.class, new Intent());
        tapDrawerItem(main, R.id.drawer_item_fav);
        ActivityFav favs = next(main, ActivityFav.class);
        RecyclerView list = favs.findViewById(R.id.recycler_view);
        assertEquals(3, rows(list));
        row(list, 1).performClick();
        assertEquals(103L, shadowOf(favs).getNextStartedActivity().getLongExtra("product_id", -1));
        // Deleting row 0 (product 102) leaves Running Shoes and the favourite with no product,
        // which has an empty title. Deleting that one leaves only Running Shoes.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> rows(list) == 2);
        assertEquals("Running Shoes", title(row(list, 0)));
        assertEquals("", title(row(list, 1)));
        row(list, 1).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals("Running Shoes", title(row(list, 0)));
        // A fresh ActivityFav shows the one remaining row, so both deletions reached the stored
        // Fav table and not just the adapter.
        RecyclerView reopened = launch(ActivityFav.class, new Intent(app(), ActivityFav.class)).findViewById(R.id.recycler_view);
        assertEquals(1, rows(reopened));
        assertEquals("Running Shoes", title(row(reopened, 0)));
    }
}
