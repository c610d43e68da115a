// Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting.formatter): a value label with a percent sign.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {

	public String getFormattedValue(float value) {
		return String.format(Locale.US, "%.1f %%", value);
	}
}
