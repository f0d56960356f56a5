/*
 * Lists the user's groups and turns a tap into a GroupSelectedEvent for the parent and the friends
 * tab. Loading waits for FriendsLoadedEvent, because group members are resolved against the
 * contacts it publishes through UserSession. onResume replays that handler while the synced flag
 * is still set, and the handler clears the flag, so it runs once per load. Filter and clear events
 * from the parent go straight to the adapter.
 */
package com.pelbevio.falijedan.ui.event.create;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.GroupListAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.GroupApi;
import com.pelbevio.falijedan.model.Group;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.UserSession;
import com.pelbevio.falijedan.util.events.FriendsLoadedEvent;
import com.pelbevio.falijedan.util.events.GroupSelectedEvent;
import com.pelbevio.falijedan.util.events.GroupsClearedEvent;
import com.pelbevio.falijedan.util.events.GroupsFilterEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WhoGroupsFragment extends Fragment {
    public static final String TAG = WhoGroupsFragment.class.getSimpleName();

    private AppCompatActivity activity;
    private RecyclerView groupsRecycler;
    private GroupListAdapter groupsAdapter;
    private ProgressBar progressBar;
    private TextView noGroupsText;
    /**
     * Taken from UserSession when FriendsLoadedEvent is handled.
     */
    private List<User> contacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_who_groups, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupsRecycler = view.findViewById(R.id.groupsList);
        noGroupsText = view.findViewById(R.id.noGroupsText);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private void setupGroupsList(List<Group> groups) {
        groupsAdapter = new GroupListAdapter(activity, groups, this);
        groupsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        groupsRecycler.setAdapter(groupsAdapter);
    }

    private void loadGroups() {
        GroupApi api = ApiFactory.createService(GroupApi.class, activity);
        api.getUserGroups(Prefs.getUserId(activity)).enqueue(new Callback<List<Group>>() {
            @Override
            public void onResponse(Call<List<Group>> call, Response<List<Group>> response) {
                // Hidden on every outcome. An unsuccessful response leaves the empty adapter from
                // the FriendsLoadedEvent handler in place.
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    showGroups(response);
                }
            }

            @Override
            public void onFailure(Call<List<Group>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                onLoadError(t);
            }
        });
    }

    private void showGroups(Response<List<Group>> response) {
        List<Group> groups = response.body();
        // With no groups, the empty adapter stays and only the no-groups text changes.
        if (!groups.isEmpty()) {
            setupGroupsList(groups);
            noGroupsText.setVisibility(View.GONE);
        } else {
            noGroupsText.setVisibility(View.VISIBLE);
        }
    }

    private void onLoadError(Throwable t) {

    }

    public void selectGroup(Group group) {
        // contacts is still null until the contacts have loaded.
        ContactUtils.resolveUnregisteredUsers(group.getParticipants(), contacts, activity);
        // The event reaches WhoEventFragment and WhoFriendsFragment, which are both registered
        // while started.
        EventBus.getDefault().post(new GroupSelectedEvent(group));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void getMessageFromEventFragment(GroupsFilterEvent event) {
        groupsAdapter.getFilter().filter(event.getQuery());
    }

    @Subscribe
    public void getMessageFromWhoEventFragment(GroupsClearedEvent event) {
        // The adapter receives the whole event, including the participant list as it was when
        // posted.
        groupsAdapter.clearMarks(event);
    }

    @Subscribe
    public void loadingFinishedInWhoFriendsFragment(FriendsLoadedEvent event) {
        // Resets the synced flag so that onResume does not reload groups for the same contacts
        // load.
        UserSession.getInstance().setSynced(false);

        contacts = UserSession.getInstance().getUsers();
        // An empty adapter is installed before the request, so filter and clear events have a
        // target while groups are loading.
        setupGroupsList(new ArrayList<Group>());
        loadGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().isSynced() && UserSession.getInstance().getUsers() != null) {
            loadingFinishedInWhoFriendsFragment(new FriendsLoadedEvent());
        }
    }
}
