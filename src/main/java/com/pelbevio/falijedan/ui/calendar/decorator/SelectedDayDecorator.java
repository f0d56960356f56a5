/*
 * Marks a single calendar day, today's date as of construction, for the material calendar view:
 * shouldDecorate picks that day and decorate sets its label in bold.
 */
package com.pelbevio.falijedan.ui.calendar.decorator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class SelectedDayDecorator implements DayViewDecorator {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#D9DFE5");

    private final Drawable background;

    private CalendarDay selectedDay;

    private Context context;

    public SelectedDayDecorator(Context context) {
        this.context = context;
        selectedDay = CalendarDay.today();

        background = new ColorDrawable(HIGHLIGHT_COLOR);

    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Only a day equal to the one set in the constructor gets the bold span; a null selection
        // decorates no day.
        return (selectedDay != null && day.equals(selectedDay));
    }
}
