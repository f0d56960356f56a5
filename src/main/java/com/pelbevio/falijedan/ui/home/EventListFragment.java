/*
 * Loads the user's upcoming invitations page by page into the singleton EventInvitationState list,
 * which the adapter displays. fetchPage requests the current page. handleResponse empties the
 * shared list first when a reload is in progress, appends the page and turns paging off when the
 * server reports no next page. restoreData reuses invitations already in shared state instead of
 * fetching them again. A push either opens the matching invitation's detail screen by its position
 * in the shared list, fetches the invitation by id when it is not listed, or removes or reloads
 * entries.
 */
package com.pelbevio.falijedan.ui.home;

import android.content.Intent;
import android.support.design.widget.Snackbar;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.EventListAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.PaginationInvitation;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Upcoming events tab listing the user's invitations kept in the shared EventInvitationState,
 * nearest first. The filter (all events or the ones the user is going to) is the base class's
 * allEventsShown flag, as in PastEventsFragment.
 */
public class EventListFragment extends BaseEventListFragment {

    private EventListAdapter eventsAdapter;

    /**
     * Set by loadMoreEvents and cleared in both callbacks of fetchPage, whatever the outcome.
     */
    public boolean isLoadingMore = false;

    /**
     * When set, the next reload replaces the list even if it brings no invitations.
     */
    private boolean fullRefresh = false;

    private void handleResponse(Response<PaginationInvitation> response) {
        PaginationInvitation paginationResult = response.body();
        if (paginationResult != null) {
            List<Invitation> invitationList = paginationResult.getInvitations();

            // A null next-page URL marks the end: isLastPage stops further loads, the shared state
            // remembers it for restoreData, and the adapter's pagination footer is turned off.
            if (paginationResult.getNextPageUrl() == null) {
                isLastPage = true;
                EventInvitationState.getInstance().setInvitationsLoaded(true);
                eventsAdapter.setPaginationEnabled(false);
            }

            // An empty page is ignored unless fullRefresh is set. Example: with isReloading true,
            // an empty page and fullRefresh false, nothing is cleared and isReloading stays true.
            if ((invitationList != null) && (invitationList.size() > 0 || fullRefresh)) {
                // The old items are cleared only after the new page has arrived, so a failed
                // reload keeps the previous list on screen.
                if (isReloading) {
                    isReloading = false;
                    fullRefresh = false;
                    EventInvitationState.getInstance().getInvitations().clear();
                    eventsAdapter.resetSectionCounts();
                }

                // With the going-only filter, the page is narrowed before it is added, so one
                // server page can add fewer rows than it returned.
                if (!isShowingAllEvents()) {
                    retainAcceptedInvitations(invitationList);
                }

                // The adapter holds the shared list itself, so appending here updates its data.
                EventInvitationState.getInstance().getInvitations().addAll(invitationList);
                // The adapter is handed only the newly added page.
                eventsAdapter.setInvitations(invitationList);
            }
        }
        // Runs for every successful reply, even with a null body, so the empty state always
        // follows the shared list.
        setEmptyVisible(EventInvitationState.getInstance().getInvitations().isEmpty());
    }

    @Override
    public void setupRecyclerView() {
        recyclerView.setPadding(0, 0, 0, 0);
        // The adapter gets the singleton's list; the rest of this class changes that list and then
        // notifies the adapter.
        eventsAdapter = new EventListAdapter(activity, EventInvitationState.getInstance().getInvitations(), recyclerView, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(eventsAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void setupEmptyState() {
        noEventsTitle.setText(activity.getString(R.string.text_title_no_upcoming_events));
        noEventsMessage.setText(activity.getString(R.string.text_message_no_upcoming_events));
    }

    @Override
    public void fetchPage() {
        // Without a view no request is made, so no loading state is shown and no callback runs.
        if (getView() != null) {
            setLoading(true);
            EventInvitationApi service = ApiFactory.createService(EventInvitationApi.class, activity);
            // Ascending by date: the adapter's sections (this week, next week, later) need that order.
            Call<PaginationInvitation> call = service.getInvitations(Prefs.getUserId(activity), pageNumber, "ASC");
            call.enqueue(new Callback<PaginationInvitation>() {
                @Override
                public void onResponse(Call<PaginationInvitation> call, Response<PaginationInvitation> response) {
                    setLoading(false);
                    isLoadingMore = false;

                    // A non-2xx reply only ends the loading state and leaves the list as it was.
                    if (response.isSuccessful()) {
                        handleResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<PaginationInvitation> call, Throwable t) {
                    setLoading(false);
                    isLoadingMore = false;
                }
            });
        }
    }

    @Override
    public void showFooterLoading() {
        eventsAdapter.setPaginationEnabled(true);
    }

    @Override
    public void restoreData() {
        if (getView() != null) {
            // Shared invitations can outlive this fragment's view, so a recreated view redraws
            // them and restores the last-page state instead of fetching again.
            if ((EventInvitationState.getInstance().getInvitations().size() > 0) && (eventsAdapter != null)) {
                setLoading(false);
                isLastPage = EventInvitationState.getInstance().isInvitationsLoaded();
                if (isLastPage) {
                    eventsAdapter.setPaginationEnabled(false);
                }
                eventsAdapter.notifyDataSetChanged();
            } else {
                fetchPage();
            }
        }
    }

    @Override
    public void handlePendingPush() {
        // Invitation pushes of any event type but 1 (past events) open here.
        if (invitationId > 0 && eventType != 1) {
            // This is the invitation's position in the shared list, or -1 when it is not loaded.
            int position = indexOfInvitation(EventInvitationState.getInstance().getInvitations(), invitationId);

            // Pager item 1 is selected in both branches, before any detail screen opens.
            viewPager.setCurrentItem(1);
            if (position != -1) {
                Intent intent = new Intent(activity, EventDetailActivity.class);
                // The detail screen receives a list position rather than an id.
                intent.putExtra("eventDetailsId", position);
                intent.putExtra("pushNotificationType", pushNotificationType);
                activity.startActivityForResult(intent, 1002);
            } else {
                // The invitation is not loaded yet, so it is fetched on its own to open it, and
                // the list is reloaded as well.
                openInvitation(invitationId);
                refresh();
            }

            // Clearing the push extras stops this push from being handled again on the next call.
            clearPushExtras();
        }
    }

    @Override
    public void handlePushNotification(int eventId, int invitationId, String invitationType) {
        int position = indexOfInvitation(EventInvitationState.getInstance().getInvitations(), invitationId);

        // A deleted event that is in the list is removed locally with no request. Any other push
        // for a listed invitation, or any push while the list is empty, reloads from the server. A
        // push for an unlisted invitation while the list is not empty does nothing.
        if (position != -1 && "EVENT_DELETED".equals(invitationType)) {
            EventInvitationState.getInstance().getInvitations().remove(position);
            refreshList();
        } else if (position != -1 || EventInvitationState.getInstance().getInvitations().isEmpty()) {
            refresh();
        }
    }

    public void openInvitation(int invitationId) {
        EventInvitationApi service = ApiFactory.createService(EventInvitationApi.class, activity);
        service.getInvitationDetails(invitationId).enqueue(new Callback<Invitation>() {
            @Override
            public void onResponse(Call<Invitation> call, Response<Invitation> response) {
                // A non-2xx reply opens nothing.
                if (response.isSuccessful()) {
                    Intent intent = new Intent(activity, EventDetailActivity.class);
                    intent.putExtra("eventDetailsId", -1);
                    intent.putExtra("pushNotificationType", pushNotificationType);

                    // EventDetailActivity reads the invitation from shared state when the id is -1.
                    EventInvitationState.getInstance().setInvitation(response.body());

                    activity.startActivityForResult(intent, 1002);
                }
            }

            @Override
            public void onFailure(Call<Invitation> call, Throwable t) {
                // The snackbar is anchored to recyclerView, so it is shown only while the view
                // exists.
                if (getView() != null) {
                    DialogUtils.showSnackbar(recyclerView, activity, activity.getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Redraws the list from the shared invitations, recounting the sections.
     */
    public void refreshList() {
        eventsAdapter.refresh();
        eventsAdapter.notifyDataSetChanged();
        setEmptyVisible(EventInvitationState.getInstance().getInvitations().isEmpty());
    }

    /**
     * Redraws from the shared invitations when there are any, otherwise loads them again.
     */
    public void reload() {
        if (getView() != null) {
            // The same test as in restoreData, but a match only redraws the list and leaves the
            // paging state untouched.
            if (EventInvitationState.getInstance().getInvitations().size() > 0 && eventsAdapter != null) {
                refreshList();
            } else {
                refresh();
            }
        }
    }

    public void refreshEvents() {
        refresh();
    }

    public void loadMoreEvents() {
        // Set before loadNextPage, so the flag is already raised while the request is in flight.
        isLoadingMore = true;
        loadNextPage();
    }

    /**
     * Copies the answer of the server into the invitation with the same id in the shared list.
     */
    public void updateInvitation(Invitation invitation) {
        // Matches by id and stops at the first match; if no invitation matches, nothing changes.
        // Only the status and the mute setting are copied.
        for (Invitation i : EventInvitationState.getInstance().getInvitations()) {
            if (i.getId() == invitation.getId()) {
                i.setStatus(invitation.getStatus());
                i.setMuteNotifications(invitation.getMuteNotifications());
                break;
            }
        }
    }

    public boolean isShowingAllEvents() {
        return isAllEventsShown();
    }

    public void setShowingAllEvents(boolean showingAllEvents) {
        setAllEventsShown(showingAllEvents);
    }

    public boolean isAllEventsListed() {
        return showsAllEvents();
    }

    public void setFullRefresh(boolean fullRefresh) {
        this.fullRefresh = fullRefresh;
    }

    /**
     * The list's filter: true for all events, false for the ones the user is going to.
     */
    public boolean getEventsState() {
        return isShowingAllEvents();
    }

    public void restoreEventsState(boolean showingAllEvents) {
        // This only notifies the adapter; nothing is fetched or filtered again here.
        setShowingAllEvents(showingAllEvents);
        eventsAdapter.notifyDataSetChanged();
    }
}
