/*
 * Checks two UI helpers through the screens that use them: the long-press tooltip on a participant
 * row of AddNewParticipantActivity, and ProfileFragment's sectioned list with its header and
 * paging footer. setUp resets the default EventBus by reflection and clears the shared
 * EventInvitationState, so nothing from an earlier test leaks in, then starts a fresh backend.
 * Each test signs in its own user. The tooltip test measures where the tip sits relative to its
 * row and checks that lifting the finger removes it. The list test creates eleven events and reads
 * every shown item in adapter order.
 */
package com.pelbevio.falijedan.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.AddNewParticipantActivity;
import com.pelbevio.falijedan.ui.event.create.WhoFriendsFragment;
import com.pelbevio.falijedan.ui.home.ProfileFragment;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The tooltip and sectioned-list stand-ins doing their work under the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class StandInsThroughCallersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Setting the private static defaultInstance to null makes the next EventBus.getDefault
        // build a new bus, which drops subscribers left by earlier tests.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        EventInvitationState.clearInstance();
        BackendFixture.start();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /** The TextView directly in the content frame with this text, or null. */
    private static TextView toolTip(ViewGroup content, String text) {
        // Only direct children of the content frame are searched, because the tip is expected to
        // be added there and not inside the row.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void aLongPressedParticipantShowsItsNameAboveTheRowUntilTheFingerLifts() throws Exception {
        BackendFixture.signIn(context, "Marko", "Petrovic", "+38761000002");
        // Marko's invitation to event 1 is fetched in full and put into the shared state that the
        // participants screen reads.
        for (JsonObject i : Backend.get().invitationsOf(2)) {
            if (i.getAsJsonObject("event").get("id").getAsInt() == 1) {
                EventInvitationState.getInstance().setInvitation(ApiFactory.createService(EventInvitationApi.class, context)
                        .getInvitationDetails(i.get("id").getAsInt()).execute().body());
            }
        }
        Intent intent = new Intent(context, AddNewParticipantActivity.class)
                .putExtra("eventDetailsId", -1).putExtra("eventType", 1);
        AddNewParticipantActivity activity = Robolectric.buildActivity(AddNewParticipantActivity.class, intent).setup().get();
        // The friend is added through the fragment's selectFriend rather than by tapping a
        // contact.
        WhoFriendsFragment friends = (WhoFriendsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.fragment_create_event_friends));
        friends.selectFriend(new User("Nina Nikolic", "+38761000061"));
        RecyclerView grid = activity.findViewById(R.id.participantsRecycler);
        // The grid lays out asynchronously, so the test waits until position 0 has a view holder.
        BackendFixture.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNull(toolTip(content, "Nina Nikolic"));

        assertTrue(row.performLongClick());
        TextView tip = toolTip(content, "Nina Nikolic");
        assertNotNull(tip);
        // The tip's position is read only once it has a height and its vertical scale has reached
        // 1, so it is measured at full size.
        BackendFixture.waitFor(() -> tip.getHeight() > 0 && tip.getScaleY() == 1f);
        int[] tipAt = new int[2];
        int[] rowAt = new int[2];
        tip.getLocationInWindow(tipAt);
        row.getLocationInWindow(rowAt);
        // The tip's bottom edge must meet the row's top exactly, and the horizontal spans must
        // overlap; for example, a 40 px tip whose top is at y 200 sits on a row whose top is at
        // 240.
        assertEquals(rowAt[1], tipAt[1] + tip.getHeight());
        assertTrue(tipAt[0] <= rowAt[0] + row.getWidth() && tipAt[0] + tip.getWidth() >= rowAt[0]);

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at the row's centre is the finger lifting, the event that must hide the
        // tip.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0);
        row.dispatchTouchEvent(up);
        up.recycle();
        assertNull(toolTip(content, "Nina Nikolic"));
        // The tip is checked as removed both from the content frame and from any parent, and the
        // screen must stay open.
        assertNull(tip.getParent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theProfileListShowsItsHeaderRowsAndPagingFooterInOrder() throws Exception {
        int sara = BackendFixture.signIn(context, "Sara", "Saric", "+38761000071").getId();
        EventApi events = ApiFactory.createService(EventApi.class, context);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Eleven events, one to eleven days ahead and formatted in UTC, are more than the first
        // page shows, so a second page remains.
        for (int day = 1; day <= 11; day++) {
            String date = format.format(new Date(System.currentTimeMillis() + day * 86400000L));
            events.createEvent(sara, "Tennis", "Club", "", "Court " + day, 4, date, 0, null, null, 0, null, new ArrayList<String>()).execute();
        }
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the fragment's views inflate with the app's styles; a
        // plain AppCompatActivity hosts the fragment on its own.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        ProfileFragment fragment = new ProfileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.upcomingAndPastEventsRecyclerView);
        // The wait needs the item count, the laid-out children and the finished load all at once,
        // so the checks below see a settled first page.
        BackendFixture.waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getChildCount() == 12 && !fragment.isLoading);

        // page one of two: the ten latest events, newest first, under their header, then the paging footer
        SectionedRecyclerViewAdapter<?, ?, ?> adapter = (SectionedRecyclerViewAdapter<?, ?, ?>) list.getAdapter();
        // Twelve items are one header, ten event rows and one footer.
        assertEquals(12, adapter.getItemCount());
        assertFalse(fragment.isLastPage);
        StringBuilder shown = new StringBuilder();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            View view = list.findViewHolderForAdapterPosition(p).itemView;
            // Each adapter position must be the child at the same index, which shows the list is
            // laid out in adapter order from the top.
            assertEquals(view, list.getChildAt(p));
            if (adapter.isSectionHeaderPosition(p)) {
                shown.append("header ").append(((TextView) view.findViewById(R.id.sectionTitle)).getText());
            } else if (adapter.isSectionFooterPosition(p)) {
                shown.append("footer ").append(((TextView) view.findViewById(R.id.textFooter)).getText());
            } else {
                shown.append("row ").append(((TextView) view.findViewById(R.id.eventAddress)).getText());
            }
            shown.append('|');
        }
        String expected = "header " + context.getString(R.string.fragment_upcoming_events).toUpperCase() + "|";
        // Rows run from day 11 down to day 2; day 1 is left for the second page.
        for (int day = 11; day >= 2; day--) {
            expected += "row Court " + day + " Club|";
        }
        // The footer shows the loading label while more pages remain.
        expected += "footer " + context.getString(R.string.text_label_loading) + "|";
        assertEquals(expected, shown.toString());
    }
}
