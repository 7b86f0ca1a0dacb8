package com.bravora.hidsdk.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Formats input as four groups of four upper-case alphanumerics, for example
 * "ABCD-EFGH-IJKL-MNOP", which is 19 characters.
 */
public class InviteCodeEditText extends AppCompatEditText implements TextWatcher {
    public InviteCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerWatcher();
    }


    /**
     * Joins the non-null characters into a string, appending a separator after every
     * {@code period}-th position except the last one. Each non-null character is assumed to be a
     * valid character.
     */
    private String formatWithSeparators(char[] chars, int period, char separator) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < chars.length; i++) {
            // Unfilled slots hold '\0' when fewer than 16 characters were found. They are skipped.
            // A separator still follows a filled position, so four typed characters give "ABCD-".
            if (chars[i] == '\0') continue;

            sb.append(chars[i]);

            // No separator is added after the final slot, so a full code does not end in '-'.
            if (i > 0 && i < (chars.length - 1) && (i+1) % period == 0) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Registers this custom {@link TextWatcher}.
     */
    private void registerWatcher() {
        addTextChangedListener(this);
    }

    /**
     * Returns whether an {@link Editable} is formatted as expected: it must not exceed
     * {@code maxLength}, every {@code period}-th character must be the separator and all other
     * characters must be letters or digits.
     */
    private boolean isFormatted(Editable editable, int maxLength, int period, final char SEPARATOR) {
        boolean flag = editable.length() <= maxLength;

        for (int i = 0 ; i < editable.length(); i++)  {
            // Positions 4, 9 and 14 must be the separator when the period is 5. Every other
            // position must be a letter or digit.
            flag &= (i > 0 && (i+1) % period == 0) ? (SEPARATOR == editable.charAt(i)) : Character.isLetterOrDigit(editable.charAt(i));
        }
        return flag;
    }

    /**
     * Extracts only the alphanumeric characters from an {@link Editable} (strips the separators),
     * upper-cased. The set of characters is limited to the size of {@code maxChars}.
     */
    private char[] extractAlphanumeric(Editable editable, int maxChars) {
        // Characters beyond maxChars are dropped, so pasted text is truncated to 16 characters.
        char[] chars = new char[maxChars];
        int j = 0;

        for (int i = 0; i < editable.length() && j < maxChars; i++) {
            char current = editable.charAt(i);
            if (Character.isLetterOrDigit(current)) {
                chars[j] = Character.toUpperCase(current);
                j++;
            }
        }
        return chars;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        final int SEPARATOR_PERIOD = 5;
        final char SEPARATOR = '-';
        // Computes 3 + 4 * 4 = 19, which is the full formatted length with 16 characters and 3
        // separators.
        int init = 3 + 4 * ( SEPARATOR_PERIOD - 1);
        final int CHAR_COUNT = 16;

        // Replacing the text fires this callback again. The output then passes the check, which
        // stops the recursion. Lower-case letters fail no check here, so they are upper-cased only
        // when other reformatting is triggered.
        if (!isFormatted(editable, init, SEPARATOR_PERIOD, SEPARATOR)) {
            char[] chars = extractAlphanumeric(editable, CHAR_COUNT);
            // The period is 4 here because the formatter counts positions among the characters
            // alone. That matches every fifth position in the formatted text.
            String formatted = this.formatWithSeparators(chars, SEPARATOR_PERIOD - 1, SEPARATOR);
            editable.replace(0, editable.length(), formatted);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // no op
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // no op
    }
}
