/*
 * Tests of ContactsActivity, which merges the backend's registered users with the device's address
 * book and lets the user invite contacts by SMS or mail. The nested DeviceContacts provider,
 * registered under the contacts authority in setUp, answers phone and mail queries from fixed
 * rows. setUp signs in two users and grants the contacts permission both to the app and in Prefs.
 * It then builds the activity while holding the backend's monitor and waits until the list has an
 * adapter. The tests drive the search view, row clicks and the invite dialog, and check the list,
 * the started intents and the backend's outbox.
 */
package com.pelbevio.falijedan.ui.participants;

import static com.pelbevio.falijedan.ui.participants.Screens.rowOf;
import static com.pelbevio.falijedan.ui.participants.Screens.shown;
import static com.pelbevio.falijedan.ui.participants.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevio.falijedan.QueryOnlyProvider;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.ContactsActivity;
import com.pelbevio.falijedan.ui.ProfileActivity;
import com.pelbevio.falijedan.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /** The device's address book: phones (lookup key, name, number, in name order) and one mail. */
    public static class DeviceContacts extends QueryOnlyProvider {
        /**
         * Each row holds a lookup key, a display name and a number; a row's index in this array is
         * also the value of any other column a query asks for.
         */
        static final String[][] PHONES = {{"b1", "Bad Number", "0611"}, {"l1", "Lejla H", "+38761000003"},
                {"p1", "Petar Peric", "+38761000070"}, {"z1", "Zoran Zec", "+38761000099"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Paths under /data/emails get the single mail row; every other path gets the phone
            // rows.
            boolean mails = uri.getPath().startsWith("/data/emails");
            String[][] rows = mails ? new String[][]{{"m1", "Mila Mail", "mila@example.com"}} : PHONES;
            for (int i = 0; i < rows.length; i++) {
                String[] row = rows[i];
                // A /filter/ path keeps only the row whose third value equals the path's last
                // segment; a row is also dropped when its lookup key is among the selection
                // arguments.
                if ((uri.getPath().contains("/filter/") && !uri.getLastPathSegment().equals(row[2]))
                        || (args != null && Arrays.asList(args).contains(row[0]))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // Columns are filled by name (lookup, display_name and data1 from the row);
                    // any other column gets the row index as an Integer, so the fourth phone row
                    // gives 3.
                    values[c] = projection[c].equals("lookup") ? row[0] : projection[c].equals("display_name") ? row[1]
                            : projection[c].equals("data1") ? row[2] : Integer.valueOf(i);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ContactsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        BackendFixture.start();
        BackendFixture.signIn(context, "Petar", "Peric", "+38761000070");
        BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001");
        // Registered under the contacts authority, so the activity's address-book queries reach
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
        // The runtime permission and the app's stored preference are both set before the activity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Prefs.setContactsPermissionAllowed(context, true);
        // A frame passes: the toolbar's menu (with the search) is built, as on a device before the
        // contacts arrive (the backend answers only after it).
        synchronized (Backend.get()) {
            activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
            // idleFor moves the main looper's clock forward 50 ms and runs what is due in that
            // time.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list = activity.findViewById(R.id.contactsRecyclerView);
        // Tests start only once the list has an adapter.
        waitFor(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    private View row(String name) {
        return rowOf(list, name, list);
    }

    /** Taps the contact's invite label and picks the first number or address offered. */
    private void invite(String name) throws InterruptedException {
        row(name).findViewById(R.id.textParticipantInvite).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out its list of choices before its first child is clicked.
        shadowOf(activity.getMainLooper()).idle();
        choice.getRecyclerView().getChildAt(0).performClick();
    }

    @Test
    public void theBackendsUsersAndTheDevicesContactsAreMergedAndSearchedByName() throws Exception {
        // Six entries after merging; a contact shown once with no invite label is a registered
        // user, and one with a visible invite label is not.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(1, shown(list, "Lejla H").size());
        assertEquals(View.GONE, row("Lejla H").findViewById(R.id.textParticipantInvite).getVisibility());
        assertEquals(View.VISIBLE, row("Zoran Zec").findViewById(R.id.textParticipantInvite).getVisibility());

        SearchView search = (SearchView) MenuItemCompat.getActionView(
                ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        // the keyboard is told it edits text, with each word capitalised
        EditorInfo editor = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo, so the search field's input type can be
        // checked.
        search.findViewById(android.support.v7.appcompat.R.id.search_src_text).onCreateInputConnection(editor);
        // Masking with the class bits and the cap-words flag ignores any other flags the field may
        // set.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                editor.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_CAP_WORDS));
        // "MA" matches two names regardless of case: one registered user and the device's mail
        // contact.
        search.setQuery("MA", false);
        // Idling lets the filtering run before the counts are read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, shown(list, "Marko Petrovic").size());
        assertEquals(1, shown(list, "Mila Mail").size());
    }

    @Test
    public void aRegisteredUsersProfileOpens() throws Exception {
        row("Marko Petrovic").findViewById(R.id.textParticipantName).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        // The profile gets the clicked user wrapped with Parceler under userDetails; 2 is that
        // user's backend id.
        assertEquals(2, ((User) Parcels.unwrap(started.getParcelableExtra("userDetails"))).getId());
    }

    @Test
    public void aTapOnARowWhileTheListReloadsOpensNothing() throws Exception {
        View name = row("Marko Petrovic").findViewById(R.id.textParticipantName);
        SearchView search = (SearchView) MenuItemCompat.getActionView(
                ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        // The search reloads the list; the row has no position until the next layout.
        search.setQuery("Zoran", false);
        // The click on the old view comes before the looper runs a layout, so nothing may start;
        // after idling, the filtered list holds the one match.
        name.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFriendIsInvitedBySmsAndAnotherByMail() throws Exception {
        // Each invite picks the first offered choice: a phone number for one contact, the mail
        // address for the mail contact.
        invite("Zoran Zec");
        invite("Mila Mail");
        String message = activity.getString(R.string.text_label_tell_a_friend);
        // Both messages use the app's tell-a-friend text, and the wait is needed because the sends
        // are asynchronous.
        waitFor(() -> Backend.get().outbox().containsAll(Arrays.asList("SMS to +38761000099: " + message,
                "Mail to mila@example.com: " + message)));
        assertTrue(Backend.get().outbox().contains("SMS to +38761000099: " + message));
        assertTrue(Backend.get().outbox().contains("Mail to mila@example.com: " + message));
        // After sending, the row's label reads Invited, and the mail row's label stops taking
        // clicks.
        assertEquals(1, shown(row("Zoran Zec"), "Invited").size());
        assertFalse(row("Mila Mail").findViewById(R.id.textParticipantInvite).isClickable());
    }

    @Test
    public void aRegisteredOrInvalidNumberIsRefusedAndCanBeInvitedAgain() throws Exception {
        // A number that is already registered is refused with a snackbar, and the row's label
        // stays Invite.
        invite("Petar Peric");
        String registered = activity.getString(R.string.snackbar_message_already_registered);
        waitFor(() -> !shown(activity.getWindow().getDecorView(), registered).isEmpty());
        assertEquals(1, shown(row("Petar Peric"), "Invite").size());

        // The invalid number shows its error once and leaves the label clickable, and no message
        // with the invite text reaches the outbox.
        invite("Bad Number");
        String invalid = activity.getString(R.string.error_phone_number_invalid);
        waitFor(() -> !shown(activity.getWindow().getDecorView(), invalid).isEmpty());
        assertEquals(1, shown(activity.getWindow().getDecorView(), invalid).size());
        assertTrue(row("Bad Number").findViewById(R.id.textParticipantInvite).isClickable());
        assertFalse(Backend.get().outbox().toString().contains(activity.getString(R.string.text_label_tell_a_friend)));
    }
}
