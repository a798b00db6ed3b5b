/*
 * Runs the app's start under Robolectric and prints what it shows, without asserting anything. It
 * builds the launcher activity and reports every permission it asks for as granted. It then steps
 * the main looper until the splash starts another screen, builds that screen, and steps again
 * until its home sections have loaded. Last, it prints the splash text, the main title, the
 * drawer's item names and the titles in each visible home section. Each waiting loop has a round
 * limit, so a shop that never answers gives partial output or an early return rather than a hang.
 */
package ir.welnetor.woocommerce;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the launcher activity from the launcher intent, under
 * Robolectric, against the shop at -Dshop.url (default Constant.BASE_URL), granting the
 * permissions it asks for as a user would, and prints what the splash and the main screen show.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A -Dshop.url property replaces the URL before any screen is built, so every request goes
        // to that shop; without the property the existing Constant.BASE_URL value is kept.
        Constant.BASE_URL = System.getProperty("shop.url", Constant.BASE_URL);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent names its activity only as a class name string, so the class is
        // loaded by reflection; asSubclass throws ClassCastException if that class is not an
        // Activity.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();

        // The splash is expected to have asked for permissions while it was being set up; the
        // shadow keeps the last such request.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // A new int array holds only zeros, and zero is PackageManager.PERMISSION_GRANTED, so the
        // callback sees every permission it asked for as granted.
        int[] granted = new int[asked.length];
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);
        System.out.println("Permissions granted: " + String.join(", ", asked));

        Intent next = null;
        // Each round moves the main looper's clock forward 50 ms and sleeps 10 ms of real time,
        // for at most 400 rounds; getNextStartedActivity takes each intent off the queue, so an
        // intent without a component is passed over and the next one is checked.
        for (int i = 0; i < 400 && (next == null || next.getComponent() == null); i++) {
            run();
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.tv_description)).getText());
        if (next == null || next.getComponent() == null) {
            System.out.println("The splash opened no screen.");
            return;
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ViewGroup sections = main.findViewById(R.id.box_container);
        // Keeps stepping while the section container is empty or any section still shows a
        // progress bar, for at most 300 rounds; when the rounds run out, printing goes ahead with
        // whatever has loaded.
        for (int i = 0; i < 300 && (sections.getChildCount() == 0 || loading(sections)); i++)
            run();
        System.out.println("Main screen: " + ((TextView) main.findViewById(R.id.tv_title)).getText());

        RecyclerView drawerList = main.findViewById(R.id.material_drawer_recycler_view);
        FastAdapter<IDrawerItem> adapter = (FastAdapter<IDrawerItem>) drawerList.getAdapter();
        StringBuilder items = new StringBuilder();
        // Items that are not Nameable, or that have no name, are skipped; getText(main) also
        // resolves names that are given as string resources.
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItem(i) instanceof Nameable && ((Nameable) adapter.getItem(i)).getName() != null)
                items.append(" | ").append(((Nameable) adapter.getItem(i)).getName().getText(main));
        System.out.println("Drawer:" + items);

        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            // getResourceEntryName throws for View.NO_ID, so a section without an id is reported
            // under the custom_list layout's name.
            if (section.getVisibility() == View.VISIBLE)
                System.out.println("Home section " + main.getResources().getResourceEntryName(section.getId() == View.NO_ID ? R.layout.custom_list : section.getId())
                        + ": " + titles(section, new StringBuilder()));
        }
    }

    /**
     * One polling step: runs the main-looper tasks that fall due within the next 50 ms of its
     * clock, then gives background threads 10 ms of real time to deliver answers.
     */
    private static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    /**
     * isShown also needs every ancestor to be visible, so a progress bar inside a hidden section
     * does not count as loading.
     */
    private static boolean loading(View view) {
        if (view.getId() == R.id.progress_bar && view.isShown())
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (loading(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }

    /**
     * Walks the tree depth first and appends the text of each tv_title or itemTitle leaf, followed
     * by "; ". A ViewGroup itself is never matched, only its children are visited.
     */
    private static StringBuilder titles(View view, StringBuilder out) {
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                titles(((ViewGroup) view).getChildAt(i), out);
        else if (view.getId() == R.id.tv_title || view.getId() == R.id.itemTitle)
            out.append(((TextView) view).getText()).append("; ");
        return out;
    }
}
