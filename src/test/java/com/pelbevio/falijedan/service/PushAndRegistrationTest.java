/*
 * Drives the push path end to end. A data message is handed to MyFirebaseMessagingService, which
 * must post one system notification and may post NewNotificationEvent or NewCommentEvent on the
 * EventBus. Tapping the notification starts MainActivity, which must then open the right screen.
 * The test object subscribes itself in setUp, so posted events collect in delivery order. Each
 * test first signs Ana in against a fresh backend, and the last test follows a token refresh
 * through RegistrationIntentService to the backend's device list.
 */
package com.pelbevio.falijedan.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.FeedbackActivity;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.util.events.NewCommentEvent;
import com.pelbevio.falijedan.util.events.NewNotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAndRegistrationTest {
    private Context context;
    private int anaId;
    /**
     * Filled by the two subscriber methods in the order the bus delivers; the tests read it by
     * index.
     */
    private final List<Object> posted = new ArrayList<>();
    /**
     * Set only by tests that open MainActivity, so tearDown can shut it down; null otherwise.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BackendFixture.start();
        anaId = BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001").getId();
        // Registration happens after sign-in and before any push, so no posted event is missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault is shared process-wide, so a registration left behind would collect
        // events from later tests.
        EventBus.getDefault().unregister(this);
        if (main != null) {
            // The activity is taken through the rest of its lifecycle before the backend is
            // stopped.
            main.pause().stop().destroy();
        }
        BackendFixture.stop();
    }

    @Subscribe
    public void on(NewNotificationEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void on(NewCommentEvent event) {
        posted.add(event);
    }

    /** Delivers a push as FCM would and returns the one system notification it posts. */
    private Notification push(String locKey, String locArgs, String custom) {
        Map<String, String> data = new HashMap<>();
        // Only data fields are sent: locKey, locArgs and custom, all strings; a null passed by a
        // test stays in the map as null.
        data.put("locKey", locKey);
        data.put("locArgs", locArgs);
        data.put("custom", custom);
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("device").setData(data).build());
        // Draining the main looper lets work the service posted there run before the notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected, which also fails a push that posts twice.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps the notification: the MainActivity it opens must start the expected screen within 5 s. */
    private void tap(Notification n, Class<?> expected) throws InterruptedException {
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        // The tap must reach MainActivity first; that activity is then responsible for starting
        // the target screen.
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, target).setup();
        // 250 rounds with a 20 ms sleep give the 5 s limit; each round drains every activity
        // started so far, so an unrelated start before the expected one does not fail the check.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(expected.getSimpleName() + " not opened");
    }

    private int anasInvitationToEvent1() {
        // Invitation ids come from the backend's seed, so Ana's invitation to event 1 is looked up
        // instead of fixing a number.
        for (JsonObject i : Backend.get().invitationsOf(anaId)) {
            if (i.getAsJsonObject("event").get("id").getAsInt() == 1) {
                return i.get("id").getAsInt();
            }
        }
        throw new AssertionError("no invitation");
    }

    @Test
    public void newInvitationPushOpensTheEvent() throws Exception {
        int invitationId = anasInvitationToEvent1();
        // locArgs is a JSON array of the name, event and time put into the text, and custom
        // carries the ids that the tap intent takes over.
        Notification n = push("EVENT_CREATED", "[\"Marko Petrovic\",\"Football\",\"Sunday 18:00\"]",
                "{\"event_id\":1,\"event_invitation_id\":" + invitationId + ",\"event_type_id\":1}");

        assertEquals("Marko Petrovic invited you to Football, Sunday 18:00", text(n));
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("EVENT_CREATED", target.getStringExtra("pushNotificationType"));
        assertEquals(invitationId, target.getIntExtra("pushNotificationInvitationId", 0));
        // For this push the notification event is the first item posted.
        assertEquals(1, ((NewNotificationEvent) posted.get(0)).getEventId());

        tap(n, EventDetailActivity.class);
    }

    @Test
    public void newCommentPushPostsCommentEventAndOpensTheEvent() throws Exception {
        int invitationId = anasInvitationToEvent1();
        Notification n = push("NEW_MESSAGE", "[\"Marko Petrovic\",\"Football\",\"Sunday 18:00\"]",
                "{\"event_id\":1,\"event_invitation_id\":" + invitationId + ",\"event_type_id\":1}");

        assertEquals("Marko Petrovic commented on Football, Sunday 18:00", text(n));
        // A comment push posts two events: the notification event first, then a NewCommentEvent
        // carrying the invitation id.
        assertEquals(2, posted.size());
        assertEquals(invitationId, ((NewCommentEvent) posted.get(1)).getInvitationId());

        tap(n, EventDetailActivity.class);
    }

    @Test
    public void pushWhileHomeIsOpenReachesItsLists() throws Exception {
        // The home screen is set up and idle before the push, and the test's own subscriber must
        // still receive exactly one event.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        push("EVENT_CREATED", "[\"Marko Petrovic\",\"Football\",\"Sunday 18:00\"]",
                "{\"event_id\":1,\"event_invitation_id\":" + anasInvitationToEvent1() + ",\"event_type_id\":1}");
        assertEquals(1, posted.size());
    }

    @Test
    public void feedbackReminderPushOpensFeedback() throws Exception {
        // An empty argument array and an empty custom object are enough for a reminder that needs
        // no ids.
        Notification n = push("FEEDBACK_REMINDER", "[]", "{}");

        assertEquals("How do you like Falijedan? Tell us what you think.", text(n));
        tap(n, FeedbackActivity.class);
    }

    @Test
    public void reminderPushWithoutLocArgsIsShown() throws Exception {
        // locArgs is null here, so the text must be built without arguments; the survey link from
        // custom travels in the tap intent.
        Notification n = push("SURVEY_REMINDER", null, "{\"survey\":\"https://example.com/survey\"}");

        assertEquals("Help us improve Falijedan: answer a short survey.", text(n));
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("SURVEY_REMINDER", target.getStringExtra("pushNotificationType"));
        assertEquals("https://example.com/survey", target.getStringExtra("pushNotificationSurveyKey"));
    }

    @Test
    public void tokenRefreshRegistersTheDevice() throws Exception {
        MyFirebaseInstanceIdService idService = Robolectric.setupService(MyFirebaseInstanceIdService.class);
        // onTokenRefresh does not register anything itself; it starts RegistrationIntentService,
        // which the test runs next.
        idService.onTokenRefresh();
        Intent started = shadowOf(idService).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // The created service is not run on its own, so onHandleIntent is called directly with the
        // intent that was started.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The upload can finish after onHandleIntent returns, so the test waits until the backend
        // lists a device.
        BackendFixture.waitFor(() -> !Backend.get().devices().isEmpty());
        assertEquals(1, Backend.get().devices().size());
        JsonObject device = Backend.get().devices().get(0);
        assertEquals(token, device.get("device_token").getAsString());
        // The user id is compared as a string, the form the device record holds.
        assertEquals(String.valueOf(anaId), device.get("user_id").getAsString());
    }
}
