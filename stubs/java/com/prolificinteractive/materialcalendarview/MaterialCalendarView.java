// Stand-in for material-calendarview (not served on Maven Central): only the members the app calls.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * A month calendar that draws the current month's days in a week grid (Sunday first), each
 * decorated day on the background its decorator gives. It keeps the date range and the settings
 * it is given; it does not page or select.
 */
public class MaterialCalendarView extends View {
    public static final int SHOW_NONE = 0;
    public static final int SELECTION_MODE_NONE = 0;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LocalDate currentDate = LocalDate.now();
    private LocalDate minimumDate;
    private LocalDate maximumDate;
    private int selectionColor;
    private boolean pagingEnabled = true;
    private boolean topbarVisible = true;
    private boolean allowClickDaysOutsideCurrentMonth = true;
    private int showOtherDates;
    private int selectionMode;

    public MaterialCalendarView(Context context) {
        super(context);
    }

    /**
     * The resource id is ignored, unlike the library, which applies that text appearance to the
     * day labels; this stub always draws the day numbers in dark grey at a size taken from the
     * cell.
     */
    public void setDateTextAppearance(int resourceId) {
    }

    /**
     * Ignored here; the library styles the weekday header with it, and this stub draws no weekday
     * header at all.
     */
    public void setWeekDayTextAppearance(int resourceId) {
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    public void setAllowClickDaysOutsideCurrentMonth(boolean enabled) {
        allowClickDaysOutsideCurrentMonth = enabled;
    }

    public void setTopbarVisible(boolean visible) {
        topbarVisible = visible;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidate();
    }

    public void invalidateDecorators() {
        invalidate();
    }

    public void setCurrentDate(LocalDate date) {
        currentDate = date;
        invalidate();
    }

    public LocalDate getCurrentDate() {
        return currentDate;
    }

    public State state() {
        return new State();
    }

    /** The date range of the calendar. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }

        public LocalDate getMinimumDate() {
            return minimumDate;
        }

        public LocalDate getMaximumDate() {
            return maximumDate;
        }
    }

    /** Changes to the date range, applied by commit. */
    public class StateBuilder {
        private LocalDate min = minimumDate;
        private LocalDate max = maximumDate;

        public StateBuilder setMinimumDate(LocalDate date) {
            min = date;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            max = date;
            return this;
        }

        public void commit() {
            minimumDate = min;
            maximumDate = max;
            invalidate();
        }
    }

    /** The facade of the day after every decorator that wants the day has set it. */
    public DayViewFacade decorationOf(CalendarDay day) {
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        return facade;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth() / 7f, getHeight() / 6f);
        if (cell <= 0) {
            return;
        }
        LocalDate first = currentDate.withDayOfMonth(1);
        int offset = first.getDayOfWeek().getValue() % 7;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cell * 0.4f);
        for (int day = 1; day <= first.lengthOfMonth(); day++) {
            int column = (offset + day - 1) % 7;
            int row = (offset + day - 1) / 7;
            int left = Math.round(column * cell);
            int top = Math.round(row * cell);
            Drawable background = decorationOf(CalendarDay.from(first.withDayOfMonth(day))).background;
            if (background != null) {
                background.setBounds(left, top, Math.round(left + cell), Math.round(top + cell));
                background.draw(canvas);
            }
            // Only a decorator's background changes how a day is drawn; a day set disabled, or one
            // outside the minimum and maximum dates, is drawn like any other, whereas the library
            // shows such days as disabled.
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(day), left + cell / 2, top + cell * 0.65f, paint);
        }
    }
}
