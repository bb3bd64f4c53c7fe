package galnora.audiobook;

import android.content.Context;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import galnora.audiobook.main.SplashScreen.SaveSharedPreference;

/** Test setup through the shop server's stand-in: a new user of its own, signed in as SplashScreen leaves one. */
public final class Shop {
    public final String user, email, password, id;

    private Shop(String user, String email, String password, String id) {
        this.user = user;
        this.email = email;
        this.password = password;
        this.id = id;
    }

    /** Registers a new user with the shop (a name no other test uses). */
    public static Shop signUp() throws Exception {
        String user = "user" + System.nanoTime();
        String nonce = get("/api98/get_nonce/?controller=user&method=register").getString("nonce");
        JSONObject answer = get("/api98/user/register/?insecure=cool&username=" + user + "&email=" + user
                + "%40mail.example&nonce=" + nonce + "&user_pass=secret1&display_name=" + URLEncoder.encode("شنونده", "UTF-8"));
        return new Shop(user, user + "@mail.example", "secret1", answer.getString("user_id"));
    }

    /** A new user, stored in the app's preferences as a sign-in stores it. */
    public static Shop signIn(Context context) throws Exception {
        Shop shop = signUp();
        SaveSharedPreference.set(context, "user", shop.user);
        SaveSharedPreference.set(context, "id", shop.id);
        SaveSharedPreference.set(context, "display", "شنونده");
        SaveSharedPreference.set(context, "email", shop.email);
        SaveSharedPreference.set(context, "amount", "0");
        return shop;
    }

    static JSONObject get(String path) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("http://audiobook.example" + path).openStream(), "UTF-8"))) {
            return new JSONObject(in.readLine());
        }
    }
}
