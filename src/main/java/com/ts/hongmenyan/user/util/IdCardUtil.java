/*
 * Checks an 18-character ID number in three stages: its shape by regex, then the embedded birth
 * date by strict parsing, then the last character against the weighted sum of the first seventeen
 * digits.
 */
package com.ts.hongmenyan.user.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Resident identity card numbers (GB 11643): 17 digits, the last six of the first fourteen a
 * birth date, and a check character from the weighted sum mod 11.
 */
public class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean isInvalid(String number) {
        // Null input, a wrong length, a leading zero, or a letter anywhere before the last place
        // fails here, so the digit arithmetic below only sees digits.
        if (number == null || !number.matches("[1-9]\\d{16}[0-9Xx]")) {
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects dates such as month 13 or February 30, which a lenient format
        // would roll over.
        format.setLenient(false);
        // Characters 6 to 13 hold the yyyyMMdd date; a failed parse returns null rather than
        // throwing.
        Date birth = format.parse(number.substring(6, 14), new ParsePosition(0));
        if (birth == null || birth.after(new Date())) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        // For example, a sum of 24 gives 24 % 11 = 2, so the last character must be X; a lowercase
        // x passes through toUpperCase.
        return CHECK_CHARS.charAt(sum % 11) != Character.toUpperCase(number.charAt(17));
    }
}
