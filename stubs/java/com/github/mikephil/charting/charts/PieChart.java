// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts), which is not served here:
// a View that draws its data set's slices as arcs in proportion to their values, with an optional hole,
// a centre text and a formatted value label on each slice. It has no touch handling (rotation, drag).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Arrays;
import java.util.List;

public class PieChart extends View {

	private PieData data;
	private Description description = new Description();
	private final Legend legend = new Legend();
	private CharSequence centerText = "";
	private float centerTextSize = 12f;
	private boolean usePercentValues = false;
	private boolean drawHole = true;
	private float holeRadius = 50f;
	private float transparentCircleRadius = 55f;
	private int transparentCircleColor = Color.WHITE;
	private int transparentCircleAlpha = 100;
	private float rotationAngle = 270f;
	private List<PieEntry> highlighted = null;

	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public PieChart(Context context) {
		super(context);
		init();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerTextPaint.setTextAlign(Paint.Align.CENTER);
		centerTextPaint.setColor(Color.BLACK);
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	public PieData getData() {
		return data;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setCenterText(CharSequence text) {
		centerText = text;
	}

	public void setCenterTextTypeface(Typeface typeface) {
		centerTextPaint.setTypeface(typeface);
	}

	/** Centre text size, in dp. */
	public void setCenterTextSize(float size) {
		centerTextSize = size;
	}

	/** When true, value labels show each slice's share of the total instead of its value. */
	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	/** Hole radius, in percent of the chart's radius. */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	/** Radius of the translucent ring around the hole, in percent of the chart's radius. */
	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
	}

	public void setTransparentCircleColor(int color) {
		transparentCircleColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		transparentCircleAlpha = alpha;
	}

	/** Angle in degrees (clockwise from 3 o'clock) where the first slice starts. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	/** This chart has no touch rotation, so there is nothing to switch. */
	public void setRotationEnabled(boolean enabled) {
	}

	/** This chart has no drag, so there is no deceleration to set. */
	public void setDragDecelerationFrictionCoef(float coef) {
	}

	/** Slices holding these entries are drawn moved out by the set's selection shift; null clears. */
	public void highlightValues(PieEntry[] entries) {
		highlighted = entries == null ? null : Arrays.asList(entries);
		invalidate();
	}

	/** No animation here: the chart is simply redrawn. */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		drawCaptions(canvas, density);
		if (data == null) {
			return;
		}
		PieDataSet set = data.getDataSet();
		List<PieEntry> entries = set.getEntries();
		float total = 0f;
		for (PieEntry e : entries) {
			total += e.getValue();
		}
		float shift = set.getSelectionShift() * density;
		float radius = Math.min(getWidth(), getHeight()) / 2f - shift;
		if (total <= 0f || radius <= 0f) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float gap = entries.size() > 1 ? (float) Math.toDegrees(set.getSliceSpace() * density / radius) : 0f;
		float holeR = drawHole ? radius * holeRadius / 100f : 0f;

		float angle = rotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float sweep = entries.get(i).getValue() / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2f);
			float out = highlighted != null && highlighted.contains(entries.get(i)) ? shift : 0f;
			float x = cx + out * (float) Math.cos(mid);
			float y = cy + out * (float) Math.sin(mid);
			oval.set(x - radius, y - radius, x + radius, y + radius);
			slicePaint.setColor(set.getColor(i));
			canvas.drawArc(oval, angle + gap / 2f, Math.max(0f, sweep - gap), true, slicePaint);
			angle += sweep;
		}

		if (drawHole) {
			slicePaint.setColor(transparentCircleColor);
			slicePaint.setAlpha(transparentCircleAlpha);
			canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, slicePaint);
			slicePaint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, holeR, slicePaint);
		}

		textPaint.setColor(set.getValueTextColor());
		textPaint.setTextSize(set.getValueTextSize() * density);
		textPaint.setTypeface(set.getValueTypeface());
		float labelR = (holeR + radius) / 2f;
		angle = rotationAngle;
		for (PieEntry e : entries) {
			float sweep = e.getValue() / total * 360f;
			double mid = Math.toRadians(angle + sweep / 2f);
			float value = usePercentValues ? e.getValue() / total * 100f : e.getValue();
			canvas.drawText(set.formatValue(value), cx + labelR * (float) Math.cos(mid),
					cy + labelR * (float) Math.sin(mid) + textPaint.getTextSize() / 3f, textPaint);
			angle += sweep;
		}

		if (centerText != null && centerText.length() > 0) {
			centerTextPaint.setTextSize(centerTextSize * density);
			canvas.drawText(centerText.toString(), cx, cy + centerTextPaint.getTextSize() / 3f, centerTextPaint);
		}
	}

	/** Description at the bottom right; legend (a colour box per slice and the set's label) at the bottom left. */
	private void drawCaptions(Canvas canvas, float density) {
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(12f * density);
		textPaint.setTypeface(null);
		float bottom = getHeight() - 4f * density;
		if (description != null && description.getText() != null && description.getText().length() > 0) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description.getText(), getWidth() - 4f * density, bottom, textPaint);
		}
		if (legend.isEnabled() && data != null) {
			PieDataSet set = data.getDataSet();
			float box = 8f * density;
			float x = 4f * density;
			for (int i = 0; i < set.getEntries().size(); i++) {
				slicePaint.setColor(set.getColor(i));
				canvas.drawRect(x, bottom - box, x + box, bottom, slicePaint);
				x += box + 2f * density;
			}
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(String.valueOf(set.getLabel()), x + 2f * density, bottom, textPaint);
		}
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
}
