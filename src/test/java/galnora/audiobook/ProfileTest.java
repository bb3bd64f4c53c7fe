/*
 * Checks ProfileActivity and provides profile, next and text, which the edit and privacy tests
 * import statically. profile builds the home screen through HomeListTest.home, taps
 * MainActivity.profileImage in the drawer header and builds the ProfileActivity that tap started.
 * next checks the class of the started intent before building it, so a wrong target fails there.
 * The test checks the stored display name and that the shown bitmap is SplashScreen.profileBitmap,
 * then taps each row and matches the intent it started.
 */
package galnora.audiobook;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import galnora.audiobook.main.*;
import galnora.audiobook.other.*;

import static galnora.audiobook.HomeListTest.home;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the profile screen. Holds the setup that the other tests of the issue share. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** The profile screen, opened from the home screen's drawer header. */
    static ProfileActivity profile() throws Exception {
        MainActivity main = home();
        MainActivity.profileImage.performClick();
        return next(main, ProfileActivity.class);
    }

    /** Opens the screen that the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here if the tap opened a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndItsRowsOpenTheirScreens() throws Exception {
        ProfileActivity p = profile();
        assertEquals("شنونده", text(p, R.id.text_name));
        assertNotNull(SplashScreen.profileBitmap);
        // The very same Bitmap object, not a copy.
        assertSame(SplashScreen.profileBitmap, ProfileEditTest.shown(p));
        int[] rows = {R.id.rl_library, R.id.rl_wallet, R.id.ll_favorite, R.id.rl_share};
        // null marks the share row, whose intent is a chooser that wraps ACTION_SEND in
        // EXTRA_INTENT.
        Class<?>[] screens = {LibraryActivity.class, WalletActivity.class, BookmarkActivity.class, null};
        for (int i = 0; i < rows.length; i++) {
            p.findViewById(rows[i]).performClick();
            Intent started = shadowOf(p).getNextStartedActivity();
            if (screens[i] != null) assertEquals(screens[i].getName(), started.getComponent().getClassName());
            else assertEquals(Intent.ACTION_SEND, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        }
        p.findViewById(R.id.rl_edit_profile).performClick();
        // The edit screen is started for a result, so it shows up in the for-result queue and not
        // the plain one.
        assertEquals(ProfileEdit.class.getName(), shadowOf(p).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
