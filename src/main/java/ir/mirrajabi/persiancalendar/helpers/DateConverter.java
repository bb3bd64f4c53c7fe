/*
 * Converts between civil (Gregorian or Julian), Persian and Islamic dates by routing every
 * conversion through a Julian Day Number (JDN). Each calendar has a to-JDN and a from-JDN method,
 * and the paired converters chain them; for example, persianToCivil is persianToJdn followed by
 * jdnToCivil. The Islamic side is computed rather than looked up: tmoonphase estimates when a new
 * moon falls, visibility turns that into the month's first day, and months are numbered by
 * lunation index. All methods are static and keep no state.
 */
package ir.mirrajabi.persiancalendar.helpers;

import ir.mirrajabi.persiancalendar.core.models.CivilDate;
import ir.mirrajabi.persiancalendar.core.models.IslamicDate;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;

public final class DateConverter {

    /**
     * Math.floor before the cast rounds negative values down: -0.5 gives -1, where a plain (long)
     * cast would give 0.
     */
    private static long floor(double d) {
        return (long) Math.floor(d);
    }

    public static long civilToJdn(CivilDate civil) {
        long year = civil.getYear();
        long month = civil.getMonth();
        long day = civil.getDayOfMonth();
        // Dates after 14 October 1582 use Gregorian arithmetic and earlier ones Julian. Because
        // division truncates, (month - 14) / 12 is -1 for January and February and 0 otherwise.
        // Example: 1582-10-15 gives 2331025 + 244 - 48 + 15 - 32075 = 2299161.
        if (year > 1582 || (year == 1582 && month > 10) || (year == 1582 && month == 10 && day > 14)) {
            return (1461 * (year + 4800 + (month - 14) / 12)) / 4
                    + (367 * (month - 2 - 12 * ((month - 14) / 12))) / 12
                    - (3 * ((year + 4900 + (month - 14) / 12) / 100)) / 4
                    + day - 32075;
        } else {
            return julianToJdn(year, month, day);
        }

    }

    public static PersianDate civilToPersian(CivilDate civil) {
        return jdnToPersian(civilToJdn(civil));
    }

    public static CivilDate jdnToCivil(long jdn) {
        int year, month, day;
        long i, j, l, n;
        // This matches civilToJdn's switch, since 2299161 is the JDN of 1582-10-15; that day and
        // later ones decode as Gregorian.
        if (jdn > 2299160L) {
            l = jdn + 68569;
            n = (4 * l) / 146097;
            l = l - (146097 * n + 3) / 4;
            i = (4000 * (l + 1) / 1461001);
            l = l - (1461 * i) / 4 + 31;
            j = (80 * l) / 2447;
            day = (int) (l - (2447 * j) / 80);

            l = j / 11;
            month = (int) (j + 2 - 12 * l);
            year = (int) (100 * (n - 49) + i + l);
            return new CivilDate(year, month, day);
        } else
            return jdnToJulian(jdn);
    }

    /**
     * dif shifts the day count before converting; for example, dif = -1 yields the Islamic date of
     * the previous civil day.
     */
    public static IslamicDate civilToIslamic(CivilDate date, int dif) {
        long jdn = civilToJdn(date) + dif;
        return jdnToIslamic(jdn);
    }

    public static CivilDate islamicToCivil(IslamicDate date) {
        return jdnToCivil(islamicToJdn(date));
    }

    public static PersianDate islamicToPersian(IslamicDate date) {
        return jdnToPersian(islamicToJdn(date));
    }

    public static long islamicToJdn(IslamicDate date) {
        int NMONTHS = 16861;
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDayOfMonth();
        // Years below zero are moved up by one, undoing the skipped year zero that jdnToIslamic
        // applies.
        if (year < 0)
            year++;
        // Inverse of the lunation mapping used in jdnToIslamic
        long k = year * 12 + month - NMONTHS + 1048L;
        // Example: year 1405, month 1 gives k = 16860 + 1 - 16861 + 1048 = 1048. day is then added
        // to visibility(k), and the sum is rounded with floor(x + 0.5).
        return floor(visibility(k) + day + 0.5);
    }

    public static IslamicDate jdnToIslamic(long jdn) {
        long j, k, i;
        double d;
        CivilDate date = jdnToCivil(jdn);
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDayOfMonth();
        i = (month % 2 == 0) ? month : month - 1;
        // The month is first rounded down to an even number. The date then becomes a fractional
        // year, and its years since 1900 are scaled by 12.3685 into a first guess at the lunation
        // index k.
        k = floor(12.3685 * (year + (double) i / 12 + day / 365F - 1900) + 0.6);
        // Steps k back until the visibility day is no later than jdn - 0.5. The do-while
        // decrements once more after the last test, which is why k + 1 is used below.
        do {
            d = visibility(k);
            k--;
        } while (d > jdn - 0.5);
        // j counts months from lunation 1048, which is month 1 of 1405. For negative j, truncating
        // / and % can give a month of 0 or less, which is then wrapped: j = -1 gives month 0,
        // corrected to month 12 of 1404.
        j = k + 1 - 1048;
        year = (int) floor(j / 12) + 1405;
        month = (int) (j % 12) + 1;
        if (j != 0 && month <= 0) {
            month += 12;
            year -= 1;
        }
        // There is no year zero: results at or below zero move down by one.
        if (year <= 0)
            year--;

        day = (int) floor(jdn - d + 0.5);

        return new IslamicDate(year, month, day);
    }

    /**
     * Returns the time of lunation d at phase step nph (0 to 3, with m = d + nph/4) as a
     * fractional JDN; any other nph returns 0. Angles are converted from degrees to radians by the
     * π/180 factor, and f uses twice that factor.
     */
    private static double tmoonphase(long d, int nph) {
        double jt, m, ma, f, as, xtra;
        m = d + (double) nph / 4;
        double t = m / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        jt = 2415020.75933 + 29.53058868 * m - 0.0001178 * t2 - 0.000000155 * t3
                + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * 0.0174532925199433);

        as = (359.2242 + 29.10535608 * m - 0.0000333 * t2 - 0.00000347 * t3) * 0.0174532925199433;
        ma = (306.0253 + 385.81691806 * m + 0.0107306 * t2 + 0.00001236 * t3) * 0.0174532925199433;
        f = (21.2964 + 390.67050646 * m - 0.0016528 * t2 - 0.00000239 * t3) * 0.0349065850398866;

        switch (nph) {
            case 0:
            case 2:
                xtra = (0.1734 - 0.000393 * t) * Math.sin(as) +
                        0.0021 * Math.sin(2 * as) -
                        0.4068 * Math.sin(ma) +
                        0.0161 * Math.sin(2 * ma) -
                        0.0004 * Math.sin(3 * ma) +
                        0.0104 * Math.sin(f) -
                        0.0051 * Math.sin(as + ma) -
                        0.0074 * Math.sin(as - ma) +
                        0.0004 * Math.sin(f + as) -
                        0.0004 * Math.sin(f - as) -
                        0.0006 * Math.sin(f + ma) +
                        0.001 * Math.sin(f - ma) +
                        0.0005 * Math.sin(as + 2 * ma);
                break;
            case 1:
            case 3:
                xtra = (0.1721 - 0.0004 * t) * Math.sin(as) +
                        0.0021 * Math.sin(2 * as) -
                        0.628 * Math.sin(ma) +
                        0.0089 * Math.sin(2 * ma) -
                        0.0004 * Math.sin(3 * ma) +
                        0.0079 * Math.sin(f) -
                        0.0119 * Math.sin(as + ma) -
                        0.0047 * Math.sin(as - ma) +
                        0.0003 * Math.sin(f + as) -
                        0.0004 * Math.sin(f - as) -
                        0.0006 * Math.sin(f + ma) +
                        0.0021 * Math.sin(f - ma) +
                        0.0003 * Math.sin(as + 2 * ma) +
                        0.0004 * Math.sin(as - 2 * ma) -
                        0.0003 * Math.sin(2 * as + ma);
                if (nph == 1) {
                    xtra = xtra + 0.0028 - 0.0004 * Math.cos(as) +
                            0.0003 * Math.cos(ma);

                } else {
                    xtra = xtra - 0.0028 + 0.0004 * Math.cos(as) -
                            0.0003 * Math.cos(ma);
                }
                break;

            default:
                return 0;
        }

        return jt + xtra - (1.2053 * t + 0.41 + 0.4992 * t2) / 1440;

    }

    private static double visibility(long d) {
        double pk = tmoonphase(d, 0);

        long fd = floor(pk);

        // frac is the part of pk after its whole day.
        double frac = pk - fd;

        //Estimate the time to set at Baghdad, latitude differences are ignored
        if (frac <= 0.5) {
            return pk + 1;
        } else {
            // Example: frac 0.6 gives 0.1 * 24 = 2.4 and 5.4 ≤ 6, so the result is pk; frac 0.7
            // gives 4.8 and 7.8 > 6, so the result is pk + 1.
            frac = frac - 0.5;
            frac = frac * 24; //tset = local time of sunset
            if ((frac + 3) > 6) {
                return pk + 1;
            } else {
                return pk;
            }
        }

    }

    /**
     * Years are counted from 474 (or from 473 below zero, since year zero is skipped) into
     * 2820-year cycles of 1029983 days. ((epyear * 682) - 110) / 2816 adds the extra days before
     * epyear. Month 7 starts after 6 * 31 = 186 days and month 8 after 7 * 30 + 6 = 216.
     */
    public static long persianToJdn(PersianDate date) {
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDayOfMonth();

        long epbase = year >= 0 ? year - 474 : year - 473;
        long epyear = 474 + (epbase % 2820);

        long mdays = month <= 7 ? ((month - 1) * 31)
                : (((month - 1) * 30) + 6);

        return day + mdays + ((epyear * 682) - 110) / 2816 + (epyear - 1)
                * 365 + (epbase / 2820) * 1029983
                + 1948320;
    }

    /**
     * Same formula as the PersianDate overload. jdnToPersian uses this one, while persianToCivil
     * and persianToIslamic use the other, so the two must change together.
     */
    public static long persianToJdn(int year, int month, int day) {
        long epbase = year >= 0 ? year - 474 : year - 473;
        long epyear = 474 + (epbase % 2820);

        long mdays = month <= 7 ? ((month - 1) * 31)
                : (((month - 1) * 30) + 6);

        return day + mdays + ((epyear * 682) - 110) / 2816 + (epyear - 1)
                * 365 + (epbase / 2820) * 1029983
                + 1948320;
    }

    public static PersianDate jdnToPersian(long jdn) {
        int year, month, day;
        long depoch, cycle, cyear, ycycle, aux1, aux2, yday;
        // depoch counts days from 475/1/1, and cycle and cyear split it into whole 1029983-day
        // cycles plus the day within the current cycle. The cycle's last day, cyear 1029982, is
        // set to year 2820 directly.
        depoch = jdn - persianToJdn(475, 1, 1);
        cycle = depoch / 1029983;
        cyear = depoch % 1029983;
        if (cyear == 1029982)
            ycycle = 2820;
        else {
            aux1 = cyear / 366;
            aux2 = cyear % 366;
            ycycle = floor(((2134 * aux1) + (2816 * aux2) + 2815) / 1028522.0)
                    + aux1 + 1;
        }
        year = (int) (ycycle + (2820 * cycle) + 474);
        if (year <= 0)
            year--;
        yday = jdn - persianToJdn(year, 1, 1) + 1;
        // Example: yday 186 gives ceil(186 / 31) = 6, the last day of month 6, while yday 187
        // gives ceil(181 / 30) = 7.
        month = (int) (yday <= 186 ? Math.ceil(yday / 31.0) : Math
                .ceil((yday - 6) / 30.0));
        day = (int) (jdn - persianToJdn(year, month, 1)) + 1;
        return new PersianDate(year, month, day);
    }

    public static CivilDate persianToCivil(PersianDate persianDate) {
        long jdn = persianToJdn(persianDate);
        return jdnToCivil(jdn);
    }

    public static IslamicDate persianToIslamic(PersianDate persianDate) {
        long jdn = persianToJdn(persianDate);
        return jdnToIslamic(jdn);
    }

    /**
     * Inverts julianToJdn for JDNs before the Gregorian switch. As in jdnToCivil, j / 11 moves
     * January and February into the next year.
     */
    public static CivilDate jdnToJulian(long jdn) {
        int year, month, day;
        long j, l, l2, n, i;
        j = jdn + 1402;
        l = (j - 1) / 1461;
        l2 = j - 1461 * l;
        n = (l2 - 1) / 365 - l2 / 1461;
        i = l2 - 365 * n + 30;
        j = (80 * i) / 2447;
        day = (int) (i - (2447 * j) / 80);
        i = j / 11;
        month = (int) (j + 2 - 12 * i);
        year = (int) (4 * l + n + i - 4716);

        return new CivilDate(year, month, day);
    }

    public static long julianToJdn(long year, long month, long day)
    {
        // (month - 9) / 7 truncates to -1 for January and February and to 0 for the other months.
        return (367 * year
                - (7 * (year + 5001 + (month - 9) / 7)) / 4
                + (275 * month) / 9
                + day
                + 1729777L);
    }
}
