/*
 * Robolectric tests of ParticipantsActivity, which sorts an event's people into tabs, each run as
 * a different seeded user. A test calls BackendFixture.signIn for the viewer. open then stores
 * that viewer's invitation in EventInvitationState and builds the activity. tab finds a tab's
 * fragment by its participantsType argument and waits for its loading to end. Taps on Remind,
 * Remind all, accept and reject are checked on screen through Screens.shown and rowOf, and in
 * Backend's notification and event JSON.
 */
package com.pelbevio.falijedan.ui.participants;

import static com.pelbevio.falijedan.ui.participants.Screens.invitation;
import static com.pelbevio.falijedan.ui.participants.Screens.notifications;
import static com.pelbevio.falijedan.ui.participants.Screens.rowOf;
import static com.pelbevio.falijedan.ui.participants.Screens.shown;
import static com.pelbevio.falijedan.ui.participants.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.api.service.PreInvitationApi;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.ParticipantsActivity;
import com.pelbevio.falijedan.util.EventInvitationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParticipantsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ParticipantsActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendFixture.start();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /** Opens the participants of the event as the signed-in user, from the event's page (index -1). */
    private void open(int userId, int eventId) throws Exception {
        // The invitation goes into the shared singleton before the activity is built, so it is in
        // place when setup runs. If the user has no invitation to that event, invitation returns
        // null.
        EventInvitationState.getInstance().setInvitation(invitation(context, userId, eventId));
        Intent intent = new Intent(context, ParticipantsActivity.class)
                .putExtra("eventDetailsId", -1).putExtra("eventType", 1);
        activity = Robolectric.buildActivity(ParticipantsActivity.class, intent).setup().get();
    }

    /**
     * Scans the attached fragments for the one whose participantsType argument matches. It waits
     * for that fragment's progress bar to be GONE and returns its root view. If no tab matches, it
     * fails with an AssertionError that names the type.
     */
    private View tab(String type) throws InterruptedException {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("participantsType"))) {
                View view = f.getView();
                waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
                return view;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void participantsShowInTheirTabsAndTheOrganiserRemindsOne() throws Exception {
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        // User 2 views event 1 and gets three tabs: going, skip and waiting.
        open(2, 1);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        View going = tab("participantsGoing");
        assertEquals(1, shown(going, "2 going").size());
        assertEquals(1, shown(going, "Lejla Hodzic").size());
        assertEquals(1, shown(going, "Marko Petrovic").size());
        // The skip tab shows only its empty-state label.
        assertEquals(1, shown(tab("participantsSkip"), activity.getString(R.string.section_label_no_skip)).size());
        View waiting = tab("participantsWaiting");
        assertEquals(1, shown(waiting, "1 waiting").size());
        assertEquals(1, shown(waiting, "Ana Ivic").size());

        // Reminding the single waiting user (user 1) must record exactly one type 8 notification
        // for that user. The button then reads "Reminded" and is disabled.
        shown(waiting, "Remind").get(0).performClick();
        waitFor(() -> notifications(1, 8).size() == 1);
        assertEquals(1, notifications(1, 8).size());
        TextView reminded = shown(waiting, "Reminded").get(0);
        assertFalse(reminded.isEnabled());
    }

    @Test
    public void remindingAllAsksForTheSmsMessageWhenAnUnregisteredUserWaits() throws Exception {
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        // Invites a phone number that has no account to event 1, so the waiting tab counts two.
        ApiFactory.createService(EventInvitationApi.class, context)
                .invitePhones(1, new ArrayList<>(Collections.singletonList("+38761000050")), "").execute();
        open(2, 1);
        View waiting = tab("participantsWaiting");
        assertEquals(1, shown(waiting, "2 waiting").size());

        // Because an unregistered user is waiting, Remind all opens a dialog whose custom view
        // holds a message field. Its positive button sends the reminders.
        shown(waiting, "Remind all").get(0).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.messageEditText)).setText("Football on Sunday, join us");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The unregistered invitee is the second pending invitation (index 1), after user 1. Its
        // user id is read from Backend because the invite created it.
        int unregistered = Backend.get().event(1).getAsJsonArray("invitations_pending").get(1)
                .getAsJsonObject().getAsJsonObject("user").get("id").getAsInt();
        // Both waiting users must get one type 8 notification, and the unregistered user's
        // notification carries the typed text as its message.
        waitFor(() -> notifications(unregistered, 8).size() == 1 && notifications(1, 8).size() == 1);
        assertEquals("Football on Sunday, join us", notifications(unregistered, 8).get(0).get("message").getAsString());
        assertEquals(1, notifications(1, 8).size());
        // The button turns into a disabled "All reminded".
        assertFalse(shown(waiting, "All reminded").get(0).isEnabled());
    }

    @Test
    public void theOrganiserAcceptsOneJoinRequestAndRejectsAnother() throws Exception {
        PreInvitationApi api = ApiFactory.createService(PreInvitationApi.class, context);
        // Each createPreInvitation call follows that user's signIn, so users 1 and 2 each ask to
        // join event 2.
        int ana = BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001").getId();
        api.createPreInvitation(ana, 2, 0).execute();
        int marko = BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002").getId();
        api.createPreInvitation(marko, 2, 0).execute();
        // User 3, signed in last, opens event 2 as its organiser. This adds a fourth tab for
        // requests, whose badge in the custom view of tab index 3 counts the two pending requests.
        BackendFixture.signIn(context, "Lejla", "Hodzic", "+38761000003");
        open(3, 2);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        TextView badge = tabs.getTabAt(3).getCustomView().findViewById(R.id.eventDescriptionRequests);
        assertEquals("2", badge.getText().toString());
        View requests = tab("participantsRequests");
        View list = requests.findViewById(R.id.participantRecyclerView);
        waitFor(() -> !shown(requests, "2 requests").isEmpty());

        // rowOf climbs from the name text up to the recycler's direct child, so the accept control
        // is taken from that user's row and not from another.
        View accept = rowOf(requests, "Ana Ivic", list).findViewById(R.id.textAccept);
        accept.performClick();
        // Accepting drops the badge from 2 to 1. Backend must then list user 1 under
        // pre_invitations_accepted and among invitations_accepted, matched in the JSON text as the
        // id followed by a comma.
        waitFor(() -> "1".equals(badge.getText().toString()));
        JsonObject event = Backend.get().event(2);
        assertEquals(ana, event.getAsJsonArray("pre_invitations_accepted").get(0).getAsJsonObject()
                .getAsJsonObject("user").get("id").getAsInt());
        assertTrue(event.getAsJsonArray("invitations_accepted").toString().contains("\"id\":" + ana + ","));
        assertEquals("1", badge.getText().toString());
        // The accept control is disabled once used.
        assertFalse(accept.isEnabled());

        rowOf(requests, "Marko Petrovic", list).findViewById(R.id.textReject).performClick();
        View badgeLayout = tabs.getTabAt(3).getCustomView().findViewById(R.id.requestsNotificationLayout);
        // Rejecting the last request hides the whole badge layout rather than showing 0, and
        // leaves pre_invitations_pending empty.
        waitFor(() -> badgeLayout.getVisibility() == View.GONE);
        assertEquals(marko, Backend.get().event(2).getAsJsonArray("pre_invitations_rejected").get(0).getAsJsonObject()
                .getAsJsonObject("user").get("id").getAsInt());
        assertEquals(View.GONE, badgeLayout.getVisibility());
        assertEquals(0, Backend.get().event(2).getAsJsonArray("pre_invitations_pending").size());
    }
}
