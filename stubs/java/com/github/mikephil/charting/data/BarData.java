// Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets a bar chart shows, and the width of a bar in x units. */
public class BarData {
    private final List<IBarDataSet> dataSets = new ArrayList<>();
    private float barWidth = 0.85f;
    private boolean highlightEnabled = true;

    public BarData() {
    }

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets.addAll(dataSets);
    }

    public void addDataSet(IBarDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }
}
