// Stand-in for material-calendarview (not served on Maven Central): only the members the app calls.
package com.prolificinteractive.materialcalendarview;

/** Decides which days to decorate and how. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
