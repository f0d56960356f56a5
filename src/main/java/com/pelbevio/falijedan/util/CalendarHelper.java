/*
 * Mirrors app events as entries in the device calendar through the CalendarContract provider. Each
 * public method first checks Prefs.isCalendarWritePermissionAllowed and loads the stored map from
 * event ids to calendar event ids. It then inserts, updates or deletes a calendar row and saves
 * the map back through Prefs.setCalendarIds when the map changed. Inserts go into the calendar
 * whose account name equals the app name, which is created as a local calendar the first time none
 * is found. Every provider call is also guarded by a runtime permission check, and -1 marks an
 * insert or lookup that produced no id.
 */
package com.pelbevio.falijedan.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.Event;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarHelper {

    private static final String TAG = CalendarHelper.class.getSimpleName();

    /**
     * isPermissionMissing below returns true when any of these is missing, so a true result means
     * "cannot touch the calendar".
     */
    private String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    /**
     * Static and shared: each public method that passes the preference check reloads it, and the
     * dialog callback later writes into whichever map is current at click time.
     */
    private static HashMap<String, String> eventIdMap;

    /**
     * Created lazily on the first getInstance call.
     */
    private static CalendarHelper instance;

    /**
     * Takes the lowest _ID among calendars whose ACCOUNT_NAME is the app name, since rows are
     * sorted ascending and only the first is read. It creates a calendar when the cursor is null
     * or empty, and returns -1 only when a permission is missing.
     */
    @SuppressLint("MissingPermission")
    private long findOrCreateCalendarId(Context context) {

        String[] projection = { CalendarContract.Calendars._ID };
        String[] selectionArgs = { context.getString(R.string.app_name) };

        Cursor cursor; ContentResolver cr;

        if (isPermissionMissing(context, permissions)) {

            return -1;
        }

        cr = context.getContentResolver();
        cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,projection,
                CalendarContract.Calendars.ACCOUNT_NAME + " =? ", selectionArgs, CalendarContract.Calendars._ID + " ASC");

        // The cursor is closed on both branches before returning.
        if (cursor != null && cursor.moveToFirst()) {

            long id = cursor.getLong(0);
            cursor.close();
            return id;
        } else {
            if (cursor != null) {

                cursor.close();
            }
            return createLocalCalendar(context);
        }
    }

    /**
     * Builds a one-hour event that starts at the invitation's date-time, inserts it, then adds a
     * 30-minute alert reminder to it. Returns the new event id, or -1 when no calendar id was
     * found, a permission is missing or the date-time fails to parse.
     */
    @SuppressLint("MissingPermission")
    private long insertCalendarEvent(Context context, Event invitation) {

        long eventId = -1;
        ContentValues event;

        try {

            long calendarId = findOrCreateCalendarId(context);
            if (calendarId != -1) {

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);

                // The date-time string must match yyyy-MM-dd HH:mm:ss and is read as UTC; a
                // ParseException skips the insert and leaves -1.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date date = sdf.parse(invitation.getDateTime());
                calendar.setTime(date);

                String title;
                String sport = SportNames.getSportLabel(context,invitation.getSport());

                event = new ContentValues();

                event.put(CalendarContract.Events.DTSTART, calendar.getTimeInMillis());

                // When SportNames gives back the unknown-label text, the raw sport string becomes
                // the title instead.
                if (sport.equals(context.getString(R.string.text_label_unknown))) {

                    title = invitation.getSport();
                }
                else {

                    title = sport;
                }

                // Example: a start of 18:00 UTC gives an end of 19:00 UTC, because one hour adds
                // 3,600,000 ms.
                long endTime = calendar.getTimeInMillis() + TimeUnit.HOURS.toMillis(1);

                event.put(CalendarContract.Events.DTEND, endTime);
                event.put(CalendarContract.Events.TITLE, title);
                event.put(CalendarContract.Events.EVENT_LOCATION, invitation.getAddress());
                event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                // The start and end are absolute UTC milliseconds; EVENT_TIMEZONE is set to the
                // device's default zone ID.
                event.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());

                if (!isPermissionMissing(context, permissions)) {

                    Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
                    // The new row's id is the last path segment of the URI returned by insert.
                    eventId = Long.valueOf(uri.getLastPathSegment());

                    // The same ContentValues is cleared and reused for the reminder row, which is
                    // keyed by the new event id.
                    event.clear();

                    event.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    event.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    event.put(CalendarContract.Reminders.MINUTES, 30);

                    context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, event);
                }
            }
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return eventId;
    }

    public static CalendarHelper getInstance() {

        if (instance == null)
            instance = new CalendarHelper();

        return instance;
    }

    /**
     * Deletes the row whose _ID equals id, and does nothing when a permission is missing.
     */
    @SuppressLint("MissingPermission")
    private void deleteCalendarEvent(Context context, long id) {

        String[] selectionArgs = new String[] {Long.toString(id)};
        ContentResolver cr = context.getContentResolver();

        if (!isPermissionMissing(context, permissions)) {

            cr.delete (CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + " =? ", selectionArgs);
        }
    }

    /**
     * Writes the same time, title and location values as insertCalendarEvent into the row with
     * this id. It leaves CALENDAR_ID unset and adds no reminder, and a parse failure skips the
     * update.
     */
    @SuppressLint("MissingPermission")
    private void updateCalendarEvent(Context context, long id, Event invitation) {

        ContentValues event;
        ContentResolver cr;

        try {

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = sdf.parse(invitation.getDateTime());
            calendar.setTime(date);

            String title;
            String sport = SportNames.getSportLabel(context,invitation.getSport());

            event = new ContentValues();
            cr = context.getContentResolver();

            event.put(CalendarContract.Events.DTSTART, calendar.getTimeInMillis());

            if (sport.equals(context.getString(R.string.text_label_unknown))) {

                title = invitation.getSport();
            }
            else {

                title = sport;
            }

            long endTime = calendar.getTimeInMillis() + TimeUnit.HOURS.toMillis(1);

            event.put(CalendarContract.Events.DTEND, endTime);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.EVENT_LOCATION, invitation.getAddress());
            event.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());

            if (!isPermissionMissing(context, permissions)) {

                String selectionArgs[] = new String [] {Long.toString(id)};

                cr.update(CalendarContract.Events.CONTENT_URI, event, CalendarContract.Events._ID + " =? ", selectionArgs);
            }
        } catch (ParseException e) {

            e.printStackTrace();
        }
    }

    // Returns true when any of the given permissions is not granted
    private boolean isPermissionMissing(Context context, String[] permissions) {

        // Returns on the first permission that is not granted; an empty array gives false.
        for (String permission : permissions) {

            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                return true;
            }
        }

        return false;
    }

    /**
     * Inserts as a sync adapter, with CALLER_IS_SYNCADAPTER plus the account name and local type
     * on the URI, because the provider accepts calendar inserts only from sync adapters. The new
     * id is read from the returned URI's last segment.
     */
    private long createLocalCalendar(Context context) {

        ContentValues values = new ContentValues();

        values.put(CalendarContract.Calendars.ACCOUNT_NAME, context.getString(R.string.app_name));
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, context.getString(R.string.app_name));
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, context.getString(R.string.app_name));
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, context.getResources().getColor(R.color.colorPrimary));
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, context.getString(R.string.app_name));
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;

        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, context.getString(R.string.app_name))
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, values);
        long id = Long.parseLong(result.getLastPathSegment());
        return id;
    }

    /**
     * Tapping yes inserts the event and records its id; tapping no does nothing; touching outside
     * does not dismiss the dialog.
     */
    private void showAddEventDialog(final Event invitation, final Context context) {

        MaterialDialog dialog = new MaterialDialog.Builder(context).theme(Theme.LIGHT).titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_calendar_add_event).contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_calendar_add_event).negativeColorRes(R.color.textActive).negativeText(R.string.dialog_button_no)
                .positiveColorRes(R.color.textActive).positiveText(R.string.dialog_button_yes).onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                long id = insertCalendarEvent(context, invitation);

                if (id != -1) {

                    // Keys are stored as strings, so the numeric ids go through String.valueOf
                    // here and Long.valueOf when read back.
                    eventIdMap.put(String.valueOf(invitation.getId()), String.valueOf(id));
                    Prefs.setCalendarIds(context, eventIdMap);
                }
            }
        }).canceledOnTouchOutside(false).contentGravity(GravityEnum.START).build();

        if (dialog != null) {

            dialog.show();
        }
    }

    /**
     * Nothing happens when the preference denies writes or the id was never recorded. Otherwise
     * the calendar row is deleted, and the mapping is dropped and saved.
     */
    public void removeEvent(int eventDetailsId, Context context) {

        if (Prefs.isCalendarWritePermissionAllowed(context)) {

            // key is the invitation/match id, value is the Android calendar event id
            eventIdMap = Prefs.getCalendarIds(context);

            if (eventIdMap.containsKey(String.valueOf(eventDetailsId))) {

                deleteCalendarEvent(context, Long.valueOf(eventIdMap.get(String.valueOf(eventDetailsId))));

                eventIdMap.remove(String.valueOf(eventDetailsId));

                Prefs.setCalendarIds(context, eventIdMap);
            }
        }
    }

    /**
     * The dialog is offered only for ids that have no recorded calendar entry yet.
     */
    public void promptToAddEvent(Event invitation, Context context) {

        if (Prefs.isCalendarWritePermissionAllowed(context)) {

            // key is the invitation/match id, value is the Android calendar event id
            eventIdMap = Prefs.getCalendarIds(context);

            if (!eventIdMap.containsKey(String.valueOf(invitation.getId())))
                showAddEventDialog(invitation, context);
        }
    }

    /**
     * Inserts without asking and without checking for an existing mapping, so a second call for
     * the same id adds another row and the map then points to the newest one.
     */
    public void addEvent(Event invitation, Context context) {

        if (Prefs.isCalendarWritePermissionAllowed(context)) {

            eventIdMap = Prefs.getCalendarIds(context);
            long id = insertCalendarEvent(context, invitation);

            if (id != -1) {

                eventIdMap.put(String.valueOf(invitation.getId()), String.valueOf(id));
                Prefs.setCalendarIds(context, eventIdMap);
            }
        }
    }

    /**
     * A no-op when the id has no recorded calendar entry.
     */
    public void updateEvent(Event invitation, Context context) {

        if (Prefs.isCalendarWritePermissionAllowed(context)) {

            eventIdMap = Prefs.getCalendarIds(context);

            if (eventIdMap.containsKey(String.valueOf(invitation.getId()))) {

                updateCalendarEvent(context, Long.valueOf(eventIdMap.get(String.valueOf(invitation.getId()))), invitation);
            }
        }
    }
}
