package com.pelbevio.falijedan.ui.home;

import static com.pelbevio.falijedan.ui.home.HomeTestSupport.createEvent;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.fragment;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.row;
import static com.pelbevio.falijedan.ui.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PastEventsTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetState();
        BackendFixture.start();
        BackendFixture.signIn(RuntimeEnvironment.getApplication(), "Ana", "Ivic", "+38761000001");
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    @Test
    public void pastEventsPageAndOpenTheirDetail() throws Exception {
        // The seeded run 10 days ago and ten more games Ana played.
        for (int i = 0; i < 10; i++) {
            createEvent(Prefs.getToken(RuntimeEnvironment.getApplication()), "darts", 0, -20 - i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PastEventsFragment fragment = fragment(activity, PastEventsFragment.class);
        waitUntil(() -> !fragment.isLoading && fragment.recyclerView.getChildCount() > 1);
        assertEquals(10, EventInvitationState.getInstance().getAcceptedInvitations().size());
        assertEquals(4, EventInvitationState.getInstance().getAcceptedInvitations().get(0).getEvent().getId());

        fragment.recyclerView.scrollBy(0, 20000);
        waitUntil(() -> EventInvitationState.getInstance().getAcceptedInvitations().size() == 11);
        assertEquals(11, EventInvitationState.getInstance().getAcceptedInvitations().size());

        shadowOf(activity).getNextStartedActivity();
        row(fragment.recyclerView, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("eventType", 0));
        assertEquals(0, detail.getIntExtra("eventDetailsId", -1));
    }
}
