package com.pelbevio.falijedan.ui.participants;

import static com.pelbevio.falijedan.ui.participants.Screens.find;
import static com.pelbevio.falijedan.ui.participants.Screens.rowOf;
import static com.pelbevio.falijedan.ui.participants.Screens.shown;
import static com.pelbevio.falijedan.ui.participants.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final Context context = RuntimeEnvironment.getApplication();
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

    private void open(Group group) throws InterruptedException {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        if (group != null) {
            intent.putExtra("group", Parcels.wrap(group));
        }
        activity = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private Group friday() throws Exception {
        return ApiFactory.createService(GroupApi.class, context).getUserGroups(1).execute().body().get(0);
    }

    private void save(String name, int menuItem) {
        ((EditText) activity.findViewById(R.id.groupNameEditText)).setText(name);
        shadowOf(activity).clickMenuItem(menuItem);
    }

    @Test
    public void aGroupIsCreatedFromChosenFriends() throws Exception {
        open(null);
        View friends = activity.findViewById(R.id.friendsList);
        rowOf(friends, "Marko Petrovic", friends).performClick();
        save("Tuesday tennis", R.id.action_save);
        waitFor(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        JsonObject created = Backend.get().groupsOf(1).get(1);
        assertEquals("Tuesday tennis", created.get("name").getAsString());
        assertEquals(1, created.getAsJsonArray("participants").size());
        assertEquals(2, created.getAsJsonArray("participants").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void aGroupIsRenamedKeepingItsMembers() throws Exception {
        open(friday());
        assertEquals("Friday football", ((EditText) activity.findViewById(R.id.groupNameEditText)).getText().toString());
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
        group.getParticipants().add(new User(0, "Wrong", "Number", null, "0611", null, 0));
        open(group);
        save("Friday futsal", R.id.action_update);
        String title = activity.getString(R.string.dialog_title_invalid_phone_numbers);
        waitFor(() -> title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        assertEquals("0611", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().trim());
        assertFalse(activity.isFinishing());
        assertEquals("Friday football", Backend.get().groupsOf(1).get(0).get("name").getAsString());
    }

    @Test
    public void aGroupIsDeletedFromTheSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View list = settings.findViewById(R.id.groupList);
        waitFor(() -> !shown(list, "Friday football").isEmpty());
        rowOf(list, "Friday football", list).findViewById(R.id.imageGroupEdit).performClick();
        shadowOf(settings.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(settings.getSystemService(Context.WINDOW_SERVICE));
        ListView menu = null;
        for (View window : windows.getViews()) {
            if (!shown(window, settings.getString(R.string.menu_delete_group_label)).isEmpty()) {
                menu = find(window, ListView.class);
            }
        }
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> Backend.get().groupsOf(1).isEmpty() && settings.findViewById(R.id.textNoGroups).getVisibility() == View.VISIBLE);
        assertTrue(Backend.get().groupsOf(1).isEmpty());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.textNoGroups).getVisibility());
        assertTrue(shown(list, "Friday football").isEmpty());
    }
}
