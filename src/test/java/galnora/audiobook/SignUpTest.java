/*
 * Drives SplashScreen's register form in three tests. One registers a new user and compares the
 * stored preferences with the id the shop gives for that name and password. One types good and bad
 * values into each field, reads the live message beside it, then submits with one field wrong. One
 * makes the user-list request fail while the network drops, brings the network back and registers
 * anyway. Fields are filled with setText, which runs the form's text watchers at once, so each
 * message can be read right after typing.
 */
package galnora.audiobook;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.*;
import java.util.List;
import java.util.Map;

import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;

import static galnora.audiobook.main.SplashScreen.SaveSharedPreference.get;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Signing up through SplashScreen's register form. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signUpCreatesTheAccountSignsInAndOpensHome() throws Exception {
        SplashScreen splash = registerForm();
        // nanoTime gives a name that no earlier run has taken.
        String user = "new" + System.nanoTime();
        register(splash, user, "شنونده");
        assertEquals("ثبت نام با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
        // Signs in through the shop directly with the same name and secret1 to learn the id the
        // shop gave the new user.
        String id = Shop.get("/api98/user/generate_auth_cookie/?insecure=cool&username=" + user + "&password=secret1")
                .getJSONObject("user").getString("id");
        assertEquals(id, get(context, "id"));
        assertEquals(user, get(context, "user"));
        // register derives the email from the user name.
        assertEquals(user + "@mail.example", get(context, "email"));
        assertEquals("شنونده", get(context, "display"));
        assertEquals("0", get(context, "amount"));
        assertEquals(MainActivity.class.getName(), SplashStartTest.started(splash));
    }

    @Test
    public void theFormChecksEachFieldAsYouTypeAndRefusesWhileOneIsWrong() throws Exception {
        Shop taken = Shop.signUp();
        SplashScreen splash = registerForm();
        // The upper-cased copy of a taken name is still reported as taken, so the name check
        // ignores case.
        check(splash, R.id.edit_username, taken.user.toUpperCase(), R.id.text_username, "این نام کاربری قبلا ثبت شده");
        // Four letters are refused; a name needs more than four.
        check(splash, R.id.edit_username, "abcd", R.id.text_username, "نام کاربری باید بیشتر از ۴ حرف باشد");
        check(splash, R.id.edit_username, "abc@de", R.id.text_username, "نام کاربری نمی تواند شامل @ باشد");
        check(splash, R.id.edit_username, "", R.id.text_username, "لطفا نام کاربری را وارد کنید");
        // Each field ends on a valid value before the next field is tested, so only the display
        // name is wrong at submit.
        check(splash, R.id.edit_username, "fresh" + System.nanoTime(), R.id.text_username, "✔");
        check(splash, R.id.edit_email, taken.email, R.id.text_email, "این ایمیل قبلا ثبت شده");
        check(splash, R.id.edit_email, "mail.example", R.id.text_email, "لطفا ایمیل را درست وارد کنید");
        check(splash, R.id.edit_email, "fresh" + System.nanoTime() + "@mail.example", R.id.text_email, "✔");
        check(splash, R.id.edit_password, "", R.id.text_password, "لطفا رمز عبور را وارد کنید");
        // Five characters are refused; secret1, with seven, passes.
        check(splash, R.id.edit_password, "12345", R.id.text_password, "کلمه عبور حداقل باشد ۶ حرف باشد");
        check(splash, R.id.edit_password, "secret1", R.id.text_password, "✔");
        check(splash, R.id.edit_password_again, "secret2", R.id.text_password_again, "عدم تشابه با کلمه عبور");
        check(splash, R.id.edit_password_again, "secret1", R.id.text_password_again, "✔");
        // Changing the first password re-checks the repeat field: secret1 there no longer matches
        // secret9.
        check(splash, R.id.edit_password, "secret9", R.id.text_password_again, "عدم تشابه با کلمه عبور");
        check(splash, R.id.edit_password_again, "secret9", R.id.text_password_again, "✔");
        check(splash, R.id.edit_display, "x", R.id.text_display, "✔");
        // The display name is left empty, the one wrong field when register is clicked.
        check(splash, R.id.edit_display, "", R.id.text_display, "حتما باید وارد شود");
        splash.findViewById(R.id.button_register).performClick();
        Host.settle();
        assertEquals("لطفا وروردی هارا کنترل کنید", ShadowToast.getTextOfLatestToast());
        // The refused submit stores nothing and starts nothing.
        assertEquals("", get(context, "user"));
        assertNull(SplashStartTest.started(splash));
    }

    @Test
    public void signUpWorksAfterTheUserListFailedAndTheNetworkCameBack() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Answers only the all_users request from the cache: before answering, it drops the active
        // network and broadcasts the change, then serves the plain body error instead of a server
        // reply; every other request returns null and goes out for real.
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String m, Map<String, List<String>> h) {
                if (!uri.getPath().equals("/all_users/")) return null;
                shadowOf(cm).setActiveNetworkInfo(null);
                context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return new CacheResponse() {
                    // No headers.
                    public Map<String, List<String>> getHeaders() { return Map.of(); }
                    public InputStream getBody() { return new ByteArrayInputStream("error".getBytes()); }
                };
            }

            public CacheRequest put(URI uri, URLConnection c) { return null; }
        });
        SplashScreen splash;
        try {
            splash = registerForm();
        } finally {
            // Reset as soon as the form has opened, so the later registration uses the real
            // requests.
            ResponseCache.setDefault(null);
        }
        // The form reports the failed list with this toast.
        assertEquals("لطفا از اتصال به اینترنت مطمئن شوید", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restores the saved network info and broadcasts again, so the form sees the network back
        // before registering.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        String user = "back" + System.nanoTime();
        // A one-letter display name is enough to pass.
        register(splash, user, "x");
        assertEquals("ثبت نام با موفقیت انجام شد", ShadowToast.getTextOfLatestToast());
    }

    private static SplashScreen registerForm() {
        SplashScreen splash = SplashStartTest.start();
        splash.findViewById(R.id.button_go_register).performClick();
        return splash;
    }

    private static void register(SplashScreen splash, String user, String display) {
        type(splash, R.id.edit_username, user);
        type(splash, R.id.edit_email, user + "@mail.example");
        type(splash, R.id.edit_password, "secret1");
        type(splash, R.id.edit_password_again, "secret1");
        type(splash, R.id.edit_display, display);
        splash.findViewById(R.id.button_register).performClick();
        Host.settle();
    }

    private static void type(SplashScreen splash, int field, String text) {
        ((EditText) splash.findViewById(field)).setText(text);
    }

    /**
     * text is the failure message, so a mismatch names the input that produced it.
     */
    private static void check(SplashScreen splash, int field, String text, int result, String says) {
        type(splash, field, text);
        assertEquals(text, says, ((TextView) splash.findViewById(result)).getText().toString());
    }
}
