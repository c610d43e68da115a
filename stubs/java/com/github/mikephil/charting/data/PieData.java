// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting.data): the data set a pie chart draws,
// with value-label settings passed on to it.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {

	private final PieDataSet dataSet;

	public PieData(PieDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	public void setValueFormatter(PercentFormatter formatter) {
		dataSet.setValueFormatter(formatter);
	}

	public void setValueTextSize(float size) {
		dataSet.setValueTextSize(size);
	}

	public void setValueTextColor(int color) {
		dataSet.setValueTextColor(color);
	}

	public void setValueTypeface(Typeface typeface) {
		dataSet.setValueTypeface(typeface);
	}
}
