/*
 * Robolectric tests of the home screen's start against the backend fixture. With a signed-in user,
 * the home screen loads the seeded events into the shared EventInvitationState and starts
 * RegistrationIntentService. It also caches contacts, runs the permission chain and shows the
 * showcase once. A recreated or signed-out start only finishes and hands over to another screen.
 * setUp clears static state before starting the fixture, because EventInvitationState and Prefs
 * outlive a test.
 */
package com.pelbevio.falijedan.ui.home;

import static com.pelbevio.falijedan.ui.home.HomeTestSupport.fragment;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.pelbevio.falijedan.QueryOnlyProvider;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.service.RegistrationIntentService;
import com.pelbevio.falijedan.ui.CheckPhoneActivity;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.ui.SettingsActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The reset comes before signIn because it clears the preferences; run afterwards, it
        // would wipe what signIn stored.
        HomeTestSupport.resetState();
        BackendFixture.start();
        BackendFixture.signIn(RuntimeEnvironment.getApplication(), "Ana", "Ivic", "+38761000001");
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /**
     * Depth-first search for the first ShowcaseView that is actually shown. Hidden ones are
     * skipped, so null means none is visible.
     */
    private static ShowcaseView showcase(View view) {
        if (view instanceof ShowcaseView && view.isShown()) {
            return (ShowcaseView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView found = showcase(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheTabsTheirMenusAndKeepsTheUser() throws Exception {
        // With the contacts and calendar permissions already granted, the explanation-dialog chain
        // is skipped, and contacts access is recorded as allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventListFragment upcoming = fragment(activity, EventListFragment.class);
        // The test waits until the user details are saved and all three list fragments have
        // finished loading, so the shared lists are complete.
        waitUntil(() -> !Prefs.getUserDetails(activity).isEmpty() && !upcoming.isLoading
                && !fragment(activity, PublicEventsFragment.class).isLoading && !fragment(activity, PastEventsFragment.class).isLoading);

        // Each list tab holds the backend's seed: 2 public events, 1 invitation, 1 past event.
        assertEquals(2, EventInvitationState.getInstance().getEvents().size());
        // The seed's single invitation appears both as an open invitation and, through the past
        // tab, as an accepted invitation.
        assertEquals(1, EventInvitationState.getInstance().getInvitations().size());
        assertEquals(1, EventInvitationState.getInstance().getAcceptedInvitations().size());
        assertTrue(Prefs.getUserDetails(activity).contains("Ivic"));
        Intent service;
        // Started services are drained, skipping those with no component; the first one that has a
        // component must be the app's registration service.
        while ((service = shadowOf(activity).getNextStartedService()) != null && service.getComponent() == null) {
            // the analytics SDK's own services
        }
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertTrue(Prefs.isContactsPermissionAllowed(activity));
        // The showcase is shown after loading, so the test waits for it to be visible.
        waitUntil(() -> showcase(activity.getWindow().getDecorView()) != null);
        assertNotNull(showcase(activity.getWindow().getDecorView()));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(5, tabs.getTabCount());
        // Tab 4 is the profile tab: its toolbar carries the settings action, which starts
        // SettingsActivity.
        tabs.getTabAt(4).select();
        // An always-true condition just runs the looper once, so the tab change and toolbar update
        // take effect.
        waitUntil(() -> true);
        assertEquals(activity.getString(R.string.fragment_profile), toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The upcoming tab has no settings item. Its floating button starts CreateEventActivity
        // for a result with request code 1001.
        tabs.getTabAt(1).select();
        waitUntil(() -> true);
        assertEquals(activity.getString(R.string.fragment_upcoming_events), toolbar.getTitle().toString());
        assertNull(toolbar.getMenu().findItem(R.id.action_settings));
        activity.findViewById(R.id.btnFloatingAction).performClick();
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreateEventActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(1001, create.requestCode);
    }

    /** Drains the services started so far; returns the app's own (the analytics SDK's have no component). */
    private static Intent nextStartedService(MainActivity activity) {
        Intent service;
        // The loop stops at the first intent with a component, or at null once the queue is empty.
        // Null therefore means the app started none of its own services.
        while ((service = shadowOf(activity).getNextStartedService()) != null && service.getComponent() == null) {
            // the analytics SDK's own services
        }
        return service;
    }

    @Test
    public void aSignedOutOrRestoredStartOnlyHandsOverToTheNextScreen() throws Exception {
        // Rotated: the restored instance starts its intent again and sets nothing else up
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start must have started an app service. Draining it here means the later null
        // check sees only what the restored instance started.
        assertNotNull(nextStartedService(controller.get()));
        // recreate() builds a new instance from saved state. That instance is expected to finish
        // straight away and restart MainActivity without starting a service.
        MainActivity restored = controller.recreate().get();
        assertTrue(restored.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
        assertNull(nextStartedService(restored));

        // Signed out: only the phone screen opens, with no permission dialog or registration
        ShadowDialog.reset();
        // With the token cleared, the next start must finish and open CheckPhoneActivity only.
        Prefs.setToken(RuntimeEnvironment.getApplication(), "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(CheckPhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second null read proves that exactly one activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(nextStartedService(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The phone's address book: one contact. */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * Every query, whatever its uri, projection or selection, answers with one row of a single
         * NUMBER column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"+387 61 000 002"});
            return cursor;
        }
    }

    @Test
    public void contactsAreCachedWithTheirE164Form() throws Exception {
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] cached = new String[2];
        // The test waits until the database file exists and phoneNumbers has a row. The array
        // carries the values out because the lambda cannot assign locals. Example: the raw "+387
        // 61 000 002" must be cached with its formatted form "+38761000002".
        waitUntil(() -> {
            if (!activity.getDatabasePath("falijedan.db").exists()) {
                return false;
            }
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("falijedan.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("SELECT phone, phoneFormatted FROM phoneNumbers", null)) {
                if (c.moveToFirst()) {
                    cached[0] = c.getString(0);
                    cached[1] = c.getString(1);
                }
            }
            return cached[0] != null;
        });
        assertEquals("+387 61 000 002", cached[0]);
        assertEquals("+38761000002", cached[1]);
    }

    @Test
    public void permissionChainAsksContactsAndCalendarThenShowsTheShowcaseOnce() throws Exception {
        // No permissions are granted here, so the start opens the contacts explanation dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_title_contact_perm),
                ((TextView) explanation.findViewById(R.id.titleTextView)).getText().toString());

        explanation.findViewById(R.id.continueButton).performClick();
        // The three requests come one after another with codes 1100, 1101 and 1102, for contacts,
        // then reading and then writing the calendar. Each is answered denied, and each answer
        // must trigger the next request.
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        for (int i = 0; i < 3; i++) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(1100 + i, request.requestCode);
            assertEquals(asked[i], request.requestedPermissions[0]);
            // Answered as the system does: the request is over before the activity hears of it.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        }
        waitUntil(() -> showcase(activity.getWindow().getDecorView()) != null);
        ShowcaseView showcase = showcase(activity.getWindow().getDecorView());
        assertNotNull(showcase);

        // "Got it" until it closes; then it is not shown again.
        for (int i = 0; i < 2 && showcase.isShown(); i++) {
            // Every Button child of the showcase is clicked in each round, for at most two rounds,
            // until it stops being shown.
            for (int c = 0; c < showcase.getChildCount(); c++) {
                if (showcase.getChildAt(c) instanceof Button) {
                    showcase.getChildAt(c).performClick();
                }
            }
            waitUntil(() -> true);
        }
        // Once closed, the showcase is marked as shown in Prefs. A fresh activity that gets the
        // chain's last answer, code 1102, must then not show it again.
        assertTrue(Prefs.isShowcasePublicShowed(activity));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onRequestPermissionsResult(1102, new String[]{Manifest.permission.WRITE_CALENDAR}, denied);
        waitUntil(() -> true);
        assertNull(showcase(again.getWindow().getDecorView()));
    }
}
