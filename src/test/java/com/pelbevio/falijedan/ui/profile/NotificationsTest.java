/*
 * Robolectric tests of NotificationsFragment, hosted through Screens.host after BackendFixture is
 * started and a user is signed in. Notifications come from event messages posted as user 2, from
 * Backend.remind, or from the seeded data. The tests wait on the fragment's notifications list,
 * adapter and RecyclerView, which they read directly. They cover opening each kind of
 * notification, reloading on a push, paging on scroll, and retrying a page or reload that failed.
 */
package com.pelbevio.falijedan.ui.profile;

import static com.pelbevio.falijedan.ui.profile.Screens.host;
import static com.pelbevio.falijedan.ui.profile.Screens.push;
import static com.pelbevio.falijedan.ui.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventMessageApi;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.FeedbackActivity;
import com.pelbevio.falijedan.ui.home.NotificationsFragment;
import com.pelbevio.falijedan.util.EventInvitationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.freshState();
        BackendFixture.start();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /** Marko writes eleven messages on event 1; Ana's screen lists the first ten of her twelve notifications. */
    private NotificationsFragment anasFirstPageOfTwelve() throws Exception {
        // The loop posts "Message 0" to "Message 10" as user 2. Signing user 1 in again before
        // hosting makes the fragment load that user's list. The wait needs both ten items and at
        // least one row laid out.
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        EventMessageApi api = ApiFactory.createService(EventMessageApi.class, context);
        for (int i = 0; i < 11; i++) {
            api.postEventMessage(1, 2, "Message " + i).execute();
        }
        BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001");
        final NotificationsFragment fragment = host(new NotificationsFragment());
        waitFor(() -> fragment.notifications.size() == 10 && fragment.recyclerView.getChildCount() > 0);
        return fragment;
    }

    @Test
    public void notificationsAreListedAndOpenTheirEvent() throws Exception {
        int ana = BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001").getId();
        final NotificationsFragment fragment = host(new NotificationsFragment());
        // User 1 starts with a single seeded notification; the wait ends only once that row holds
        // its text view.
        waitFor(() -> fragment.recyclerView.getChildCount() == 1
                && fragment.recyclerView.getChildAt(0).findViewById(R.id.textNotification) != null);

        assertEquals(1, fragment.adapter.getItemCount());
        TextView text = fragment.recyclerView.getChildAt(0).findViewById(R.id.textNotification);
        assertTrue(text.getText().toString().startsWith("Marko Petrovic"));

        // Tapping it must start EventDetailActivity with eventType 1 and eventDetailsId -1, and
        // leave user 1's first invitation in EventInvitationState.
        fragment.recyclerView.getChildAt(0).performClick();
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("eventType", 0));
        assertEquals(-1, started.getIntExtra("eventDetailsId", 0));
        assertEquals(Backend.get().invitationsOf(ana).get(0).get("id").getAsInt(),
                EventInvitationState.getInstance().getInvitation().getId());
    }

    @Test
    public void aPushReloadsTheList() throws Exception {
        BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001");
        final NotificationsFragment fragment = host(new NotificationsFragment());
        // The first load must be in and the refresh indicator stopped before the push is
        // simulated.
        waitFor(() -> fragment.notifications.size() == 1 && !fragment.swipeRefreshLayout.isRefreshing());
        // User 2 posts one message, then user 1 is signed in again so the reload that the push
        // triggers fetches user 1's list.
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        ApiFactory.createService(EventMessageApi.class, context).postEventMessage(1, 2, "Starting at 8").execute();
        BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001");
        push("NEW_MESSAGE", 1, 0);
        // The list grows from 1 to 2, with the new message first.
        waitFor(() -> fragment.notifications.size() == 2);
        assertEquals(2, fragment.notifications.size());
        assertEquals("Starting at 8", fragment.notifications.get(0).getMessage());
    }

    @Test
    public void scrollingDownLoadsTheNextPage() throws Exception {
        final NotificationsFragment fragment = anasFirstPageOfTwelve();
        // Ten notifications give an adapter count of 11, one more than the list; once the second
        // page arrives, both counts read 12.
        assertEquals(11, fragment.adapter.getItemCount());

        // Scrolling 2000 px down reaches the end of the list and asks for the second page.
        fragment.recyclerView.scrollBy(0, 2000);
        waitFor(() -> fragment.notifications.size() == 12);
        assertEquals(12, fragment.notifications.size());
        assertEquals(12, fragment.adapter.getItemCount());
    }

    @Test
    public void aPageOrReloadThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        final NotificationsFragment fragment = anasFirstPageOfTwelve();
        String backend = System.getProperty(ApiFactory.BACKEND_URL_PROPERTY);

        // The network is down while the second page is asked for
        System.setProperty(ApiFactory.BACKEND_URL_PROPERTY, "http://127.0.0.1:1/");
        // With the backend property pointing at port 1 on the local host, where nothing is
        // expected to answer, the page request fails and the general error snackbar appears.
        fragment.recyclerView.scrollBy(0, 2000);
        waitFor(() -> Screens.snackbarText(fragment.getView()) != null);
        assertEquals(context.getString(R.string.snackbar_message_general_error), Screens.snackbarText(fragment.getView()));
        // With the address restored, scrolling up and back down asks for the failed page again,
        // and the list reaches 12.
        System.setProperty(ApiFactory.BACKEND_URL_PROPERTY, backend);
        fragment.recyclerView.scrollBy(0, -2000);
        fragment.recyclerView.scrollBy(0, 2000);
        waitFor(() -> fragment.notifications.size() == 12);
        assertEquals(12, fragment.notifications.size());

        // A pull to refresh fails too: the next scroll loads the list again from its first page
        System.setProperty(ApiFactory.BACKEND_URL_PROPERTY, "http://127.0.0.1:1/");
        // The indicator is set by hand and reload is called directly, as a pull would do; the wait
        // ends when the failure turns the indicator off.
        fragment.swipeRefreshLayout.setRefreshing(true);
        fragment.reload();
        waitFor(() -> !fragment.swipeRefreshLayout.isRefreshing());
        System.setProperty(ApiFactory.BACKEND_URL_PROPERTY, backend);
        fragment.recyclerView.scrollBy(0, -2000);
        fragment.recyclerView.scrollBy(0, 2000);
        waitFor(() -> fragment.notifications.size() == 12 && fragment.adapter.getItemCount() == 12);
        assertEquals(12, fragment.notifications.size());
        // The newest message, "Message 10", is first again, so the list was rebuilt from its first
        // page.
        assertEquals("Message 10", fragment.notifications.get(0).getMessage());
    }

    @Test
    public void eachReminderOpensItsTarget() throws Exception {
        int ana = BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001").getId();
        // Three reminders for user 1; only the second one carries a survey link.
        Backend.get().remind(17, ana, 0, null);
        Backend.get().remind(18, ana, 0, "https://survey.example/1");
        Backend.get().remind(19, ana, 4, null);
        final NotificationsFragment fragment = host(new NotificationsFragment());
        // newest first: recreate, survey, feedback, then the seeded invitation
        waitFor(() -> fragment.recyclerView.getChildCount() == 4
                && fragment.recyclerView.getChildAt(3).findViewById(R.id.textNotification) != null);
        // The newest row shows the app's initials label in place of a person's initials.
        assertEquals(context.getString(R.string.text_label_falijedan_initials),
                ((TextView) fragment.recyclerView.getChildAt(0).findViewById(R.id.imageParticipantInitials)).getText().toString());

        // Row 0 must start CreateEventActivity with eventType 2, row 1 must view the survey link
        // with ACTION_VIEW, and row 2 must start FeedbackActivity.
        fragment.recyclerView.getChildAt(0).performClick();
        Intent recreate = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), recreate.getComponent().getClassName());
        assertEquals(2, recreate.getIntExtra("eventType", 0));
        fragment.recyclerView.getChildAt(1).performClick();
        Intent survey = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertEquals(Uri.parse("https://survey.example/1"), survey.getData());
        fragment.recyclerView.getChildAt(2).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
