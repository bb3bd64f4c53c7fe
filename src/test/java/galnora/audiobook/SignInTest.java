/*
 * Drives SplashScreen's login form against the shop server with a freshly registered user. A
 * successful sign-in must store the name, id, email, display name and a zero balance in
 * preferences. It must also copy the user's bought books into the local buying table and start
 * MainActivity. Refused input must leave the id empty and keep the form up. The first test also
 * records every address the HTTP stack asks the response cache about, so it can check the login
 * request and that the password appears in none of them.
 */
package galnora.audiobook;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;

import static galnora.audiobook.main.SplashScreen.SaveSharedPreference.get;
import static org.junit.Assert.*;

/** Signing in through SplashScreen's login form. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signInByNameStoresUserBalanceAndOrdersThenOpensHome() throws Exception {
        // A new user per test, so no earlier test's account state is reused.
        Shop shop = Shop.signUp();
        // The free book is bought before signing in, so the login itself must fetch it into the
        // buying table.
        String free = SplashStartTest.buyFreeBook(shop.id);
        SplashScreen splash = loginForm();
        List<URI> asked = new ArrayList<>();
        // HttpURLConnection consults the default ResponseCache before each request: get records
        // the URI and returns null so the real request still goes out, and put returns null so
        // nothing is cached.
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String m, Map<String, List<String>> h) {
                asked.add(uri);
                return null;
            }

            public CacheRequest put(URI uri, URLConnection c) { return null; }
        });
        try {
            login(splash, shop.user, shop.password);
        } finally {
            // Reset in finally, so the recorder never stays installed for later tests, even if
            // login throws.
            ResponseCache.setDefault(null);
        }
        // The auth cookie request is asked for with no query, so the login fields are not in its
        // address.
        assertTrue(asked.contains(URI.create("https://audiobook.example/api98/user/generate_auth_cookie/")));
        // Searches every recorded URI at once through the list's string form.
        assertFalse(asked.toString().contains(shop.password));
        assertEquals("ورود با موفیت انجام شد", ShadowToast.getTextOfLatestToast());
        assertEquals(shop.user, get(context, "user"));
        assertEquals(shop.id, get(context, "id"));
        assertEquals(shop.email, get(context, "email"));
        assertEquals("شنونده", get(context, "display"));
        // The new user's balance is 0, since the free book was a debit of 0.
        assertEquals("0", get(context, "amount"));
        // Exactly one bought id: the free book.
        assertEquals(List.of(free), SplashStartTest.bought());
        assertEquals(MainActivity.class.getName(), SplashStartTest.started(splash));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefusedAndAnEmailSignsIn() throws Exception {
        Shop shop = Shop.signUp();
        SplashScreen splash = loginForm();
        // A username of a single space is refused like an empty one.
        login(splash, " ", shop.password);
        assertEquals("لطفا نام کاربری را وارد کنید", ShadowToast.getTextOfLatestToast());
        login(splash, shop.user, "");
        assertEquals("لطفا رمز عبور را وارد کنید", ShadowToast.getTextOfLatestToast());
        login(splash, shop.user, "wrong1");
        // startsWith: the toast may carry more text after this prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("نام کاربری یا کلمه عبور خود را درست وارد کنید"));
        // get answers "" for a key never stored, so the refused attempts saved nothing.
        assertEquals("", get(context, "id"));
        assertNull(SplashStartTest.started(splash));
        // The form stays up after the wrong password, so the next login reuses it.
        assertTrue(splash.findViewById(R.id.button_login).isShown());
        // The email works in the username field too.
        login(splash, shop.email, shop.password);
        assertEquals(shop.id, get(context, "id"));
        assertEquals(MainActivity.class.getName(), SplashStartTest.started(splash));
    }

    private static SplashScreen loginForm() {
        SplashScreen splash = SplashStartTest.start();
        // Switches the splash to its login form before any field is looked up.
        splash.findViewById(R.id.button_go_login).performClick();
        return splash;
    }

    private static void login(SplashScreen splash, String user, String password) {
        ((EditText) splash.findViewById(R.id.edit_username)).setText(user);
        ((EditText) splash.findViewById(R.id.edit_password)).setText(password);
        splash.findViewById(R.id.button_login).performClick();
        // Settles after the click, before the caller reads toasts or preferences.
        Host.settle();
    }
}
