/*
 * Checks what BookReview shows for a book from the home list, how its toggles behave, and that its
 * buy box follows the local buying table. rows scrolls a list to each position in turn so every
 * row is bound before its name is read.
 */
package galnora.audiobook;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galnora.audiobook.adapter.RecyclerMainAdapter.MainItem;
import galnora.audiobook.classess.PersianDigitConverter;
import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.other.BookReview;

import static galnora.audiobook.HomeListTest.*;
import static org.junit.Assert.*;

/** Job 2: the book page (BookReview). */
@RunWith(RobolectricTestRunner.class)
public class BookPageTest {

    static String[] rows(View page, int list) {
        RecyclerView recycler = page.findViewById(list);
        // A RecyclerView holds view holders only for rows on screen. Without the scroll,
        // findViewHolderForAdapterPosition returns null for rows further down.
        String[] names = new String[recycler.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            recycler.scrollToPosition(i);
            Host.settle();
            names[i] = text(recycler.findViewHolderForAdapterPosition(i).itemView, R.id.text_name);
        }
        return names;
    }

    @Test
    public void pageShowsTheBook() throws Exception {
        BookReview page = page(home(), 102);
        View v = page.getWindow().getDecorView();
        MainItem book = null;
        // The expected values come from the home list's item with id 102, so the page must agree
        // with what MainActivity loaded.
        for (MainItem item : MainActivity.items) if (item.id == 102) book = item;
        assertEquals(book.name, text(v, R.id.text_name));
        assertNotNull(((ImageView) v.findViewById(R.id.image_book)).getDrawable());
        // The 0.25 tolerance allows the rating bar to hold a value near, not equal to, the rate.
        assertEquals(book.rate, ((RatingBar) v.findViewById(R.id.rating_bar)).getRating(), 0.25);
        assertEquals(PersianDigitConverter.PerisanNumber("امتیاز  " + book.rate + "  از مجموع  " + book.rateCount + "  رای"), text(v, R.id.text_rate));
        assertEquals("قیمت این کتاب: ۱۵۰۰۰ تومان", text(v, R.id.text_price));
        // The body must contain both expected passages and must not contain the word used in the
        // sample file names listed below.
        String content = text(v, R.id.text_content);
        assertTrue(content, content.contains("شعرهای برگزیده با خوانش آرام.") && content.contains("مدت: سه بخش کوتاه"));
        assertFalse(content, content.contains("نمونه"));
        assertArrayEquals(new String[]{"فایل نمونه اول", "فایل نمونه دوم"}, rows(v, R.id.recycler_sample));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl2).getVisibility());

        TextView open = v.findViewById(R.id.text_open), body = v.findViewById(R.id.text_content);
        // Each click toggles between no line limit and six lines and flips the link's label.
        open.performClick();
        assertEquals(Integer.MAX_VALUE, body.getMaxLines());
        assertEquals("کوتاه کردن متن", open.getText().toString());
        open.performClick();
        assertEquals(6, body.getMaxLines());
        assertEquals("ادامه متن", open.getText().toString());

        // rl_song and rl_intro switch between the track list, with its download row, and the intro
        // list. Each shows one side and hides the other.
        v.findViewById(R.id.rl_song).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.rl_intro_list).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_download).getVisibility());
        assertArrayEquals(new String[]{"بخش اول", "بخش دوم", "بخش سوم"}, rows(v, R.id.recycler_list_song));
        v.findViewById(R.id.rl_intro).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_intro_list).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.rl_download).getVisibility());
    }

    @Test
    public void buyBoxIsHiddenForABoughtBook() throws Exception {
        home();
        // A fresh MainActivity is built after the insert. Book 101, now in the table, must hide
        // the buy box, while 103, with no row, keeps it.
        SplashScreen.database.execSQL("INSERT INTO buying (id) VALUES (?)", new Object[]{101});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        assertEquals(View.GONE, page(main, 101).findViewById(R.id.rl2).getVisibility());
        assertEquals(View.VISIBLE, page(main, 103).findViewById(R.id.rl2).getVisibility());
    }
}
