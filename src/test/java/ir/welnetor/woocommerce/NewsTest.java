/*
 * Robolectric tests for the blog screens, run against the shop server. ActivityNews is checked as
 * it loads more posts each time it is scrolled to the end, including a scroll made while offline,
 * and then opens a post. ActivityNewsDetail is opened from a shared link whose p parameter names
 * the post. It is checked while its request stalls, once the post has loaded and its share intent
 * is built, and when the parameter is not a number. assertPost checks the detail's header views
 * and the HTML handed to its WebView.
 */
package ir.welnetor.woocommerce;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.net.ServerSocket;

import ir.welnetor.woocommerce.database_models.Post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blog list, page by page, and a post from the list or from a shared link.
 */
public class NewsTest extends BrowseTestBase {

    /**
     * Checks the title, the date, the view count padded with one space on each side (for example "
     * 120 "), and that the HTML given to loadDataWithBaseURL contains the body text. The HTML
     * itself serves as the failure message.
     */
    private static void assertPost(ActivityNewsDetail detail, String title, String date, int views, String body) {
        View root = detail.getWindow().getDecorView();
        assertEquals(title, text(root, R.id.tv_title));
        assertEquals(date, text(root, R.id.tv_date));
        assertEquals(" " + views + " ", text(root, R.id.tv_seen));
        String html = shadowOf((WebView) detail.findViewById(R.id.tv_body)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(body));
    }

    @Test
    public void newsListLoadsPageByPageAndOpensAPost() {
        ActivityNews news = launch(ActivityNews.class, new Intent());
        RecyclerView list = news.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first page holds 5 posts, a scroll to the end brings the count to 10, and the last
        // page adds 2 more, for 12 in all.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("New e-books", text(list.getChildAt(0), R.id.title));
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Off line, a later page keeps the posts in view; back on line, a scroll loads it.
        offline();
        list.scrollBy(0, 5000);
        assertTrue(toastShown(news.getString(R.string.connection_error)));
        assertEquals(View.GONE, news.findViewById(R.id.box_error).getVisibility());
        online();
        // A small upward scroll first makes the following scroll to the end a new movement, which
        // triggers loading the next page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // Brings the last of the 12 posts into view, so its row is laid out and can be clicked.
        list.scrollToPosition(11);
        waitFor(() -> list.getLayoutManager().findViewByPosition(11) != null);
        View last = list.getLayoutManager().findViewByPosition(11);
        assertEquals("Welcome to our shop", text(last, R.id.title));
        last.performClick();
        Intent open = shadowOf(news).getNextStartedActivity();
        // The row hands the whole Post to the detail as a serializable extra. Its id 201
        // identifies the post.
        assertEquals(201L, (long) ((Post) open.getSerializableExtra("post")).getId());
        assertPost(launch(ActivityNewsDetail.class, open), "Welcome to our shop", "2024-01-05 10:00", 120,
                "We opened our online store.");
    }

    @Test
    public void sharedPostLinkOpensThePostAndSharesItAgain() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/app?p=207"));
        link.setClassName("ir.welnetor.woocommerce", ActivityNewsDetail.class.getName());
        // While this socket is open the detail's request gets no answer, so the screen stays
        // loading. Closing it at the end of the block ends that state.
        try (ServerSocket slow = silentShop()) {
            ActivityNewsDetail loading = launch(ActivityNewsDetail.class, link);
            // Before the post arrives, share starts nothing.
            loading.findViewById(R.id.btn_share).performClick();   // still loading: nothing to share yet
            assertNull(shadowOf(loading).getNextStartedActivity());
        }
        // Points requests back at the working shop server before the link is opened again.
        Constant.BASE_URL = server.getApiUrl();
        ActivityNewsDetail detail = launch(ActivityNewsDetail.class, link);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_title).length() > 0);
        assertPost(detail, "Summer sale", "2024-07-01 10:00", 151, "Up to 30% off");

        detail.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the post title, a newline, then the link the detail was opened with.
        assertEquals("Summer sale\nhttps://www.example.com/app?p=207", share.getStringExtra(Intent.EXTRA_TEXT));

        // A p value that is not a number makes the detail show an error toast and finish.
        ActivityNewsDetail noNumber = launch(ActivityNewsDetail.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/app?p=new"))
                .setClassName("ir.welnetor.woocommerce", ActivityNewsDetail.class.getName()));
        assertTrue(noNumber.isFinishing());
        assertTrue(toastShown(noNumber.getString(R.string.error)));
    }
}
