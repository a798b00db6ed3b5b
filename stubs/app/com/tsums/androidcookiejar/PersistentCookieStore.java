/*
 * Stand-in for the cookie jar library's store, which no registry serves: only what the app calls.
 * A java.net.CookieStore kept in the app's preferences, so that the shop's session cookie
 * survives a restart.
 */
package com.tsums.androidcookiejar;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {

    private static final String PREFERENCES = "persistent_cookie_store";
    private static PersistentCookieStore instance;

    private final SharedPreferences preferences;
    private final Map<String, HttpCookie> cookies = new LinkedHashMap<>();
    private final Map<String, Long> expiries = new LinkedHashMap<>();

    public static synchronized PersistentCookieStore getInstance(Context context) {
        if (instance == null)
            instance = new PersistentCookieStore(context.getApplicationContext());
        return instance;
    }

    private PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String[] parts = String.valueOf(entry.getValue()).split("\t", -1);
            HttpCookie cookie = new HttpCookie(parts[0], parts[1]);
            cookie.setDomain(parts[2]);
            cookie.setPath(parts[3]);
            long expiry = Long.parseLong(parts[4]);
            if (expiry >= 0)
                cookie.setMaxAge(Math.max(0, (expiry - System.currentTimeMillis()) / 1000));
            cookies.put(entry.getKey(), cookie);
            expiries.put(entry.getKey(), expiry);
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie.getDomain() == null && uri != null)
            cookie.setDomain(uri.getHost());
        if (cookie.getPath() == null)
            cookie.setPath("/");
        String key = cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
        if (cookie.hasExpired()) {
            cookies.remove(key);
            expiries.remove(key);
            preferences.edit().remove(key).commit();
            return;
        }
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        cookies.put(key, cookie);
        expiries.put(key, expiry);
        preferences.edit().putString(key, cookie.getName() + "\t" + cookie.getValue() + "\t" + cookie.getDomain()
                + "\t" + cookie.getPath() + "\t" + expiry).commit();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        for (HttpCookie cookie : getCookies()) {
            boolean domainMatches = cookie.getDomain().equalsIgnoreCase(uri.getHost())
                    || HttpCookie.domainMatches(cookie.getDomain(), uri.getHost());
            if (domainMatches && path.startsWith(cookie.getPath()))
                result.add(cookie);
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        Iterator<Map.Entry<String, HttpCookie>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HttpCookie> entry = iterator.next();
            Long expiry = expiries.get(entry.getKey());
            if (expiry >= 0 && expiry < System.currentTimeMillis()) {
                iterator.remove();
                preferences.edit().remove(entry.getKey()).commit();
            } else {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (HttpCookie cookie : getCookies())
            result.add(URI.create("http://" + cookie.getDomain() + cookie.getPath()));
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
        expiries.remove(key);
        preferences.edit().remove(key).commit();
        return cookies.remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        expiries.clear();
        preferences.edit().clear().commit();
        return had;
    }
}
