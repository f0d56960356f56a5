/*
 * Robolectric tests of the past-events tab with the backend fixture and a signed-in user, with
 * shared state reset first. The first test adds ten older past games through the API. It checks
 * that the tab loads ten, loads the eleventh on scrolling, and opens EventDetailActivity from a
 * row. The second test delivers a push for past event 4 while the backend is held back until the
 * activity is destroyed. It checks that the detail screen still starts and that the invitation
 * lands in EventInvitationState.
 */
package com.pelbevio.falijedan.ui.home;

import static com.pelbevio.falijedan.ui.home.HomeTestSupport.createEvent;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.fragment;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.row;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PastEventsTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetState();
        BackendFixture.start();
        BackendFixture.signIn(RuntimeEnvironment.getApplication(), "Ana", "Ivic", "+38761000001");
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    @Test
    public void pastEventsPageAndOpenTheirDetail() throws Exception {
        // The seeded run 10 days ago and ten more games Ana played.
        for (int i = 0; i < 10; i++) {
            // The ten darts games, with privacy status 0, run 20 to 29 days ago, all older than
            // the seeded past event.
            createEvent(Prefs.getToken(RuntimeEnvironment.getApplication()), "darts", 0, -20 - i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PastEventsFragment fragment = fragment(activity, PastEventsFragment.class);
        // The test waits for loading to end and for the list to hold more than one child view.
        waitUntil(() -> !fragment.isLoading && fragment.recyclerView.getChildCount() > 1);
        // The first page holds 10 of the 11 past events, and its first entry is event 4.
        assertEquals(10, EventInvitationState.getInstance().getAcceptedInvitations().size());
        assertEquals(4, EventInvitationState.getInstance().getAcceptedInvitations().get(0).getEvent().getId());

        // Scrolling far past the end triggers the next page, which brings the eleventh event.
        fragment.recyclerView.scrollBy(0, 20000);
        waitUntil(() -> EventInvitationState.getInstance().getAcceptedInvitations().size() == 11);
        assertEquals(11, EventInvitationState.getInstance().getAcceptedInvitations().size());

        // Any activity started earlier is discarded, so the next read is the one from the row
        // click.
        shadowOf(activity).getNextStartedActivity();
        row(fragment.recyclerView, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A past row opens the detail screen with eventType 2 and eventDetailsId 0.
        assertEquals(2, detail.getIntExtra("eventType", 0));
        assertEquals(0, detail.getIntExtra("eventDetailsId", -1));
    }

    @Test
    public void aPastEventPushOpensItsDetailAfterTheUserLeftTheScreen() throws Exception {
        // Finds the user's invitation to event 4; it stays 0 if there is none.
        int invitationId = 0;
        for (JsonObject i : Backend.get().invitationsOf(Prefs.getUserId(RuntimeEnvironment.getApplication()))) {
            if (i.getAsJsonObject("event").get("id").getAsInt() == 4) {
                invitationId = i.get("id").getAsInt();
            }
        }
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("pushNotificationType", "NEW_MESSAGE")
                .putExtra("pushNotificationEventId", 4)
                .putExtra("pushNotificationInvitationId", invitationId)
                .putExtra("pushNotificationEventTypeKey", 1);
        ActivityController<MainActivity> controller;
        // A slow network: the backend answers only once the user has left the screen
        synchronized (Backend.get()) {
            controller = Robolectric.buildActivity(MainActivity.class, push).setup();
            controller.pause().stop().destroy();
        }
        MainActivity activity = controller.get();
        final Intent[] detail = new Intent[1];
        // Other started activities are skipped until EventDetailActivity appears.
        waitUntil(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && EventDetailActivity.class.getName().equals(started.getComponent().getClassName())) {
                detail[0] = started;
            }
            return detail[0] != null;
        });
        // The push sets event type key 1, yet the detail screen opens as type 2 with
        // eventDetailsId -1, and the invitation from the push is stored in the shared state.
        assertEquals(-1, detail[0].getIntExtra("eventDetailsId", 0));
        assertEquals(2, detail[0].getIntExtra("eventType", 0));
        assertEquals(invitationId, EventInvitationState.getInstance().getInvitation().getId());
    }
}
