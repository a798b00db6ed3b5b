/*
 * Sets up app-wide services when the process starts: Sugar ORM, a default cookie handler that
 * keeps cookies in a persistent store, and one Volley queue that requests join under a tag so they
 * can be cancelled later.
 */
package ir.welnetor.woocommerce;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.orm.SugarContext;
import com.tsums.androidcookiejar.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The application: sets up Sugar ORM, keeps the shop's session cookies in
 * {@link PersistentCookieStore} and holds the Volley request queue.
 */
public class AppController extends Application {

    /**
     * Set in onCreate; null before the application has been created.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SugarContext.init(this);
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them.
        CookieHandler.setDefault(new CookieManager(PersistentCookieStore.getInstance(this), CookiePolicy.ACCEPT_ORIGINAL_SERVER));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use with the application context, so the queue holds no activity.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Nothing to cancel when no request was ever queued.
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }
}
