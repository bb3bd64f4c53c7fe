/*
 * Checks BookmarkActivity against the favourites the app keeps. list idles the main looper so work
 * queued by the activity has run before the RecyclerView is read, and title reads one row's title.
 * The tests either mark and unmark a book through its page or add ids to SplashScreen.favoriteList
 * directly. They then compare the rows with MainActivity.items.
 */
package galnora.audiobook;

import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import galnora.audiobook.main.*;
import galnora.audiobook.other.*;

import static galnora.audiobook.HomeListTest.home;
import static galnora.audiobook.ProfileTest.*;
import static galnora.audiobook.main.MainActivity.items;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the bookmarks screen. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    static RecyclerView list(BookmarkActivity marks) {
        shadowOf(Looper.getMainLooper()).idle();
        return marks.findViewById(R.id.recycler_bookmark);
    }

    static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text_title)).getText().toString();
    }

    @Test
    public void markedBookIsListedOpensAndLeavesWhenUnmarked() throws Exception {
        MainActivity main = home();
        ((RecyclerView) main.findViewById(R.id.recycler_favorite)).getChildAt(1).performClick();
        next(main, BookReview.class).findViewById(R.id.image_favorite).performClick();
        ActivityController<BookmarkActivity> shown = Robolectric.buildActivity(BookmarkActivity.class).setup();
        BookmarkActivity marks = shown.get();
        RecyclerView list = list(marks);
        assertEquals(1, list.getChildCount());
        assertEquals(items.get(1).name, title(list, 0));
        list.getChildAt(0).performClick();
        BookReview page = next(marks, BookReview.class);
        assertEquals(items.get(1).name, text(page, R.id.text_name));
        page.findViewById(R.id.image_favorite).performClick();
        // The test expects the screen to reload its list on resume, so after the unmark on the
        // page it shows no rows.
        shown.pause().resume();
        assertEquals(0, list(marks).getChildCount());
    }

    @Test
    public void onlyFavouritesOfTheHomeListAreListedInTheirOrder() throws Exception {
        home();
        // 99999 matches no home item and must be skipped. The other two must appear in the order
        // added: item 2 first, then item 0.
        SplashScreen.favoriteList.addAll(Arrays.asList(items.get(2).id, 99999, items.get(0).id));
        RecyclerView list = list(Robolectric.buildActivity(BookmarkActivity.class).setup().get());
        assertEquals(2, list.getChildCount());
        assertEquals(items.get(2).name, title(list, 0));
        assertEquals(items.get(0).name, title(list, 1));
        // The second row's background is compared as an exact ARGB colour.
        assertEquals(0xffeeeeee, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.rl).getBackground()).getColor());
    }
}
