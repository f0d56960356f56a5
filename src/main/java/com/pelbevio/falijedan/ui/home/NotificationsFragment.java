/*
 * Lists the user's notifications page by page through Retrofit. onViewCreated binds the views,
 * builds the adapter over the notifications list and requests page 1. Scrolling near the end
 * requests the next page, while pull-to-refresh or an EventBus notification calls reload, which
 * starts again at page 1. Each response either appends to notifications or, on a reload, replaces
 * them, and a response with no next-page URL ends paging and hides the footer. Failed requests
 * step pageNumber back so the same page is requested again.
 */
package com.pelbevio.falijedan.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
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
import com.pelbevio.falijedan.adapter.NotificationListAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.NotificationApi;
import com.pelbevio.falijedan.model.Notification;
import com.pelbevio.falijedan.model.PaginationNotification;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.events.NewNotificationEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsFragment extends Fragment {

    public static final String TAG = NotificationsFragment.class.getSimpleName();

    public AppCompatActivity activity;

    public RecyclerView recyclerView;
    public LinearLayout noNotificationsLayout;
    public TextView noNotificationsTitle, noNotificationsMessage;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayoutManager layoutManager;

    public NotificationListAdapter adapter;
    /**
     * Given to the adapter in setupList; handleResponse changes this list in place and then
     * notifies the adapter.
     */
    public List<Notification> notifications = new ArrayList<>();

    /**
     * Unlike the event lists, the scroll trigger here does not check isReloading; reload sets
     * isLoading instead, which blocks scroll paging until its response arrives.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private boolean isReloading = false;

    private int pageNumber = 1;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            if (dy > 0) //check for scroll down
            {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    // Example: first visible position 12 with 8 rows on screen gives 23, so a list
                    // of 23 or fewer items loads the next page.
                    if ((pastVisiblesItems + visibleItemCount + 3) >= totalItemCount && visibleItemCount >= 0) {
                        loadNextPage();
                    }
                }
            }
        }
    };

    /**
     * A null body changes nothing, and an empty or null page leaves the list as it was, even
     * during a reload, where isReloading then stays set.
     */
    private void handleResponse(Response<PaginationNotification> response) {
        PaginationNotification paginationResult = response.body();

        if (paginationResult != null) {
            // A missing next-page URL marks the last page, which stops scroll paging and removes
            // the loading footer.
            if (paginationResult.getNextPageUrl() == null) {
                isLastPage = true;
                adapter.setShowFooter(false);
            }

            List<Notification> notificationList = response.body().getNotifications();

            if ((notificationList != null) && (notificationList.size() > 0)) {
                if (isReloading) {
                    isReloading = false;

                    if (!isLastPage) {
                        // Page 2 is requested at once; Retrofit delivers its callback on the main
                        // thread after this method returns, so page 2 is appended after page 1
                        // replaces the list below.
                        loadNextPage();
                    }
                    // Clearing after the first new page arrives keeps the old items on screen
                    // while a reload is in flight.
                    notifications.clear();
                }
                notifications.addAll(notificationList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void handleError(Throwable t) {
        // The failed page is asked for again on the next scroll; after a failed reload that is
        // page 1, which then replaces the list.
        pageNumber--;
        // recyclerView belongs to the fragment's view, so the snackbar is shown only while that
        // view exists.
        if (getView() != null) {
            DialogUtils.showSnackbar(recyclerView, activity, activity.getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * The layout manager must be set before the scroll listener runs, because the listener reads
     * its counts.
     */
    private void setupList() {
        adapter = new NotificationListAdapter(activity, notifications, recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void loadNextPage() {
        pageNumber++;
        fetchPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.notificationsRecyclerView);
        noNotificationsLayout = (LinearLayout) view.findViewById(R.id.noNotificationsLayout);
        noNotificationsTitle = (TextView) view.findViewById(R.id.noNotificationsTitle);
        noNotificationsMessage = (TextView) view.findViewById(R.id.noNotificationsMessage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through reload, which ignores the gesture while a request
                // is in flight.
                reload();
            }
        });

        setupList();
        // Requests page 1; the progress bar shown above stays until the response or failure
        // arrives.
        fetchPage();
    }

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
     * Starts over at page 1 only when no request is running; otherwise it only stops the refresh
     * spinner so the gesture does not hang. isReloading makes handleResponse replace the list
     * rather than append.
     */
    public void reload() {
        if (!isLoading) {
            pageNumber    = 1;
            setLoading(true);
            isLastPage    = false;
            isReloading   = true;
            adapter.setShowFooter(true);
            fetchPage();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void fetchPage() {
        // Fetching is skipped when getView() returns null.
        if (getView() != null) {
            setLoading(true);

            NotificationApi service = ApiFactory.createService(NotificationApi.class, activity);
            Call<PaginationNotification> call = service.getUserNotifications(Prefs.getUserId(activity), pageNumber);
            call.enqueue(new Callback<PaginationNotification>() {
                @Override
                public void onResponse(Call<PaginationNotification> call, Response<PaginationNotification> response) {
                    // Loading is cleared for every response, so scroll paging and the spinner are
                    // released even on errors.
                    setLoading(false);

                    if (response.isSuccessful()) {
                        noNotificationsLayout.setVisibility(View.GONE);
                        handleResponse(response);
                    } else {
                        // An unsuccessful HTTP status steps back to the page that failed and shows
                        // the empty layout only when nothing has been loaded yet.
                        pageNumber--;
                        if (notifications.isEmpty()) {
                            noNotificationsLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.setShowFooter(false);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<PaginationNotification> call, Throwable t) {
                    // A network failure likewise clears loading before handleError steps the page
                    // back.
                    setLoading(false);
                    handleError(t);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void newNotificationArrived(NewNotificationEvent event) {
        // Each new notification reloads the whole list from page 1, unless a request is already
        // running.
        reload();
    }
}
