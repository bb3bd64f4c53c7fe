/*
 * Posts a review with a unique text for book 101 to the shop, opens that book's page from home,
 * and checks three things. The review reaches the local comments table, and it shows as a list row
 * with its name and rating. Book 103's page shows only the empty-state text. The static row and
 * listed helpers find a review row by its exact text.
 */
package galnora.audiobook;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;

import static galnora.audiobook.HomeListTest.*;
import static org.junit.Assert.*;

/** Job 3: the page's reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    /** The page's review row that shows this text, or null. */
    static View row(View page, String review) {
        RecyclerView list = page.findViewById(R.id.recycler_comment);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds holders only for positions it lays out, so each position is
            // scrolled to and settled before its holder is looked up; otherwise
            // findViewHolderForAdapterPosition could answer null for rows far down the list.
            list.scrollToPosition(i);
            Host.settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Exact text match: the first matching row wins, and null comes back only after every
            // position has been checked.
            if (text(row, R.id.text_comment).equals(review)) return row;
        }
        return null;
    }

    static boolean listed(Activity page, String review) {
        // Searches from the activity window's decor view, so a matching row anywhere in the window
        // counts.
        return row(page.getWindow().getDecorView(), review) != null;
    }

    @Test
    public void pageListsTheBooksReviews() throws Exception {
        // nanoTime makes the text unique per run, so the row found can only be this test's review.
        String review = "نظر " + System.nanoTime();
        HttpURLConnection post = (HttpURLConnection) new URL("http://audiobook.example/wp-json/wc/v2/products/101/reviews?name=reader&email=r%40mail.example&rating=3&review="
                + URLEncoder.encode(review, "UTF-8")).openConnection();
        post.setRequestMethod("POST");
        // 201 means the shop created the review before the page opens; its query sets name reader
        // and rating 3, which the row checks below expect.
        assertEquals(201, post.getResponseCode());
        MainActivity main = home();
        View page = page(main, 101).getWindow().getDecorView();
        // The postid column ties the locally stored review to book 101.
        Cursor stored = SplashScreen.database.rawQuery("SELECT postid FROM comments WHERE review=?", new String[]{review});
        assertTrue(stored.moveToFirst());
        assertEquals(101, stored.getInt(0));
        stored.close();
        // With at least one review, the empty text is hidden and the list is shown; book 103 below
        // shows the reverse.
        assertEquals(View.GONE, page.findViewById(R.id.text_comment_empty).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.recycler_comment).getVisibility());
        View row = row(page, review);
        assertEquals("reader", text(row, R.id.text_name));
        // Delta 0: the bar must show exactly the posted rating of 3.
        assertEquals(3, ((RatingBar) row.findViewById(R.id.rating_bar)).getRating(), 0);

        // Another book's page lists none of them: it shows the empty text.
        page = page(main, 103).getWindow().getDecorView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_comment_empty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recycler_comment).getVisibility());
    }
}
