// Stand-in for material-calendarview (not served on Maven Central): only the members the app calls.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

/** What a decorator sets on a day: its background and whether it is drawn disabled. */
public class DayViewFacade {
    Drawable background;
    boolean daysDisabled;

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
