/*
 * Tests of the public events list in MainActivity's PublicEventsFragment, run against a backend
 * fixture that starts before each test and stops after it. setUp resets the shared home state,
 * starts the fixture and signs a user in, keeping that user's id so the helpers can read the
 * user's invitations straight from the backend. Each test opens MainActivity through open(), which
 * blocks until the fragment has loaded. The test then clicks or scrolls and polls both the shared
 * EventInvitationState and the backend until the expected change appears.
 */
package com.pelbevio.falijedan.ui.home;

import static com.pelbevio.falijedan.ui.home.HomeTestSupport.createEvent;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.fragment;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.row;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.app.App;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.EventPublic;
import com.pelbevio.falijedan.ui.CheckPhoneActivity;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublicEventsTest {
    /**
     * Id of the user that setUp signs in; statusIn matches the backend's invitations to this user.
     */
    private int userId;
    private MainActivity activity;
    private PublicEventsFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Runs before the fixture starts, so each test begins from the state HomeTestSupport
        // resets and not from whatever an earlier test left behind.
        HomeTestSupport.resetState();
        BackendFixture.start();
        userId = BackendFixture.signIn(RuntimeEnvironment.getApplication(), "Ana", "Ivic", "+38761000001").getId();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = fragment(activity, PublicEventsFragment.class);
        // Waits until loading has finished and more than one child is laid out, so the rows the
        // tests click already exist.
        waitUntil(() -> !fragment.isLoading && fragment.recyclerView.getChildCount() > 1);
    }

    /** The row of a listed event (rows keep the list's order). */
    private View rowOf(int eventId) throws InterruptedException {
        // A listed event's index in the shared list is used as the row position, which relies on
        // rows keeping the list's order; an unlisted id fails the test instead of returning null.
        List<EventPublic> events = EventInvitationState.getInstance().getEvents();
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getId() == eventId) {
                return row(fragment.recyclerView, i);
            }
        }
        throw new AssertionError("event " + eventId + " not listed");
    }

    private String joinText(View row) {
        return ((TextView) row.findViewById(R.id.eventJoinText)).getText().toString();
    }

    /**
     * Reads the user's invitation to an event from the backend, not from the app, and returns its
     * status string, or null when there is no invitation to that event yet.
     */
    private String statusIn(int eventId) {
        for (JsonObject i : Backend.get().invitationsOf(userId)) {
            if (i.getAsJsonObject("event").get("id").getAsInt() == eventId) {
                return i.get("status").getAsString();
            }
        }
        return null;
    }

    @Test
    public void joiningSendsARequestAndAnOpenEventJoinsAtOnce() throws Exception {
        open();
        // Seed: 2 basketball (on request), 3 tennis (instant join), both by others.
        assertEquals(2, EventInvitationState.getInstance().getEvents().size());

        // Event 2 joins only on request, so the click should leave one pending pre-invitation for
        // this user, not an invitation.
        View basketball = rowOf(2);
        basketball.findViewById(R.id.eventJoinLayout).performClick();
        // Polled because the request reaches the backend asynchronously; the row label is checked
        // only after the backend holds the request.
        waitUntil(() -> Backend.get().event(2).getAsJsonArray("pre_invitations_pending").size() == 1);
        JsonObject request = Backend.get().event(2).getAsJsonArray("pre_invitations_pending").get(0).getAsJsonObject();
        assertEquals(userId, request.getAsJsonObject("user").get("id").getAsInt());
        assertEquals(activity.getString(R.string.text_label_event_pending), joinText(basketball));

        // Event 3 joins at once, so the backend invitation goes straight to status "1" and the row
        // shows the participant label.
        View tennis = rowOf(3);
        tennis.findViewById(R.id.eventJoinLayout).performClick();
        waitUntil(() -> "1".equals(statusIn(3)));
        assertEquals("1", statusIn(3));
        assertEquals(activity.getString(R.string.text_label_event_participant), joinText(tennis));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() throws Exception {
        // Nine created events plus the two seeded ones make 11; the first page holds 10, so the
        // eleventh can only arrive through a second page load.
        for (int i = 0; i < 9; i++) {
            createEvent(Prefs.getToken(RuntimeEnvironment.getApplication()), "football", 1, 20 + i);
        }
        open();
        assertEquals(10, EventInvitationState.getInstance().getEvents().size());

        // A large scroll reaches the end of the list and triggers the next-page load; that page
        // holds only the eleventh event, and isLastPage must be set afterwards.
        fragment.recyclerView.scrollBy(0, 20000);
        waitUntil(() -> EventInvitationState.getInstance().getEvents().size() == 11);
        assertEquals(11, EventInvitationState.getInstance().getEvents().size());
        assertTrue(fragment.isLastPage);
    }

    @Test
    public void anUnauthorizedAnswerSignsOutToCheckPhone() throws Exception {
        // The stored token and the app's in-memory token are both replaced, so the first request
        // MainActivity makes carries the expired token.
        Prefs.setToken(RuntimeEnvironment.getApplication(), "Bearer expired");
        App.setAuthToken("Bearer expired");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signing out clears the stored token to the empty string, and the wait ends when that
        // happens.
        waitUntil(() -> Prefs.getToken(activity).isEmpty());

        assertEquals("", Prefs.getToken(activity));
        Intent next;
        // Drains the started activities in order until one targets CheckPhoneActivity, skipping
        // intents for any other screen; the loop ends at null if nothing matches.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !CheckPhoneActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertEquals(CheckPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag makes sure that no earlier screen stays on the back stack after
        // signing out.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
