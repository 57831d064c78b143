// Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A bar chart that keeps the data, labels and highlight it is given and draws them plainly:
 * stacked bars in their colours, the x labels under them, the legend in one row at the bottom. A
 * tap on a bar highlights it and tells the listener; a tap beside the bars tells it nothing was
 * selected.
 */
public class BarChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final float[] extraOffsets = new float[4];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    /**
     * Stored but never read, so this stub has no pinch zoom either way, whereas MPAndroidChart
     * turns zooming on and off with it.
     */
    private boolean scaleEnabled = true;
    /**
     * Stored but never read: a highlight here always covers the whole bar, while MPAndroidChart
     * uses this flag to choose between the whole stack and one stack value.
     */
    private boolean highlightFullBarEnabled;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Margins around the chart in dp: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBarEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /**
     * Only redraws, whereas MPAndroidChart also recalculates the axis ranges, offsets and legend
     * here.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    /**
     * Highlights the bar at x in the given data set; with callListener the listener hears of it.
     * An x with no bar clears the highlight (and the listener hears that nothing is selected).
     */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        BarEntry entry = findEntry(x, dataSetIndex);
        highlighted = entry == null ? null : new Highlight(entry.getX(), dataSetIndex);
        invalidate();
        if (callListener && selectionListener != null) {
            if (entry == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(entry, highlighted);
            }
        }
    }

    private BarEntry findEntry(float x, int dataSetIndex) {
        IBarDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        if (set == null) {
            return null;
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (Math.abs(set.getEntryForIndex(i).getX() - x) <= 0.5f) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float[] range = xRange();
            if (range != null) {
                float left = dp(extraOffsets[0]);
                float width = getWidth() - left - dp(extraOffsets[2]);
                float x = range[0] + (event.getX() - left) / width * (range[1] - range[0]);
                // Taps always go to data set 0 at the nearest whole x and act on finger up, unlike
                // MPAndroidChart, which picks the closest value across all data sets.
                highlightValue(Math.round(x), 0, true);
            }
        }
        return true;
    }

    /** The x values at the left and right edge: half a bar and spaceMin before the first bar, spaceMax after the last. */
    private float[] xRange() {
        IBarDataSet set = data == null ? null : data.getDataSetByIndex(0);
        if (set == null || set.getEntryCount() == 0) {
            return null;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IBarDataSet s : data.getDataSets()) {
            for (int i = 0; i < s.getEntryCount(); i++) {
                min = Math.min(min, s.getEntryForIndex(i).getX());
                max = Math.max(max, s.getEntryForIndex(i).getX());
            }
        }
        float half = data.getBarWidth() / 2;
        return new float[] {min - xAxis.getSpaceMin() - half, max + xAxis.getSpaceMax() + half};
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = dp(extraOffsets[0]);
        float right = getWidth() - dp(extraOffsets[2]);
        float legendHeight = legend.isEnabled() && legend.getEntries().length > 0 ? dp(legend.getTextSize()) * 2 : 0;
        float labelHeight = xAxis.isEnabled() ? dp(xAxis.getTextSize()) * 1.6f : 0;
        float bottom = getHeight() - dp(extraOffsets[3]) - legendHeight - labelHeight;
        float top = dp(extraOffsets[1]);
        float[] range = xRange();
        if (range != null && bottom > top) {
            drawBars(canvas, range, left, right, top, bottom);
        }
        if (legendHeight > 0) {
            drawLegend(canvas, left, getHeight() - dp(extraOffsets[3]) - legendHeight / 4);
        }
    }

    private void drawBars(Canvas canvas, float[] range, float left, float right, float top, float bottom) {
        float maxY = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
            }
        }
        float yScale = maxY > 0 ? (bottom - top) / maxY : 0;
        float xScale = (right - left) / (range[1] - range[0]);
        float halfBar = data.getBarWidth() * xScale / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTypeface(xAxis.getTypeface());
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float center = left + (entry.getX() - range[0]) * xScale;
                float base = bottom;
                float[] values = entry.getYVals();
                for (int j = 0; j < values.length; j++) {
                    paint.setColor(set.getColor(j));
                    canvas.drawRect(center - halfBar, base - values[j] * yScale, center + halfBar, base, paint);
                    base -= values[j] * yScale;
                }
                if (highlighted != null && highlighted.getX() == entry.getX() && data.isHighlightEnabled()) {
                    // A fixed translucent black band twice the bar width is drawn here; the set's
                    // highlight colour is ignored, while MPAndroidChart paints the highlight in
                    // that colour.
                    paint.setColor(Color.argb(60, 0, 0, 0));
                    canvas.drawRect(center - halfBar * 2, top, center + halfBar * 2, bottom, paint);
                }
                if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
                    paint.setColor(xAxis.getTextColor());
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX()), center,
                            bottom + paint.getTextSize() * 1.3f, paint);
                }
            }
        }
    }

    private void drawLegend(Canvas canvas, float x, float baseline) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTypeface(legend.getTypeface());
        for (LegendEntry entry : legend.getEntries()) {
            float size = dp(entry.formSize);
            paint.setColor(entry.formColor);
            if (entry.form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2, baseline - size / 2, size / 2, paint);
            } else {
                canvas.drawRect(x, baseline - size, x + size, baseline, paint);
            }
            paint.setColor(legend.getTextColor());
            canvas.drawText(entry.label, x + size * 1.5f, baseline, paint);
            x += size * 3 + paint.measureText(entry.label);
        }
    }
}
