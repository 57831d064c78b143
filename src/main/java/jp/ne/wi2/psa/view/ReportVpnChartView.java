/*
 * Draws a bar chart of VPN connect time per period, one bar per item, and reports which bar the
 * user taps. Callers set the date labels with setAxisLabels and then the data with setChartData,
 * which places item i at x = i. The label list must exist first, because setChartData reads its
 * size. The chosen bar index is kept in selectIndex, which taps and setSelectIndex change, and it
 * is restored whenever the chart drops its highlight.
 */
package jp.ne.wi2.psa.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.service.logic.vo.wifi.TrafficItemVo;

public class ReportVpnChartView extends BarChart {
    public static String LOG_TAG = "ReportVpnChartView";

    //日付表示フォーマット
    private final String DATE_FORMAT = ResourceUtil.getString(R.string.usage_report_chart_month_format);
    /**
     * Last list passed to setChartData; setSelectIndex only highlights an index that falls inside
     * it.
     */
    private List<TrafficItemVo> items;
    /**
     * Formatted labels, one per date. Position i labels the bar at x = i, and the list's size sets
     * how many zero bars appear when there is no data.
     */
    private List<String> xLabels;
    /**
     * Index of the bar to keep highlighted; starts at the first bar.
     */
    private int selectIndex = 0;

    private ReportVpnChartViewListener listener;

    public interface ReportVpnChartViewListener {
        void onSelectedItemIndex(Integer index);
    }

    public void setListener(ReportVpnChartViewListener value) {
        this.listener = value;
    }

    /**
     * Stores the index even when it is out of range, but highlights only when items is set and the
     * index is below its size. For example, index 3 with 3 items is kept but not drawn. Passing
     * false to highlightValue stops the selection listener from firing, so this never calls back
     * to the listener.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
        if (items != null) {
            if (items.size() > index) {
                highlightValue(index, 0, false);
            }
        }
    }

    public ReportVpnChartView(Context context) {
        super(context);
        setup();
    }

    public ReportVpnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ReportVpnChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Runs from every constructor after BarChart's own setup, so all three ways of creating the
     * view get the same look.
     */
    public void setup() {
        getDescription().setEnabled(false);
        getXAxis().setDrawGridLines(false);
        getAxisLeft().setDrawGridLines(false);
        getAxisRight().setDrawGridLines(false);
        getAxisLeft().setEnabled(false);
        getAxisRight().setEnabled(false);

        //チャート端の余白
        float chartMargin = 5;
        setScaleEnabled(false);
        // The bottom offset of 25 is larger than the 5 used on the other sides, which leaves room
        // below the plot for the x-axis labels and the legend.
        setExtraOffsets(chartMargin, chartMargin, chartMargin, 25);
        setTouchEnabled(true);

        // Bars start from zero even though both y axes are hidden.
        getAxisLeft().setAxisMinimum(0);
        getAxisRight().setAxisMinimum(0);

        setFocusableInTouchMode(false);

        Legend l = getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextColor(ResourceUtil.getColor(R.color.dark_grey));

        // カスタムされた凡例の設定
        LegendEntry entry2 = new LegendEntry(ResourceUtil.getString(R.string.wifi_safe_time),
                Legend.LegendForm.DEFAULT, 10f, 2f, null, ResourceUtil.getColor(R.color.report_vpn_graph_color));
        LegendEntry[] legends = new LegendEntry[]{entry2};

        // A fixed custom legend replaces the one built from the data set, whose label is empty.
        l.setCustom(legends);

        XAxis xAxis = getXAxis();
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ResourceUtil.getColor(R.color.dark_grey));

        // One x unit of padding on each side keeps the first bar at 0 and the last bar at n - 1
        // away from the chart edges.
        xAxis.setSpaceMin(1);
        xAxis.setSpaceMax(1);
        //テキストフォントの大きさを設定
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.usage_report_graph_text_size, typedValue, true);
        // The resource is read as a plain float, not converted to pixels, and the same size is
        // used for both legend and axis text.
        float size = typedValue.getFloat();

        l.setTextSize(size);
        xAxis.setTextSize(size);

        //フォントの種類を設定
        Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), ResourceUtil.getString(R.string.default_font));
        l.setTypeface(custom_font);
        xAxis.setTypeface(custom_font);

        // set listener
        setOnChartValueSelectedListener(selectedListener);

        invalidate();
    }

    //軸ラベルのデータ作成
    public void setAxisLabels(List<Date> labels) {
        // Rebuilds the list on each call, so the labels match the latest dates;
        // IndexAxisValueFormatter then maps x = i to xLabels[i].
        xLabels = new ArrayList<>();
        for (Date label : labels) {
            xLabels.add(DateUtil.format(label, DATE_FORMAT));
        }
        IndexAxisValueFormatter xFormatter = new IndexAxisValueFormatter(xLabels);
        getXAxis().setValueFormatter(xFormatter);
        invalidate();
    }

    public void setChartData(final List<TrafficItemVo> items) {
        this.items = items;
        // Null and empty input both lead to the zero-filled chart.
        if (this.items == null || this.items.isEmpty()) {
            setNoDataChart();
        } else {
            // xLabels.size() is read here, so setAxisLabels must be called before this.
            BarData data = createBarData(createEntries(this.items, xLabels.size()));
            setData(data);
            notifyDataSetChanged();
        }
    }

    private void setNoDataChart() {
        // データが存在しない場合、空データでチャート表示
        clear();
        // Empty input makes createEntries produce one zero bar per label. For example, 6 labels
        // give bars at x 0 to 5, all of height 0, so the axis labels still show.
        BarData data = createBarData(createEntries(new ArrayList<>(), xLabels.size()));
        setData(data);
        notifyDataSetChanged();
    }

    private BarData createBarData(List<BarEntry> entries) {
        BarData d = new BarData();
        BarDataSet set = new BarDataSet(entries, "");
        set.setColor(ResourceUtil.getColor(R.color.report_vpn_graph_color));
        set.setDrawValues(false);
        set.setHighLightColor(ResourceUtil.getColor(R.color.white));

        d.addDataSet(set);
        // グラフの上にあるhighlight表示されるかのフラグ設定
        d.setHighlightEnabled(true);
        //グラフの横幅設定
        d.setBarWidth(0.3f);

        return d;
    }

    // グラフ表示用データを作成
    private List<BarEntry> createEntries(List<TrafficItemVo> items, int maxSize) {
        List<BarEntry> entries = new ArrayList<>();
        int idx = 0;
        for (TrafficItemVo i : items) {
            // Each bar is a one-value stack holding the item's VPN connect time; its x is the
            // item's position in the list, not a date.
            float[] v = {i.getVpnConnectTime()};
            entries.add(new BarEntry(idx++, v));
        }
        // Fills only when the item list was empty; otherwise maxSize is ignored.
        if (entries.size() <= 0) {
            // 0 で埋める
            for (int i = 0; i < maxSize; i++) {
                entries.add(new BarEntry(i, new float[]{ 0f, 0f }));
            }
        }
        return entries;
    }

    /**
     * Field initializers run before any constructor body, so this listener is already set when
     * setup registers it.
     */
    private OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            // The x value is the bar index, because entries are placed at whole numbers from 0.
            int idx = (int) e.getX();
            // Without a listener the tap still highlights the bar, but selectIndex is not updated,
            // so a later deselect restores the older index.
            if (listener != null) {
                selectIndex = idx;
                listener.onSelectedItemIndex(idx);
            }
        }

        @Override
        public void onNothingSelected() {
            // Re-highlights the stored index when the chart clears its highlight, for example on a
            // second tap on the highlighted bar, so one bar stays marked.
            setSelectIndex(selectIndex);
        }
    };

}
