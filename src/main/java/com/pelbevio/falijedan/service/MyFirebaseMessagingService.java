/*
 * Turns Firebase data messages into system notifications that open MainActivity. onMessageReceived
 * reads ids and a survey key from the JSON object in "custom", a push type from "locKey" and up to
 * three strings from the JSON array in "locArgs", then fills the localized template chosen by that
 * type. showNotification builds the notification with the type and ids as intent extras, posts it
 * on one shared channel and then sends EventBus events from the main thread. A RECREATE_REMINDER
 * push also gets an action button with its own intent.
 */
package com.pelbevio.falijedan.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.util.SportNames;
import com.pelbevio.falijedan.util.events.NewCommentEvent;
import com.pelbevio.falijedan.util.events.NewNotificationEvent;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String logTag = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Every key is put on each call, so MainActivity receives 0 for ids and an empty string for a
     * survey key the push did not carry. FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in
     * the task receive the intent once the activities above it are closed.
     */
    private Intent buildMainActivityIntent(String pushType, int eventId, int eventInvitationId, int eventTypeId, String surveyKey, int pushNotificationId){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("pushNotificationType", pushType);
        intent.putExtra("pushNotificationEventId", eventId);
        intent.putExtra("pushNotificationInvitationId", eventInvitationId);
        intent.putExtra("pushNotificationSurveyKey", surveyKey);
        intent.putExtra("pushNotificationEventTypeKey", eventTypeId);
        intent.putExtra("pushNotificationId", pushNotificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    private void showNotification(String title, String body, final String pushType, final int eventId, final int eventInvitationId, int eventTypeId, String surveyKey) {
        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int, serve as both
        // the notification id and the PendingIntent request code. For example 1,700,000,000,123 ms
        // gives 1,700,000,000, already below 2,147,483,647, so the modulo leaves it unchanged; two
        // pushes in the same second get the same id, and the later notify replaces the earlier
        // notification.
        int pushNotificationId = (int)((new Date().getTime() / 1000) % Integer.MAX_VALUE);
        Intent intent = buildMainActivityIntent(pushType, eventId, eventInvitationId, eventTypeId, surveyKey, pushNotificationId);
        // With flags 0, if a PendingIntent already exists for this request code and an equal
        // intent (extras are not compared), that existing one is returned with its original
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pushNotificationId, intent, 0);

        Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id matches the channel created below; before Android O the id is ignored.
        // Auto-cancel removes the notification once it is tapped, and BigTextStyle lets a long
        // body expand past one line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id")
                .setSmallIcon(R.drawable.push_notif)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notifSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        if (pushType.equalsIgnoreCase("RECREATE_REMINDER")){
            // The body tap gets an empty push type, so only the action button's intent below
            // carries the RECREATE_REMINDER type.
            Intent openIntent = buildMainActivityIntent("", eventId, eventInvitationId, eventTypeId, surveyKey, pushNotificationId);
            // Distinct actions keep both PendingIntents apart, since they share a
            // request code and component, and PendingIntent matching ignores extras.
            openIntent.setAction("actionDefault");
            // FLAG_UPDATE_CURRENT overwrites the extras of a matching PendingIntent left from an
            // earlier push with the same id, so a tap carries this push's ids.
            PendingIntent openPendingIntent = PendingIntent.getActivity(this, pushNotificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(openPendingIntent);

            Intent recreateIntent = buildMainActivityIntent(pushType, eventId, eventInvitationId, eventTypeId, surveyKey, pushNotificationId);
            recreateIntent.setAction("actionRecreateReminder");
            PendingIntent recreatePendingIntent = PendingIntent.getActivity(this, pushNotificationId, recreateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.recreate, getString(R.string.text_label_event_recreate), recreatePendingIntent);
        }else{
            // Every other push type opens MainActivity through the PendingIntent built above, with
            // the type in its extras.
            builder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O (API 26); creating a channel whose id already
        // exists does not reset it, so repeating the call on each push is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_id", "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(pushNotificationId, builder.build());

        // The events are posted from the main thread rather than the thread that delivered the
        // message, so subscribers using EventBus's default posting mode run on the main thread.
        // The captured values are final so the Runnable can use them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new NewNotificationEvent(eventId, eventInvitationId, pushType));
                // A new-message push also raises a comment event keyed only by the invitation id.
                if (pushType.equalsIgnoreCase("NEW_MESSAGE")){
                    EventBus.getDefault().post(new NewCommentEvent(eventInvitationId));
                }
            }
        });
    }

    /**
     * The body starts as the payload's "message" value; a push type with a case in the switch
     * replaces it with a localized string, and any other type keeps it.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "Message data payload: " + remoteMessage.getData());

        String msg = remoteMessage.getData().get("message");
        int eventId = 0;
        int eventInvitationId = 0;
        int eventTypeId = 0;
        String surveyKey = "";
        String pushType = "";

        try {
            JSONArray args;
            // If "custom" fails to parse, the exception is printed and this empty object remains,
            // so every isNull check below is true and the ids keep their defaults of 0 and an
            // empty string.
            JSONObject data = new JSONObject();
            try {
                data = new JSONObject(remoteMessage.getData().get("custom"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // isNull is true both for a missing key and for an explicit JSON null, so either
            // leaves the default in place.
            if (!data.isNull("event_id")) {
                eventId = data.getInt("event_id");
            }

            if (!data.isNull("event_invitation_id")) {
                eventInvitationId = data.getInt("event_invitation_id");
            }

            if (!data.isNull("event_type_id")) {
                eventTypeId = data.getInt("event_type_id");
            }

            if (!data.isNull("survey")) {
                surveyKey = data.getString("survey");
            }

            // locKey both selects the template in the switch below and becomes the push type
            // passed on to the notification extras and the events.
            pushType = remoteMessage.getData().get("locKey");
            // A push without locArgs, such as a reminder, reads as one with no arguments.
            args = new JSONArray(remoteMessage.getData().get("locArgs") != null ? remoteMessage.getData().get("locArgs") : "[]");

            String creatorName = "";
            String sportName = "";
            String eventPeriod = "";

            // isNull is also true past the end of the array, so a shorter locArgs leaves the later
            // strings empty; with ["A","B"], creatorName is "A", sportName is "B" and eventPeriod
            // is "".
            if (!args.isNull(0)) {
                creatorName = args.getString(0);
            }

            if (!args.isNull(1)) {
                sportName = args.getString(1);
            }

            if (!args.isNull(2)) {
                eventPeriod = args.getString(2);
            }

            // When no localized label is known, the raw value from the payload is shown instead
            String sportLabel;

            // The three strings are positional: most cases read them as creator, sport and period.
            // The two reminder types without arguments use fixed strings.
            switch (pushType) {
                case "EVENT_CREATED":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_invitation,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "INVITATION_ACCEPTED":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_invitation_accepted,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "INVITATION_DECLINED":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_invitation_declined,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "EVENT_EDITED":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_edited,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "EVENT_DELETED":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_deleted,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "NEW_MESSAGE":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_new_message,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "OWNERSHIP_CHANGED":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_ownership_changed,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "EVENT_REINVITE":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_reinvite,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                // In this case and the other three that call getSportLabel on creatorName, the
                // first argument is looked up as the sport and the second fills the template's
                // second slot unchanged.
                case "EVENT_POPULATED":
                    sportLabel = SportNames.getSportLabel(this, creatorName);

                    msg = getString(R.string.text_label_push_notification_event_populated,
                            !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : creatorName, sportName);
                    break;

                case "EVENT_NOT_POPULATED":
                    sportLabel = SportNames.getSportLabel(this, creatorName);

                    msg = getString(R.string.text_label_push_notification_event_not_populated,
                            !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : creatorName, sportName);
                    break;

                case "EVENT_CANCELED":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_canceled,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "PUBLIC_EVENT_JOIN_REQUEST":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_join_request,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "PUBLIC_EVENT_APPROVED_REQUEST":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_approved_request,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "PUBLIC_EVENT_REJECTED_REQUEST":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_rejected_request,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "PUBLIC_EVENT_SET_BACK_TO_PRIVATE":
                    sportLabel = SportNames.getSportLabel(this, creatorName);

                    msg = getString(R.string.text_label_push_notification_event_set_back_to_private,
                            !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : creatorName, sportName);
                    break;

                case "PRIVATE_EVENT_SET_BACK_TO_PUBLIC":
                    sportLabel = SportNames.getSportLabel(this, creatorName);

                    // Same choice as the other cases with the condition inverted: creatorName is
                    // used when the label equals the unknown text.
                    msg = getString(R.string.text_label_push_notification_event_set_back_to_public,
                            sportLabel.equals(getString(R.string.text_label_unknown)) ? creatorName : sportLabel, sportName);
                    break;

                // This type ignores locArgs and uses a fixed string.
                case "FEEDBACK_REMINDER":
                    msg = getString(R.string.text_label_push_notification_feedback_reminder);
                    break;

                case "SURVEY_REMINDER":
                    msg = getString(R.string.text_label_push_notification_survey_reminder);
                    break;

                // The first two arguments go into the template as they are, with no sport label
                // lookup; this type also gets the action button in showNotification.
                case "RECREATE_REMINDER":
                    msg = getString(R.string.text_label_push_notification_recreate_reminder,
                            creatorName, sportName);
                    break;

                case "USER_LEFT_EVENT":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_event_left,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "CONTACT_CREATED_PUBLIC_EVENT":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    msg = getString(R.string.text_label_push_notification_contact_created_public_event,
                            creatorName, !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;

                case "USER_JOINED_PUBLIC_EVENT_WITH_INSTANT_JOIN":
                    sportLabel = SportNames.getSportLabel(this, sportName);

                    // This template takes only the sport and the period, with no creator argument.
                    msg = getString(R.string.text_label_push_notification_user_joined_public_event_with_instant_join,
                            !sportLabel.equals(getString(R.string.text_label_unknown)) ? sportLabel : sportName, eventPeriod);
                    break;
            }
        } catch (JSONException e) {
            // A JSONException from a getInt or getString call or from parsing locArgs ends parsing
            // early; values read before it are kept and the notification is still shown with msg
            // as last set.
            e.printStackTrace();
        }

        // The title is always the app name; the body is whatever msg holds after parsing.
        showNotification(getString(R.string.app_name), msg, pushType, eventId, eventInvitationId, eventTypeId, surveyKey);
    }
}
