/*
 * Lists the participants of one event in up to four swipeable tabs: going, skipped, waiting and,
 * for the owner of an event with privacy status 1, join requests. onCreate reads the intent
 * extras, picks the invitation from the shared EventInvitationState lists, derives ownership and
 * pending-request flags, then builds the pager and tabs. The requests tab at index 3 gets a custom
 * view with a count badge, which ParticipantsEvent posts on EventBus keep current while the
 * activity is started. Leaving by back or up clears each pending user's reinvited flag and returns
 * RESULT_OK for event type 1.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.ParticipantsPagerAdapter;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.events.ParticipantsEvent;

import org.greenrobot.eventbus.Subscribe;

public class ParticipantsActivity extends AppCompatActivity {
    public static final String TAG = ParticipantsActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ActionBar actionBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private ParticipantsPagerAdapter pagerAdapter;
    private Invitation invitation;
    /**
     * Intent extra "eventType", default 1; it chooses the source list in loadInvitation and
     * whether finishWithResult reports RESULT_OK.
     */
    private int eventType;
    /**
     * Index into the chosen EventInvitationState list; -1 means the single current invitation
     * instead of a list entry.
     */
    private int eventDetailsId;
    private boolean fromProfile;
    private boolean isOwner;
    /**
     * True only when the requests tab exists and at least one join request was pending at
     * creation; it guards every access to tab 3's custom view.
     */
    private boolean hasPendingRequests;
    private String notificationType;

    /**
     * Titles are added in tab order, so the requests title, added last and only for an owned event
     * with privacy status 1, lands at index 3, the index the other methods use.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new ParticipantsPagerAdapter(this, getSupportFragmentManager(), invitation, eventType,
                isOwner);
        pagerAdapter.addTitle(getString(R.string.fragment_participants_going));
        pagerAdapter.addTitle(getString(R.string.fragment_participants_skip));
        pagerAdapter.addTitle(getString(R.string.fragment_participants_waiting));
        if (invitation.getEvent().getPrivacyStatus() == 1 && isOwner) {
            pagerAdapter.addTitle(getString(R.string.fragment_participants_requests));
        }
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Does nothing unless the requests tab has its custom view; white marks tab 3 as selected,
     * colorPrimaryDark as not selected.
     */
    private void updateRequestsTabColor(boolean active) {

        if (hasPendingRequests) {
            if (active) {
                ((TextView) tabLayout.getTabAt(3).getCustomView().
                        findViewById(R.id.requestsText)).setTextColor(getResources().getColor(R.color.white));
            } else {
                ((TextView) tabLayout.getTabAt(3).getCustomView().
                        findViewById(R.id.requestsText)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    /**
     * Selection order: -1 takes the current invitation; otherwise the profile flag picks the
     * declined list, then event type 1 the invitation list and any other type the accepted list.
     * For example eventDetailsId 2, fromProfile false and eventType 2 reads entry 2 of the
     * accepted list.
     */
    private void loadInvitation() {
        try {
            if (eventDetailsId == -1) {
                invitation = EventInvitationState.getInstance().getInvitation();
            } else {
                if (fromProfile) {
                    invitation = EventInvitationState.getInstance().
                            getDeclinedInvitations().get(eventDetailsId);
                } else {
                    if (eventType == 1) {
                        invitation = EventInvitationState.getInstance().getInvitations().get(eventDetailsId);
                    } else {
                        invitation = EventInvitationState.getInstance().
                                getAcceptedInvitations().get(eventDetailsId);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An out-of-range index leaves invitation null, so onCreate's null check returns
            // before any tab is built.
            finish();
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.fragment_participants);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // With a limit of 3 and at most four pages, every other page stays within range of the
        // current one, so no tab's fragment is dropped while swiping.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    /**
     * setupWithViewPager creates the tabs from the adapter titles, so the requests tab can only be
     * customised after it; the listener set last then moves the pager on tab selection.
     */
    private void setupTabs() {
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupRequestsTab();
        setupTabListener();
    }

    private void setupRequestsTab() {

        if (hasPendingRequests) {
            // The badge starts with the number of join requests pending at creation;
            // onJoinRequestsChanged updates it later.
            tabLayout.getTabAt(3).setCustomView(R.layout.requests_tab_custom);
            ((TextView) tabLayout.getTabAt(3).getCustomView().
                    findViewById(R.id.eventDescriptionRequests)).
                    setText(String.valueOf(invitation.getEvent().getPreInvitationsPending().size()));
        }
    }

    private void setupTabListener() {
        // Each selected tab scrolls the pager to the same index with animation; only tab 3 turns
        // the requests text to its active color.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        viewPager.setCurrentItem(0, true);
                        updateRequestsTabColor(false);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1, true);
                        updateRequestsTabColor(false);
                        break;
                    case 2:
                        viewPager.setCurrentItem(2, true);
                        updateRequestsTabColor(false);
                        break;
                    case 3:
                        viewPager.setCurrentItem(3, true);
                        updateRequestsTabColor(true);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Only event type 1 reports RESULT_OK; other types finish with the default result,
     * RESULT_CANCELED.
     */
    private void finishWithResult() {

        if (eventType == 1) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Clears the reinvited flag on every pending invitation user of the event; both back and up
     * navigation call it before finishing.
     */
    private void resetReinvitedUsers() {
        for (InvitationUser user : invitation.getEvent().getInvitationsPending()) {
            user.setReinvited(false);
        }
    }

    /**
     * Delivered only while registered, between onStart and onStop. The posted list replaces the
     * event's pending join requests; a non-empty list updates the badge count and an empty one
     * hides the badge layout. Without pending requests at creation there is no custom view, so the
     * post is ignored.
     */
    @Subscribe
    public void onJoinRequestsChanged(ParticipantsEvent event) {
        if (hasPendingRequests) {
            invitation.getEvent().setPreInvitationsPending(event.getInvitationUsers());
            if (event.getInvitationUsers().size() > 0) {
                ((TextView) tabLayout.getTabAt(3).getCustomView().
                        findViewById(R.id.eventDescriptionRequests)).
                        setText(String.valueOf(event.getInvitationUsers().size()));
            } else {
                ((RelativeLayout) tabLayout.getTabAt(3).getCustomView().
                        findViewById(R.id.requestsNotificationLayout)).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        resetReinvitedUsers();
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_participants);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Missing extras default to list index 0, event type 1 and a source other than the
        // profile.
        eventDetailsId = getIntent().getIntExtra("eventDetailsId", 0);
        eventType = getIntent().getIntExtra("eventType", 1);
        fromProfile = getIntent().getBooleanExtra("eventTypeFromProfile", false);
        notificationType = getIntent().getStringExtra("pushNotificationType");
        setupToolbar();
        // The views are looked up first because setupTabs needs viewPager and tabLayout;
        // loadInvitation may already have called finish.
        loadInvitation();
        if (invitation == null) {
            finish();
            return;
        }
        // Ownership means the event creator's id equals the user id stored in Prefs.
        if ((invitation != null) && (invitation.getEvent().getUser().getId()
                == Prefs.getUserId(this))) {
            isOwner = true;
        }
        // These are the conditions for the requests tab plus a non-empty list, so
        // hasPendingRequests implies tab 3 exists.
        if ((invitation.getEvent().getPrivacyStatus() == 1) && isOwner &&
                (invitation.getEvent().getPreInvitationsPending().size() > 0)) {
            hasPendingRequests = true;
        }
        setupTabs();
        if (notificationType != null) {
            // A join-request push opens directly on the requests tab; the type comparison ignores
            // case.
            if (notificationType.equalsIgnoreCase("PUBLIC_EVENT_JOIN_REQUEST")) {
                viewPager.setCurrentItem(3);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                resetReinvitedUsers();
                finishWithResult();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so join-request events only reach a started
        // activity.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
