package com.bribevan.artist.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Format checks only; each gives true for a valid value. Empty and length rules stay with the
 * callers.
 */
public class MyValidations {

    /**
     * Needs a dot and at least two letters after it. "artist@example" and "nobody@" fail.
     */
    static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    // Letters, spaces and the marks found in names (O'Neil, Mary-Jane, Jr.).
    static final Pattern NAME = Pattern.compile("^[\\p{L} .'-]+$");
    // Digits, with an optional leading "+".
    static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]+$");

    Context context;

    public MyValidations(Context context) {
        this.context = context;
    }

    public boolean checkEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    public boolean checkName(String name) {
        // Rejects a name made only of spaces, which the pattern alone accepts. A digit fails, as
        // in "Ava 2".
        return NAME.matcher(name).matches() && !name.trim().isEmpty();
    }

    public boolean checkMobile(String mobile) {
        // There is no length rule: "55512" passes here. A lone "+" fails because at least one
        // digit is required.
        return MOBILE.matcher(mobile).matches();
    }
}
