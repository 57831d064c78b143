/*
 * Shows a usage report held in a UsageReportVo that arrives through the fragment arguments, with a
 * Wi-Fi panel and a VPN panel switched by two toggle buttons. onCreateView reads the report,
 * builds a TargetMonth list of months, binds the views, wires the charts, calendars and month
 * pickers, and finally selects the newest month. A month chosen from either chart or from the
 * month dialog goes through setCurrentIndex and then setCurrentDate. Those two methods keep both
 * charts, both calendars and all the text fields on the same month, so switching panels keeps the
 * same month. The selectIndex field is the shared state, and it also sets which month the dialog
 * shows first.
 */
package jp.ne.wi2.psa.presentation.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.dialog.ReportSelectMonthDialog;
import jp.ne.wi2.psa.presentation.dialog.ReportVpnGraphRegisterDialog;
import jp.ne.wi2.psa.service.logic.vo.wifi.TrafficItemVo;
import jp.ne.wi2.psa.service.logic.vo.wifi.UsageReportVo;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.view.CustomCalendarView;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.ReportVpnChartView;
import jp.ne.wi2.psa.view.ReportWifiChartView;

public class UsageReportFragment extends Fragment {

    public static String LOG_TAG = "UsageReportFragment";
    private static final String KEY_REPORT_DATA = "KEY_REPORT_DATA";

    /**
     * Read from resources when the instance is constructed, and used both for the month labels and
     * for the strings listed in the month dialog.
     */
    private final String DATE_FORMAT = ResourceUtil.getString(R.string.usage_report_month_format);

    /**
     * Creates an instance holding the given report data.
     */
    public static UsageReportFragment newInstance(final UsageReportVo data) {
        UsageReportFragment fragment = new UsageReportFragment();

        Bundle args = new Bundle();
        // onCreateView reads the report back under this key; if the fragment has no arguments, an
        // empty UsageReportVo is used instead.
        args.putParcelable(KEY_REPORT_DATA, data);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Assigned in onCreateView before targetMonth, because the TargetMonth constructor reads the
     * target month and the period from it.
     */
    private UsageReportVo data;
    private TargetMonth targetMonth;


    /**
     * コンストラクタ
     */
    public UsageReportFragment() {
        // 何もしない
    }

    /**
     * Index into targetMonth's list, where 0 is the oldest month and size minus one is the target
     * month; it is passed to the dialog as the item selected first.
     */
    private int selectIndex = 0;

    private CustomTextView wifiTrafficTextView;
    private CustomTextView connectTimeTextView;
    private CustomTextView wifiSecuritySpotTextView;
    private CustomTextView wifiOtherSpotTextView;
    private CustomTextView wifiUseCountTextView;
    private CustomTextView vpnConnectTimeTextView;
    private CustomTextView vpnUseCountTextView;
    private CustomTextView wifiMonthTextView;
    private CustomTextView vpnMonthTextView;

    private LinearLayout wifiSafeUsageView;
    private LinearLayout auWifiUsageView;
    private LinearLayout wifiSafeUsageCalendarView;
    private LinearLayout auWifiUsageCalendarView;

    private CustomCalendarView wifiCalendarView;
    private CustomCalendarView vpnCalendarView;

    private ToggleButton toggleWifi;
    private ToggleButton toggleVpn;

    private View overlayView;
    private ReportWifiChartView wifiChart;
    private ReportVpnChartView vpnChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            data = bundle.getParcelable(KEY_REPORT_DATA);
            Log.d(LOG_TAG, "レポート データあり ");
        } else {
            data = new UsageReportVo();
            Log.d(LOG_TAG, "レポート データなし");

        }

        // Must come after data is assigned and before the chart setup below, which reads the month
        // list to build the axis labels.
        targetMonth = new TargetMonth();

        ReproHelper.shared().track(REvent.UsageReport.SCREEN_ANSHIN_REPORT);
        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.UsageReport.SCREEN_ANSHIN_REPORT);
        View view = inflater.inflate(R.layout.fragment_usage_report, container, false);

        TextView titleText = view.findViewById(R.id.usage_report_header_title);
        titleText.setText(R.string.usage_report_title);
        view.findViewById(R.id.usage_report_header_close_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // getParentFragmentManager throws when the fragment is not attached, so popping
                // the back stack is skipped after detachment.
                if (UsageReportFragment.this.isAdded()) {
                    UsageReportFragment.this.getParentFragmentManager().popBackStack();
                }
            }
        });

        wifiTrafficTextView = view.findViewById(R.id.wifiTrafficTextView);
        connectTimeTextView = view.findViewById(R.id.connectTimeTextView);

        wifiSecuritySpotTextView = view.findViewById(R.id.wifiSecuritySpotTextView);
        wifiOtherSpotTextView = view.findViewById(R.id.wifiOtherSpotTextView);
        wifiUseCountTextView = view.findViewById(R.id.wifiUseCountTextView);

        vpnConnectTimeTextView = view.findViewById(R.id.vpnConnectTimeTextView);
        vpnUseCountTextView = view.findViewById(R.id.vpnUseCountTextView);

        wifiMonthTextView = view.findViewById(R.id.wifiMonthTextView);
        vpnMonthTextView = view.findViewById(R.id.vpnMonthTextView);

        toggleWifi = view.findViewById(R.id.toggle_button_wifi);
        toggleVpn = view.findViewById(R.id.toggle_button_vpn);

        wifiChart = view.findViewById(R.id.usage_report_wifi_chart);
        setupWifiChartView(wifiChart);

        vpnChart = view.findViewById(R.id.usage_report_vpn_chart);
        setupVpnChartView(vpnChart);

        wifiSafeUsageView = view.findViewById(R.id.usage_report_wifi_safe_usage_view);
        auWifiUsageView = view.findViewById(R.id.usage_report_au_wifi_usage_view);
        overlayView = view.findViewById(R.id.usage_report_overlay_view);

        wifiSafeUsageCalendarView = view.findViewById(R.id.wifi_safe_usage_calendar_view);
        auWifiUsageCalendarView = view.findViewById(R.id.au_wifi_usage_calendar_view);

        LinearLayout selectItemLayout = view.findViewById(R.id.selectItemLayout);
        // The Wi-Fi and VPN month selectors open the same dialog, because the selected month is
        // shared by both panels.
        selectItemLayout.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                showSelectItemDialog();
            }
        });

        LinearLayout vpnSelectItemLayout = view.findViewById(R.id.vpnSelectItemLayout);
        vpnSelectItemLayout.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                showSelectItemDialog();
            }
        });

        wifiCalendarView = view.findViewById(R.id.wifiCalendarView);
        // Both calendars get the same date range, built from the report's target month and period,
        // and each marks its own list of use dates with its own drawable.
        setupCalendarView(wifiCalendarView, R.drawable.calendar_mark_wifi, data.getWifiUseDate());

        vpnCalendarView = view.findViewById(R.id.vpnCalendarView);
        setupCalendarView(vpnCalendarView, R.drawable.calendar_mark_vpn, data.getVpnUseDate());

        // Shows the target month itself, then selects the last index. For example, with a period
        // of 6 the list has 6 entries, and index 5 is the target month.
        setCurrentDate(data.getTargetMonth());
        setCurrentIndex(targetMonth.getTargetMonths().size() - 1);

        // Sets the starting Wi-Fi state before the listeners are attached, so these first
        // setChecked calls trigger no handler.
        tapWifiToggleBtn();
        toggleWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to checked is handled; unchecking is done by the code when the
                // other button is chosen, and the handler ignores it.
                if (isChecked) {
                    tapWifiToggleBtn();
                }
            }
        });
        toggleVpn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    vpnChart.setVisibility(View.VISIBLE);
                    wifiSafeUsageView.setVisibility(View.VISIBLE);
                    wifiSafeUsageCalendarView.setVisibility(View.VISIBLE);

                    wifiChart.setVisibility(View.GONE);
                    auWifiUsageView.setVisibility(View.GONE);
                    auWifiUsageCalendarView.setVisibility(View.GONE);

                    // Disabling the checked button keeps the user from unchecking it, so exactly
                    // one panel stays selected; the setChecked(false) below reaches the Wi-Fi
                    // listener as unchecked, which does nothing.
                    toggleVpn.setEnabled(false);
                    toggleWifi.setEnabled(true);
                    toggleWifi.setChecked(false);

                    // In standard mode the overlay covers the VPN content and a register dialog
                    // appears; the overlay is hidden again when that dialog is dismissed.
                    if (MyStatus.getInstance().isStandardMode()) {
                        overlayView.setVisibility(View.VISIBLE);
                        showVpnGraphDialog();
                    } else {
                        overlayView.setVisibility(View.GONE);
                    }
                }
            }
        });
        return view;
    }


    /**
     * Switches to the Wi-Fi panel. It is called at setup and each time the Wi-Fi button becomes
     * checked; setting toggleVpn unchecked fires the VPN listener with false, which changes
     * nothing.
     */
    public void tapWifiToggleBtn() {
        toggleWifi.setChecked(true);
        toggleWifi.setEnabled(false);
        toggleVpn.setEnabled(true);
        toggleVpn.setChecked(false);

        wifiChart.setVisibility(View.VISIBLE);
        auWifiUsageView.setVisibility(View.VISIBLE);
        auWifiUsageCalendarView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.GONE);
        vpnChart.setVisibility(View.GONE);
        wifiSafeUsageView.setVisibility(View.GONE);
        wifiSafeUsageCalendarView.setVisibility(View.GONE);
    }

    /**
     * Inner class that reads the outer data field in its constructor, so it can only be built
     * after data is set.
     */
    private class TargetMonth {
        final Date date;
        final int count;
        /**
         * Filled lazily by getTargetMonths and then reused; getDateAtIndex reads it directly.
         */
        List<Date> dates = new ArrayList<>();

        public TargetMonth() {
            date = data.getTargetMonth();
            count = data.getPeriod();
        }

        public List<Date> getTargetMonths() {
            // Steps backward from the target month and inserts each month at the front, so the
            // list runs from oldest to newest. For a March target and a count of 3: [Mar], then
            // [Feb, Mar], then [Jan, Feb, Mar]. Each entry is normalized by
            // DateUtil.getActualMinDate. With a count of 0 the list stays empty and is rebuilt on
            // every call.
            if (dates.size() == 0) {
                for (int i = 0; i < count; i++) {
                    Date d = DateUtil.addMonth(date, -i);
                    dates.add(0, DateUtil.getActualMinDate(d));
                }
            }
            return dates;
        }

        /**
         * Labels keep the order of getTargetMonths, so an index chosen in the dialog matches the
         * same index on the charts.
         */
        public List<String> getTargetMonthString() {
            List<Date> list = getTargetMonths();
            List<String> result = new ArrayList<>();
            for (Date d : list) {
                result.add(DateUtil.format(d, DATE_FORMAT));
            }
            return result;
        }

        /**
         * Does not build the list; it relies on getTargetMonths having run already, which the
         * chart setup does. It returns null when the index is at or past the end of the list.
         */
        public Date getDateAtIndex(int index) {
            if (dates.size() <= index) {
                return null;
            }
            return dates.get(index);
        }

    }

    private final void setupWifiChartView(ReportWifiChartView chartView) {
        // The axis uses the same month list as the dialog, so the chart's selected index maps
        // straight to getDateAtIndex.
        chartView.setAxisLabels(targetMonth.getTargetMonths());

        chartView.setChartData(data.getTrafficItems());

        chartView.setListener(new ReportWifiChartView.ReportWifiChartViewListener() {
            @Override
            public void onSelectedItemIndex(Integer index) {
                Log.d(LOG_TAG, "select index = " + index);
                // A null index means there is no selection, and it leaves the current month
                // unchanged.
                if (index == null) return;

                setCurrentIndex(index);

                Date date = targetMonth.getDateAtIndex(index);
                setCurrentDate(date);
            }
        });
    }

    private final void setupVpnChartView(ReportVpnChartView vpnChart) {
        vpnChart.setAxisLabels(targetMonth.getTargetMonths());

        vpnChart.setChartData(data.getTrafficItems());

        vpnChart.setListener(new ReportVpnChartView.ReportVpnChartViewListener() {
            @Override
            public void onSelectedItemIndex(Integer index) {
                Log.d(LOG_TAG, "select index = " + index);
                if (index == null) return;

                setCurrentIndex(index);

                Date date = targetMonth.getDateAtIndex(index);
                setCurrentDate(date);
            }
        });
    }

    private final void setupCalendarView(CustomCalendarView calendarView, int drawableId, ArrayList<Date> dates) {
        Date target = data.getTargetMonth();
        // The range runs from the start of the oldest month to the end of the target month. For a
        // March target and a period of 3, addMonth(target, -2) gives January, so the range is from
        // the start of January to the end of March, matching the span of TargetMonth.
        Date actualMinDate = DateUtil.addMonth(target, -data.getPeriod() + 1);
        Date from = DateUtil.getActualMinDate(actualMinDate);
        Date to = DateUtil.getActualMaxDate(target);
        calendarView.setDuration(from, to);
        calendarView.setSelectBackgroundResourceId(drawableId);

        calendarView.setSelections(dates);
    }

    private void showSelectItemDialog() {

        List<String> dates = targetMonth.getTargetMonthString();

        // The dialog opens with the currently selected month preselected.
        ReportSelectMonthDialog reportSelectMonthDialog = ReportSelectMonthDialog.newInstance(dates.toArray(new String[0]), selectIndex);
        reportSelectMonthDialog.setListener(new ReportSelectMonthDialog.ReportPickerDialogListener() {
            @Override
            public void onDialogSelectedItemIndex(int index) {

                setCurrentIndex(index);

                Date date = targetMonth.getDateAtIndex(index);
                setCurrentDate(date);

            }
        });
        reportSelectMonthDialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Updates both charts, including the hidden one, so switching panels shows the same selected
     * month.
     */
    private final void setCurrentIndex(int index) {
        this.selectIndex = index;
        wifiChart.setSelectIndex(index);
        vpnChart.setSelectIndex(index);
    }

    private final void setCurrentDate(Date date) {

        wifiMonthTextView.setText(DateUtil.format(date, DATE_FORMAT));
        vpnMonthTextView.setText(DateUtil.format(date, DATE_FORMAT));

        wifiCalendarView.setCurrentDate(date);
        vpnCalendarView.setCurrentDate(date);

        // These two values come from the whole report rather than from a monthly item, so they
        // stay the same whichever month is selected.
        wifiTrafficTextView.setText(StringUtil.toCommaString(data.getWifiTraffic().doubleValue()));
        connectTimeTextView.setText(StringUtil.toCommaString(data.getVpnConnectTime()));

        // Per-month figures come from the report's item for this date; when there is no item,
        // every monthly field shows "0".
        TrafficItemVo item = data.getTrafficItemAtMonth(date);
        if (item != null) {
            Log.d(LOG_TAG, item.getMonth() + " | " + item.getWifiUseDateString() + " | " + item.getWifiOtherSpot() + " | " + item.getWifiSecuritySpot() + " | "
                    + item.getVpnConnectTime() + " | " + item.getVpnUseDateString());

            wifiSecuritySpotTextView.setText(StringUtil.toCommaString(item.getWifiSecuritySpot()));
            wifiOtherSpotTextView.setText(StringUtil.toCommaString(item.getWifiOtherSpot()));
            // Use counts are the number of entries in the item's lists of use-date strings.
            wifiUseCountTextView.setText(StringUtil.toCommaString(item.getWifiUseDateString().size()));

            vpnConnectTimeTextView.setText(StringUtil.toCommaString(item.getVpnConnectTime()));
            vpnUseCountTextView.setText(StringUtil.toCommaString(item.getVpnUseDateString().size()));
        } else {
            Log.d(LOG_TAG, "item is null.");

            wifiSecuritySpotTextView.setText("0");
            wifiOtherSpotTextView.setText("0");
            wifiUseCountTextView.setText("0");

            vpnConnectTimeTextView.setText("0");
            vpnUseCountTextView.setText("0");
        }
    }

    private void showVpnGraphDialog() {

        // The dismiss listener is attached after show; when the dialog is dismissed, it hides the
        // overlay that the VPN toggle made visible.
        ReportVpnGraphRegisterDialog reportVpnGraphRegisterDialog = ReportVpnGraphRegisterDialog.getInstance();
        reportVpnGraphRegisterDialog.show(getActivity().getSupportFragmentManager());
        reportVpnGraphRegisterDialog.setListener(new ReportVpnGraphRegisterDialog.ReportVpnGraphRegisterDialogListener() {
            @Override
            public void onDismissReportVpnGraphRegisterDialog() {
                overlayView.setVisibility(View.GONE);
            }
        });
    }
}
