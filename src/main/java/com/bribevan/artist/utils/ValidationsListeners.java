package com.bribevan.artist.utils;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class ValidationsListeners {

    Context context;

    public ValidationsListeners(Context context) {
        this.context = context;
    }

    /**
     * Shows the message on the layout and moves the focus to the field.
     */
    public static void inputOperationError(TextInputLayout textInputLayout, EditText editText, String message) {
        // Enabled first, so the layout makes room for the message below the field.
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(message);
        editText.requestFocus();
    }

    /**
     * Clears the error of its layout as soon as the user types in the field.
     */
    public class MyTextWatcherInputLayout implements TextWatcher {

        TextInputLayout textInputLayout;

        /**
         * As an inner class it is created through an outer instance: listeners.new
         * MyTextWatcherInputLayout(layout).
         */
        public MyTextWatcherInputLayout(TextInputLayout textInputLayout) {
            this.textInputLayout = textInputLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This runs after every edit, even one that leaves the value invalid. The error
            // returns only when the form is checked again, and disabling it collapses the space it
            // took.
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        }
    }
}
