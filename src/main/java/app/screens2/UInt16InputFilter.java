package app.screens2;

import android.text.InputFilter;
import android.text.Spanned;

// UInt16InputFilter: Limit decimal input range from 0 to FFFF
public final class UInt16InputFilter implements InputFilter {
    @Override
    public final CharSequence filter(final CharSequence source,
                                     final int start,
                                     final int end,
                                     final Spanned dest,
                                     final int dstart,
                                     final int dend) {

        try {
            // Returning null accepts the edit. The text as it would be after the edit is tested,
            // so "6553" + "5" = 65535 passes while "6553" + "6" is rejected; an empty field passes.
            final String text = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            if (text.isEmpty() || Integer.parseInt(text) <= 0xffff) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }

        // On rejection, the replaced part of the existing text is returned, which leaves the field
        // unchanged. Non-numeric input also ends up here.
        final StringBuilder builder = new StringBuilder();
        for (int i = dstart; i < dend; ++i) {
            builder.append(dest.charAt(i));
        }
        return builder.toString();
    }
}
