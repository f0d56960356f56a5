package com.pelbevio.falijedan.ui.profile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.service.MyFirebaseMessagingService;
import com.pelbevio.falijedan.util.EventInvitationState;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers for this package: fresh app state, a bare host for a home tab, a bounded wait, a push, the snackbar text. */
final class Screens {

    private Screens() {
    }

    /**
     * Screens of earlier tests stay subscribed to the default EventBus and share the cached
     * invitation lists; each test here starts with a new bus and new lists.
     */
    static void freshState() throws ReflectiveOperationException {
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        EventInvitationState.clearInstance();
    }

    static <F extends Fragment> F host(F fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Runs the main looper until the condition holds, at most 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        BackendFixture.waitFor(condition);
    }

    /** The text of the snackbar shown in this view tree, or null. */
    static String snackbarText(View root) {
        View text = root.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Delivers a push about this event and invitation as FCM would. */
    static void push(String type, int eventId, int invitationId) {
        deliver(type, eventId, invitationId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a push without running the main looper, so the screen gets it together with the next ones. */
    static void deliver(String type, int eventId, int invitationId) {
        Map<String, String> data = new HashMap<>();
        data.put("locKey", type);
        data.put("locArgs", "[\"Marko Petrovic\",\"Football\",\"Sunday\"]");
        data.put("custom", "{\"event_id\":" + eventId + ",\"event_invitation_id\":" + invitationId + "}");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("device").setData(data).build());
    }
}
