/*
 * Opens the categories screen for a signed-in offline user and checks its grid: twelve tiles,
 * where each tile's title and icon follow the four categories in order of the tile's adapter
 * position.
 */
package galnora.audiobook;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import galnora.audiobook.main.CategoryActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The categories screen: 12 tiles, the four categories in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CategoryTest {

    @Test
    public void showsTwelveTilesWithFourTitlesInTurn() {
        HomeOfflineTest.signedInOffline("0");
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler_category);
        String[] titles = {"علمی", "مذهبی", "فرهنگی", "جغرافیا"};
        int[] icons = {R.drawable.ic_science, R.drawable.ic_religion, R.drawable.ic_cultural, R.drawable.ic_geo};
        // The h1200dp qualifier makes the screen tall enough for all twelve tiles to be laid out,
        // and only laid-out children are counted here.
        assertEquals(12, grid.getChildCount());
        for (int i = 0; i < 12; i++) {
            // Tiles are matched through their adapter position, not their child index, so the
            // check holds in any layout order; position 5 expects titles[1] and icons[1].
            int position = grid.getChildAdapterPosition(grid.getChildAt(i));
            TextView title = grid.getChildAt(i).findViewById(R.id.text_category);
            ImageView icon = grid.getChildAt(i).findViewById(R.id.image_category);
            assertEquals(titles[position % 4], title.getText().toString());
            // The icon is compared by the resource id its drawable was created from, as
            // Robolectric's drawable shadow records it.
            assertEquals(icons[position % 4], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
