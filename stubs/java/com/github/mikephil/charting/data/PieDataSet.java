// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data): the slices of a pie chart
// with their colours, spacing and value-label style.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.List;

public class PieDataSet {

	private final List<PieEntry> entries;
	private final String label;
	private int[] colors = {Color.GRAY};
	private float sliceSpace = 0f;
	private float selectionShift = 0f;
	private PercentFormatter valueFormatter;
	private float valueTextSize = 13f;
	private int valueTextColor = Color.BLACK;
	private Typeface valueTypeface;

	public PieDataSet(List<PieEntry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	/** Resolves each colour resource id; slices take the colours in turn. */
	public void setColors(int[] colourResIds, Context context) {
		colors = new int[colourResIds.length];
		for (int i = 0; i < colourResIds.length; i++) {
			colors[i] = ContextCompat.getColor(context, colourResIds[i]);
		}
	}

	public int getColor(int index) {
		return colors[index % colors.length];
	}

	public List<PieEntry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	/** Gap between slices, in dp. */
	public void setSliceSpace(float sliceSpace) {
		this.sliceSpace = sliceSpace;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	/** How far a highlighted slice moves out, in dp. */
	public void setSelectionShift(float selectionShift) {
		this.selectionShift = selectionShift;
	}

	public float getSelectionShift() {
		return selectionShift;
	}

	public void setValueFormatter(PercentFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	/** The label drawn on a slice for the given value. */
	public String formatValue(float value) {
		if (valueFormatter != null) {
			return valueFormatter.getFormattedValue(value);
		}
		return String.valueOf(value);
	}

	/** Value label size, in dp. */
	public void setValueTextSize(float valueTextSize) {
		this.valueTextSize = valueTextSize;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextColor(int valueTextColor) {
		this.valueTextColor = valueTextColor;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	public void setValueTypeface(Typeface valueTypeface) {
		this.valueTypeface = valueTypeface;
	}

	public Typeface getValueTypeface() {
		return valueTypeface;
	}
}
