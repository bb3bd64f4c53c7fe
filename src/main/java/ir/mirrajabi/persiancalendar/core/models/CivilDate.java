package ir.mirrajabi.persiancalendar.core.models;

/**
 * A civil (Gregorian, or Julian before 1582-10-15) date, as DateConverter reads and makes it. Months count from 1.
 */
public class CivilDate {

    private int year;
    private int month;
    private int dayOfMonth;

    public CivilDate(int year, int month, int dayOfMonth) {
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
