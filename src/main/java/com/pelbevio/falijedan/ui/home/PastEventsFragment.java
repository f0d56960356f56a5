/*
 * Past-event tab that pages through the user's invitation history. Loaded invitations are kept in
 * the accepted-invitation list of the EventInvitationState singleton, which the adapter is built
 * over, so they survive re-creation of the fragment's view. restoreData reuses that list when it
 * has entries and otherwise fetches page 1. handleResponse appends each page, or starts over after
 * a refresh. handlePendingPush moves the pager to item 2 and opens the invitation named in the
 * push extras, loading it from the server when it is not in the list.
 */
package com.pelbevio.falijedan.ui.home;

import android.content.Intent;
import android.support.design.widget.Snackbar;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.InvitationListAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.PaginationInvitation;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;

import org.parceler.Parcels;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PastEventsFragment extends BaseEventListFragment {

    private InvitationListAdapter invitationAdapter;

    private void handleResponse(Response<PaginationInvitation> response) {
        PaginationInvitation paginationResult = response.body();
        List<Invitation> invitationList;
        if (paginationResult != null) {
            invitationList = response.body().getInvitations();

            // The last-page state is also stored in the singleton so restoreData can restore it
            // after the view is re-created.
            if (response.body().getNextPageUrl() == null) {
                isLastPage = true;
                EventInvitationState.getInstance().setPastEventsLastPage(true);
                invitationAdapter.setPaginationEnabled(false);
            }

            if ((invitationList != null) && (invitationList.size() > 0)) {
                if (isReloading) {
                    isReloading = false;
                    // On a refresh, the shared list and the adapter's counts are reset before the
                    // first new page is added.
                    EventInvitationState.getInstance().getAcceptedInvitations().clear();
                    invitationAdapter.resetCounts();
                }

                // When my events are shown, only accepted invitations are kept, and more pages
                // may be loaded to fill the list.
                if (!isAllEventsShown()) {
                    retainAcceptedInvitations(invitationList);
                }

                // The page, filtered when only accepted invitations are shown, is appended to the
                // singleton's list and stored back, then handed to the adapter.
                List<Invitation> existingInvitations = EventInvitationState.getInstance().getAcceptedInvitations();
                existingInvitations.addAll(invitationList);
                EventInvitationState.getInstance().setAcceptedInvitations(existingInvitations);
                invitationAdapter.updateInvitations(invitationList);
            }
        }
        // Runs for every successful response, so the empty state follows the shared list even when
        // the body or the page is empty.
        setEmptyVisible(EventInvitationState.getInstance().getAcceptedInvitations().isEmpty());
    }

    @Override
    public void setupRecyclerView() {
        recyclerView.setPadding(0, 0, 0, 0);
        // The adapter is built over the singleton's list and receives this fragment.
        invitationAdapter = new InvitationListAdapter(activity, EventInvitationState.getInstance().getAcceptedInvitations(), recyclerView, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(invitationAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void setupEmptyState() {
        noEventsTitle.setText(activity.getString(R.string.text_title_no_past_events));
        noEventsMessage.setText(activity.getString(R.string.text_message_no_past_events));
    }

    @Override
    public void fetchPage() {
        if (getView() != null) {
            setLoading(true);
            EventInvitationApi service = ApiFactory.createService(EventInvitationApi.class, activity);
            Call<PaginationInvitation> call = service.getInvitationHistory(Prefs.getUserId(activity), pageNumber);
            call.enqueue(new Callback<PaginationInvitation>() {
                @Override
                public void onResponse(Call<PaginationInvitation> call, Response<PaginationInvitation> response) {
                    setLoading(false);

                    // Unsuccessful responses and failures only clear loading; the list and page
                    // flags stay as they were.
                    if (response.isSuccessful()) {
                        handleResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<PaginationInvitation> call, Throwable t) {
                    setLoading(false);
                }
            });
        }
    }

    @Override
    public void showFooterLoading() {
        invitationAdapter.setPaginationEnabled(true);
    }

    @Override
    public void restoreData() {
        if (getView() != null) {
            // Cached invitations are shown without a request, and the last-page flag is restored
            // so scroll paging stays off when every page was already loaded.
            if ((EventInvitationState.getInstance().getAcceptedInvitations().size() > 0) && (invitationAdapter != null)) {
                setLoading(false);
                isLastPage = EventInvitationState.getInstance().isPastEventsLastPage();
                if (isLastPage) {
                    invitationAdapter.setPaginationEnabled(false);
                }
                invitationAdapter.notifyDataSetChanged();
            } else {
                fetchPage();
            }
        }
    }

    @Override
    public void handlePendingPush() {
        // A push is handled only when it carries an invitation id and event type 1.
        if (invitationId > 0 && eventType == 1) {
            int position = indexOfInvitation(EventInvitationState.getInstance().getAcceptedInvitations(), invitationId);

            viewPager.setCurrentItem(2);
            if (position != -1) {

                // A RECREATE_REMINDER push opens CreateEventActivity with the listed invitation
                // wrapped by Parceler, using request code 1006. Any other type opens
                // EventDetailActivity with the list position as eventDetailsId, using request code
                // 1002.
                if (pushNotificationType.equals("RECREATE_REMINDER")) {

                    Intent intent = new Intent(activity, CreateEventActivity.class);
                    intent.putExtra("eventDetails", Parcels.wrap(EventInvitationState.getInstance().getAcceptedInvitations().get(position)));
                    intent.putExtra("eventType", 2);
                    activity.startActivityForResult(intent, 1006);

                } else {

                    Intent intent = new Intent(activity, EventDetailActivity.class);
                    intent.putExtra("eventDetailsId", position);
                    intent.putExtra("eventType", 2);
                    intent.putExtra("pushNotificationType", pushNotificationType);
                    activity.startActivityForResult(intent, 1002);
                }
            } else {
                // An invitation that is not in the list is fetched on its own, and the list is
                // refreshed from page 1.
                openInvitation(invitationId);
                refresh();
            }

            // clearPushExtras does not reset pushNotificationType, so the openInvitation callback
            // can still read it after this call.
            clearPushExtras();
        }
    }

    @Override
    public void handlePushNotification(int eventId, int invitationId, String invitationType) {
    }

    /**
     * The detail path passes -1 as eventDetailsId and stores the fetched invitation in the
     * singleton in place of a list position. An unsuccessful status does nothing, and a failure
     * shows a snackbar only while the view exists.
     */
    public void openInvitation(int invitationId) {
        EventInvitationApi service = ApiFactory.createService(EventInvitationApi.class, activity);
        Call<Invitation> call = service.getInvitationDetails(invitationId);
        call.enqueue(new Callback<Invitation>() {
            @Override
            public void onResponse(Call<Invitation> call, Response<Invitation> response) {
                if (response.isSuccessful()) {

                    if (pushNotificationType.equals("RECREATE_REMINDER")) {

                        Invitation invitation = response.body();
                        Intent intent = new Intent(activity, CreateEventActivity.class);

                        intent.putExtra("eventDetails", Parcels.wrap(invitation));
                        intent.putExtra("eventType", 2);
                        activity.startActivityForResult(intent, 1006);

                    } else {

                        Invitation invitation = response.body();
                        Intent intent = new Intent(activity, EventDetailActivity.class);
                        intent.putExtra("eventDetailsId", -1);
                        intent.putExtra("eventType", 2);
                        intent.putExtra("pushNotificationType", pushNotificationType);

                        EventInvitationState.getInstance().setInvitation(invitation);

                        activity.startActivityForResult(intent, 1002);
                    }

                }
            }

            @Override
            public void onFailure(Call<Invitation> call, Throwable t) {
                if (getView() != null) {
                    DialogUtils.showSnackbar(recyclerView, activity, activity.getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                }
            }
        });
    }
}
