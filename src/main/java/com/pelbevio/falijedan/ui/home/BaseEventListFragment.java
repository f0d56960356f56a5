/*
 * Shared logic for paged event-list tabs, with subclasses supplying the fetching, adapter and push
 * handling through the abstract hooks. onCreateView copies push extras from the activity intent;
 * then onViewCreated finds the views and calls setupRecyclerView, setupEmptyState, restoreData and
 * handlePendingPush in that order. Any of three triggers moves pageNumber and calls the subclass's
 * fetchPage: scrolling near the end, pull-to-refresh, or too few accepted invitations on a page.
 * The isLoading, isLastPage and isReloading flags decide when the scroll trigger may fire. While
 * started, the fragment is registered on the default EventBus and hands new-notification events to
 * handlePushNotification.
 */
package com.pelbevio.falijedan.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.util.events.NewNotificationEvent;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseEventListFragment extends Fragment {

    public static final String TAG = BaseEventListFragment.class.getSimpleName();

    public AppCompatActivity activity;

    public RecyclerView recyclerView;
    public LinearLayout noEventsLayout;
    public TextView noEventsTitle, noEventsMessage;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayoutManager layoutManager;

    /**
     * Scroll paging fires only when no request is in flight, more pages exist and no refresh is
     * running; subclasses such as PastEventsFragment set isLastPage and clear isReloading from
     * their responses.
     */
    public boolean isLoading = false;
    public boolean isLastPage = false;
    public boolean isReloading = false;

    /**
     * When false, subclasses such as PastEventsFragment pass each page through
     * retainAcceptedInvitations, so only accepted invitations are listed.
     */
    public boolean allEventsShown = true;
    /**
     * Starts at 1; loadNextPage increments it before fetching, and refresh sets it back to 1.
     */
    public int pageNumber = 1;

    /**
     * Filled from the activity intent in onCreateView; zero ids mean no pending push, and
     * clearPushExtras resets both ids to zero.
     */
    public int eventId;
    public int invitationId;
    public int eventType;
    public String pushNotificationType;

    /**
     * Taken from the container passed to onCreateView, so the fragment must be hosted directly in
     * a ViewPager or that cast fails.
     */
    public ViewPager viewPager;

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            // Only downward scrolls can request a page, so upward scrolling never triggers
            // loading.
            if (dy > 0) //check for scroll down
            {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage && !isReloading) {
                    // Example: first visible position 7 with 10 rows on screen gives 7 + 10 + 3 =
                    // 20, so a list of 20 items loads the next page; a list of 30 does not yet.
                    if ((pastVisiblesItems + visibleItemCount + 3) >= totalItemCount && visibleItemCount >= 0) {
                       loadNextPage();
                    }
                }
            }
        }
    };

    public BaseEventListFragment() {}

    /**
     * Counts invitations whose status is the string "1" and, if there are at most two, asks for
     * the next page before filtering. It then removes every other invitation from the given list
     * in place, so the caller's list must support removal. Example: a page of 10 with 2 accepted
     * triggers the next page and leaves 2 entries.
     */
    public void retainAcceptedInvitations(List<Invitation> invitationList) {
        int acceptedInvitations = 0;
        for (Invitation i: invitationList) {
            if (i.getStatus().equals(String.valueOf(1))) {
                acceptedInvitations++;
            }
        }

        if (acceptedInvitations <=2) {
            if (!isLastPage) {
                loadNextPage();
            }
        }

        for (Iterator<Invitation> it = invitationList.iterator(); it.hasNext();) {
            Invitation invitation = it.next();
            if (!invitation.getStatus().equals(String.valueOf(1))) {
                it.remove();
            }
        }
    }

    /**
     * Linear search by id that returns the position of the first match, or -1 when no invitation
     * has that id.
     */
    public int indexOfInvitation(List<Invitation> invitationList, int invitationId) {
        for (int i = 0; i < invitationList.size(); i++) {
            Invitation invitation = invitationList.get(i);

            if (invitation.getId() == invitationId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clearing the flag also hides the progress bar and stops the refresh spinner, so the views
     * must already be bound by onViewCreated.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            isLoading = true;
        } else {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The increment comes first because fetchPage reads pageNumber to choose which page to
     * request.
     */
    public void loadNextPage() {
        pageNumber++;
        fetchPage();
    }

    public boolean isAllEventsShown() {
        return allEventsShown;
    }

    public boolean showsAllEvents() {
        return allEventsShown;
    }

    /**
     * onViewCreated calls the first five hooks in a fixed order; handlePushNotification is called
     * for each EventBus notification.
     */
    public abstract void setupRecyclerView();
    public abstract void setupEmptyState();
    public abstract void fetchPage();
    public abstract void showFooterLoading();
    public abstract void restoreData();
    public abstract void handlePendingPush();
    public abstract void handlePushNotification(int eventId, int invitationId, String invitationType);

    public void clearPushExtras() {
        // Overwriting the intent extras means a later view creation reads zero ids and does not
        // handle the same push again.
        activity.getIntent().putExtra("pushNotificationEventId", 0);
        activity.getIntent().putExtra("pushNotificationInvitationId", 0);

        eventId = 0;
        invitationId = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        eventId = getActivity().getIntent().getIntExtra("pushNotificationEventId", 0);
        invitationId = getActivity().getIntent().getIntExtra("pushNotificationInvitationId", 0);
        // eventType defaults to -1 and pushNotificationType to null when the intent carries no
        // push.
        eventType = getActivity().getIntent().getIntExtra("pushNotificationEventTypeKey", -1);
        pushNotificationType = getActivity().getIntent().getStringExtra("pushNotificationType");

        viewPager = (ViewPager) container;
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; other contexts fail this cast.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.eventList);
        noEventsLayout = (LinearLayout) view.findViewById(R.id.noEventsYetLayout);
        noEventsTitle = (TextView) view.findViewById(R.id.noEventsTitle);
        noEventsMessage = (TextView) view.findViewById(R.id.noEventsMessage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays visible until setLoading(false) hides it after the first response.
        progressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Created before setupRecyclerView, which subclasses use to attach it to the list.
        layoutManager = new LinearLayoutManager(activity);

        setupRecyclerView();
        setupEmptyState();
        // restoreData runs after setupRecyclerView so the adapter already exists when data is
        // restored or fetched.
        restoreData();

        // Handled last so the pending push can be looked up in the restored list.
        handlePendingPush();
    }

    /**
     * Sets isLoading and isReloading so scroll paging stays off and the subclass replaces its list
     * on the first non-empty page; showFooterLoading turns the footer back on, because paging may
     * have disabled it.
     */
    public void refresh() {
        pageNumber    = 1;
        isLoading     = true;
        isLastPage    = false;
        isReloading   = true;
        showFooterLoading();
        fetchPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void setAllEventsShown(boolean allEventsShown) {
        this.allEventsShown = allEventsShown;
    }

    public void setEmptyVisible(boolean value) {
        if (value) {
            noEventsLayout.setVisibility(View.VISIBLE);
        } else {
            noEventsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by EventBus for each NewNotificationEvent while registered; the event's ids and type
     * go to the subclass hook.
     */
    @Subscribe
    public void newNotificationArrived(NewNotificationEvent event) {
        int eventId = event.getEventId();
        int invitationId = event.getInvitationId();
        String type = event.getType();

        handlePushNotification(eventId, invitationId, type);
    }
}
