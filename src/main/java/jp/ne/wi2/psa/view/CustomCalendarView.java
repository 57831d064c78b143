/*
 * A vertical LinearLayout holding a month caption above a MaterialCalendarView, used as a
 * read-only calendar that marks given days with a drawable. Both constructors call
 * setupCalendarView, which builds the two child views and attaches one EventDecorator.
 * setSelections fills the decorator's day set and setSelectBackgroundResourceId swaps its
 * drawable; each then calls invalidateDecorators so the calendar redraws. setDuration limits the
 * range, and setCurrentDate moves the calendar to a month and updates the caption.
 */
package jp.ne.wi2.psa.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;

/**
 * カスタムカレンダービュー
 */
public class CustomCalendarView extends LinearLayout {
    /**
     * Drawable for marked days, kept here so setSelections can reapply it to the decorator.
     */
    private int backgroundResourceId;
    private MaterialCalendarView calendarView;
    private TextView monthTextView;
    private EventDecorator eventDecorator;

    public CustomCalendarView(Context context) {
        super(context);
        backgroundResourceId = R.drawable.calendar_mark_wifi;
        setupCalendarView();
    }

    public CustomCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        backgroundResourceId = R.drawable.calendar_mark_wifi;
        setupCalendarView();
    }

    /**
     * Each call adds new child views and a new decorator, so it must run once per instance;
     * setSelections calls it again only when calendarView is null. The padding values are raw
     * pixels.
     */
    private final void setupCalendarView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(20, 20, 20, 20);

        //月テキストビュー
        monthTextView = new CustomTextView(getContext());
        monthTextView.setGravity(Gravity.CENTER);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; an SP unit here
        // would scale the size twice.
        monthTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.usage_report_text_size_default));
        monthTextView.setTypeface(monthTextView.getTypeface(), Typeface.BOLD);
        monthTextView.setText("");
        addView(monthTextView);

        //カレンダーバー
        calendarView = new MaterialCalendarView(getContext());
        calendarView.setDateTextAppearance(R.style.CalendarAppearance);
        calendarView.setWeekDayTextAppearance(R.style.CalendarAppearance);
        // Disabling focus, paging, selection and outside clicks makes the calendar display-only;
        // marked days come from the decorator, not from selection.
        calendarView.setFocusable(false);
        calendarView.setPagingEnabled(false);
        calendarView.setEnabled(false);
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_NONE);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
        calendarView.setSelectionColor(ResourceUtil.getColor(R.color.white));
        calendarView.setAllowClickDaysOutsideCurrentMonth(false);
        calendarView.setTopbarVisible(false);
        // 通信量がある日を入れる
        addView(calendarView);

        // デフォルト
        eventDecorator = new EventDecorator(new HashSet<>());
        eventDecorator.setBackgroundResourceId(backgroundResourceId);
        calendarView.addDecorator(eventDecorator);
    }

    /*
     * 選択されている日の背景リソース
     */
    public void setSelectBackgroundResourceId(int backgroundResourceId) {
        this.backgroundResourceId = backgroundResourceId;
        // invalidateDecorators reruns the decorators so days already marked show the new drawable.
        if (eventDecorator != null) {
            eventDecorator.setBackgroundResourceId(this.backgroundResourceId);
            calendarView.invalidateDecorators();
        }
    }

    /**
     * カレンダーのヘッダーを非表示にするためのメソッド
     * @param hidden trueで非表示
     */
    public void setHeaderHidden(boolean hidden) {
        if (hidden){
            monthTextView.setVisibility(GONE);
        } else {
            monthTextView.setVisibility(VISIBLE);
        }
    }

    public void setDuration(Date minDate, Date maxDate) {
        // Both limits go through one state edit and take effect together on commit.
        calendarView.state().edit()
                .setMinimumDate(DateUtil.convertToLocalDate(minDate))
                .setMaximumDate(DateUtil.convertToLocalDate(maxDate))
                .commit();
    }

    public void setSelections(List<Date> selects) {
        // Duplicate dates collapse into one CalendarDay in the set; a null list throws at the
        // loop.
        HashSet<CalendarDay> selectDates = new HashSet<>();
        for (Date select : selects) {
            selectDates.add(CalendarDay.from(DateUtil.convertToLocalDate(select)));
        }
        // カレンダー初期化されないことあるので
        if (calendarView == null) {
            setupCalendarView();
        }
        if (eventDecorator == null) {
            // A decorator created in this branch keeps its own default drawable, not
            // backgroundResourceId.
            eventDecorator = new EventDecorator(selectDates);
            calendarView.addDecorator(eventDecorator);
        } else {
            eventDecorator.setBackgroundResourceId(this.backgroundResourceId);
            // The set built above replaces the old one directly; invalidateDecorators makes the
            // calendar call shouldDecorate again for each day.
            eventDecorator.setSelectDates(selectDates);
            calendarView.invalidateDecorators();
        }
    }

    public void setCurrentDate(Date date) {
        // The caption pattern comes from the usage_report_calendar_format string resource.
        monthTextView.setText(
                DateUtil.format(date, ResourceUtil.getString(R.string.usage_report_calendar_format))
        );
        calendarView.setCurrentDate(DateUtil.convertToLocalDate(date));
    }

    /**
     * shouldDecorate is a lookup in the day set; decorate runs for each day it accepts.
     */
    private final class EventDecorator implements DayViewDecorator {
        private HashSet<CalendarDay> dates;
        private int backgroundResourceId = R.drawable.calendar_mark_wifi;

        public EventDecorator(Collection<CalendarDay> setDates) {
            dates = new HashSet<>(setDates);
        }

        public void setBackgroundResourceId(int backgroundResourceId) {
            this.backgroundResourceId = backgroundResourceId;
        }

        public void setSelectDates(HashSet<CalendarDay> selectsCalendarDays) {
            this.dates = selectsCalendarDays;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Marked days are drawn in the enabled style even though the calendar view itself is
            // disabled.
            view.setDaysDisabled(false);
            Drawable drawable = ResourceUtil.getDrawable(backgroundResourceId);
            // When the resource yields null, no background is set and the day keeps its current
            // look.
            if (drawable != null) {
                view.setBackgroundDrawable(drawable);
            }
        }
    }
}
