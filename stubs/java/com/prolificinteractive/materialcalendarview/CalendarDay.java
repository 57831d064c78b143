// Stand-in for material-calendarview (not served on Maven Central): only the members the app calls.
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

/** One day of the calendar; equal when the dates are equal. */
public final class CalendarDay {
    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    public static CalendarDay from(LocalDate date) {
        return new CalendarDay(date);
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }
}
