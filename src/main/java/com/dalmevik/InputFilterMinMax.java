/*
 * Rejects an edit to a text field unless the text it would leave parses as an integer within the
 * two bounds, which can be given as ints or as numeric strings. filter returns null to accept the
 * change and an empty string to drop it. Text that does not parse, such as an empty field or a
 * lone minus sign, is therefore blocked.
 */
package com.dalmevik;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

	private int min, max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public InputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        try {
            // The text the edit would leave: the new text replaces dest[dstart, dend), e.g. "5" then
            // typing "1" before it is checked as 15.
            String result = dest.toString();
            int input = Integer.parseInt(result.substring(0, dstart) + source.subSequence(start, end) + result.substring(dend));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds work in either order: min 10 with max 1 still accepts 1 through 10,
        // inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
