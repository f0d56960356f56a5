/*
 * Tests of AddNewParticipantActivity, which invites phone numbers to an existing event through the
 * backend fixture. setUp signs a user in, puts an invitation from Screens.invitation into the
 * shared EventInvitationState, and opens the screen with eventDetailsId -1 and eventType 1. add()
 * selects friends in the embedded WhoFriendsFragment, presses the menu's Add action and confirms
 * the message dialog. The tests then check the backend outbox, the event's pending invitations on
 * the backend, and the event written back into the shared state.
 */
package com.pelbevio.falijedan.ui.participants;

import static com.pelbevio.falijedan.ui.participants.Screens.invitation;
import static com.pelbevio.falijedan.ui.participants.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.AddNewParticipantActivity;
import com.pelbevio.falijedan.ui.event.create.WhoFriendsFragment;
import com.pelbevio.falijedan.util.EventInvitationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddNewParticipantActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AddNewParticipantActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendFixture.start();
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        // Set before the activity is built, so the invitation is in place when the screen starts;
        // the first test later reads the event written back to this same shared state.
        EventInvitationState.getInstance().setInvitation(invitation(context, 2, 1));
        Intent intent = new Intent(context, AddNewParticipantActivity.class)
                .putExtra("eventDetailsId", -1).putExtra("eventType", 1);
        activity = Robolectric.buildActivity(AddNewParticipantActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /** Picks the people in the friends list, sends them with the menu's Add and writes the SMS message. */
    private void add(User... picks) throws InterruptedException {
        // The friends fragment is looked up by the tag string it is registered under.
        WhoFriendsFragment friends = (WhoFriendsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.fragment_create_event_friends));
        for (User pick : picks) {
            friends.selectFriend(pick);
        }
        shadowOf(activity).clickMenuItem(R.id.action_add_new_participants);
        // The Add action opens a dialog with a custom message field; the text typed there becomes
        // the SMS body, as the outbox checks show.
        MaterialDialog message = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) message.getCustomView().findViewById(R.id.messageEditText)).setText("Football on Sunday");
        message.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void twoPhonesAreInvitedAndTheEventIsWrittenBack() throws Exception {
        add(new User("Nina Nikolic", "+38761000061"), new User("Omer Omic", "+38761000062"));
        // A successful send finishes the activity.
        waitFor(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        assertTrue(Backend.get().outbox().contains("SMS to +38761000061: Football on Sunday"));
        assertTrue(Backend.get().outbox().contains("SMS to +38761000062: Football on Sunday"));
        StringBuilder pending = new StringBuilder();
        for (InvitationUser waiting : EventInvitationState.getInstance().getInvitation().getEvent().getInvitationsPending()) {
            pending.append(waiting.getUser().getPhone()).append(' ');
        }
        // One number was already pending; the two new numbers follow it in the order they were
        // picked, and each number is followed by a space.
        assertEquals("+38761000001 +38761000061 +38761000062 ", pending.toString());
        // The backend agrees: 1 pending invitation from before plus the 2 new ones.
        assertEquals(3, Backend.get().event(1).getAsJsonArray("invitations_pending").size());
    }

    @Test
    public void anInvalidPhoneIsReportedAndNothingIsSent() throws Exception {
        // One number fails validation, so nothing is sent: the backend keeps its single pending
        // invitation and the activity stays open.
        add(new User("Nina Nikolic", "+38761000061"), new User("Wrong Number", "0611"));
        String title = activity.getString(R.string.dialog_title_invalid_phone_numbers);
        waitFor(() -> title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        MaterialDialog invalid = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, invalid.getTitleView().getText().toString());
        // Only the invalid number is listed in the dialog body.
        assertEquals("0611", invalid.getContentView().getText().toString().trim());
        assertFalse(activity.isFinishing());
        assertEquals(1, Backend.get().event(1).getAsJsonArray("invitations_pending").size());
    }
}
