/*
 * Robolectric tests for creating and editing a participant group through CreateGroupActivity,
 * checked against the JSON that Backend keeps. Each test starts BackendFixture and calls signIn
 * for user 1, and stops the fixture afterwards. A test builds the activity and waits until its
 * progress bar is GONE. It then fills in the name and taps a menu item through save. Finally it
 * waits for the activity to finish or for a dialog, and reads the stored group.
 */
package com.pelbevio.falijedan.ui.participants;

import static com.pelbevio.falijedan.ui.participants.Screens.rowOf;
import static com.pelbevio.falijedan.ui.participants.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.GroupApi;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.Group;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.CreateGroupActivity;
import com.pelbevio.falijedan.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open or by the creation test, so it must exist before save or any wait on it runs.
     */
    private CreateGroupActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendFixture.start();
        BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001");
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /**
     * Wraps the group with Parceler under the "group" extra, builds the activity through setup,
     * and blocks until the progress bar is GONE, so callers see the screen after its loading ends.
     */
    private void open(Group group) throws InterruptedException {
        Intent intent = new Intent(context, CreateGroupActivity.class).putExtra("group", Parcels.wrap(group));
        activity = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Asks the group service synchronously for user 1's groups and returns the first one, which
     * the rename test expects to be "Friday football" with two participants.
     */
    private Group friday() throws Exception {
        return ApiFactory.createService(GroupApi.class, context).getUserGroups(1).execute().body().get(0);
    }

    /**
     * Types the name, then triggers the menu item: action_save when creating a group,
     * action_update when editing an existing one.
     */
    private void save(String name, int menuItem) {
        ((EditText) activity.findViewById(R.id.groupNameEditText)).setText(name);
        shadowOf(activity).clickMenuItem(menuItem);
    }

    @Test
    public void aGroupIsCreatedFromTheSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settingsNewGroup).performClick();
        // The settings screen starts the editor for a result with request code 1004. Its intent
        // builds the editor here so the result can later be routed back under the same request.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1004, started.requestCode);
        activity = Robolectric.buildActivity(CreateGroupActivity.class, started.intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        View friends = activity.findViewById(R.id.friendsList);
        rowOf(friends, "Marko Petrovic", friends).performClick();
        // Runs the main looper's pending tasks after the first selection, before the second row is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        rowOf(friends, "Lejla Hodzic", friends).performClick();
        // A name made of a single space counts as empty: the input layout shows the empty-name
        // error and the activity stays open.
        save(" ", R.id.action_save);
        assertEquals(activity.getString(R.string.error_group_name_empty),
                ((TextInputLayout) activity.findViewById(R.id.groupNameInputLayout)).getError().toString());
        assertFalse(activity.isFinishing());
        save("Tuesday tennis", R.id.action_save);
        waitFor(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        // Index 1 is the new group, after the group at index 0 that user 1 already has. It must
        // hold exactly the two friends selected above.
        JsonObject created = Backend.get().groupsOf(1).get(1);
        assertEquals("Tuesday tennis", created.get("name").getAsString());
        assertEquals(2, created.getAsJsonArray("participants").size());
        // Hands the editor's result code and intent back to settings. Its group list then grows
        // from the existing group plus the new one to 2 items.
        shadowOf(settings).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        RecyclerView list = settings.findViewById(R.id.groupList);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aGroupIsRenamedKeepingItsMembers() throws Exception {
        open(friday());
        assertEquals("Friday football", ((EditText) activity.findViewById(R.id.groupNameEditText)).getText().toString());
        // Only the name changes; the group at index 0 must keep both of its participants.
        save("Friday futsal", R.id.action_update);
        waitFor(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        JsonObject group = Backend.get().groupsOf(1).get(0);
        assertEquals("Friday futsal", group.get("name").getAsString());
        assertEquals(2, group.getAsJsonArray("participants").size());
    }

    @Test
    public void aGroupWithAnInvalidPhoneIsReportedAndKept() throws Exception {
        Group group = friday();
        // Adds a participant with id 0 and phone "0611", which the update is expected to reject.
        group.getParticipants().add(new User(0, "Wrong", "Number", null, "0611", null, 0));
        open(group);
        save("Friday futsal", R.id.action_update);
        String title = activity.getString(R.string.dialog_title_invalid_phone_numbers);
        // The wait ends once the latest dialog's title equals the invalid phone numbers title.
        waitFor(() -> title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        // The dialog's content lists only the rejected number; trim drops the whitespace around
        // it.
        assertEquals("0611", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().trim());
        assertFalse(activity.isFinishing());
        // The stored name is still "Friday football", so the rejected update left the group
        // unchanged.
        assertEquals("Friday football", Backend.get().groupsOf(1).get(0).get("name").getAsString());
    }
}
