package ir.welnetor.woocommerce;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ir.welnetor.woocommerce.models.SplashInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends ShopTestBase {

    @Test
    public void splashStoresSettingsAndOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        ActivitySplash splash = launch(ActivitySplash.class, new Intent(Intent.ACTION_MAIN));
        waitFor(() -> SplashInfo.getPreferences(app) != null);
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing());
        assertNotNull(SplashInfo.getPreferences(app));
        assertEquals(1, SplashInfo.getPreferences(app).getApp_version());
    }
}
