package galnora.audiobook;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import galnora.audiobook.classess.NetworkStateReceiver;
import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.other.WalletActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wallet screen: the balance and the shop's transactions, newest first, or the empty text. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    final Context context = RuntimeEnvironment.getApplication();

    static String row(RecyclerView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheShopsTransactionsNewestFirst() throws Exception {
        Shop shop = BuyBookTest.home(context);
        BuyBookTest.bill(context, "0", 101).findViewById(R.id.button_buy).performClick();
        Host.settle();
        ContentValues older = new ContentValues(); // a credit stored before; the shop's ids start at 1
        older.put("id", 0);
        older.put("amount", 50000);
        older.put("date", "2019-03-21 10:00:00");
        older.put("type", "credit");
        SplashScreen.database.insert("trans", null, older);

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Host.settle();
        assertEquals("۰", BuyBookTest.text(wallet, R.id.text_price));
        assertEquals(1, DatabaseUtils.queryNumEntries(SplashScreen.database, "trans",
                "type='debit' AND amount=0 AND userid=?", new String[]{shop.id}));
        RecyclerView list = wallet.findViewById(R.id.recycler_history);
        assertEquals(2, list.getChildCount());
        assertEquals("کاهش ۰", row(list, 0, R.id.text_price));
        assertTrue(row(list, 0, R.id.text_date).matches("[۰-۹]{2}:[۰-۹]{2}:[۰-۹]{2}  ۱۴[۰-۹]{2}/[۰-۹]+/[۰-۹]+"));
        assertEquals("افزایش ۵۰۰۰۰", row(list, 1, R.id.text_price));
        assertEquals("۱۰:۰۰:۰۰  ۱۳۹۸/۱/۱", row(list, 1, R.id.text_date));
        assertEquals(View.GONE, wallet.findViewById(R.id.text_empty).getVisibility());
    }

    @Test
    public void withoutTransactionsItShowsTheEmptyText() throws Exception {
        BuyBookTest.home(context);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Host.settle();
        assertEquals(0, ((RecyclerView) wallet.findViewById(R.id.recycler_history)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.text_empty).getVisibility());
    }

    long receivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof NetworkStateReceiver).count();
    }

    @Test
    public void closedWhileDownloadingItLetsGoOfTheScreen() throws Exception {
        BuyBookTest.home(context);
        long before = receivers();
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class).setup();
        wallet.pause().stop().destroy();
        Host.settle();
        assertEquals(before, receivers());
    }
}
