/*
 * Draws a stacked bar chart in which each bar splits one item into a high-security-spot value and
 * an other-spot value, and reports which bar the user taps. Callers set the date labels with
 * setAxisLabels and then the data with setChartData, which places item i at x = i. The label list
 * must exist first, because setChartData reads its size. The chosen bar index is kept in
 * selectIndex, which taps and setSelectIndex change, and it is put back whenever the chart drops
 * its highlight.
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.service.logic.vo.wifi.TrafficItemVo;

public class ReportWifiChartView extends BarChart {
    public static String LOG_TAG = "ReportWifiChartView";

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

    private ReportWifiChartViewListener listener;

    public interface ReportWifiChartViewListener {
        void onSelectedItemIndex(Integer index);
    }

    public void setListener(ReportWifiChartViewListener value) {
        this.listener = value;
    }

    /**
     * Stores any index, but highlights only when items is set and the index is below its size; for
     * example, index 5 with 5 items is stored but not drawn. Passing false to highlightValue keeps
     * the selection listener from being called.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
        if (items != null) {
            if (items.size() > index) {
                highlightValue(index, 0, false);
            }
        }
    }

    public ReportWifiChartView(Context context) {
        super(context);
        setup();
    }

    public ReportWifiChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ReportWifiChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Runs from every constructor after BarChart's own setup, so every way of creating the view
     * gets the same look.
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

        getAxisLeft().setAxisMinimum(0);
        getAxisRight().setAxisMinimum(0);

        setFocusableInTouchMode(false);
        // Selecting any segment highlights the whole stack, so a tap marks the full bar rather
        // than one of its two parts.
        setHighlightFullBarEnabled(true);

        Legend l = getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextColor(ResourceUtil.getColor(R.color.dark_grey));

        // カスタムされた凡例の設定
        LegendEntry entry1 = new LegendEntry(ResourceUtil.getString(R.string.high_security_spot),
                Legend.LegendForm.DEFAULT, 10f, 2f, null,
                ResourceUtil.getColor(R.color.report_wifi_graph_high_security_spot_color));
        // The two legend entries follow the same order and colors as the stack built in
        // createStackedBarData.
        LegendEntry entry2 = new LegendEntry(ResourceUtil.getString(R.string.other_spot),
                Legend.LegendForm.CIRCLE, 10f, 2f, null,
                ResourceUtil.getColor(R.color.report_wifi_graph_other_spot_color));
        LegendEntry[] legends = new LegendEntry[] {entry1, entry2};

        l.setCustom(legends);

        XAxis xAxis = getXAxis();
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ResourceUtil.getColor(R.color.dark_grey));

        // One x unit of padding on each side keeps the bars at x 0 and x n - 1 away from the chart
        // edges.
        xAxis.setSpaceMin(1);
        xAxis.setSpaceMax(1);
        //テキストフォントの大きさを設定
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.usage_report_graph_text_size, typedValue, true);
        // The resource is read as a plain float, not converted to pixels, and this size is shared
        // by the legend and the axis text.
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
        // Rebuilds the list on each call; IndexAxisValueFormatter maps x = i to xLabels[i].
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
            BarData data = createStackedBarData(createEntries(this.items, xLabels.size()));
            setData(data);
            notifyDataSetChanged();
        }
    }

    private void setNoDataChart() {
        // データが存在しない場合、空データでチャート表示
        clear();
        // With no items, createEntries returns one two-part zero stack per label. For example, 4
        // labels give bars at x 0 to 3, all of height 0.
        BarData data = createStackedBarData(createEntries(new ArrayList<>(), xLabels.size()));
        setData(data);
        notifyDataSetChanged();
    }

    private BarData createStackedBarData(List<BarEntry> entries) {
        BarDataSet set = new BarDataSet(entries, "");
        // Colors apply by stack position: index 0 colors the security spot value and index 1 the
        // other spot value, matching the array order in createEntries.
        set.setColors(new int[] {
                ResourceUtil.getColor(R.color.report_wifi_graph_high_security_spot_color),
                ResourceUtil.getColor(R.color.report_wifi_graph_other_spot_color)
        });
        // Stack labels use the same order as the colors and the values.
        set.setStackLabels(new String[]{
                ResourceUtil.getString(R.string.high_security_spot),
                ResourceUtil.getString(R.string.other_spot)
        });
        set.setDrawValues(false);
        set.setHighLightColor(ResourceUtil.getColor(R.color.white));

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        // A single data set holds all the stacks.
        BarData d = new BarData(dataSets);
        //グラフの横幅設定
        d.setBarWidth(0.3f);

        return d;
    }

    // グラフ表示用データを作成
    private List<BarEntry> createEntries(List<TrafficItemVo> items, int maxSize) {
        int idx = 0;
        List<BarEntry> entries = new ArrayList<>();
        for (TrafficItemVo i : items) {
            // This order decides which color each part gets. For example, values 30 and 10 draw a
            // bar of total height 40, with 30 at the bottom in the first color.
            float[] v = {i.getWifiSecuritySpot(), i.getWifiOtherSpot()};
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
            // The x value is the bar index, because entries sit at whole numbers from 0.
            int idx = (int) e.getX();
            // Without a listener the bar is still highlighted, but selectIndex stays at its old
            // value.
            if (listener != null) {
                selectIndex = idx;
                listener.onSelectedItemIndex(idx);
            }
        }

        @Override
        public void onNothingSelected() {
            // Puts the highlight back on the stored index whenever the chart clears it, so one bar
            // always stays marked.
            setSelectIndex(selectIndex);
        }
    };
}
