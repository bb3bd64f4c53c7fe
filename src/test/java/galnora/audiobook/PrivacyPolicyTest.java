/*
 * Checks that PrivacyPolicy renders the "faq" HTML stored in preferences as one child view per
 * block in linear_layout. Text blocks become TextViews, coloured colorPrimary for headings and
 * 0xdd000000 otherwise; img tags become ImageViews. The first test goes through SplashScreen,
 * which loads the site info, and opens the policy from its text_policy link. The second writes
 * "faq" directly into the "MyPref" preferences: first a paragraph, an image that cannot load and a
 * heading, then an empty string.
 */
package galnora.audiobook;

import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.other.PrivacyPolicy;

import static galnora.audiobook.ProfileTest.*;
import static org.junit.Assert.*;

/** Job 5: the privacy policy, from the site info's faq. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {
    static void assertLine(LinearLayout lines, int i, String text, boolean heading) {
        TextView line = (TextView) lines.getChildAt(i);
        // Trimmed so whitespace left from the markup's line breaks does not count.
        assertEquals(text, line.getText().toString().trim());
        // Headings use colorPrimary; body text uses the fixed colour 0xdd000000.
        assertEquals(heading ? line.getResources().getColor(R.color.colorPrimary) : 0xdd000000, line.getCurrentTextColor());
    }

    @Test
    public void faqIsShownLineByLineWithItsImage() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Host.settle();
        splash.findViewById(R.id.text_policy).performClick();
        LinearLayout lines = next(splash, PrivacyPolicy.class).findViewById(R.id.linear_layout);
        // The image is fetched in the background, so settle runs before the children are counted
        // and measured.
        Host.settle();
        // Seven blocks, with the image at index 4 and the "حریم خصوصی" heading at index 5.
        assertEquals(7, lines.getChildCount());
        assertLine(lines, 0, "کتاب صوتی چیست؟", true);
        assertLine(lines, 5, "حریم خصوصی", true);
        Bitmap image = ((BitmapDrawable) ((ImageView) lines.getChildAt(4)).getDrawable()).getBitmap();
        assertEquals(120, image.getWidth());
        assertEquals(160, image.getHeight());
    }

    @Test
    public void tagsAreRenderedAndAFailedImageLeavesAnEmptyPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set directly because PrivacyPolicy reads the static SplashScreen.sharedPreferences and
        // no splash runs here.
        SplashScreen.sharedPreferences = context.getSharedPreferences("MyPref", 0);
        SplashScreen.sharedPreferences.edit().putString("faq", "<p>یک <b>دو</b></p>\n"
                + "<img src=\"http://audiobook.example/files/img/none.png\" alt=\"x\" />\n<h4>سه</h4>").commit();
        LinearLayout lines = Robolectric.buildActivity(PrivacyPolicy.class).setup().get().findViewById(R.id.linear_layout);
        Host.settle();
        // Three children: the paragraph with its inline <b> as one line "یک دو", the image, and
        // the h4 heading.
        assertEquals(3, lines.getChildCount());
        assertLine(lines, 0, "یک دو", false);
        // A failed download keeps the ImageView in its place with no drawable.
        assertNull(((ImageView) lines.getChildAt(1)).getDrawable());
        assertLine(lines, 2, "سه", true);
        SplashScreen.sharedPreferences.edit().putString("faq", "").commit();
        lines = Robolectric.buildActivity(PrivacyPolicy.class).setup().get().findViewById(R.id.linear_layout);
        // An empty faq yields no children; nothing is downloaded, so no settle is needed.
        assertEquals(0, lines.getChildCount());
    }
}
