/*
 * Checks the about screen's link rows in a signed-in offline setup. Each row is clicked in turn,
 * and the intent it starts must be a view action carrying the expected address.
 */
package galnora.audiobook;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galnora.audiobook.other.ApplicationIntro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The about screen: each of its three rows opens its address in a browser. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void rowsOpenTheirAddresses() {
        HomeOfflineTest.signedInOffline("0");
        ApplicationIntro about = Robolectric.buildActivity(ApplicationIntro.class).setup().get();
        int[] rows = {R.id.rl_support, R.id.rl_bug, R.id.rl_email};
        String[] addresses = {"https://support.example/contact.php", "https://support.example/contact.php",
                "https://support.example/submitticket.php"};
        // rows and addresses pair by index. Each click's intent is taken off the started queue
        // before the next click. A row that starts nothing gives a null intent, and the test then
        // fails on it.
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent browser = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(addresses[i], browser.getDataString());
        }
    }
}
