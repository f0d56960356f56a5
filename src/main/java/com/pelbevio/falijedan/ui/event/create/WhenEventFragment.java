/*
 * Collects an event's date from a month calendar and its time from a text field that opens a
 * TimePickerFragment dialog when clicked, then stores the combined date-time in SessionData.
 * onAttach keeps the host activity, onCreateView reads the invitation and event type from that
 * activity's intent, and onViewCreated binds the views and, when an invitation exists, pre-fills
 * the time and selects a date. Calendar taps update selectedDate through onDateSelected. The host
 * calls submit, which validates both parts and writes the date-time only when both pass.
 */
package com.pelbevio.falijedan.ui.event.create;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.ui.calendar.decorator.SelectedDayDecorator;
import com.pelbevio.falijedan.ui.timepicker.TimePickerFragment;
import com.pelbevio.falijedan.util.DateFormatter;
import com.pelbevio.falijedan.util.SessionData;
import com.pelbevio.falijedan.util.SnackbarColors;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import org.parceler.Parcels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WhenEventFragment
        extends Fragment
        implements OnDateSelectedListener {

    /**
     * Used as the fragment tag when the time picker dialog is shown.
     */
    public static final String TAG = WhenEventFragment.class.getSimpleName();

    private TextInputLayout timeInputLayout;
    private TextView timeText;
    private MaterialCalendarView calendarView;

    private AppCompatActivity activity;
    private SelectedDayDecorator decorator;
    private Invitation invitation;
    private int eventType;

    /**
     * Holds the chosen day as "yyyy-MM-dd". The empty string means no day is chosen yet, which
     * validateDate reports.
     */
    private String selectedDate = "";
    /**
     * Set from the system clock setting in onViewCreated. It decides whether the time text is read
     * as "HH:mm" or as "hh:mm aaa".
     */
    private boolean is24Hour = false;

    /**
     * Fails only when selectedDate is the empty string. It then shows an alert-colored snackbar
     * anchored to the time layout, because the calendar has no error field of its own.
     */
    private boolean validateDate() {
        boolean validDate = false;
        if (selectedDate != null && selectedDate.isEmpty()) {
            Snackbar snackbar = Snackbar
                    .make(timeInputLayout,
                            R.string.snackbar_message_no_date_error,
                            Snackbar.LENGTH_LONG);
            SnackbarColors.applyAlertColor(snackbar, activity);
            snackbar.show();
        } else {
            validDate = true;
        }
        return validDate;
    }

    /**
     * Converts the typed time to 24-hour "HH:mm", joins it to selectedDate with ":00" seconds and
     * parses the result in the default time zone. Any moment before now is rejected. For example,
     * "07:30 PM" becomes "19:30", giving selectedDate + " 19:30:00".
     */
    private boolean validateTime() {
        boolean validTime = false;
        if (timeText.getText().toString().trim().isEmpty()) {
            timeInputLayout.setError(activity.getString(R.string.error_time_empty));
        } else {
            try {
                String timeFormatFrom, timeFormatTo;
                if (is24Hour) {
                    timeFormatFrom = "HH:mm";
                    timeFormatTo = "HH:mm";
                } else {
                    timeFormatFrom = "hh:mm aaa";
                    timeFormatTo = "HH:mm";
                }
                String time = DateFormatter.reformatDate(timeText.getText().toString().trim(), timeFormatFrom, timeFormatTo, false);
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(selectedDate + " " + time + ":00");
                if (date.before(new Date())) {
                    timeInputLayout.setError(activity.getString(R.string.error_time_invalid));
                    return validTime;
                }
                // The time is in the future, so any earlier error is cleared.
                timeInputLayout.setError(null);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            validTime = true;
        }
        return validTime;
    }

    /**
     * Registers this fragment for date taps and sets today as the minimum date, so earlier days
     * cannot be picked. It also adds the decorator for the selected day.
     */
    private void setupCalendar() {
        calendarView.setOnDateChangedListener(this);
        decorator = new SelectedDayDecorator(activity);
        calendarView.state().edit().setMinimumDate(Calendar.getInstance().getTime()).commit();
        calendarView.addDecorator(decorator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs after onAttach, so activity is already set. invitation may be null; onViewCreated
        // pre-fills only when it is not. eventType defaults to 1, and only the value 2 takes the
        // weekday branch below.
        invitation = Parcels.unwrap(activity.getIntent().getParcelableExtra("eventDetails"));
        eventType = activity.getIntent().getIntExtra("eventType", 1);
        return inflater.inflate(R.layout.fragment_when_event, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        is24Hour = DateFormat.is24HourFormat(getActivity());
        calendarView = view.findViewById(R.id.calendarView);
        timeInputLayout = view.findViewById(R.id.inputTimeLayout);
        timeText = view.findViewById(R.id.timeEditText);

        setupCalendar();

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment dialogFragment = TimePickerFragment.newInstance(is24Hour);
                dialogFragment.show(activity.getFragmentManager(), TAG);
            }
        });

        // Pre-fills the time in the user's clock format from the stored "yyyy-MM-dd HH:mm:ss"
        // value.
        if (invitation != null) {
            String timeFormatTo;
            if (is24Hour) {
                timeFormatTo = "HH:mm";
            } else {
                timeFormatTo = "hh:mm aaa";
            }
            timeText.setText(DateFormatter.reformatDate(invitation.getEvent().getDateTime(), "yyyy-MM-dd HH:mm:ss", timeFormatTo, true));
            // For any event type other than 2, the event's own stored day is selected.
            if (eventType != 2) {
                selectedDate = DateFormatter.reformatDate(invitation.getEvent().getDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", true);
                try {

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // The stored value is parsed as UTC. The Calendar then holds that instant in
                    // the default zone, so the selected day is the local one.
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    cal.setTime(sdf.parse(invitation.getEvent().getDateTime()));
                    calendarView.setSelectedDate(cal);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    cal.setTime(sdf.parse(invitation.getEvent().getDateTime()));

                    // Select the next date that falls on the event's day of the week
                    Calendar calendar = Calendar.getInstance();
                    int today = calendar.get(Calendar.DAY_OF_WEEK);
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                    // Trace with Calendar constants (Sunday=1): if today is Friday (6) and the
                    // event is on Monday (2), then 6 > 2, so 7 - 4 = 3 days are added, giving
                    // Monday. If today is Monday (2) and the event is on Friday (6), 4 days are
                    // added. When the weekdays match, 7 days are added if the stored event instant
                    // is before now; otherwise today stays selected.
                    if (today > dayOfWeek || (today == dayOfWeek && cal.before(calendar))) {
                        calendar.add(Calendar.DATE, 7 - Math.abs(today - dayOfWeek));
                    } else if (today < dayOfWeek) {
                        calendar.add(Calendar.DATE, Math.abs(today - dayOfWeek));
                    }
                    calendarView.setSelectedDate(calendar);
                    SimpleDateFormat calendarFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // selectedDate is set here directly, so submit sees the chosen day without a
                    // calendar tap.
                    selectedDate = calendarFormat.format(calendar.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Keeps selectedDate in the same "yyyy-MM-dd" form that validateTime and submit join with
        // the time.
        Date d = date.getDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        selectedDate = format.format(d);
    }

    /**
     * Both validators run before either result is checked, so both errors can show at once. On
     * success, the time is re-read as "HH:mm" and the local "yyyy-MM-dd HH:mm:00" string goes
     * through DateFormatter.convertToUtc. When either check fails, SessionData is left untouched
     * and false is returned.
     */
    public boolean submit() {
        boolean validDate = validateDate();
        boolean validTime = validateTime();
        boolean result = false;
        if (validDate && validTime) {
            String timeFormatFrom;
            if (is24Hour) {
                timeFormatFrom = "HH:mm";
            } else {
                timeFormatFrom = "hh:mm aaa";
            }
            String time = DateFormatter.reformatDate(timeText.getText().toString().trim(), timeFormatFrom, "HH:mm", false);
            String dateTime = DateFormatter.convertToUtc(selectedDate + " " + time + ":00");
            SessionData.getInstance().setDateTime(dateTime);
            result = true;
        }
        return result;
    }
}
