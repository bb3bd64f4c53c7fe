/*
 * Checks sharing from a book's page and from the drawer on two screens, plus the drawer's site
 * item. Each click starts an activity that Robolectric records. The shared helper pops the next
 * recorded intent and checks that it is a chooser with the expected title wrapping an ACTION_SEND
 * text/plain intent. It then returns that inner intent for content checks.
 */
package galnora.audiobook;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galnora.audiobook.main.MainActivity;
import galnora.audiobook.other.BookReview;

import static galnora.audiobook.HomeListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: sharing the book or the app, and the site item. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** The ACTION_SEND text/plain intent in the share chooser that the activity started last. */
    static Intent shared(Activity activity, String title) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity and never the same chooser twice.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The inner send intent travels as the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    @Test
    public void shareIconSharesTheBook() throws Exception {
        BookReview page = page(home(), 103);
        page.findViewById(R.id.image_share).performClick();
        // Book 103's title is both the chooser title and the subject.
        Intent send = shared(page, "تاریخ ایران");
        assertEquals("تاریخ ایران", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must hold both the product page address for id 103 and the book's description;
        // the message shows the actual text on failure.
        assertTrue(text, text.contains("http://audiobook-shop.example/product/103/") && text.contains("روایتی ساده از تاریخ ایران، با تخفیف."));
    }

    @Test
    public void drawerSharesTheAppAndOpensTheSite() throws Exception {
        MainActivity main = home();
        // The same checks run on home and on book 101's page, so both screens' drawers are
        // covered.
        for (Activity screen : new Activity[]{main, page(main, 101)}) {
            Menu menu = ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu();
            // The site item is triggered first, so its address is known when the share text is
            // checked.
            menu.performIdentifierAction(R.id.site, 0);
            Intent site = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            // The pattern allows any word characters between the fixed parts of the host.
            assertTrue(site.getDataString(), site.getDataString().matches("http://audiobook-\\w+\\.example/"));
            menu.performIdentifierAction(R.id.share, 0);
            Intent send = shared(screen, "به اشتراک گذاری توسط");
            // The app's share text must start with the same address the site item opened.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(site.getDataString()));
        }
    }
}
