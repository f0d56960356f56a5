/*
 * Tests of the upcoming-invitations list, EventListFragment in MainActivity, against the backend
 * fixture. An answer given on a row (going or skip) changes three things: the shared
 * EventInvitationState, the row's going count and enabled buttons, and the invitation status on
 * the backend. The tests check all three, polling because backend calls finish asynchronously. The
 * tests treat "1" as going and "2" as skipped, and expect "0" after a refused answer is rolled
 * back. Other tests cover row navigation, the going/all filter in the header row, removal of
 * skipped rows from the filtered list, and paging.
 */
package com.pelbevio.falijedan.ui.home;

import static com.pelbevio.falijedan.ui.home.HomeTestSupport.clickPopupItem;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.createEvent;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.fragment;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.post;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.row;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.ui.ParticipantsActivity;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class UpcomingEventsTest {
    private int userId;
    private MainActivity activity;
    private EventListFragment fragment;

    @Before
    public void setUp() throws Exception {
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
        fragment = fragment(activity, EventListFragment.class);
        waitUntil(() -> !fragment.isLoading && fragment.recyclerView.getChildCount() > 1);
    }

    /** Ana's invitation to the seeded football event 1 on the backend. */
    private String footballStatus() {
        // Reads the backend's invitations for the signed-in user rather than the app state, so it
        // shows whether an answer really arrived; null means there is no invitation to event 1,
        // for instance after leaving it.
        for (JsonObject i : Backend.get().invitationsOf(userId)) {
            if (i.getAsJsonObject("event").get("id").getAsInt() == 1) {
                return i.get("status").getAsString();
            }
        }
        return null;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void goingAndSkipChangeTheInvitationOnTheBackendAndTheRow() throws Exception {
        open();
        // Row 0 is the seeded football event, with 2 going before any answer.
        View row = row(fragment.recyclerView, 0);
        assertEquals("2 going", text(row, R.id.eventDescriptionGoing));

        // Going raises the count from 2 to 3 and disables the going button, so the same answer
        // can't be sent twice.
        row.findViewById(R.id.eventGoingLayout).performClick();
        waitUntil(() -> "1".equals(footballStatus()));
        assertEquals("1", footballStatus());
        assertEquals("3 going", text(row, R.id.eventDescriptionGoing));
        assertFalse(row.findViewById(R.id.eventGoingLayout).isEnabled());

        // Changing an answer already given asks first.
        row.findViewById(R.id.eventSkipLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits on the app state rather than the backend, so the row has been updated; the count
        // then drops back to 2 and skip is disabled.
        waitUntil(() -> "2".equals(EventInvitationState.getInstance().getInvitations().get(0).getStatus()));
        assertEquals("2", footballStatus());
        assertEquals("2 going", text(row, R.id.eventDescriptionGoing));
        assertEquals("2", EventInvitationState.getInstance().getInvitations().get(0).getStatus());
        assertFalse(row.findViewById(R.id.eventSkipLayout).isEnabled());
    }

    @Test
    public void anAnswerTheBackendRefusesIsRolledBack() throws Exception {
        open();
        // Ana leaves the event elsewhere, so her invitation is gone when she answers.
        post(Prefs.getToken(activity), "events/1/leave", new FormBody.Builder().build());
        // The leave has already been posted, so the going answer below is sent for an invitation
        // that no longer exists.
        View row = row(fragment.recyclerView, 0);
        row.findViewById(R.id.eventGoingLayout).performClick();
        // The count reaches 3 right after the click, before the backend answers; the rollback has
        // to undo exactly this change.
        assertEquals("3 going", text(row, R.id.eventDescriptionGoing));

        waitUntil(() -> "0".equals(EventInvitationState.getInstance().getInvitations().get(0).getStatus()));
        row = row(fragment.recyclerView, 0);
        assertEquals("0", EventInvitationState.getInstance().getInvitations().get(0).getStatus());
        // Rolled back: the count is back to 2 and going can be tapped again.
        assertEquals("2 going", text(row, R.id.eventDescriptionGoing));
        assertTrue(row.findViewById(R.id.eventGoingLayout).isEnabled());
    }

    @Test
    public void rowOpensTheDetailAndTheParticipants() throws Exception {
        open();
        View row = row(fragment.recyclerView, 0);
        // Takes any activity started while opening, so the next read returns the intent from the
        // click.
        shadowOf(activity).getNextStartedActivity();

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries 0, the row's position, while the seeded event's backend id is 1; -1 is
        // only the default if the extra is missing.
        assertEquals(0, detail.getIntExtra("eventDetailsId", -1));

        row.findViewById(R.id.eventDescriptionLayout).performClick();
        Intent participants = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParticipantsActivity.class.getName(), participants.getComponent().getClassName());
        assertEquals(0, participants.getIntExtra("eventDetailsId", -1));
    }

    @Test
    public void theFilterShowsTheEventsTheUserGoesToOrAll() throws Exception {
        // Adds a second invitation; filtering to events the user goes to should then leave one,
        // with status "1".
        createEvent(Prefs.getToken(RuntimeEnvironment.getApplication()), "tennis", 0, 20);
        open();
        assertEquals(2, EventInvitationState.getInstance().getInvitations().size());

        // Adapter position 0 is the header that holds the filter control, not an event row.
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filterLayout).performClick();
        clickPopupItem(activity, 1); // events I'm going to
        waitUntil(() -> true);
        assertEquals(1, EventInvitationState.getInstance().getInvitations().size());
        assertEquals("1", EventInvitationState.getInstance().getInvitations().get(0).getStatus());
        assertFalse(fragment.isShowingAllEvents());
        View header = fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        // The header text switches to the my-events label to show which filter is active.
        assertEquals(activity.getString(R.string.text_label_filter_my_events), text(header, R.id.filterText));

        header.findViewById(R.id.filterLayout).performClick();
        clickPopupItem(activity, 0); // all events
        waitUntil(() -> EventInvitationState.getInstance().getInvitations().size() == 2);
        assertEquals(2, EventInvitationState.getInstance().getInvitations().size());
        assertTrue(fragment.isShowingAllEvents());
    }

    /** The backend's status of the user's invitation with this id. */
    private String status(int invitationId) {
        // Unlike footballStatus, this matches the invitation's own id, not the event id.
        for (JsonObject i : Backend.get().invitationsOf(userId)) {
            if (i.get("id").getAsInt() == invitationId) {
                return i.get("status").getAsString();
            }
        }
        return null;
    }

    /** Skips the event of a row the user goes to (the change is confirmed) and waits until the backend has it. */
    private void skip(View row, int invitationId) throws InterruptedException {
        // Skip on a row the user already goes to opens a confirmation dialog, and its positive
        // button sends the change.
        row.findViewById(R.id.eventSkipLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls at most 250 times at 20 ms, about five seconds, and returns anyway if the status
        // never reaches "2"; the 100 ms sleep after it gives the app time to handle the answer.
        for (int i = 0; i < 250 && !"2".equals(status(invitationId)); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    @Test
    public void eventsSkippedInMyEventsBeforeTheAnswersArriveLeaveTheList() throws Exception {
        // Three created events; with the going filter the list holds exactly these three
        // invitations.
        for (int i = 0; i < 3; i++) {
            createEvent(Prefs.getToken(RuntimeEnvironment.getApplication()), "tennis", 0, 20 + i);
        }
        open();
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filterLayout).performClick();
        clickPopupItem(activity, 1); // events I'm going to
        waitUntil(() -> true);
        assertEquals(3, EventInvitationState.getInstance().getInvitations().size());
        // The ids are read before any skip, because the list shrinks as rows leave it.
        int first = EventInvitationState.getInstance().getInvitations().get(0).getId();
        int second = EventInvitationState.getInstance().getInvitations().get(1).getId();
        int third = EventInvitationState.getInstance().getInvitations().get(2).getId();
        // Both row views are taken before either skip, so the third row is clicked through the
        // view taken here after the second row has left the list.
        View secondRow = row(fragment.recyclerView, 1);
        View thirdRow = row(fragment.recyclerView, 2);

        // The second answer arrives after the first one has removed its row.
        skip(secondRow, second);
        skip(thirdRow, third);
        // Only the first invitation may stay, still going both in the app and on the backend.
        waitUntil(() -> EventInvitationState.getInstance().getInvitations().size() == 1);
        assertEquals(1, EventInvitationState.getInstance().getInvitations().size());
        assertEquals(first, EventInvitationState.getInstance().getInvitations().get(0).getId());
        assertEquals("1", EventInvitationState.getInstance().getInvitations().get(0).getStatus());
        assertEquals("1", status(first));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() throws Exception {
        // Eleven created events plus the seeded one make 12 invitations; the first page shows 10
        // and the scroll fetches the other 2.
        for (int i = 0; i < 11; i++) {
            createEvent(Prefs.getToken(RuntimeEnvironment.getApplication()), "tennis", 0, 20 + i);
        }
        open();
        assertEquals(10, EventInvitationState.getInstance().getInvitations().size());

        fragment.recyclerView.scrollBy(0, 20000);
        waitUntil(() -> EventInvitationState.getInstance().getInvitations().size() == 12);
        assertEquals(12, EventInvitationState.getInstance().getInvitations().size());
        assertTrue(fragment.isLastPage);
    }
}
