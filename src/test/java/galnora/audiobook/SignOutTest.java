/*
 * Signs out from ProfileActivity with a saved profile picture and answers the confirmation dialog
 * with either button. Yes must clear the default preferences and delete both the picture and the
 * KetabDB database file. It must also finish the profile and open SplashScreen signed out, with an
 * empty products table. No must leave all of it in place and start nothing.
 */
package galnora.audiobook;

import android.content.*;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;

import galnora.audiobook.main.*;

import static galnora.audiobook.ProfileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: signing out from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * profile.jpg in the app's private imageDir (mode 0).
     */
    File picture = new File(context.getDir("imageDir", 0), "profile.jpg");

    /** A signed-in user with a saved picture answers the sign-out question. */
    ProfileActivity answer(int button) throws Exception {
        // Written before the profile opens, so the 8-pixel width checked next shows the picture
        // was loaded into SplashScreen.profileBitmap.
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProfileActivity profile = profile();
        assertEquals(8, SplashScreen.profileBitmap.getWidth());
        // Opens the sign-out AlertDialog; the chosen button is then clicked on the latest dialog
        // shown.
        profile.findViewById(R.id.rl_loguot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.settle();
        return profile;
    }

    @Test
    public void signOutLeavesNothingAndOpensTheSplashSignedOut() throws Exception {
        ProfileActivity profile = answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getAll().isEmpty());
        assertFalse(picture.exists());
        assertFalse(context.getDatabasePath("KetabDB").exists());
        assertTrue(profile.isFinishing());
        // next, from ProfileTest, takes the started activity as a SplashScreen.
        SplashScreen splash = next(profile, SplashScreen.class);
        Host.settle();
        // The register button is part of the signed-out splash view.
        assertNotNull(splash.findViewById(R.id.button_go_register));
        assertEquals(0, DatabaseUtils.queryNumEntries(SplashScreen.database, "products"));
        // The bitmap is no longer the 8-pixel picture written earlier.
        assertNotEquals(8, SplashScreen.profileBitmap.getWidth());
    }

    @Test
    public void noKeepsEverything() throws Exception {
        ProfileActivity profile = answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotEquals("", SplashScreen.SaveSharedPreference.get(context, "user"));
        assertTrue(picture.exists());
        // After No the database is still open.
        assertTrue(SplashScreen.database.isOpen());
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertFalse(profile.isFinishing());
    }
}
