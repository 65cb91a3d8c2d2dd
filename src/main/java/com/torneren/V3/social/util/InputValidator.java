package com.torneren.V3.social.util;

import android.widget.EditText;

import com.torneren.V3.R;
import com.torneren.V3.widget.TopToast;

/**
 * Checks the sign-in and sign-up forms before they are sent: every field filled in. The first
 * empty one takes the focus and a tip is shown.
 */
public class InputValidator {

    public static boolean checkInputs(EditText... inputs) {
        for (EditText input : inputs) {
            if (input.getText().toString().trim().isEmpty()) {
                input.requestFocus();
                TopToast.showMessageRes(R.string.social_tip_inputEmpty, false);
                return false;
            }
        }
        return true;
    }

    public static boolean checkLoginInput(EditText account, EditText password) {
        return checkInputs(account, password);
    }
}
