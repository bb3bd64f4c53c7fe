/*
 * Signs up a fresh account through Shop, starts SplashScreen via SplashStartTest, and opens the
 * login form and its forgot link. It then submits three logins to the recovery button: the user
 * name, the email, and a name made unique with System.nanoTime. recover clears earlier toasts,
 * types the login, waits with Host.settle for the request and returns the latest toast. The first
 * two must give SENT, the unknown name the error text.
 */
package galnora.audiobook;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import galnora.audiobook.main.SplashScreen;

import static org.junit.Assert.assertEquals;

/** Password recovery through SplashScreen's login form and its "forgot" link. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    /**
     * Compared character for character with the toast the app shows on success.
     */
    private static final String SENT = "یک ایمیل همراه با لینک تغییر کلمه عبور برای شما راسال شد";

    @Test
    public void aKnownNameOrEmailGetsTheLinkAnUnknownOneTheError() throws Exception {
        Shop shop = Shop.signUp();
        SplashScreen splash = SplashStartTest.start();
        splash.findViewById(R.id.button_go_login).performClick();
        splash.findViewById(R.id.text_forgot).performClick();
        assertEquals(SENT, recover(splash, shop.user));
        assertEquals(SENT, recover(splash, shop.email));
        assertEquals("ایمیل را چک کرده و لطفا مجددا تلاش کنید", recover(splash, "nobody" + System.nanoTime()));
    }

    private static String recover(SplashScreen splash, String login) {
        // Cleared so a toast from the previous attempt cannot be returned.
        ShadowToast.reset();
        ((EditText) splash.findViewById(R.id.edit_username)).setText(login);
        splash.findViewById(R.id.button_recovery).performClick();
        Host.settle();
        return ShadowToast.getTextOfLatestToast();
    }
}
