/*
 * Builds analytics events and sends each one through the AppEventsLogger the caller passes in; the
 * class keeps no state of its own. Most methods send only an event name, and the rest fill a
 * Bundle first. Creating an event turns its inputs into coarse buckets. The event time becomes a
 * part of the day and a weekday through formatTimeBucket, and the participant list becomes a size
 * range through formatInvitationBucket, so those parameters are always one of a few fixed strings.
 */
package com.pelbevio.falijedan.util;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AnalyticsLogger {

    /**
     * Parses a UTC "yyyy-MM-dd HH:mm:ss" string with the device's default time zone taken by
     * Calendar, so the bucket reflects local time. When dayOfWeek is true it returns a three-letter
     * weekday, otherwise one of four part-of-day buckets; an unparseable string gives "".
     */
    public static String formatTimeBucket(String eventTime, boolean dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Reading the text as UTC shifts the result by the device offset. On a device at UTC+2, an
        // input of 15:00 becomes local 17:00 and lands in "17_23". Without this line it would stay
        // 15:00 and give "12_17".
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            calendar.setTime(df.parse(eventTime));

            int hour;
            if (dayOfWeek) {
                // The weekday goes into the same variable as the hour. DAY_OF_WEEK runs from
                // Calendar.SUNDAY (1) to Calendar.SATURDAY (7), and the switch below covers all
                // seven.
                hour = calendar.get(Calendar.DAY_OF_WEEK);
            } else {
                hour = calendar.get(Calendar.HOUR_OF_DAY);
            }

            if (dayOfWeek) {
                switch (hour) {
                    case Calendar.MONDAY:
                        return "Mon";
                    case Calendar.TUESDAY:
                        return "Tue";
                    case Calendar.WEDNESDAY:
                        return "Wed";
                    case Calendar.THURSDAY:
                        return "Thu";
                    case Calendar.FRIDAY:
                        return "Fri";
                    case Calendar.SATURDAY:
                        return "Sat";
                    case Calendar.SUNDAY:
                        return "Sun";
                    default:
                        return "";
                }
            } else {
                // Each range includes its lower bound and excludes its upper one: 8–11 give
                // "08_12", 12–16 give "12_17", 17–22 give "17_23", and 23 or 0–7 fall to "23_08".
                // So 11:59 is still "08_12" and 12:00 is "12_17".
                if (hour > 7 && hour < 12) {
                    return "08_12";
                } else if (hour > 11 && hour < 17) {
                    return "12_17";
                } else if (hour > 16 && hour < 23) {
                    return "17_23";
                } else return "23_08";
            }
        } catch (ParseException e) {
            // The stack trace goes to standard error and the caller still gets a string, so the
            // event is sent anyway with empty time parameters.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Turns the participant count into a range: 0–2 give "0_2", 3–10 give "3_10", and 11 or more
     * give "10+", so exactly 10 falls in "3_10". A null list throws NullPointerException at
     * size().
     */
    private static String formatInvitationBucket(List<String> participants) {
        int count = participants.size();

        if (count < 3) {
            return "0_2";
        } else if (count > 2 && count < 11) {
            return "3_10";
        } else return "10+";
    }

    public static void logJoinedPublicEvent(AppEventsLogger logger) {
        logger.logEvent("joined_public_event");
    }

    public static void logAcceptedInvitation(AppEventsLogger logger,
                                             int privacyStatus) {
        Bundle params = new Bundle();
        // The privacy status is sent as the raw int the caller passes, with no mapping to a label.
        params.putInt("privacy_status", privacyStatus);
        logger.logEvent("accepted_invitation", params);
    }

    public static void logCompleteRegistration(AppEventsLogger logger,
                                               String registrationMethod) {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", registrationMethod);
        logger.logEvent("fb_mobile_complete_registration", params);
    }

    public static void logCreateEvent(AppEventsLogger logger,
                                      String sport,
                                      String eventDate,
                                      int privacyStatus,
                                      List<String> participants) {
        Bundle params = new Bundle();
        params.putString("sport", sport);
        // eventDate must be in the UTC "yyyy-MM-dd HH:mm:ss" form. It is parsed once for each of
        // the two parameters, so a bad string leaves both of them "".
        params.putString("part_of_the_day", formatTimeBucket(eventDate, false));
        params.putString("day_of_the_week", formatTimeBucket(eventDate, true));
        params.putInt("privacy_status", privacyStatus);
        params.putString("number_of_invitations", formatInvitationBucket(participants));
        logger.logEvent("create_event", params);
    }

    public static void logAddParticipant(AppEventsLogger logger,
                                         List<String> participants) {
        Bundle params = new Bundle();
        params.putString("number_of_invitations", formatInvitationBucket(participants));
        logger.logEvent("add_participant", params);
    }

    public static void logTutorialCompletion(AppEventsLogger logger,
                                             boolean tutorialSuccess) {
        Bundle params = new Bundle();
        // The boolean is sent as an int, 1 for success and 0 otherwise.
        params.putInt("fb_success", tutorialSuccess ? 1 : 0);
        logger.logEvent("fb_mobile_tutorial_completion", params);
    }

    /**
     * This and the loggers below send only an event name, so they need nothing from the caller
     * beyond the logger.
     */
    public static void logApprovedReqToJoin(AppEventsLogger logger) {
        logger.logEvent("approved_req_to_join");
    }

    public static void logDeclinedInvitation(AppEventsLogger logger,
                                             int privacyStatus) {
        Bundle params = new Bundle();
        params.putInt("privacy_status", privacyStatus);
        logger.logEvent("declined_invitation", params);
    }

    public static void logDeclinedReqToJoin(AppEventsLogger logger) {
        logger.logEvent("declined_req_to_join");
    }

    public static void logMakePrivateEventPublic(AppEventsLogger logger) {
        logger.logEvent("make_private_event_public");
    }

    public static void logCancelEvent(AppEventsLogger logger) {
        logger.logEvent("cancel_event");
    }

    public static void logDeleteEvent(AppEventsLogger logger) {
        logger.logEvent("delete_event");
    }

    public static void logEditEvent(AppEventsLogger logger) {
        logger.logEvent("edit_event");
    }

    public static void logRecreateEvent(AppEventsLogger logger) {
        logger.logEvent("recreate_event");
    }

    public static void logCreateGroup(AppEventsLogger logger) {
        logger.logEvent("create_group");
    }

    public static void logTellAFriend(AppEventsLogger logger) {
        logger.logEvent("tell_a_friend");
    }

    public static void logSendFeedback(AppEventsLogger logger) {
        logger.logEvent("send_feedback");
    }
}
