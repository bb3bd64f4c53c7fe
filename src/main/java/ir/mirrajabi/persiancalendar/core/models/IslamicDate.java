package ir.mirrajabi.persiancalendar.core.models;

/**
 * An Islamic (lunar Hijri) date, as DateConverter reads and makes it. Months count from 1.
 */
public class IslamicDate {

    private int year;
    private int month;
    private int dayOfMonth;

    public IslamicDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }
}
