/*
 * Checks that the wallet screen renders stored transactions with Shamsi dates and Persian digits.
 * It also checks that DateConverter's civil, Julian Day, Persian and Islamic conversions agree on
 * a table of fixed dates. The wallet test inserts two rows straight into the trans table of
 * SplashScreen.database for a user signed in offline, then reads the history list's children in
 * display order. The calendar test converts each known date in every direction and compares year,
 * month and day strings built by the three private formatters.
 */
package galnora.audiobook;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galnora.audiobook.main.SplashScreen;
import galnora.audiobook.other.WalletActivity;
import ir.mirrajabi.persiancalendar.core.models.CivilDate;
import ir.mirrajabi.persiancalendar.core.models.IslamicDate;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;
import ir.mirrajabi.persiancalendar.helpers.DateConverter;

import static org.junit.Assert.assertEquals;

/** The wallet's date column in Shamsi with Persian digits, and DateConverter's calendars meeting on known dates. */
@RunWith(RobolectricTestRunner.class)
public class ShamsiDateTest {

    @Test
    public void walletShowsStoredDateAsShamsi() {
        // Signs in offline with a balance of 5000; the header check below expects that amount in
        // Persian digits.
        HomeOfflineTest.signedInOffline("5000");
        // Each row is id, amount, a yyyy-MM-dd HH:mm:ss date and type; the second row is a year
        // later, so the display order can be checked.
        String[][] rows = {{"1", "5000", "2019-03-21 10:20:30", "credit"}, {"2", "2000", "2020-03-20 08:05:00", "debit"}};
        for (String[] r : rows) {
            ContentValues row = new ContentValues();
            row.put("id", r[0]);
            // Both rows belong to user id 7 with a running balance of 5000.
            row.put("userid", 7);
            row.put("amount", r[1]);
            row.put("balance", 5000);
            row.put("date", r[2]);
            row.put("type", r[3]);
            SplashScreen.database.insert("trans", null, row);
        }
        // The wallet is built after the inserts, so its first load already sees both rows.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("۵۰۰۰", ((TextView) wallet.findViewById(R.id.text_price)).getText().toString());
        RecyclerView history = wallet.findViewById(R.id.recycler_history);
        // newest first; a debit shows as a decrease
        String[][] shown = {{"کاهش ۲۰۰۰", "۰۸:۰۵:۰۰  ۱۳۹۹/۱/۱"}, {"افزایش ۵۰۰۰", "۱۰:۲۰:۳۰  ۱۳۹۸/۱/۱"}};
        // Row 0 is 2020-03-20, Shamsi 1399/1/1, and row 1 is 2019-03-21, Shamsi 1398/1/1; the time
        // comes first, then two spaces, then the date without zero padding.
        for (int i = 0; i < shown.length; i++) {
            // getChildAt works because both rows are laid out after setup, so child order equals
            // display order.
            assertEquals(shown[i][0], ((TextView) history.getChildAt(i).findViewById(R.id.text_price)).getText().toString());
            assertEquals(shown[i][1], ((TextView) history.getChildAt(i).findViewById(R.id.text_date)).getText().toString());
        }
    }

    @Test
    public void calendarsMeetOnKnownDates() {
        // civil date, its Julian Day Number, Persian date, Islamic date
        int[][] known = {
                {2019, 3, 21, 2458564, 1398, 1, 1, 1440, 7, 14},
                {2000, 1, 1, 2451545, 1378, 10, 11, 1420, 9, 24},
                {1979, 2, 11, 2443916, 1357, 11, 22, 1399, 3, 13},
                {2021, 3, 20, 2459294, 1399, 12, 30, 1442, 8, 6},
                {2023, 3, 23, 2460027, 1402, 1, 3, 1444, 9, 1},
                {1582, 10, 15, 2299161, 961, 7, 23, 990, 9, 18},
                {622, 7, 16, 1948440, 1, 4, 27, 1, 1, 1}};
        // Each row k holds the civil y-m-d in k[0..2], its JDN in k[3], the Persian date in
        // k[4..6] and the Islamic date in k[7..9]; e.g. 2019-03-21 is JDN 2458564, Persian
        // 1398/1/1 and Islamic 1440/7/14.
        for (int[] k : known) {
            CivilDate civil = new CivilDate(k[0], k[1], k[2]);
            PersianDate persian = new PersianDate(k[4], k[5], k[6]);
            IslamicDate islamic = new IslamicDate(k[7], k[8], k[9]);
            String c = k[0] + "-" + k[1] + "-" + k[2], p = k[4] + "/" + k[5] + "/" + k[6], i = k[7] + "/" + k[8] + "/" + k[9];
            // The JDN is checked both ways before the cross conversions, so an error in the shared
            // JDN step shows up on every pair.
            assertEquals(k[3], DateConverter.civilToJdn(civil));
            assertEquals(c, civil(DateConverter.jdnToCivil(k[3])));
            assertEquals(p, persian(DateConverter.civilToPersian(civil)));
            // Offset 0 here keeps the tabulated Islamic date; the last check below uses 2.
            assertEquals(i, islamic(DateConverter.civilToIslamic(civil, 0)));
            assertEquals(c, civil(DateConverter.persianToCivil(persian)));
            assertEquals(c, civil(DateConverter.islamicToCivil(islamic)));
            assertEquals(p, persian(DateConverter.islamicToPersian(islamic)));
            assertEquals(i, islamic(DateConverter.persianToIslamic(persian)));
        }
        // the day before the Gregorian reform is Julian 1582-10-04; dif moves the Islamic date by days
        assertEquals(2299160, DateConverter.civilToJdn(new CivilDate(1582, 10, 4)));
        // JDNs 2299160 and 2299161 are consecutive days yet read 1582-10-4 and 1582-10-15, so
        // jdnToCivil skips ten dates at the switch.
        assertEquals("1582-10-4", civil(DateConverter.jdnToCivil(2299160)));
        // With offset 2 the Islamic date for 2019-03-21 moves from the table's 1440/7/14 to
        // 1440/7/16.
        assertEquals("1440/7/16", islamic(DateConverter.civilToIslamic(new CivilDate(2019, 3, 21), 2)));
    }

    /**
     * No padding, so 2019-03-21 becomes 2019-3-21, matching the strings built from the table's
     * ints.
     */
    private static String civil(CivilDate d) {
        return d.getYear() + "-" + d.getMonth() + "-" + d.getDayOfMonth();
    }

    private static String persian(PersianDate d) {
        return d.getYear() + "/" + d.getMonth() + "/" + d.getDayOfMonth();
    }

    private static String islamic(IslamicDate d) {
        return d.getYear() + "/" + d.getMonth() + "/" + d.getDayOfMonth();
    }
}
