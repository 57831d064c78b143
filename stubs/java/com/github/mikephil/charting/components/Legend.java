// Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls.
package com.github.mikephil.charting.components;

/** The chart's legend: the entries it was given, drawn in one row under the chart. */
public class Legend extends ComponentBase {

    public enum LegendForm { DEFAULT, CIRCLE }

    private LegendForm form = LegendForm.DEFAULT;
    private LegendEntry[] entries = new LegendEntry[0];

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setCustom(LegendEntry[] entries) {
        this.entries = entries;
    }

    public LegendEntry[] getEntries() {
        return entries;
    }
}
