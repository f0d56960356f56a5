/*
 * Tests of SettingsActivity against the backend fixture. setUp signs a user in, opens the screen
 * and waits until the group list shows the one seeded group, so every test starts with exactly one
 * group row. One test follows each settings entry and the group row to the activity it starts,
 * reading the intents off the activity's shadow. The other test deletes the group through its
 * popup menu and confirmation dialog, then checks both the backend and the list.
 */
package com.pelbevio.falijedan.ui.home;

import static com.pelbevio.falijedan.ui.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.ContactsActivity;
import com.pelbevio.falijedan.ui.CreateGroupActivity;
import com.pelbevio.falijedan.ui.FeedbackActivity;
import com.pelbevio.falijedan.ui.OnboardingActivity;
import com.pelbevio.falijedan.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private int userId;
    private SettingsActivity activity;
    private RecyclerView groups;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetState();
        BackendFixture.start();
        userId = BackendFixture.signIn(RuntimeEnvironment.getApplication(), "Ana", "Ivic", "+38761000001").getId();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        groups = activity.findViewById(R.id.groupList);
        // Exactly one row, the seeded group, must be shown, so the tests can use getChildAt(0)
        // directly.
        waitUntil(() -> groups.getChildCount() == 1);
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /**
     * Clicks a view and returns the class name of the next activity it started; each call takes
     * one intent from the shadow's queue, so calls must follow the order of the clicks.
     */
    private String next(int clickedId) {
        activity.findViewById(clickedId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsReachesItsEntries() throws Exception {
        assertEquals("Friday football", ((TextView) groups.getChildAt(0).findViewById(R.id.textGroupName)).getText().toString());
        assertEquals(ContactsActivity.class.getName(), next(R.id.settingsContacts));
        assertEquals(FeedbackActivity.class.getName(), next(R.id.settingsFeedback));
        activity.findViewById(R.id.settingsTutorial).performClick();
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial gets a boolean extra that marks it as started from inside the app.
        assertTrue(tutorial.getBooleanExtra("onboardingStartedFromApp", false));

        groups.getChildAt(0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), edit.getComponent().getClassName());
        // Editing passes the clicked group in the intent as a parcelable extra under "group".
        assertNotNull(edit.getParcelableExtra("group"));
    }

    @Test
    public void deletingAGroupRemovesItOnTheBackendAndTheList() throws Exception {
        groups.getChildAt(0).findViewById(R.id.imageGroupEdit).performClick();
        // Item 1 of the popup is delete; the positive button of the confirmation dialog then sends
        // the deletion.
        HomeTestSupport.clickPopupItem(activity, 1); // delete
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Both conditions are polled together, since the backend change and the list refresh each
        // finish asynchronously.
        waitUntil(() -> Backend.get().groupsOf(userId).isEmpty() && groups.getChildCount() == 0);
        assertTrue(Backend.get().groupsOf(userId).isEmpty());
        assertEquals(0, groups.getChildCount());
        // With no groups left, the empty-state text becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoGroups).getVisibility());
    }
}
