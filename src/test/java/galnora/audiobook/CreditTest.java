/*
 * Drives the wallet's increase-credit flow. In the first test a preset amount goes through the
 * bank screen, and the wallet then reopens showing the new balance. In the second, cancel returns
 * a cancelled result. The first test installs BuyBookTest.PayingBank as the default ResponseCache,
 * and the @After hook removes it. Results are handed back by hand with BuyBookTest.result, in the
 * reverse of the order the screens opened.
 */
package galnora.audiobook;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.ResponseCache;

import galnora.audiobook.other.BankActivity;
import galnora.audiobook.other.IncreaseCredit;
import galnora.audiobook.other.WalletActivity;

import static android.app.Activity.RESULT_CANCELED;
import static galnora.audiobook.BuyBookTest.open;
import static galnora.audiobook.BuyBookTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Increase credit from the wallet: preset amounts, cancel, the bank step and the wallet's reload. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {
    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noBank() {
        // ResponseCache is process-wide, so leaving the bank installed would answer requests in
        // every later test.
        ResponseCache.setDefault(null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured as on a device, so the dialog's layout is real
    public void presetAmountGoesToTheBankAndTheWalletReloads() throws Exception {
        BuyBookTest.home(context);
        ResponseCache.setDefault(new BuyBookTest.PayingBank());
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        Host.settle();
        wallet.findViewById(R.id.text_add_price).performClick();
        // The request is only peeked, so it stays queued for open; it is kept to deliver
        // IncreaseCredit's result back to the wallet at the end.
        Intent request = shadowOf(wallet).peekNextStartedActivity();
        IncreaseCredit increase = open(wallet, IncreaseCredit.class);
        assertEquals("", text(increase, R.id.edit_credit));
        BuyBookTest.wholeButtons(increase, R.id.button_price_1, R.id.button_price_2, R.id.button_price_5, R.id.button_go, R.id.button_cancel);
        // Each pair is a button and the text it must leave in the field. A preset replaces the
        // field rather than adding to it: after 10000 then 20000 the field reads 20000, and the
        // last tap leaves 50000.
        int[][] presets = {{R.id.button_price_1, 10000}, {R.id.button_price_2, 20000}, {R.id.button_price_5, 50000}};
        for (int[] preset : presets) {
            increase.findViewById(preset[0]).performClick();
            assertEquals("" + preset[1], text(increase, R.id.edit_credit));
        }
        increase.findViewById(R.id.button_go).performClick();
        // The static amount must equal the last preset, 50000, not the sum of the three taps.
        assertEquals(50000, IncreaseCredit.amount);
        Intent pay = shadowOf(increase).peekNextStartedActivity();
        BankActivity bank = open(increase, BankActivity.class);
        assertEquals("مبلغ: ۵۰۰۰۰ تومان", text(bank, R.id.text_amount));
        // Results go innermost first: the bank's to IncreaseCredit, then IncreaseCredit's to the
        // wallet. The wallet then finishes and starts a new WalletActivity that shows the new
        // balance.
        BuyBookTest.result(increase, pay, bank);
        BuyBookTest.result(wallet, request, increase);
        assertTrue(wallet.isFinishing());
        assertEquals("۵۰۰۰۰", text(open(wallet, WalletActivity.class), R.id.text_price));
    }

    @Test
    public void cancelReturnsCancelledAndStartsNothing() {
        // Built directly with a remain extra of 0, without the wallet or any network answer.
        IncreaseCredit increase = Robolectric.buildActivity(IncreaseCredit.class,
                new Intent(context, IncreaseCredit.class).putExtra("remain", 0)).setup().get();
        increase.findViewById(R.id.button_price_2).performClick();
        // A preset is tapped before cancel, so the test shows that an entered amount is dropped:
        // the result stays RESULT_CANCELED and no bank screen is started.
        increase.findViewById(R.id.button_cancel).performClick();
        assertEquals(RESULT_CANCELED, shadowOf(increase).getResultCode());
        assertTrue(increase.isFinishing());
        assertNull(shadowOf(increase).getNextStartedActivity());
    }
}
