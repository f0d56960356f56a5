/*
 * A TimePickerDialog whose minute wheel offers only :00 and :30. Once the dialog is attached to a
 * window, it uses reflection to find the platform picker's internal hour and minute wheels,
 * recolors their dividers and replaces the minute wheel's range with six alternating labels. When
 * OK is pressed, it turns the wheel value into 0 or 30 and calls the listener itself. If
 * reflection failed before the wheel was changed, it uses the standard dialog behavior instead.
 */
package com.pelbevio.falijedan.ui.timepicker;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.pelbevio.falijedan.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MinuteStepTimePickerDialog extends TimePickerDialog {

    private TimePicker timePicker;
    private final OnTimeSetListener onTimeSetListener;
    private int selectedHour;
    private int selectedMinute;
    /**
     * Set only after the minute wheel has been given its new range and labels; onClick uses it to
     * choose between its own mapping and the standard handling.
     */
    private boolean minuteStep;

    /**
     * @param context       Parent.
     * @param callBack      How parent is notified.
     * @param hourOfDay     The initial hour.
     * @param minute        The initial minute.
     * @param is24HourView  Whether this is a 24 hour view, or AM/PM.
     */
    public MinuteStepTimePickerDialog(Context context, int themeResId, OnTimeSetListener callBack,
                         int hourOfDay, int minute, boolean is24HourView) {
        // The listener is kept here too, so onClick can rewrite the minute before it reaches the
        // caller; super reports the picker's own minute when the wheel could not be changed.
        super(context, themeResId, callBack, hourOfDay, minute, is24HourView);
        onTimeSetListener = callBack;
        selectedHour = hourOfDay;
        selectedMinute = minute;
    }

    /**
     * Walks the view tree depth-first and sets the private mSelectionDivider of each NumberPicker
     * to the colorPrimary drawable; any reflection error is ignored and leaves that divider
     * unchanged.
     */
    private void setDividersColor(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof NumberPicker) {
                try{
                    Field dividerField = NumberPicker.class .getDeclaredField("mSelectionDivider");
                    dividerField.setAccessible(true);
                    dividerField.set(child, getContext().getResources().getDrawable(R.color.colorPrimary));
                    } catch(Exception e){
                }

            } else if (child instanceof ViewGroup) {
                setDividersColor((ViewGroup) child);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The picker's internal view ids are looked up by reflection; if any lookup fails, the
            // catch leaves the standard picker and its minutes unchanged.
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForid.getField("timePicker");

            timePicker = (TimePicker) findViewById(timePickerField.getInt(null));
            // Blocking descendant focus keeps the wheels' text fields from taking focus and being
            // typed into.
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            setDividersColor(timePicker);
            selectedHour = timePicker.getCurrentHour();
            Field minuteField = classForid.getField("minute");

            final NumberPicker minutePicker = (NumberPicker) timePicker
                    .findViewById(minuteField.getInt(null));
            Field hourField = classForid.getField("hour");
            final NumberPicker hourPicker = (NumberPicker) timePicker
                    .findViewById(hourField.getInt(null));

            // The wheel now holds values 0 to 5 with labels that alternate, so even values show
            // "00" and odd values show "30"; for example, value 3 shows "30".
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(5);

            List<String> displayedValues = new ArrayList<>();
            displayedValues.add("00");
            displayedValues.add("30");
            displayedValues.add("00");
            displayedValues.add("30");
            displayedValues.add("00");
            displayedValues.add("30");

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
            minuteStep = true;

            // This replaces the picker's own minute listener; when the wheel lands on a value
            // equal to the initial minute, the hour is set back to the last recorded hour.
            minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (selectedMinute == newVal) {
                        timePicker.setCurrentHour(selectedHour);
                    }
                }
            });

            hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Records each hour change so the minute listener can restore it.
                    selectedHour = timePicker.getCurrentHour();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative cancels the dialog, positive reports the time, and any other button does
        // nothing.
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                if (!minuteStep) {
                    super.onClick(dialog, which);
                } else if (onTimeSetListener != null) {
                    // Even wheel values report minute 0 and odd values report minute 30, matching
                    // the labels; for example, value 5 reports 30 with the picker's current hour.
                    if (timePicker.getCurrentMinute() % 2 == 0 || timePicker.getCurrentMinute() % 2 == 2) {
                        onTimeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(), 0);
                    } else {
                        onTimeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(), 30);
                    }
                }
                break;
        }
    }
}
