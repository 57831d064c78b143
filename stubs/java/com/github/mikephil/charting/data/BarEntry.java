// Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls.
package com.github.mikephil.charting.data;

/** One bar: its x value and the stacked values, bottom first; its y is their sum. */
public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        this.yVals = vals.clone();
    }

    public float[] getYVals() {
        return yVals.clone();
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
