/*
 * Limits text to maxLength units, where characters up to 255 count as one unit and all others as
 * two. It returns null to accept an edit, "" to reject it, or the part of the new text that fits.
 */
package com.iqiyi.cola.view;

import android.text.InputFilter;
import android.text.Spanned;

public class LengthInputFilter implements InputFilter {

    int maxLength = 0;

    public LengthInputFilter(int max) {

        super();

        maxLength = max;

    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        int dindex = 0;
        int count = 0;


        // characters up to 255 count once, all others twice
        while (count <= maxLength && dindex < dest.length()) {
            char c = dest.charAt(dindex++);
            // Characters at indices dstart to dend - 1 are being replaced, so they are not
            // counted.
            if (dindex > dstart && dindex <= dend) {
                continue;
            }
            if (c <= 255) {
                count = count + 1;
            } else {
                count = count + 2;
            }

        }

        if (count > maxLength) {
            return "";
        }

        int sindex = 0;
        while (count <= maxLength && sindex < source.length()) {
            char c = source.charAt(sindex++);
            if (c <= 255) {
                count = count + 1;
            } else {
                count = count + 2;
            }

        }


        if (count > maxLength) {
            // sindex has passed the first character that overflowed, so that character is cut off.
            // With maxLength 10, eight units already kept and source "中文", count reaches 12 and
            // only "中" is returned.
            return source.subSequence(0, sindex - 1);
        }


        return null;

    }
}
