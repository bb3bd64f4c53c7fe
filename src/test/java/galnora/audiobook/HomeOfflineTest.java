/*
 * Checks that a signed-in user with no network goes from SplashScreen straight to MainActivity,
 * and that the home drawer shows the stored balance and display name. signedInOffline writes the
 * four stored user fields, removes the active network from the shadow ConnectivityManager and
 * clears SplashScreen.connectivity before building the splash, so the splash can only decide from
 * stored preferences. It returns the intent the splash started. The test builds MainActivity from
 * that intent, reads the drawer's menu and header views, taps the category item and lets
 * Host.settle drain background work.
 */
package galnora.audiobook;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnora.audiobook.main.CategoryActivity;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.main.SplashScreen.SaveSharedPreference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Started signed in and offline: SplashScreen opens the home screen from the stored data. */
@RunWith(RobolectricTestRunner.class)
public class HomeOfflineTest {

    /** A signed-in user with this balance, no network, a fresh process; runs SplashScreen and returns what it started. */
    static Intent signedInOffline(String amount) {
        Context context = RuntimeEnvironment.getApplication();
        SaveSharedPreference.set(context, "user", "reader");
        SaveSharedPreference.set(context, "id", "7");
        SaveSharedPreference.set(context, "display", "شنونده");
        SaveSharedPreference.set(context, "amount", amount);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A static flag, so it is set here alongside the shadow network rather than left to
        // whatever the process last held.
        SplashScreen.connectivity = false;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensHomeWithStoredBalanceAndDrawer() {
        Intent next = signedInOffline("12500");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // The balance lives in the action view of the drawer's first menu item, not in the item
        // title.
        TextView balance = drawer.getMenu().getItem(0).getActionView().findViewById(R.id.text_counter);
        // Stored as "12500", shown as the same number in Persian digits, so the drawer converts
        // the digits before display.
        assertEquals("۱۲۵۰۰", balance.getText().toString());
        TextView name = drawer.getHeaderView(0).findViewById(R.id.text_header);
        assertEquals("شنونده", name.getText().toString());

        drawer.getMenu().performIdentifierAction(R.id.category, 0);
        assertEquals(CategoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Waits until the main looper and AsyncTask's pool stay idle, so work started by the
        // category tap ends inside this test.
        Host.settle();
    }
}
