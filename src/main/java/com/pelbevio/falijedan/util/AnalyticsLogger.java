package com.pelbevio.falijedan.util;

import android.os.Bundle;

import com.facebook.a.g;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AnalyticsLogger {

    /**
     * Parses a UTC "yyyy-MM-dd HH:mm:ss" string with the device's default time zone taken by
     * Calendar, so the bucket reflects local time. When timeType is true it returns a three-letter
     * weekday, otherwise one of four part-of-day buckets; an unparseable string gives "".
     */
    public static String formatTimeBucket(String eventTime, boolean timeType) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The input is read as UTC, while the Calendar above keeps the default zone, so
        // "2020-01-06 06:30:00" lands at 07:30 in a UTC+1 zone.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            calendar.setTime(df.parse(eventTime));

            // For the weekday case this variable holds a Calendar day constant, not an hour.
            int hour;
            if (timeType) {
                hour = calendar.get(Calendar.DAY_OF_WEEK);
            } else {
                hour = calendar.get(Calendar.HOUR_OF_DAY);
            }

            if (timeType) {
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
                // Buckets are on whole hours: 8-11, 12-16 and 17-22 map to their ranges, and 23
                // through 7 fall into "23_08".
                if (hour > 7 && hour < 12) {
                    return "08_12";
                } else if (hour > 11 && hour < 17) {
                    return "12_17";
                } else if (hour > 16 && hour < 23) {
                    return "17_23";
                } else return "23_08";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Throws NullPointerException on a null list. Sizes 0-2 give "0_2", 3-10 give "3_10", and 11
     * or more give "10+".
     */
    private static String formatInvitationBucket(List<String> participants) {
        int count = participants.size();

        if (count < 3) {
            return "0_2";
        } else if (count > 2 && count < 11) {
            return "3_10";
        } else return "10+";
    }

    public static void logJoinedPublicEvent(g logger) {
        logger.a("joined_public_event");
    }

    public static void logAcceptedInvitation(g logger,
                                             int privacyStatus) {
        Bundle params = new Bundle();
        params.putInt("privacy_status", privacyStatus);
        logger.a("accepted_invitation", params);
    }

    public static void logCompleteRegistration(g logger,
                                               String registrationMethod) {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", registrationMethod);
        logger.a("fb_mobile_complete_registration", params);
    }

    public static void logCreateEvent(g logger,
                                      String sport,
                                      String eventDate,
                                      int privacyStatus,
                                      List<String> participants) {
        Bundle params = new Bundle();
        params.putString("sport", sport);
        // The same date is parsed twice, once for each bucket; if it fails to parse, both
        // parameters are sent as empty strings.
        params.putString("part_of_the_day", formatTimeBucket(eventDate, false));
        params.putString("day_of_the_week", formatTimeBucket(eventDate, true));
        params.putInt("privacy_status", privacyStatus);
        params.putString("number_of_invitations", formatInvitationBucket(participants));
        logger.a("create_event", params);
    }

    public static void logAddParticipant(g logger,
                                         List<String> participants) {
        Bundle params = new Bundle();
        params.putString("number_of_invitations", formatInvitationBucket(participants));
        logger.a("add_participant", params);
    }

    public static void logTutorialCompletion(g logger,
                                             boolean tutorialSuccess) {
        Bundle params = new Bundle();
        // The success flag is sent as 1 or 0 rather than as a boolean.
        params.putInt("fb_success", tutorialSuccess ? 1 : 0);
        logger.a("fb_mobile_tutorial_completion", params);
    }

    public static void logApprovedReqToJoin(g logger) {
        logger.a("approved_req_to_join");
    }

    public static void logDeclinedInvitation(g logger,
                                             int privacyStatus) {
        Bundle params = new Bundle();
        params.putInt("privacy_status", privacyStatus);
        logger.a("declined_invitation", params);
    }

    public static void logDeclinedReqToJoin(g logger) {
        logger.a("declined_req_to_join");
    }

    public static void logMakePrivateEventPublic(g logger) {
        logger.a("make_private_event_public");
    }

    public static void logCancelEvent(g logger) {
        logger.a("cancel_event");
    }

    public static void logDeleteEvent(g logger) {
        logger.a("delete_event");
    }

    public static void logEditEvent(g logger) {
        logger.a("edit_event");
    }

    public static void logRecreateEvent(g logger) {
        logger.a("recreate_event");
    }

    public static void logCreateGroup(g logger) {
        logger.a("create_group");
    }

    public static void logTellAFriend(g logger) {
        logger.a("tell_a_friend");
    }

    public static void logSendFeedback(g logger) {
        logger.a("send_feedback");
    }
}
