/*
 * Checks the home list against the shop's product list, and holds steps that other tests share:
 * home signs in and passes from the splash to MainActivity, page opens a book's review page from
 * its home row, text reads a TextView, and shop fetches a JSON array. Each row is compared field
 * by field with its product, the list must run by descending id, and each image must be stored in
 * the products table. Other tests cover a product without images and returning to home after back.
 */
package galnora.audiobook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.*;
import java.net.*;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.other.BookReview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the home list from the shop. Also holds the steps the other tests of issue 4 share. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    /** Signs a new user in as the app's sign-in leaves one, then starts the app: splash, then home. */
    static MainActivity home() throws Exception {
        // firstTime is set before the splash is built, and the splash must start MainActivity; its
        // intent is passed on, so MainActivity receives what the splash sent.
        Context context = RuntimeEnvironment.getApplication();
        Shop.signIn(context);
        SplashScreen.SaveSharedPreference.set(context, "firstTime", true);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Host.settle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.settle();
        return main;
    }

    /** Taps the home row of book pid and opens the page that the tap starts. */
    static BookReview page(MainActivity main, int pid) {
        // Each row is scrolled to before the tap, since only laid-out rows have a view holder;
        // with no matching item nothing is tapped and the checks below fail.
        RecyclerView list = main.findViewById(R.id.recycler_favorite);
        for (int i = 0; i < MainActivity.items.size(); i++)
            if (MainActivity.items.get(i).id == pid) {
                list.scrollToPosition(i);
                Host.settle();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(pid, intent.getIntExtra("id", 0));
        BookReview page = Robolectric.buildActivity(BookReview.class, intent).setup().get();
        Host.settle();
        return page;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A JSON array that the shop answers. */
    static JSONArray shop(String path) {
        // Only the first line is read, so the array must come on one line; any failure is rethrown
        // unchecked, so callers need no throws clause.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("http://audiobook.example" + path).openStream(), "UTF-8"))) {
            return new JSONArray(in.readLine());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void homeListsTheShopsBooksAndOpensOne() throws Exception {
        MainActivity main = home();
        JSONArray products = shop("/wp-json/wc/v2/products");
        // Every product must be listed; rows are then matched to products by id, not by index.
        assertEquals(products.length(), MainActivity.items.size());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        RecyclerView list = main.findViewById(R.id.recycler_favorite);
        for (int i = 0; i < products.length(); i++) {
            int id = MainActivity.items.get(i).id;
            JSONObject p = null;
            for (int k = 0; k < products.length(); k++)
                if (products.getJSONObject(k).getInt("id") == id) p = products.getJSONObject(k);
            // Ids must fall strictly down the list, for example 105, 103, 102.
            if (i > 0) assertTrue(id < MainActivity.items.get(i - 1).id);
            Cursor stored = SplashScreen.database.rawQuery("SELECT img FROM products WHERE id=?", new String[]{"" + id});
            // Each listed book's image is kept as a non-empty blob in the products table.
            assertTrue(stored.moveToFirst() && stored.getBlob(0).length > 0);
            stored.close();
            list.scrollToPosition(i);
            Host.settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String sale = p.getString("sale_price");
            assertEquals(p.getString("name"), text(row, R.id.text_book_name));
            // The shown price is the sale price if there is one, else the regular price, passed
            // through PersianDigitConverter and followed by the currency word.
            assertEquals(PersianDigitConverter.PerisanNumber(sale.isEmpty() ? p.getString("regular_price") : sale) + " تومان",
                    text(row, R.id.text_book_price));
            // The 0.25 margin allows for the bar's rounding to its steps: 4.3 shown as 4.5 still
            // passes.
            assertEquals((float) p.getDouble("average_rating"), ((RatingBar) row.findViewById(R.id.rating_bar)).getRating(), 0.25);
            // The excerpt is trimmed and only has to occur somewhere in the description.
            assertTrue(p.getString("short_description").contains(text(row, R.id.text_exert).trim()));
        }
        BookReview page = page(main, MainActivity.items.get(1).id);
        assertEquals(MainActivity.items.get(1).name, text(page.getWindow().getDecorView(), R.id.text_name));
    }

    @Test
    public void aBookWithoutImageIsListedWithTheOthers() throws Exception {
        JSONArray products = shop("/wp-json/wc/v2/products");
        // The first product gets an empty images array while the others keep theirs.
        products.getJSONObject(0).put("images", new JSONArray());
        // The cache answers only the products path, serving the changed array from memory; for any
        // other URL it returns null, so the request goes to the network.
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String m, Map<String, List<String>> h) {
                return !uri.getPath().equals("/wp-json/wc/v2/products") ? null : new SecureCacheResponse() {
                    public Map<String, List<String>> getHeaders() { return Map.of(); }
                    public InputStream getBody() { return new ByteArrayInputStream(products.toString().getBytes()); }
                    public String getCipherSuite() { return null; }
                    public List<Certificate> getLocalCertificateChain() { return null; }
                    public List<Certificate> getServerCertificateChain() { return null; }
                    public Principal getPeerPrincipal() { return null; }
                    public Principal getLocalPrincipal() { return null; }
                };
            }

            public CacheRequest put(URI uri, URLConnection c) { return null; }
        });
        try {
            home();
        } finally {
            // Removed in finally, so even a failing home() leaves no process-wide cache for later
            // tests.
            ResponseCache.setDefault(null);
        }
        // The book without images must still be counted among the items.
        assertEquals(products.length(), MainActivity.items.size());
    }

    @Test
    public void backThenReturnKeepsTheStoreOpen() throws Exception {
        MainActivity main = home();
        // Back, then pause, stop, restart, start and resume, plays out leaving and returning; the
        // products table must still hold one row per listed item.
        main.onBackPressed();
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        assertEquals(MainActivity.items.size(), DatabaseUtils.queryNumEntries(SplashScreen.database, "products"));
    }
}
