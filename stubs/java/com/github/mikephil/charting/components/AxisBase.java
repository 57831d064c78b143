// Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls.
package com.github.mikephil.charting.components;

/** Settings one axis keeps. */
public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected float granularity = 1f;
    protected float axisMinimum = Float.NaN;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
