/*
 * Robolectric tests of the home profile tab, hosted in a bare activity by Screens.host and run
 * against the backend fixture. setUp resets the event bus and cached invitation state, signs Marko
 * in to make a rating, signs Ana in so she acts from then on, and waits until the list shows four
 * rows. Tests change backend data through the API services, deliver pushes with Screens.push or
 * deliver, and poll with waitFor until the rows or EventInvitationState follow. Row indices assume
 * the setUp layout: 0 upcoming header, 1 football, 2 past header, 3 run.
 */
package com.pelbevio.falijedan.ui.profile;

import static com.pelbevio.falijedan.ui.profile.Screens.deliver;
import static com.pelbevio.falijedan.ui.profile.Screens.host;
import static com.pelbevio.falijedan.ui.profile.Screens.push;
import static com.pelbevio.falijedan.ui.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.ParticipantsActivity;
import com.pelbevio.falijedan.ui.home.ProfileFragment;
import com.pelbevio.falijedan.util.EventInvitationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int ana;
    private ProfileFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Must run before the fragment is hosted, so screens from earlier tests neither get this
        // test's bus events nor share its invitation lists.
        Screens.freshState();
        BackendFixture.start();
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        // Made while Marko is signed in; the thumbs-up count of 1 later expected on Ana's profile
        // follows from this call.
        ApiFactory.createService(UserApi.class, context).rateUser(1, 1, 1).execute();
        // Signed in last, so Ana is the acting user from here on.
        ana = BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001").getId();
        fragment = host(new ProfileFragment());
        list = fragment.getView().findViewById(R.id.upcomingAndPastEventsRecyclerView);
        // upcoming header, football, past header, running
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4
                && !text(R.id.thumbsUpTextView).isEmpty());
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Rows are read as laid-out children, so an index matches the adapter position only while
     * every item is laid out, which the setUp wait ensures.
     */
    private String rowText(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The user's invitation to the seeded football event 1. */
    private static JsonObject invitation(int userId) {
        return invitation(userId, 1);
    }

    /**
     * Scans the user's invitations for the one whose nested event has this id; returns null if
     * none, and callers dereference the result directly.
     */
    private static JsonObject invitation(int userId, int eventId) {
        for (JsonObject i : Backend.get().invitationsOf(userId)) {
            if (i.getAsJsonObject("event").get("id").getAsInt() == eventId) {
                return i;
            }
        }
        return null;
    }

    private static int invitationId(int userId) {
        return invitation(userId).get("id").getAsInt();
    }

    /**
     * In these tests answering going stores "1" and answering skip stores "2".
     */
    private String anasStatusOnEvent1() {
        return invitation(ana).get("status").getAsString();
    }

    @Test
    public void showsTheUsersFiguresAndEventsAndAnswersGoing() throws Exception {
        assertEquals("Ana Ivic", text(R.id.participantName));
        // Expected from the backend's data: one organized event, none attended, one thumbs-up from
        // setUp's rating, and two going to football.
        assertEquals("1", text(R.id.organizedNumber));
        assertEquals("0", text(R.id.participatedNumber));
        assertEquals("1", text(R.id.thumbsUpTextView));
        assertEquals("0", text(R.id.thumbsDownTextView));
        assertEquals("Pitch 1 Sports hall", rowText(1, R.id.eventAddress));
        assertEquals("2 " + context.getString(R.string.fragment_participants_going), rowText(1, R.id.eventDescriptionGoing));

        // Answering going stores the status and raises the row's going count from 2 to 3.
        list.getChildAt(1).findViewById(R.id.eventGoingLayout).performClick();
        waitFor(() -> "1".equals(anasStatusOnEvent1()));
        assertEquals("1", anasStatusOnEvent1());
        assertEquals("3 " + context.getString(R.string.fragment_participants_going), rowText(1, R.id.eventDescriptionGoing));

        // an answer already given is changed only after confirming
        list.getChildAt(1).findViewById(R.id.eventSkipLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming skip stores "2" and brings the going count back to 2.
        waitFor(() -> "2".equals(anasStatusOnEvent1()));
        assertEquals("2", anasStatusOnEvent1());
        assertEquals("2 " + context.getString(R.string.fragment_participants_going), rowText(1, R.id.eventDescriptionGoing));
    }

    @Test
    public void anAnswerPushRefreshesItsRow() throws Exception {
        // Lejla signs in to decline her own invitation to event 1, leaving one going and one
        // skipped; the push then names Ana's invitation on that event.
        BackendFixture.signIn(context, "Lejla", "Hodzic", "+38761000003");
        ApiFactory.createService(EventInvitationApi.class, context).updateInvitationStatus(invitationId(3), 2).execute();
        push("INVITATION_DECLINED", 1, invitationId(ana));
        // The row text changes only once the push is handled, so the test waits on the new count
        // before asserting both texts.
        waitFor(() -> rowText(1, R.id.eventDescriptionGoing).startsWith("1 "));
        assertEquals("1 " + context.getString(R.string.fragment_participants_going), rowText(1, R.id.eventDescriptionGoing));
        assertEquals("1 " + context.getString(R.string.fragment_participants_skip), rowText(1, R.id.eventDescriptionSkip));
    }

    @Test
    public void rowsOpenTheEventAndThePastOneRecreates() {
        // A click on the whole row opens event detail; the default of -1 in the check below would
        // show the id extra missing.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("eventDetailsId", -1));
        assertTrue(detail.getBooleanExtra("eventTypeFromProfile", false));

        // The description area opens the participants screen instead.
        list.getChildAt(1).findViewById(R.id.eventDescriptionLayout).performClick();
        assertEquals(ParticipantsActivity.class.getName(),
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // Row 3 is the past run; its recreate action opens event creation with eventType 2.
        list.getChildAt(3).findViewById(R.id.eventRecreateLayout).performClick();
        Intent recreate = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), recreate.getComponent().getClassName());
        assertEquals(2, recreate.getIntExtra("eventType", 0));
    }

    @Test
    public void aDeletedEventPushRemovesItsRowAndKeepsTheList() throws Exception {
        // The deletion is made while Marko is signed in.
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        ApiFactory.createService(EventApi.class, context).deleteEvent(1).execute();
        push("EVENT_DELETED", 1, invitationId(ana));

        // Only the past header and the run remain, since the upcoming section loses its only event
        // and its header; the empty-state layout stays hidden because rows remain.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.noEventsYetLayout).getVisibility());
    }

    @Test
    public void anAnswerPushRefreshesItsRowThoughAnEarlierRowWasRemovedMeanwhile() throws Exception {
        // As Marko: decline his invitation to the run (event 4), delete the football event, then
        // sign Ana back in before the pushes.
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        ApiFactory.createService(EventInvitationApi.class, context).updateInvitationStatus(invitation(2, 4).get("id").getAsInt(), 2).execute();
        ApiFactory.createService(EventApi.class, context).deleteEvent(1).execute();
        BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001");
        // The run's row (the second) is asked for again, then the football row before it goes
        deliver("INVITATION_DECLINED", 4, invitation(ana, 4).get("id").getAsInt());
        // Idling here handles the queued decline and this deletion together, so the decline must
        // still reach the run's row while its position shifts as the football row goes.
        push("EVENT_DELETED", 1, invitationId(ana));

        // Polls the cached state: one invitation left, for event 4, whose event lists Marko's
        // single decline.
        waitFor(() -> EventInvitationState.getInstance().getDeclinedInvitations().get(0).getEvent().getInvitationsDeclined().size() == 1);
        assertEquals(1, EventInvitationState.getInstance().getDeclinedInvitations().size());
        assertEquals(4, EventInvitationState.getInstance().getDeclinedInvitations().get(0).getEvent().getId());
        assertEquals(1, EventInvitationState.getInstance().getDeclinedInvitations().get(0).getEvent().getInvitationsDeclined().size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        EventApi events = ApiFactory.createService(EventApi.class, context);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < 10; i++) {
            // Dates run 20 to 29 days ahead with long arithmetic, e.g. i = 0 adds 20 × 86400000 =
            // 1,728,000,000 ms, formatted in UTC.
            String date = format.format(new Date(System.currentTimeMillis() + (20 + i) * 86400000L));
            events.createEvent(ana, "Tennis", "Club", "", "", 4, date, 0, null, null, 0, null, new ArrayList<String>()).execute();
        }
        // Reloads from the first page; the wait also needs loading to have ended, so the counts
        // come from a finished request.
        fragment.refresh();
        waitFor(() -> list.getAdapter().getItemCount() == 12 && !fragment.isLoading);
        // The first page caches 10 of the 12 invitations Ana now has.
        assertEquals(10, EventInvitationState.getInstance().getDeclinedInvitations().size());

        NestedScrollView scroll = fragment.getView().findViewById(R.id.nestedScrollView);
        // Scrolling the content to its full height reaches the list's end, which starts loading
        // the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> EventInvitationState.getInstance().getDeclinedInvitations().size() == 12 && !fragment.isLoading);
        assertEquals(12, EventInvitationState.getInstance().getDeclinedInvitations().size());
        // After the second page all 12 invitations are cached and the fragment marks the last
        // page.
        assertTrue(fragment.isLastPage);
        // upcoming header and 11 events, past header and the run
        assertEquals(14, list.getAdapter().getItemCount());
    }
}
