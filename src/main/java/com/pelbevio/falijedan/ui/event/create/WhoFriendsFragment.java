/*
 * Shows the friends a user can add to an event and sends each pick out as a UserAddedEvent. When
 * the view is created, it asks the user API for the user's contacts and then, on an AsyncTask,
 * merges that server list with phone contacts into friends. FetchFriendsTask also publishes
 * contacts through UserSession and posts FriendsLoadedEvent, which the parent and the groups tab
 * wait for. LoadCachedFriendsTask, chosen when UserSession reports pending, only refreshes the
 * list. After that, filter, group, participant and clear events from the other fragments rebuild
 * the adapter's list from friends or, for an existing event, from availableFriends.
 */
package com.pelbevio.falijedan.ui.event.create;

import android.content.Context;
import android.os.AsyncTask;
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
import com.pelbevio.falijedan.adapter.ParticipantListAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.UserSession;
import com.pelbevio.falijedan.util.events.FriendsFilterEvent;
import com.pelbevio.falijedan.util.events.FriendsLoadedEvent;
import com.pelbevio.falijedan.util.events.GroupSelectedEvent;
import com.pelbevio.falijedan.util.events.GroupsClearedEvent;
import com.pelbevio.falijedan.util.events.ParticipantsChangedEvent;
import com.pelbevio.falijedan.util.events.UserAddedEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class WhoFriendsFragment extends Fragment {
    public static final String TAG = WhoFriendsFragment.class.getSimpleName();

    private RecyclerView friendsRecycler;
    private ParticipantListAdapter friendsAdapter;
    /**
     * friends, fetchedFriends, contacts and phoneNumbers are filled by mergeContacts on a worker
     * thread and read on the main thread after the task finishes. availableFriends is filled only
     * by updateFriendsList, for an existing event.
     */
    private List<User> friends;
    private List<User> fetchedFriends;
    private List<User> contacts;
    private List<User> availableFriends;
    private List<String> phoneNumbers;
    private Invitation invitation;

    private AppCompatActivity activity;
    private TextView noContactsText;
    private ProgressBar progressBar;

    /**
     * Lists are created with the instance rather than the view, so they survive view recreation,
     * and the size check in loadFriends can see earlier results.
     */
    public WhoFriendsFragment()
    {
        friends = new ArrayList<>();
        fetchedFriends = new ArrayList<>();
        phoneNumbers = new ArrayList<>();
        contacts = new ArrayList<>();
        availableFriends = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, invitation stays null and updateFriendsList takes the new-event path.
        if(getArguments() != null) {
            invitation = Parcels.unwrap(getArguments().getParcelable("eventDetails"));
        }
        return inflater.inflate(R.layout.fragment_who_friends, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        friendsRecycler = view.findViewById(R.id.friendsList);
        noContactsText = view.findViewById(R.id.noContactsText);
        progressBar = view.findViewById(R.id.progressBar);

        // An empty adapter is installed at once, so filter and group events that arrive before
        // loading finishes have an adapter to act on.
        setupFriendsList(new ArrayList<User>());

        loadFriends();
    }

    private void setupFriendsList(List<User> users) {
        // The adapter gets a copy, so its updates and filtering never change the list passed in.
        friendsAdapter = new ParticipantListAdapter(activity, new ArrayList<>(users), this);
        friendsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        friendsRecycler.setAdapter(friendsAdapter);
    }

    /**
     * For an existing event, the list holds server friends plus phone contacts, minus anyone
     * already invited. availableFriends is rebuilt on every call.
     */
    private void updateFriendsList() {
        // When friends is empty, both outer branches show the same empty list and the no-contacts
        // text.
        if (!friends.isEmpty()) {
            if (invitation != null) {
                availableFriends.clear();
                availableFriends.addAll(fetchedFriends);

                List<User> attendingUsers = new ArrayList<>();
                for(InvitationUser user : invitation.getEvent().getInvitationsAccepted()) {
                    attendingUsers.add(user.getUser());
                }

                for(InvitationUser user : invitation.getEvent().getInvitationsDeclined()) {
                    attendingUsers.add(user.getUser());
                }

                for(InvitationUser user : invitation.getEvent().getInvitationsPending()) {
                    attendingUsers.add(user.getUser());
                }

                // Phone contacts are appended after the server friends before invited users are
                // subtracted.
                availableFriends.addAll(contacts);

                ContactUtils.removeDuplicateUsers(attendingUsers, availableFriends);
                availableFriends.removeAll(attendingUsers);
                setupFriendsList(availableFriends);
                updateEmptyView(availableFriends);
            } else {
                setupFriendsList(friends);
                updateEmptyView(friends);
            }
        } else {
            setupFriendsList(friends);
            updateEmptyView(friends);
        }
    }

    private void loadFriends() {
        // Skips the request once friends has been filled, for example when the view is recreated
        // while the fragment instance survives; the new view then shows the list already loaded.
        if (friends.size() == 0) {
            UserApi userApi = ApiFactory.createService(UserApi.class, activity);

            userApi.getUserContacts(Prefs.getUserId(activity)).enqueue(new Callback<List<User>>() {
                @Override
                public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                    if (response.isSuccessful()) {
                        // The pending case takes the task that skips the UserSession writes and
                        // the FriendsLoadedEvent post.
                        if (UserSession.getInstance().isPending()) {
                            new LoadCachedFriendsTask().execute(response.body());
                        } else {
                            new FetchFriendsTask().execute(response.body());
                        }
                    } else {
                        // An unsuccessful response or a failure only hides the progress bar; no
                        // FriendsLoadedEvent is posted, so the parent and groups tab keep waiting.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<User>> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            updateFriendsList();
        }
    }

    private void updateEmptyView(List<User> friends) {
        if (friends.isEmpty()) {
            noContactsText.setVisibility(View.VISIBLE);
        } else {
            noContactsText.setVisibility(View.GONE);
        }
    }

    public void selectFriend(User user) {
        EventBus.getDefault().post(new UserAddedEvent(user));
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
    public void getMessageFromEventFragment(FriendsFilterEvent event) {
        // The query arrives already lowercased from WhoEventFragment.
        friendsAdapter.getFilter().filter(event.getQuery());
    }

    @Subscribe
    public void getMessageFromGroupsFragment(GroupSelectedEvent event) {
        // This starts from the adapter's current users rather than friends, so friends removed by
        // earlier picks stay removed.
        List<User> selectableFriends = new ArrayList<>(friendsAdapter.getUsers());
        ContactUtils.removeDuplicateUsers(event.getGroup().getParticipants(), selectableFriends);
        selectableFriends.removeAll(event.getGroup().getParticipants());

        friendsAdapter.updateUsers(selectableFriends);
        updateEmptyView(selectableFriends);
    }

    @Subscribe
    public void getMessageFromWhoEventFragment(ParticipantsChangedEvent event) {
        List<User> selectableFriends = null;
        // Existing events start from the friends that are not invited yet
        if(event.isForExistingEvent()) {
            selectableFriends = new ArrayList<>(availableFriends);
        } else {
            selectableFriends = new ArrayList<>(friends);
        }

        // The base list minus everyone now chosen. Example: friends [A, B, C] and participants [B]
        // give [A, C].
        selectableFriends.removeAll(event.getParticipants());

        friendsAdapter.updateUsers(selectableFriends);
        updateEmptyView(selectableFriends);
    }

    @Subscribe
    public void getMessageFromWhoEventFragment(GroupsClearedEvent event) {
        List<User> selectableFriends = null;
        // Existing events start from the friends that are not invited yet
        if(event.isForExistingEvent()) {
            selectableFriends = new ArrayList<>(availableFriends);
        } else {
            selectableFriends = new ArrayList<>(friends);
        }

        // A clear restores the whole base list without subtracting the event's participants.
        friendsAdapter.updateUsers(selectableFriends);
        updateEmptyView(selectableFriends);
    }

    public class FetchFriendsTask extends AsyncTask<List<User>, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(List<User>... users) {
            // Runs off the main thread; the lists it fills are read only in onPostExecute, which
            // runs after it.
            fetchedFriends = users[0];
            mergeContacts();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            // The flags and users are set before posting, so subscribers and later onResume checks
            // find contacts ready.
            UserSession.getInstance().setLoaded(true);
            UserSession.getInstance().setSynced(true);
            UserSession.getInstance().setUsers(contacts);

            EventBus.getDefault().post(new FriendsLoadedEvent());

            updateFriendsList();
        }
    }

    public class LoadCachedFriendsTask extends AsyncTask<List<User>, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(List<User>... users) {
            fetchedFriends = users[0];
            mergeContacts();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);

            updateFriendsList();
        }
    }

    private void mergeContacts() {
        // The order matters: the second call receives the phoneNumbers list the first one was
        // given, and the third reads the contacts list the second filled.
        ContactUtils.fillContactLookups(activity, fetchedFriends, phoneNumbers, true);
        ContactUtils.loadContactsExcluding(activity, contacts, phoneNumbers);
        ContactUtils.mergeUserLists(fetchedFriends, contacts, friends);
    }
}
