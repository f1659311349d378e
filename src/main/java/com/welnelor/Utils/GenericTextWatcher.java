/*
 * Reformats the watched text after each change by stripping every non-digit, keeping at most ten
 * digits and putting dashes after the third and sixth. The formatting flag stops the watcher from
 * reacting to its own replace call.
 */
package com.welnelor.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Formats a phone number as it is typed: NNN-NNN-NNNN. */
public class GenericTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean formatting;

    public GenericTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > 10) digits = digits.substring(0, 10);
        StringBuilder text = new StringBuilder(digits);
        // Inserting at 6 before 3 keeps the first insert from shifting the second: 5551234567
        // becomes 555123-4567, then 555-123-4567.
        if (digits.length() > 6) text.insert(6, '-');
        if (digits.length() > 3) text.insert(3, '-');
        if (!text.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), text);
            formatting = false;
        }
    }
}
