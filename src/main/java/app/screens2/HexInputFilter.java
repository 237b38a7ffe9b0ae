/*
 * Strips every character that is not a hexadecimal digit from the inserted text and upper-cases
 * the rest, so pasting "1a-g2" gives "1A2".
 */
package app.screens2;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class HexInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(final CharSequence source,
                                     final int start,
                                     final int end,
                                     final Spanned dest,
                                     final int dstart,
                                     final int dend) {

        final Pattern mPattern = Pattern.compile("^\\p{XDigit}+$");
        final StringBuilder builder = new StringBuilder();
        for (int i = start; i < end; i++) {
            // Each character is tested alone against the whole-string pattern. The returned string
            // always replaces the inserted run, even when nothing was dropped.
            if (mPattern.matcher(String.valueOf(source.charAt(i))).matches()) {
                builder.append(source.charAt(i));
            }
        }
        return builder.toString().toUpperCase();
    }
}
