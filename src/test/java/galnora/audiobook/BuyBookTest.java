/*
 * Walks the purchase path through real activities built by Robolectric. BookReview starts
 * BillActivity, which either debits the shop or sends the shortfall through IncreaseCredit to
 * BankActivity. open builds the activity a screen started, and result feeds back the callee's
 * result code with the original request, so each test replays the system's handoffs by hand.
 * orders and has read the shop's orders and the local tables. PayingBank answers the gateway and
 * balance requests itself through ResponseCache, and noBank removes it after each test.
 */
package galnora.audiobook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.*;
import java.util.*;

import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.other.*;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static galnora.audiobook.main.SplashScreen.SaveSharedPreference;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buying a book from the wallet: the bill, the shop's debit, the shortfall through IncreaseCredit and the bank. */
@RunWith(RobolectricTestRunner.class)
public class BuyBookTest {
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noBank() {
        // ResponseCache.setDefault is process-wide. A PayingBank left installed would answer the
        // pay requests of the next test.
        ResponseCache.setDefault(null);
    }

    /** A new user signed in through SplashScreen, the network up as the system reports it, on the home list. */
    static Shop home(Context context) throws Exception {
        Shop shop = Shop.signIn(context);
        SaveSharedPreference.set(context, "firstTime", true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        // MainActivity is built from the intent that SplashScreen started.
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        Host.settle();
        return shop;
    }

    /** Opens the activity that `from` started last, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when the screen started a different activity, instead of building the
        // wrong one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle();
        return activity;
    }

    /** Hands callee's result to caller, which started it with request. */
    static void result(Activity caller, Intent request, Activity callee) {
        // The data intent is null, so the caller can tell outcomes apart only by the result code.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), null);
        Host.settle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fails when a button of the dialog is laid out under its minimum height or on more than one line. */
    static void wholeButtons(Activity dialog, int... ids) {
        for (int id : ids) {
            Button button = dialog.findViewById(id);
            // The message carries the text and the measured height, so a failure names the
            // squeezed button.
            assertTrue(button.getText() + ": " + button.getHeight() + " px high", button.getHeight() >= button.getMinimumHeight());
            assertEquals(button.getText() + ": lines", 1, button.getLineCount());
        }
    }

    static boolean has(String table, int id) {
        // True when at least one row has the id, which is passed as a bound argument. The table
        // name is concatenated into the SQL, so it must be one of the test's own names. The cursor
        // closes with the try.
        try (Cursor c = SplashScreen.database.rawQuery("SELECT id FROM " + table + " WHERE id=?", new String[]{"" + id})) {
            return c.moveToFirst();
        }
    }

    static BillActivity bill(Context context, String price, int pid) {
        return Robolectric.buildActivity(BillActivity.class, new Intent(context, BillActivity.class)
                .putExtra("name", "کتاب").putExtra("price", price).putExtra("pid", pid)).setup().get();
    }

    static String orders(Shop shop) throws Exception {
        return Shop.get("/app/orders.php?uid=" + shop.id).toString();
    }

    @Test
    public void buyingAFreeBookMarksItBought() throws Exception {
        Shop shop = home(context);
        ActivityController<BookReview> page = Robolectric.buildActivity(BookReview.class,
                new Intent(context, BookReview.class).putExtra("id", 101)).setup();
        Host.settle();
        page.get().findViewById(R.id.button_buy).performClick();
        // peek leaves the intent in the queue for open to take, and keeps it here as the request
        // that result needs later.
        Intent request = shadowOf(page.get()).peekNextStartedActivity();
        BillActivity bill = open(page.get(), BillActivity.class);
        assertEquals("قصه‌های کوتاه", text(bill, R.id.text_name));
        // Book 101 costs 0 and a new user's balance is 0, so 0 >= 0 sends buy straight to the
        // shop's debit.
        assertEquals("قیمت: ۰ تومان", text(bill, R.id.text_price));
        assertEquals("موجودی کیف پول: ۰ تومان", text(bill, R.id.text_balance));
        bill.findViewById(R.id.button_buy).performClick();
        Host.settle();
        assertTrue(bill.isFinishing());
        assertEquals(RESULT_OK, shadowOf(bill).getResultCode());
        assertTrue(orders(shop).contains("\"product_id\":101"));

        result(page.get(), request, bill);
        BookReview bought = page.get();
        assertEquals(View.GONE, bought.findViewById(R.id.rl2).getVisibility());
        // The page's handling of RESULT_OK is expected to write both tables.
        assertTrue(has("buying", 101) && has("library", 101));
        RecyclerView tracks = bought.findViewById(R.id.recycler_list_song);
        // Measured and laid out by hand so that row 0 has a view holder to click.
        tracks.measure(0, 0);
        tracks.layout(0, 0, 1000, 2000);
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.settle();
        // The clicked track is expected to be saved among the app's files under this name.
        assertTrue(Arrays.asList(bought.fileList()).contains("101قصه‌های کوتاه101-1.mp3"));

        SplashScreen.database.delete("buying", null, null); // a later sign-in reads it back from the orders
        Robolectric.buildActivity(SplashScreen.class).setup();
        Host.settle();
        assertTrue(has("buying", 101));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as on a device, so the dialogs' layout is real
    public void aShortBalanceGoesToTheBankAndBuysNothing() throws Exception {
        Shop shop = home(context);
        ActivityController<BookReview> page = Robolectric.buildActivity(BookReview.class,
                new Intent(context, BookReview.class).putExtra("id", 102)).setup();
        Host.settle();
        page.get().findViewById(R.id.button_buy).performClick();
        Intent request = shadowOf(page.get()).peekNextStartedActivity();
        BillActivity bill = open(page.get(), BillActivity.class);
        // Checked before buying, so the bill's buttons are measured with real text.
        wholeButtons(bill, R.id.button_buy, R.id.button_cancel);
        bill.findViewById(R.id.button_buy).performClick();
        Intent credit = shadowOf(bill).peekNextStartedActivity();
        // Book 102's shortfall: a balance of 0 minus a price of 15000.
        assertEquals(-15000, credit.getIntExtra("remain", 0));
        IncreaseCredit increase = open(bill, IncreaseCredit.class);
        // IncreaseCredit prefills the shortfall as a positive amount.
        assertEquals("15000", text(increase, R.id.edit_credit));
        wholeButtons(increase, R.id.button_price_1, R.id.button_price_2, R.id.button_price_5, R.id.button_go, R.id.button_cancel);
        increase.findViewById(R.id.button_go).performClick();
        Intent pay = shadowOf(increase).peekNextStartedActivity();
        BankActivity bank = open(increase, BankActivity.class);
        // Without PayingBank, the test expects the gateway not to report paid, so the bank cancels
        // at once.
        assertEquals("پرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(bank.isFinishing());
        result(increase, pay, bank);
        assertEquals(RESULT_CANCELED, shadowOf(increase).getResultCode());
        assertTrue(increase.isFinishing());
        result(bill, credit, increase);
        // The balance line is redrawn after IncreaseCredit returns and still reads 0, since
        // nothing was paid.
        assertEquals("موجودی کیف پول: ۰ تومان", text(bill, R.id.text_balance));
        assertEquals("0", SaveSharedPreference.get(context, "amount"));

        bill.findViewById(R.id.button_cancel).performClick();
        assertEquals(RESULT_CANCELED, shadowOf(bill).getResultCode());
        result(page.get(), request, bill);
        // After cancel the book stays unbought: the buy box stays visible, there is no local row
        // and no shop order.
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.rl2).getVisibility());
        assertFalse(has("buying", 102));
        assertFalse(orders(shop).contains("product_id"));
    }

    /** The bank's part, by test code alone: a gateway that takes each payment and a balance that shows it. */
    static class PayingBank extends ResponseCache {
        /**
         * Sum of every amount requested through the gateway during the test.
         */
        long paid;

        @Override
        public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
            String body;
            if (uri.getPath().equals("/app/pay.php")) {
                // The regex drops everything up to amount=, so a query "uid=7&amount=15000" adds
                // 15000.
                paid += Long.parseLong(uri.getQuery().replaceAll(".*amount=", ""));
                body = "{\"status\":\"paid\"}";
            } else if (paid > 0 && uri.getPath().startsWith("/wp-json/wp/v2/current_balance/")) {
                body = "\"" + paid + "\"";
            } else return null; // every other request goes to the shop
            // A non-null response becomes the reply the connection reads; returning null lets the
            // request go out.
            return new CacheResponse() {
                public Map<String, List<String>> getHeaders() {
                    return Collections.emptyMap();
                }

                public InputStream getBody() {
                    return new ByteArrayInputStream(body.getBytes());
                }
            };
        }

        @Override
        public CacheRequest put(URI uri, URLConnection connection) {
            // Returning null keeps real replies out of this cache.
            return null;
        }
    }

    @Test
    public void aPaidBankStoresAndShowsTheNewBalance() throws Exception {
        Shop.signIn(context);
        ResponseCache.setDefault(new PayingBank());
        // Built directly with price 15000, so buy goes to IncreaseCredit rather than to the shop's
        // debit.
        BillActivity bill = bill(context, "15000", 102);
        bill.findViewById(R.id.button_buy).performClick();
        Intent credit = shadowOf(bill).peekNextStartedActivity();
        IncreaseCredit increase = open(bill, IncreaseCredit.class);
        increase.findViewById(R.id.button_go).performClick();
        Intent pay = shadowOf(increase).peekNextStartedActivity();
        BankActivity bank = open(increase, BankActivity.class);
        // open has already settled, so the bank has finished: the gateway took 15000, and the
        // balance read stored "15000".
        assertEquals(RESULT_OK, shadowOf(bank).getResultCode());
        assertEquals("15000", SaveSharedPreference.get(context, "amount"));
        result(increase, pay, bank);
        assertEquals(RESULT_OK, shadowOf(increase).getResultCode());
        result(bill, credit, increase);
        assertEquals("موجودی کیف پول: ۱۵۰۰۰ تومان", text(bill, R.id.text_balance));
    }

    @Test
    public void theShopRefusesABillThatAStaleBalanceCovers() throws Exception {
        Shop shop = Shop.signIn(context);
        // A locally stored 20000 covers the price of 15000, so buy goes straight to BuyBook. The
        // shop is expected to refuse the debit, leaving the bill open with no new activity and no
        // order.
        SaveSharedPreference.set(context, "amount", "20000");
        BillActivity bill = bill(context, "15000", 102);
        bill.findViewById(R.id.button_buy).performClick();
        Host.settle();
        assertEquals("خرید انجام نشد، لطفا مجددا تلاش کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(bill.isFinishing());
        assertNull(shadowOf(bill).getNextStartedActivity());
        assertFalse(orders(shop).contains("product_id"));
    }
}
