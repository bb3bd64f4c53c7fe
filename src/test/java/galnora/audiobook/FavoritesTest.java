/*
 * Checks the bookmark icon on book 102's page against three places that must agree: the icon's
 * drawable, the in-memory SplashScreen.favoriteList and the favorite table in
 * SplashScreen.database. The single test adds the book and checks it on a reopened page. It then
 * rebuilds the home screen after clearing the list, and finally removes the book.
 */
package galnora.audiobook;

import android.database.DatabaseUtils;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import galnora.audiobook.main.MainActivity;
import galnora.audiobook.main.SplashScreen;

import static galnora.audiobook.HomeListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the page's bookmark icon adds the book to the favourites and removes it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    static ImageView icon(MainActivity main) {
        return page(main, 102).findViewById(R.id.image_favorite);
    }

    /**
     * All three are checked together, so a toggle that updates only the icon, the list or the
     * table fails; the table must hold exactly one row for id 102 when on, and none when off.
     */
    static void assertFavorite(boolean on, ImageView icon) {
        assertEquals(on ? R.drawable.ic_bookmark_on : R.drawable.ic_bookmark_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(on, SplashScreen.favoriteList.contains(102));
        assertEquals(on ? 1 : 0, DatabaseUtils.queryNumEntries(SplashScreen.database, "favorite", "id=?", new String[]{"102"}));
    }

    @Test
    public void bookmarkAddsAndRemovesTheBook() throws Exception {
        MainActivity main = home();
        ImageView icon = icon(main);
        assertFavorite(false, icon);
        icon.performClick();
        assertEquals("به لیست اضافه شد", ShadowToast.getTextOfLatestToast());
        assertFavorite(true, icon);

        // The state holds on the page opened again, also once the app has read the list again from its table.
        assertFavorite(true, icon(main));
        // The in-memory list is cleared before a new MainActivity is built, so the favourite can
        // only come back from the table.
        SplashScreen.favoriteList.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        icon = icon(main);
        assertFavorite(true, icon);

        icon.performClick();
        assertEquals("از لیست حذف شد", ShadowToast.getTextOfLatestToast());
        assertFavorite(false, icon);
        // A freshly opened page must show the removal as well.
        assertFavorite(false, icon(main));
    }
}
