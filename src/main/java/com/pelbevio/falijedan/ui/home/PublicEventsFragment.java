/*
 * Lists public events in the shared EventInvitationState events list by filling in the hooks of
 * BaseEventListFragment. fetchPage requests the page given by pageNumber. onEventsLoaded appends
 * it, or replaces the list while isReloading is set. restoreData redraws the cached list instead
 * of fetching. Push notifications either remove an event locally, re-fetch one event, or open its
 * detail screen, loading it first when it isn't listed yet. A 400 or 401 response clears the
 * stored preferences and restarts at CheckPhoneActivity in a fresh task.
 */
package com.pelbevio.falijedan.ui.home;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.PublicEventListAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.model.EventPublic;
import com.pelbevio.falijedan.model.PaginationEventPublic;
import com.pelbevio.falijedan.ui.CheckPhoneActivity;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.events.RefreshEventsEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublicEventsFragment extends BaseEventListFragment {

    private PublicEventListAdapter publicEventsAdapter;
    /**
     * Shown while a pushed event that isn't in the list is loading; both callbacks of loadEvent
     * dismiss it.
     */
    private MaterialDialog progressDialog;

    /**
     * A null body adds nothing, but the empty state is still updated from the shared list.
     */
    private void onEventsLoaded(Response<PaginationEventPublic> response) {
        if (response.body() != null) {
            ArrayList<EventPublic> publicEvents = response.body().getPublicEvents();
            // Besides ending paging, setEventsLoaded(true) lets restoreData later know the cached
            // list is complete.
            if(response.body().getNextPageUrl() == null) {
                isLastPage = true;
                EventInvitationState.getInstance().setEventsLoaded(true);
                publicEventsAdapter.setPaginationEnabled(false);
            }
            if (publicEvents != null) {
                // The first page of a reload clears the shared list and the adapter counts so old
                // events are replaced.
                if(isReloading) {
                    isReloading = false;
                    EventInvitationState.getInstance().getEvents().clear();
                    publicEventsAdapter.resetCounts();
                }
                // Appends to the shared list and stores the same reference back.
                List<EventPublic> list = EventInvitationState.getInstance().getEvents();
                list.addAll(publicEvents);
                EventInvitationState.getInstance().setEvents(list);

                publicEventsAdapter.setEvents(publicEvents);
            }
        }

        setEmptyVisible(EventInvitationState.getInstance().getEvents().isEmpty());
    }

    /**
     * Only hides the initial progress bar; the Throwable isn't inspected.
     */
    private void onLoadFailed(Throwable t) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Linear scan by id that returns the first match or -1.
     */
    private int indexOfEvent(List<EventPublic> list, int eventId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == eventId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles two cases depending on position. A position of 0 or more replaces that list entry in
     * place. A position of -1 passes the event through EventInvitationState.setEvent and opens
     * EventDetailActivity with eventDetailsId -2 instead of a list position.
     */
    private void loadEvent(int eventId, final int position) {
        ApiFactory
                .create(EventApi.class, activity)
                .getPublicEvent(eventId)
                .enqueue(new Callback<EventPublic>() {
                    @Override
                    public void onResponse(Call<EventPublic> call, Response<EventPublic> response) {

                        // Dismissed before the success check so the dialog also closes on an error
                        // response.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            EventPublic eventPublic = response.body();

                            if (position != -1) { // The event is already in the list.
                                EventInvitationState.getInstance().getEvents().set(position, eventPublic);
                                publicEventsAdapter.notifyDataSetChanged();
                            } else {
                                Intent intent = new Intent(activity, EventDetailActivity.class);
                                intent.putExtra("eventDetailsId", -2);
                                intent.putExtra("eventType", 3);
                                intent.putExtra("pushNotificationType", pushNotificationType);

                                EventInvitationState.getInstance().setEvent(eventPublic);

                                activity.startActivityForResult(intent, 1002);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EventPublic> call, Throwable t) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void handlePushNotification(int eventId, int invitationId, String pushNotificationType) {
        int position = indexOfEvent(EventInvitationState.getInstance().getEvents(), eventId);

        if(position != -1 && pushNotificationType.equals("EVENT_DELETED")){
            EventInvitationState.getInstance().getEvents().remove(position);

            refreshAdapter();
            setEmptyVisible(EventInvitationState.getInstance().getEvents().isEmpty());
        }
        else if (position != -1) {
            loadEvent(eventId, position);
        } else if (EventInvitationState.getInstance().getEvents().isEmpty()) {
            refresh();
        }
    }

    /**
     * The adapter is built over the shared events list, and paging uses the base class's
     * RecyclerView scroll listener.
     */
    @Override
    public void setupRecyclerView() {
        recyclerView.setPadding(0, 0,0, 0);
        publicEventsAdapter = new PublicEventListAdapter(activity, EventInvitationState.getInstance().getEvents(), recyclerView, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(publicEventsAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void setupEmptyState() {
        noEventsTitle.setText(activity.getString(R.string.text_title_no_public_events));
        noEventsMessage.setText(activity.getString(R.string.text_message_no_public_events));
    }

    /**
     * Does nothing without a view. pageNumber and the reload flag are managed by the base class.
     */
    @Override
    public void fetchPage() {
        if (getView() != null) {
            setLoading(true);

            ApiFactory
                    .create(EventApi.class, activity)
                    .getPublicEvents(Prefs.getUserId(activity), pageNumber)
                    .enqueue(new Callback<PaginationEventPublic>() {
                        @Override
                        public void onResponse(Call<PaginationEventPublic> call, Response<PaginationEventPublic> response) {
                            setLoading(false);
                            if (response.isSuccessful()) {
                                onEventsLoaded(response);
                            } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                Prefs.clearKeepingFlags(activity);
                                Intent intent = new Intent(activity, CheckPhoneActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                PublicEventsFragment.this.startActivity(intent);
                            }
                        }
                        @Override
                        public void onFailure(Call<PaginationEventPublic> call, Throwable t) {
                            setLoading(false);
                            onLoadFailed(t);
                        }
                    });
        }
    }

    @Override
    public void showFooterLoading(){
        // Turns the adapter's pagination off.
        publicEventsAdapter.setPaginationEnabled(false);
    }

    @Override
    public void restoreData() {
        if (getView() != null) {
            if (EventInvitationState.getInstance().getEvents().size() > 0 && publicEventsAdapter != null) {
                setLoading(false);
                isLastPage = EventInvitationState.getInstance().isEventsLoaded();
                if(isLastPage){
                    publicEventsAdapter.setPaginationEnabled(false);
                }
                publicEventsAdapter.notifyDataSetChanged();
            } else {
                fetchPage();
            }
        }
    }

    @Override
    public void handlePendingPush() {
        // Acts only on a push about an event without an invitation. It switches the pager to its
        // first page, then opens the event directly if listed, or else loads it, reloads the list
        // and shows a wait dialog.
        if (eventId > 0 && invitationId == 0) {
            int position = indexOfEvent(EventInvitationState.getInstance().getEvents(), eventId);

            viewPager.setCurrentItem(0);

            if (position != -1) { // The event is already in the list.
                Intent intent = new Intent(activity, EventDetailActivity.class);
                intent.putExtra("eventDetailsId", position);
                intent.putExtra("eventType", 3);
                activity.startActivityForResult(intent, 1002);
            } else { // The event isn't in the list yet: load it, then open it when it arrives.
                loadEvent(eventId, -1);
                refresh();

                progressDialog = DialogUtils.showMessageDialog(
                        activity,
                        activity.getString(R.string.dialog_title_opening),
                        activity.getString(R.string.dialog_content_please_wait)
                );
            }

            // Clears the push extras so the same push isn't handled again.
            clearPushExtras();
        }
    }

    /**
     * Recounts before redrawing, which matters after an event is removed.
     */
    public void refreshAdapter(){
        publicEventsAdapter.refresh();
        publicEventsAdapter.notifyDataSetChanged();
    }

    /**
     * Posts a RefreshEventsEvent on the default event bus.
     */
    public void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshEventsEvent());
    }
}
