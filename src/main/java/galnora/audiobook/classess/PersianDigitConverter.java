package galnora.audiobook.classess;

/**
 * Turns the ASCII digits of a text into Persian digits for display.
 */
public class PersianDigitConverter {

    /**
     * Each of 0-9 becomes the Persian digit U+06F0..U+06F9; every other character is kept as is.
     * Example: "12 تومان" becomes "۱۲ تومان".
     */
    public static String PerisanNumber(String text) {
        StringBuilder stringBuilder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9')
                stringBuilder.append((char) ('\u06f0' + (c - '0')));
            else
                stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }
}
