/*
 * Drives the review flow end to end. open taps the add-comment row on book 101's page and builds
 * AddComment from the intent that tap started. write sets the rating and text and taps save. back
 * hands AddComment's result code to the page and returns the snackbar text. The calls must come in
 * that order, because back uses the page, intent and review that open stored in fields. Each test
 * reads the shop's review list for book 101 directly to check what was or was not posted.
 */
package galnora.audiobook;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import galnora.audiobook.main.MainActivity;
import galnora.audiobook.other.AddComment;
import galnora.audiobook.other.BookReview;

import static galnora.audiobook.HomeListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: adding a review from the book page (AddComment). */
@RunWith(RobolectricTestRunner.class)
public class AddReviewTest {
    /**
     * REVIEWS is the shop path of book 101's reviews. SAY_SO is the toast that AddComment must
     * show when the rating or the text is missing.
     */
    static final String REVIEWS = "/wp-json/wc/v2/products/101/reviews", SAY_SO = "لطفا هم امتیاز بدهید و هم نظر خود را بنویسید";
    BookReview page;
    IntentForResult started;
    AddComment review;

    /** Taps the page's rl_add_comment and opens the AddComment that the tap starts for result. */
    void open(MainActivity main) {
        page = page(main, 101);
        page.findViewById(R.id.rl_add_comment).performClick();
        started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(101, started.intent.getIntExtra("pstID", 0));
        review = Robolectric.buildActivity(AddComment.class, started.intent).setup().get();
    }

    void write(float stars, String text) {
        ((RatingBar) review.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) review.findViewById(R.id.edit_comment)).setText(text);
        review.findViewById(R.id.button_save).performClick();
    }

    /** Hands AddComment's result back to the page; returns the snackbar's text. */
    String back() {
        // The result code is read only after AddComment is finishing, so it is the code AddComment
        // set on its way out.
        Host.waitFor(review::isFinishing);
        shadowOf(page).receiveResult(started.intent, shadowOf(review).getResultCode(), null);
        Host.settle();
        return text(page.getWindow().getDecorView(), R.id.snackbar_text);
    }

    @Test
    public void reviewIsPostedAndListed() throws Exception {
        MainActivity main = home();
        open(main);
        // nanoTime makes the text unique, so it cannot match a review already in the shop's list.
        String say = "خوب بود " + System.nanoTime();
        write(4, say);
        Host.waitFor(() -> shop(REVIEWS).toString().contains(say));
        // The test expects the shop to list the new review first.
        assertEquals(4, shop(REVIEWS).getJSONObject(0).getInt("rating"));
        assertTrue(back().startsWith("نظر شما با موفقیت ثبت شد."));
        assertTrue(ReviewsTest.listed(page(main, 101), say));
    }

    @Test
    public void incompleteReviewSaysSoAndCancelSaysNotSent() throws Exception {
        open(home());
        int before = shop(REVIEWS).length();
        // Zero stars, and then three stars with only spaces, must each be refused with the same
        // toast. AddComment must stay open and the shop must gain no review.
        write(0, "بدون امتیاز");
        assertEquals(SAY_SO, ShadowToast.getTextOfLatestToast());
        // Cleared so the second check cannot pass on the toast from the first refusal.
        ShadowToast.reset();
        write(3, "  ");
        assertEquals(SAY_SO, ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertFalse(review.isFinishing());
        assertEquals(before, shop(REVIEWS).length());

        review.findViewById(R.id.button_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(review).getResultCode());
        assertTrue(back().startsWith("متاسفانه! نظر شما ثبت نشد."));
    }

    @Test
    public void reviewTheShopRefusesSaysNotSent() throws Exception {
        open(home());
        // Rebuilt with pstID 1, which the test expects the shop to refuse. back still reports the
        // result against the original request.
        review = Robolectric.buildActivity(AddComment.class, started.intent.putExtra("pstID", 1)).setup().get();
        write(4, "خوب بود");
        assertTrue(back().startsWith("متاسفانه! نظر شما ثبت نشد."));
    }
}
