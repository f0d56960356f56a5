/*
 * Shows a MinuteStepTimePickerDialog that starts at the current hour and minute 0, then writes the
 * chosen time into the activity's timeEditText view. The time is shown as "HH:mm" in 24-hour mode,
 * or reformatted to 12-hour form when the newInstance flag is false.
 */
package com.pelbevio.falijedan.ui.timepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.util.DateFormatter;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    /**
     * The flag is stored in the arguments so it is still available when the fragment is
     * re-created.
     */
    public static TimePickerFragment newInstance(boolean is24Hours) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_24_HOURS_KEY", is24Hours);
        timePickerFragment.setArguments(args);
        return timePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current hour and a zero minute as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int defaultHour = c.get(Calendar.HOUR_OF_DAY);
        // Minute 0 corresponds to wheel value 0, which the dialog labels "00".
        int minute = 0;

        // Create a new instance of TimePickerDialog and return it
        MinuteStepTimePickerDialog dialog = new MinuteStepTimePickerDialog(getActivity(),
                                                                           AlertDialog.THEME_HOLO_LIGHT, this, defaultHour, minute,
                                                                           getArguments().getBoolean("IS_24_HOURS_KEY", false));

        dialog.setTitle("");
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        boolean is24Hours = getArguments().getBoolean("IS_24_HOURS_KEY", false);

        // The host activity must contain a TextView with this id, or setText below fails on null.
        TextView textView = (TextView) getActivity().findViewById(R.id.timeEditText);

        // Example: hour 9 with minute 30 gives "09:30", which is shown as-is in 24-hour mode and
        // otherwise passed to DateFormatter from "HH:mm" to "hh:mm aaa".
        String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);

        textView.setText(is24Hours ? time
                                   : DateFormatter.reformatDate(time,
                                                                "HH:mm",
                                                                "hh:mm aaa", false));

    }
}
