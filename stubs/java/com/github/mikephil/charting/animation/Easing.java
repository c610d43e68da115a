// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation), which is not served here.
package com.github.mikephil.charting.animation;

public class Easing {

	/** Easing curves a chart animation may be asked for. */
	public enum EasingOption {
		EaseInOutQuad
	}
}
