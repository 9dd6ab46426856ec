/*
 * Checks mainland mobile numbers with one regex, and hides the soft keyboard for a given field.
 */
package com.ts.hongmenyan.user.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Mainland China mobile numbers, and putting the keyboard away once one is typed.
 */
public class PhoneValidator {

    /** 11 digits: 1, a network digit 3-9, then nine more. */
    public static boolean isMobileNumber(String number) {
        // matches needs the whole string to fit, so spaces, a +86 prefix or a twelfth digit all
        // fail; eleven digits starting 15 pass, and starting 12 fail.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the field, so the field must be attached to a window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
