/*
 * Starts SplashScreen in three states and checks what it shows, stores and starts. Signed out and
 * online, it shows the register, login and policy views and saves the site title and FAQ into the
 * MyPref preferences. Signed out and offline, it shows the no-network view until the network
 * returns and that view is clicked. Signed in and online, it refreshes the balance, fills the
 * buying table from the user's orders and starts MainActivity. SignInTest uses the static helpers
 * start, started, buyFreeBook and bought, and SignUpTest uses start and started.
 */
package galnora.audiobook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.other.PrivacyPolicy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's start through SplashScreen: signed out online, signed out offline, signed in online. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signedOutOnlineShowsTheSplashViewAndStoresTheSiteInfo() throws Exception {
        SplashScreen splash = start();
        assertShowsSplashView(splash);
        // Reads the site info straight from the shop to compare with what the splash saved.
        JSONObject info = Shop.get("/siteinfo/");
        // Preferences named MyPref, mode 0 (private).
        SharedPreferences site = context.getSharedPreferences("MyPref", 0);
        assertEquals(info.getString("site_title"), site.getString("name", null));
        assertEquals(info.getString("faq"), site.getString("faq", null));
        splash.findViewById(R.id.text_policy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), started(splash));
    }

    @Test
    public void signedOutOfflineShowsNoNetworkUntilTheNetworkComesBack() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means the app sees no connection from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // as the system's sticky one
        Host.settle();
        SplashScreen offline = controller.get();
        View wifi = offline.findViewById(R.id.rl_wifi);
        assertEquals(View.VISIBLE, wifi.getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.image_view).getVisibility());
        // Clicking while still offline must keep the same activity.
        wifi.performClick();
        Host.settle();
        assertSame(offline, controller.get());
        shadowOf(cm).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        wifi.performClick();
        Host.settle();
        // Once online, the click replaces the activity, and the new instance shows the splash
        // view.
        assertNotSame(offline, controller.get());
        assertShowsSplashView(controller.get());
    }

    @Test
    public void signedInOnlineReadsBalanceAndOrdersThenOpensHome() throws Exception {
        Shop shop = Shop.signIn(context);
        String free = buyFreeBook(shop.id);
        // The stale value shows that start overwrites amount with the shop's balance of 0.
        SplashScreen.SaveSharedPreference.set(context, "amount", "stale");
        SplashScreen splash = start();
        assertEquals("0", SplashScreen.SaveSharedPreference.get(context, "amount"));
        assertEquals(List.of(free), bought());
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    static SplashScreen start() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Host.settle();
        return splash;
    }

    static void assertShowsSplashView(Activity splash) {
        // The splash view is ready only when the progress bar is gone and all three views are
        // shown.
        assertEquals(View.GONE, splash.findViewById(R.id.progress_bar).getVisibility());
        for (int id : new int[]{R.id.button_go_register, R.id.button_go_login, R.id.text_policy})
            assertTrue(splash.findViewById(id).isShown());
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The intent is removed as it is read, so a second call can answer differently; null when
        // nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Buys the shop's free book for the user as BillActivity does (a debit of 0); answers its id. */
    static String buyFreeBook(String userId) throws Exception {
        // Lists the shop's products to find the free one.
        JSONArray products = new JSONArray(read(new URL("https://audiobook-shop.example/wp-json/wc/v2/products")
                .openConnection().getInputStream()));
        String free = null;
        // Picks a product whose regular price is the string "0"; if several match, the last one
        // wins.
        for (int i = 0; i < products.length(); i++)
            if (products.getJSONObject(i).getString("regular_price").equals("0"))
                free = products.getJSONObject(i).getString("id");
        HttpURLConnection post = (HttpURLConnection) new URL("https://audiobook-shop.example/wp-json/wp/v2/wallet/"
                + userId + "?type=debit&product_id=" + free).openConnection();
        post.setRequestMethod("POST");
        // The wallet POST carries SplashScreen's basic auth header, and the shop must answer
        // status ok.
        post.setRequestProperty("Authorization", SplashScreen.basicAuth);
        assertEquals("ok", new JSONObject(read(post.getInputStream())).getString("status"));
        return free;
    }

    static List<String> bought() {
        List<String> ids = new ArrayList<>();
        // Ids come in the order the buying table returns them; try-with-resources closes the
        // cursor.
        try (Cursor c = SplashScreen.database.rawQuery("SELECT id FROM buying", null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream i = in) {
            // Reads the whole body as UTF-8 and closes the stream.
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
