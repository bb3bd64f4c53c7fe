/*
 * Checks that LibraryActivity lists only books that are both in the "buying" table and on the home
 * list, and that tapping a row opens BookReview with that book's id. BuyBookTest.home prepares the
 * home list. The test then writes ids 103 and 999 straight into SplashScreen.database before
 * building the screen, so the library reads them on setup.
 */
package galnora.audiobook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galnora.audiobook.adapter.RecyclerLibraryAdapter;
import galnora.audiobook.main.LibraryActivity;
import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.other.BookReview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The library screen: the bought books that the home list holds; a tap opens the book's page. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsBoughtBooksOfTheHomeListAndOpensOne() throws Exception {
        BuyBookTest.home(context);
        for (int id : new int[]{103, 999}) { // 999: bought, but not on the home list
            ContentValues bought = new ContentValues();
            bought.put("id", id);
            SplashScreen.database.insert("buying", null, bought);
        }
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.recycler_library);
        // One row: 999 is in "buying" but has no home-list item, so only 103 is shown.
        assertEquals(1, list.getChildCount());
        assertEquals("تاریخ ایران", ((TextView) list.getChildAt(0).findViewById(R.id.text_book_name)).getText().toString());
        View row = list.getChildAt(0);
        ((RecyclerLibraryAdapter) list.getAdapter()).insert(0, new RecyclerLibraryAdapter.LibraryItem());
        // The row was taken before an empty item was inserted at index 0; the expected id 103
        // means the click must open the book that row showed, not whatever now sits first in the
        // adapter.
        row.performClick();
        Intent page = shadowOf(library).getNextStartedActivity();
        assertEquals(BookReview.class.getName(), page.getComponent().getClassName());
        // The book is passed as the int extra "id"; 0 is only the fallback if it is missing.
        assertEquals(103, page.getIntExtra("id", 0));
    }
}
