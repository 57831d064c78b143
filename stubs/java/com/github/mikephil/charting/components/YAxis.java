// Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls.
package com.github.mikephil.charting.components;

/** A value axis; the stand-in draws none. */
public class YAxis extends AxisBase {
}
