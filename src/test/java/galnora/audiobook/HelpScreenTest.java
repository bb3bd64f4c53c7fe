/*
 * Checks the help screen's navigation drawer. This covers its header, and the balance and timer
 * counters shown in the action views of menu items 0 and 5. It also covers the screen that each
 * drawer item and the header image start. Last comes the floating player button, whose visibility
 * follows the static MainActivity.showFloating when the screen resumes.
 */
package galnora.audiobook;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import galnora.audiobook.main.*;
import galnora.audiobook.other.*;

import static galnora.audiobook.HomeListTest.home;
import static galnora.audiobook.ProfileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the help screen, opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    /**
     * Menu items carry a custom action view whose text_counter holds the counter, and item is a
     * menu position, not an id.
     */
    static String counter(Menu menu, int item) {
        return ((TextView) menu.getItem(item).getActionView().findViewById(R.id.text_counter)).getText().toString();
    }

    @Test
    public void helpShowsTheDrawerWithBalanceAndTimer() throws Exception {
        MainActivity main = home();
        // The balance is stored as a string preference before the help screen opens, so the drawer
        // shows it when it is built.
        SplashScreen.SaveSharedPreference.set(main, "amount", "2500");
        main.startActivity(new Intent(main, HelpAndSupport.class));
        NavigationView drawer = next(main, HelpAndSupport.class).findViewById(R.id.navigation_view);
        Menu menu = drawer.getMenu();
        assertEquals("شنونده", ((TextView) drawer.getHeaderView(0).findViewById(R.id.text_header)).getText().toString());
        assertEquals("۲۵۰۰", counter(menu, 0));
        // A real timer activity is built so that accepting it sets the timer; the main looper is
        // then idled so queued main-thread work runs before the counter is read.
        ActivityController<ActivityTimer> timer = Robolectric.buildActivity(ActivityTimer.class).setup();
        timer.get().findViewById(R.id.button_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("۰ : ۱۰", counter(menu, 5));
        // Cancelling and destroying the timer must leave the counter as empty text.
        timer.get().findViewById(R.id.button_cancel).performClick();
        timer.destroy();
        assertEquals("", counter(menu, 5));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndReturnRereadsItsState() {
        // The flag is reset first because a static value may be left true by an earlier test in
        // the same process.
        MainActivity.showFloating = false; // statics outlive a test: the player may have played before
        ActivityController<HelpAndSupport> controller = Robolectric.buildActivity(HelpAndSupport.class).setup();
        HelpAndSupport help = controller.get();
        NavigationView drawer = help.findViewById(R.id.navigation_view);
        int[] items = {R.id.home, R.id.profile, R.id.library, R.id.category, R.id.money, R.id.timer, R.id.policy, R.id.app};
        Class<?>[] screens = {MainActivity.class, ProfileActivity.class, LibraryActivity.class, CategoryActivity.class,
                WalletActivity.class, ActivityTimer.class, PrivacyPolicy.class, ApplicationIntro.class};
        for (int i = 0; i < items.length; i++) {
            // Each selection returns false and must start the screen paired by index in the two
            // arrays, so a new drawer item needs an entry in both.
            assertFalse(help.onNavigationItemSelected(drawer.getMenu().findItem(items[i])));
            assertEquals(screens[i].getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.getHeaderView(0).findViewById(R.id.image_header).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        View player = help.findViewById(R.id.float_button);
        assertEquals(View.GONE, player.getVisibility());
        // The flag and the balance change only across pause and resume, and the flag is reset
        // before the check, so the results show both are read on resume.
        MainActivity.showFloating = true;
        SplashScreen.SaveSharedPreference.set(help, "amount", "1250");
        controller.pause().resume();
        MainActivity.showFloating = false;
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("۱۲۵۰", counter(drawer.getMenu(), 0));
        player.performClick();
        // The player button's intent must carry where=0; the default of -1 tells that apart from a
        // missing extra.
        assertEquals(0, shadowOf(help).getNextStartedActivity().getIntExtra("where", -1));
    }
}
