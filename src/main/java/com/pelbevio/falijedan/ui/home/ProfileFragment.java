/*
 * Shows the signed-in user's profile (details, ratings and a paged list of invitations), with the
 * invitations kept in the list that EventInvitationState's getDeclinedInvitations returns, which
 * the adapter is also built over. onCreateView binds the views, creates the adapter and computes
 * the paging threshold. onViewCreated then calls refresh, which resets the paging state and starts
 * three independent requests. Scrolling near the bottom raises page and fetches more, and
 * loadInvitations appends each page to the shared list, emptying it first when a refresh is in
 * progress. Between onStart and onStop, event-bus messages update, remove or re-fetch single rows,
 * or fall back to a full refresh.
 */
package com.pelbevio.falijedan.ui.home;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.ProfileEventListAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.PaginationInvitation;
import com.pelbevio.falijedan.model.Profile;
import com.pelbevio.falijedan.model.UserDetails;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.SportNames;
import com.pelbevio.falijedan.util.events.InvitationUpdatedEvent;
import com.pelbevio.falijedan.util.events.NewNotificationEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileFragment extends Fragment {

    public static final String TAG = ProfileFragment.class.getSimpleName();
    private TextView participantInitials;
    private TextView participantName;
    private ImageView userImage;
    private TextView participantDescription;
    private TextView organizedNumber;
    private TextView participatedNumber;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private TextView thumbsUpText;
    private TextView thumbsDownText;
    private NestedScrollView nestedScrollView;
    private ProfileEventListAdapter invitationsAdapter;
    /**
     * Receives every loaded page alongside the shared list and is emptied when a refresh's first
     * page arrives.
     */
    private List<Invitation> invitations = new ArrayList<>();
    /**
     * Pixel distance from the bottom of the content at which the next page is requested;
     * computeLoadThreshold sets it.
     */
    private int loadMoreThreshold;
    /**
     * Paging state: isLoading stops a second page request while one is in flight, isLastPage is
     * set once the server sends no next page URL, isRefreshing makes the next arriving page
     * replace the list, and page is 1-based and reset by refresh.
     */
    public boolean isLoading = false;
    public boolean isLastPage = false;
    public boolean isRefreshing = false;
    public int page = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private android.support.v7.app.AppCompatActivity activity;
    /**
     * Read from the hosting activity's intent in onCreateView; missing extras leave 0, 0, -1 and
     * null.
     */
    private int pushNotificationEventId;
    private int pushNotificationInvitationId;
    private int pushNotificationEventType;
    private String pushNotificationType;
    private LinearLayout noEventsLayout;
    private ProgressBar progressBar;

    // Loads the next page once the bottom of the content is within the threshold
    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Space still hidden below the visible area: bottom of the last child minus (view
            // height + scroll offset). For example, content bottom 3000, height 1000 and scrollY
            // 1200 give 800, which is within a 960 threshold on a 1920 px screen.
            int diff = (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()));

            // While a page or refresh is pending, no further page is requested however far the
            // user scrolls.
            if (!isLoading && !isLastPage && !isRefreshing) {
                if (diff <= loadMoreThreshold) {
                    loadNextPage();
                }
            }
        }
    };

    /**
     * Linear scan by id that returns the first matching index, or -1 when no invitation has that
     * id, including on an empty list.
     */
    public int indexOfInvitation(List<Invitation> list, int invitationId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == invitationId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Skips a null body and a detached fragment. The rating and its overall impression are read
     * without null checks.
     */
    private void showRatings(Profile profile) {
        if (profile != null && getActivity() != null) {
            thumbsUpText.setText(String.valueOf(profile.getRating().getRatingOverallImpression().getPositive()));
            thumbsDownText.setText(String.valueOf(profile.getRating().getRatingOverallImpression().getNegative()));

        }
    }

    /**
     * The getActivity check matters because this runs from network callbacks that can arrive after
     * the fragment is detached.
     */
    private void showUserDetails(UserDetails userDetails) {
        if (userDetails != null && getActivity() != null) {
            participantInitials.setText(userDetails.getInitials());
            participantName.setText(userDetails.getFullName());

            // No favourite sport hides the line. A sport that SportNames labels as unknown is
            // shown by its raw value, and any other sport by its localized label.
            if( userDetails.getFavoriteSport() == null){
                participantDescription.setVisibility(View.GONE);
            }
            else if(SportNames.getSportLabel(getActivity(), userDetails.getFavoriteSport()).equals(getString(R.string.text_label_unknown))){
                participantDescription.setVisibility(View.VISIBLE);
                participantDescription.setText(getString(R.string.text_label_favorite_sport, userDetails.getFavoriteSport()));
            }
            else {
                participantDescription.setVisibility(View.VISIBLE);
                participantDescription.setText(getString(R.string.text_label_favorite_sport, SportNames.getSportLabel(activity, userDetails.getFavoriteSport())));
            }

            organizedNumber.setText(String.valueOf(userDetails.getNumberOfOrganizedEvents()));
            participatedNumber.setText(String.valueOf(userDetails.getNumberOfParticipatedEvents()));

            // Loads the photo URL into the avatar, cropped to a circle.
            com.bumptech.glide.Glide
                    .with(this)
                    .load(userDetails.getPhotoUrl())
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(activity)})
                    .into(userImage);
        }
    }

    /**
     * Copies status, mute flag and the three invitation counts into the first element equal to the
     * given invitation, changing it in place rather than replacing it. If nothing matches, the
     * list is left unchanged.
     */
    private void updateInvitation(List<Invitation> list, Invitation invitation) {
        for (Invitation i : list) {
            if (i.equals(invitation)) {
                i.setStatus(invitation.getStatus());
                i.setMuteNotifications(invitation.getMuteNotifications());
                i.getEvent().setInvitationsAccepted(invitation.getEvent().getInvitationsAccepted());
                i.getEvent().setInvitationsDeclined(invitation.getEvent().getInvitationsDeclined());
                i.getEvent().setInvitationsPending(invitation.getEvent().getInvitationsPending());
                break;
            }
        }
    }

    /**
     * The adapter is given the shared invitation list. Paging listens to the outer
     * NestedScrollView because nested scrolling is turned off on the RecyclerView in onCreateView.
     */
    private void setupRecyclerView() {
        invitationsAdapter = new ProfileEventListAdapter(activity, EventInvitationState.getInstance().getDeclinedInvitations(), drawerLayout, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(invitationsAdapter);
        nestedScrollView.setOnScrollChangeListener(scrollListener);
    }

    /**
     * Fetches only the ratings. A failure or unsuccessful response leaves the previous counts on
     * screen.
     */
    private void loadProfile() {
        if (getView() != null) {
            ApiFactory
                    .create(UserApi.class, activity)
                    .getProfile(Prefs.getUserId(activity))
                    .enqueue(new Callback<Profile>() {
                        @Override
                        public void onResponse(Call<Profile> call, Response<Profile> response) {
                            if (response.isSuccessful()) {
                                showRatings(response.body());
                            }
                        }

                        @Override
                        public void onFailure(Call<Profile> call, Throwable t) {

                        }
                    });
        }
    }

    /**
     * Requests the current page in "DESC" order and merges it into the shared list. The getView
     * check drops the call when the fragment has no view.
     */
    private void loadInvitations() {
        if (getView() != null) {
            ApiFactory
                    .create(EventInvitationApi.class, activity)
                    .getInvitations(Prefs.getUserId(activity), page, "DESC")
                    .enqueue(new Callback<PaginationInvitation>() {
                        @Override
                        public void onResponse(Call<PaginationInvitation> call, Response<PaginationInvitation> response) {
                            // Runs before the success check, so the progress bar and swipe
                            // indicator are hidden on any response, including error codes.
                            setLoading(false);

                            if (response.isSuccessful()) {
                                if (response.body() != null) {

                                    ArrayList<Invitation> invitations = response.body().getInvitations();

                                    // A null next page URL marks the last page, so the scroll
                                    // listener stops requesting more and the adapter's pagination
                                    // is switched off.
                                    if (response.body().getNextPageUrl() == null) {
                                        isLastPage = true;
                                        invitationsAdapter.setPaginationEnabled(false);
                                    }

                                    if (invitations != null) {

                                        // A refresh's first page clears both lists and the section
                                        // counts before anything is added, so old rows are
                                        // replaced rather than duplicated.
                                        if (isRefreshing) {
                                            isRefreshing = false;
                                            ProfileFragment.this.invitations.clear();
                                            EventInvitationState.getInstance().getDeclinedInvitations().clear();
                                            invitationsAdapter.resetSectionCounts();
                                        }

                                        // Taken when the shared list already equals the arriving
                                        // page, as with an empty first page after a refresh
                                        // cleared it. The page goes to the adapter without being
                                        // appended to the shared list a second time, and the
                                        // method returns early.
                                        if (EventInvitationState.getInstance().getDeclinedInvitations().equals(invitations) && invitationsAdapter != null) {
                                            isRefreshing = false;
                                            ProfileFragment.this.invitations.addAll(invitations);
                                            invitationsAdapter.resetSectionCounts();
                                            invitationsAdapter.setInvitations(invitations);

                                            setEmptyVisible(EventInvitationState.getInstance().getDeclinedInvitations().isEmpty());

                                            return;
                                        }

                                        // Appends to the shared list and stores the same list
                                        // reference back.
                                        List<Invitation> list = EventInvitationState.getInstance().getDeclinedInvitations();
                                        list.addAll(invitations);
                                        EventInvitationState.getInstance().setDeclinedInvitations(list);

                                        ProfileFragment.this.invitations.addAll(invitations);
                                        invitationsAdapter.setInvitations(invitations);
                                    }
                                }

                                // Reached for every successful response, including a null body, so
                                // the empty-state view always matches the shared list.
                                setEmptyVisible(EventInvitationState.getInstance().getDeclinedInvitations().isEmpty());
                            }
                        }

                        @Override
                        public void onFailure(Call<PaginationInvitation> call, Throwable t) {
                            setLoading(false);
                            // Undoes the increment made by loadNextPage. After a failed refresh,
                            // page drops to 0 and isRefreshing stays true, so scrolling fetches
                            // nothing until the next refresh resets both.
                            page--;
                        }
                    });
        }
    }

    private void loadNextPage() {
        // Set before the request so scroll events during it don't start more pages.
        setLoading(true);
        // The page counter is raised before the request and lowered again on a failure, so a
        // failed page is asked for again on the next scroll.
        page++;
        loadInvitations();
    }

    /**
     * Uses the display size in pixels; a 1920 px tall display gives a threshold of 960.
     */
    private void computeLoadThreshold() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Half of the screen height
        loadMoreThreshold = size.y / 2;
    }

    /**
     * Section counts are recomputed before the redraw, which matters after a row is removed from
     * the shared list.
     */
    private void refreshAdapter() {
        invitationsAdapter.refreshSectionCounts();
        invitationsAdapter.notifyDataSetChanged();
    }

    /**
     * Re-fetches one invitation and swaps it into the shared list at its current position.
     * Failures are ignored.
     */
    private void refreshInvitation(final int invitationId) {
        ApiFactory
                .create(EventInvitationApi.class, activity)
                .getInvitationDetails(invitationId)
                .enqueue(new Callback<Invitation>() {
                    @Override
                    public void onResponse(Call<Invitation> call, Response<Invitation> response) {
                        if (response.isSuccessful()) {
                            Invitation invitation = response.body();
                            // The row is looked up again, as the shared list may have changed since
                            // the notification arrived; a row no longer listed is left out.
                            int position = indexOfInvitation(EventInvitationState.getInstance().getDeclinedInvitations(), invitationId);
                            if (position != -1) {
                                EventInvitationState.getInstance().getDeclinedInvitations().set(position, invitation);
                            }

                            // The adapter is notified even when the invitation was no longer
                            // listed.
                            invitationsAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<Invitation> call, Throwable t) {
                    }
                });
    }

    /**
     * Posted on the default bus, so this fragment's own invitationUpdated also receives it while
     * it is registered.
     */
    public void postInvitationUpdate(Invitation invitation) {
        EventBus.getDefault().post(new InvitationUpdatedEvent(invitation));
    }

    /**
     * Passing true only sets the flag. Passing false also hides the initial progress bar and ends
     * the swipe-refresh animation.
     */
    public void setLoading(boolean isLoading) {
        if(isLoading) {
            this.isLoading = true;
        }
        else{
            this.isLoading = false;
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        activity = (android.support.v7.app.AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Push details come from the hosting activity's intent, not from fragment arguments.
        pushNotificationEventId = getActivity().getIntent().getIntExtra("pushNotificationEventId", 0);
        pushNotificationInvitationId = getActivity().getIntent().getIntExtra("pushNotificationInvitationId", 0);
        pushNotificationEventType = getActivity().getIntent().getIntExtra("pushNotificationEventTypeKey", -1);
        pushNotificationType = getActivity().getIntent().getStringExtra("pushNotificationType");

        noEventsLayout = (LinearLayout) view.findViewById(R.id.noEventsYetLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.upcomingAndPastEventsRecyclerView);
        // Lets the outer NestedScrollView do all the scrolling, which the paging listener depends
        // on.
        recyclerView.setNestedScrollingEnabled(false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Stays visible until the first setLoading(false) after a response.
        progressBar.setVisibility(View.VISIBLE);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawerLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        participantInitials = (TextView) view.findViewById(R.id.imageParticipantInitials);
        participantName = (TextView) view.findViewById(R.id.participantName);
        participantDescription = (TextView) view.findViewById(R.id.participantDescription);

        organizedNumber = (TextView) view.findViewById(R.id.organizedNumber);
        participatedNumber = (TextView) view.findViewById(R.id.participatedNumber);

        thumbsUpText = (TextView) view.findViewById(R.id.thumbsUpTextView);
        thumbsDownText = (TextView) view.findViewById(R.id.thumbsDownTextView);

        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        userImage = (ImageView) view.findViewById(R.id.imageUser);

        // Must follow the view binding, since the adapter and scroll listener use recyclerView,
        // drawerLayout and nestedScrollView.
        setupRecyclerView();
        computeLoadThreshold();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView because the load methods check getView, which is
        // non-null only after onCreateView has returned.
        refresh();
    }

    /**
     * Shows the user details cached in Prefs at once, then fetches fresh ones. A null cached
     * string makes Gson return null, and showUserDetails then skips it.
     */
    public void showCachedUserDetails() {
        String userDetailsString = Prefs.getUserDetails(getActivity());

        UserDetails userDetails = new com.google.gson.Gson().fromJson(userDetailsString, UserDetails.class);

        showUserDetails(userDetails);
        fetchUserDetails();
    }

    /**
     * An unsuccessful response or failure leaves whatever details are already shown.
     */
    public void fetchUserDetails() {
        if (getView() != null) {
            ApiFactory
                    .create(UserApi.class, activity)
                    .getUserDetails(Prefs.getUserId(activity))
                    .enqueue(new Callback<UserDetails>() {
                        @Override
                        public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                            if (response.isSuccessful()) {
                                UserDetails userDetails = response.body();
                                showUserDetails(userDetails);
                            }
                        }

                        @Override
                        public void onFailure(Call<UserDetails> call, Throwable t) {
                        }
                    });
        }
    }

    /**
     * Requires setupRecyclerView to have run, since it uses the adapter. The profile, details and
     * invitation requests run independently and may finish in any order.
     */
    public void refresh() {
        page = 1;
        setLoading(true);
        isLastPage = false;
        isRefreshing = true;

        invitationsAdapter.setPaginationEnabled(true);

        fetchUserDetails();
        loadProfile();
        loadInvitations();
    }

    /**
     * Redraws from the shared list when it already holds invitations, otherwise falls back to a
     * full refresh. Without a view it does nothing.
     */
    public void refreshList() {
        if (getView() != null) {
            if (EventInvitationState.getInstance().getDeclinedInvitations().size() > 0 && invitationsAdapter != null) {
                setLoading(false);

                if(isLastPage){
                    invitationsAdapter.setPaginationEnabled(false);
                }

                invitationsAdapter.notifyDataSetChanged();
            } else {
                refresh();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event bus subscription is active only between onStart and onStop, so updates posted while the
        // fragment is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Patches the matching row in place, then redraws it through refreshList.
     */
    private void applyInvitationUpdate(Invitation invitation) {
        updateInvitation(EventInvitationState.getInstance().getDeclinedInvitations(), invitation);
        refreshList();
    }

    @Subscribe
    public void invitationUpdated(InvitationUpdatedEvent updateEvent) {
        applyInvitationUpdate(updateEvent.getInvitation());
    }

    /**
     * Handles a notification in one of three ways. A listed invitation with type "EVENT_DELETED"
     * is removed locally. Any other listed invitation is re-fetched. An unknown id triggers a full
     * refresh only when the list is empty and is ignored otherwise.
     */
    @Subscribe
    public void newNotificationArrived(NewNotificationEvent notification) {
        // notification.getType() is compared with equals and so must be non-null whenever the id
        // is listed.
        int position = indexOfInvitation(EventInvitationState.getInstance().getDeclinedInvitations(), notification.getInvitationId());

        if(position != -1 && notification.getType().equals("EVENT_DELETED")){
            EventInvitationState.getInstance().getDeclinedInvitations().remove(position);

            refreshAdapter();
            setEmptyVisible(EventInvitationState.getInstance().getDeclinedInvitations().isEmpty());
        } else if (position != -1) {
            refreshInvitation(notification.getInvitationId());
        } else if (EventInvitationState.getInstance().getDeclinedInvitations().isEmpty()) {
            refresh();
        }
    }

    /**
     * Toggles between VISIBLE and GONE, so the layout takes no space when hidden.
     */
    private void setEmptyVisible(boolean isVisible) {
        if(isVisible) {
            noEventsLayout.setVisibility(View.VISIBLE);
        }
        else {
            noEventsLayout.setVisibility(View.GONE);
        }
    }
}
