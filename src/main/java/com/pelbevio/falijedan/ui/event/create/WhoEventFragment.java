/*
 * Lets the user pick who takes part in an event, shown as a friends tab and a groups tab in a
 * ViewPager, a search box that filters whichever tab is selected, a horizontal grid of chosen
 * participants and a required-count field. Setup that needs contacts waits for the
 * FriendsLoadedEvent posted by WhoFriendsFragment. onResume replays that event while UserSession
 * still flags it as unconsumed, which covers a post made while this fragment was unregistered. The
 * tabs and this fragment talk only through EventBus: added users and selected groups arrive as
 * events, and removals and clears go back out so the friends list can rebuild. saveParticipants
 * then copies phones and the required count into SessionData.
 */
package com.pelbevio.falijedan.ui.event.create;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipManager;
import com.google.gson.Gson;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.EventPagerAdapter;
import com.pelbevio.falijedan.adapter.ParticipantGridAdapter;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.model.UserDetails;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.SessionData;
import com.pelbevio.falijedan.util.UserSession;
import com.pelbevio.falijedan.util.events.FriendsFilterEvent;
import com.pelbevio.falijedan.util.events.FriendsLoadedEvent;
import com.pelbevio.falijedan.util.events.GroupSelectedEvent;
import com.pelbevio.falijedan.util.events.GroupsClearedEvent;
import com.pelbevio.falijedan.util.events.GroupsFilterEvent;
import com.pelbevio.falijedan.util.events.ParticipantsChangedEvent;
import com.pelbevio.falijedan.util.events.UserAddedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class WhoEventFragment extends Fragment implements SearchView.OnQueryTextListener {
    public static final String TAG = WhoEventFragment.class.getSimpleName();

    /**
     * Chosen users in display order. The list is recreated in onViewCreated, handed by reference
     * inside ParticipantsChangedEvent and GroupsClearedEvent, and read by saveParticipants and
     * isCurrentUserParticipant.
     */
    public List<User> participants;

    private TextInputEditText requiredParticipantsEditText;
    private TextView removeAllText;
    private TextView noParticipantsText;
    private TextInputEditText currentCountEdit;
    private SearchView searchView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView participantsRecycler;
    private ParticipantGridAdapter participantsAdapter;
    private AppCompatActivity activity;
    private ToolTipManager toolTipManager;
    private Invitation invitation;
    private List<User> contacts;
    private TextInputLayout requiredParticipantsLayout;
    private ProgressBar progressBar;

    private int eventType;
    /**
     * Decides whether "remove all" keeps the current user (true) or empties the list (false), and
     * is passed to the grid adapter.
     */
    private boolean canEditParticipants = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is set in onAttach, which runs before onCreateView, so the intent can be read
        // here. A null invitation selects the new-event path throughout the class, such as
        // loadCurrentUser instead of loadInvitedParticipants. A missing eventType extra counts as
        // 1.
        invitation = Parcels.unwrap(activity.getIntent().getParcelableExtra("eventDetails"));
        eventType = activity.getIntent().getIntExtra("eventType", 1);

        // Allow participant list to be editable if the event is in creation mode
        // or if its type is 2
        canEditParticipants = invitation == null ||
                (invitation != null && eventType == 2);
        return inflater.inflate(R.layout.fragment_who_event, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh list for each new view; the grid and count are refilled from it only when
        // FriendsLoadedEvent is handled.
        participants = new ArrayList<>();
        participantsRecycler = view.findViewById(R.id.participantsRecycler);
        requiredParticipantsEditText = view.findViewById(R.id.requiredParticipantsEditText);
        currentCountEdit = view.findViewById(R.id.currentEditText);
        requiredParticipantsLayout = view.findViewById(R.id.inputRequiredLayout);
        removeAllText = view.findViewById(R.id.textRemoveAll);
        noParticipantsText = view.findViewById(R.id.noParticipantsTextView);
        progressBar = view.findViewById(R.id.progressBar);
        searchView = view.findViewById(R.id.searchView);
        viewPager = view.findViewById(R.id.viewPager1);
        setupViewPager(viewPager);
        tabLayout = view.findViewById(R.id.tabLayout1);
        // Tab positions follow the addFragment order in setupViewPager: 0 is friends, 1 is groups.
        tabLayout.setupWithViewPager(viewPager);
        // Created for each view and released in onDestroyView.
        toolTipManager = new ToolTipManager(activity);
    }

    private void setupViewPager(ViewPager viewPager) {
        EventPagerAdapter eventPagerAdapter = new EventPagerAdapter(getChildFragmentManager(), invitation, eventType);
        eventPagerAdapter.addFragment(new WhoFriendsFragment(), getString(R.string.fragment_create_event_friends));
        eventPagerAdapter.addFragment(new WhoGroupsFragment(), getString(R.string.fragment_create_event_groups));
        viewPager.setAdapter(eventPagerAdapter);
    }

    private void setupTabListener() {
        // Installed only from the FriendsLoadedEvent handler, so tab switches before contacts load
        // skip this search reset.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The search text is cleared on every switch, so a query typed for one tab is not
                // carried to the other.
                searchView.setQuery("", false);
                switch (tab.getPosition()) {
                    case 0:
                        viewPager.setCurrentItem(0, true); //TAB NUMBER 1
                        // Selecting friends clears the groups filter, and selecting groups clears
                        // the friends filter, so the tab left behind shows its whole list when the
                        // user returns.
                        EventBus.getDefault().post(new GroupsFilterEvent(""));
                        break;
                    case 1:
                        viewPager.setCurrentItem(1, true); //TAB NUMBER 2
                        EventBus.getDefault().post(new FriendsFilterEvent(""));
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

    private void setupParticipantsList() {
        participantsAdapter = new ParticipantGridAdapter(activity, this, toolTipManager, canEditParticipants);
        // A span count of 2 with HORIZONTAL orientation gives two rows that scroll sideways.
        participantsRecycler.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false));
        participantsRecycler.setHasFixedSize(true);
        participantsRecycler.setAdapter(participantsAdapter);
    }

    /**
     * Takes one user out and tells WhoFriendsFragment, which puts the user back among the
     * selectable friends.
     */
    public void removeParticipant(User participant) {
        participants.remove(participant);
        ParticipantsChangedEvent participantsChangedEvent = new ParticipantsChangedEvent();
        participantsChangedEvent.setParticipants(participants);
        // With false, WhoFriendsFragment rebuilds from its full friends list, not from
        // availableFriends, even when an invitation is being edited.
        participantsChangedEvent.setForExistingEvent(false);

        EventBus.getDefault().post(participantsChangedEvent);

        currentCountEdit.setText(String.valueOf(participants.size()));
        // Only shows the empty text; the add paths hide it again.
        if (participants.isEmpty()) {
            noParticipantsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the list from accepted, then declined, then pending invitations and moves the current
     * user to the front. Example: accepted [A, me], pending [B] gives [me, A, B].
     */
    private void loadInvitedParticipants() {
        User currentUser = null;
        for (InvitationUser user : invitation.getEvent().getInvitationsAccepted()) {
            if (user.getUser().getId() == Prefs.getUserId(activity)) {
                currentUser = user.getUser();
            } else {
                participants.add(user.getUser());
            }
        }

        for (InvitationUser user : invitation.getEvent().getInvitationsDeclined()) {
            if (user.getUser().getId() == Prefs.getUserId(activity)) {
                currentUser = user.getUser();
            } else {
                participants.add(user.getUser());
            }
        }

        for (InvitationUser user : invitation.getEvent().getInvitationsPending()) {
            if (user.getUser().getId() == Prefs.getUserId(activity)) {
                currentUser = user.getUser();
            } else {
                participants.add(user.getUser());
            }
        }

        // If the current user is in none of the three lists, nothing is inserted.
        if (currentUser != null) {
            participants.add(0, currentUser);
        }

        // contacts must already be set, which the FriendsLoadedEvent handler does before calling
        // this method.
        ContactUtils.resolveUnregisteredUsers(participants, contacts, activity);

        noParticipantsText.setVisibility(View.GONE);
        participantsAdapter.appendUsers(participants);
    }

    /**
     * Reads the stored user details JSON, written as UserDetails, and makes the User of the list
     * from it.
     */
    private void loadCurrentUser() {
        // For a new event the creator is the only starting participant, so the count field is left
        // as the layout set it.
        Gson gson = new Gson();
        UserDetails userDetails = gson.fromJson(Prefs.getUserDetails(activity), UserDetails.class);
        User currentUser = new User(userDetails.getId(), userDetails.getFirstName(), userDetails.getLastName(), userDetails.getEmail(), userDetails.getPhone(), userDetails.getPhotoUrl(), userDetails.getActivationStatus());
        participants.add(currentUser);
        noParticipantsText.setVisibility(View.GONE);
        participantsAdapter.appendUser(currentUser);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Position 0 is the friends tab, and any other position goes to the groups tab.
        if (tabLayout.getSelectedTabPosition() == 0) {
            if (TextUtils.isEmpty(newText)) {
                EventBus.getDefault().post(new FriendsFilterEvent(""));
            } else {
                // Queries are lowercased before posting, so the list adapters receive case-folded
                // text.
                EventBus.getDefault().post(new FriendsFilterEvent(newText.toLowerCase()));
            }
        } else {
            if (TextUtils.isEmpty(newText)) {
                EventBus.getDefault().post(new GroupsFilterEvent(""));
            } else {
                EventBus.getDefault().post(new GroupsFilterEvent(newText.toLowerCase()));
            }
        }
        // Returning true marks the change as handled by this listener.
        return true;
    }

    /**
     * Matches by id only, stopping at the first hit.
     */
    public boolean isCurrentUserParticipant() {
        int userId = Prefs.getUserId(activity);
        boolean isCurrentUserParticipant = false;
        for (User participant : participants) {
            if (participant.getId() == userId) {
                isCurrentUserParticipant = true;
                break;
            }
        }

        return isCurrentUserParticipant;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. A FriendsLoadedEvent posted outside
        // that window is missed, which is why onResume replays it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public List<User> getParticipants() {
        return participants;
    }

    /**
     * Saves the phone number of every participant as tags, plus the required count. parseInt only
     * runs after validateCount has accepted the text as at most nine digits.
     */
    public boolean saveParticipants() {
        // validateCount runs first, and && short-circuits, so the no-participants snackbar appears
        // only once the count text is valid. The user sees one error at a time.
        if (validateCount() && hasParticipants()) {
            ArrayList<String> phoneNumbers = new ArrayList<>();

            for(User user : participants) {
                // One phone per participant in list order, with no deduplication here.
                phoneNumbers.add(user.getPhone());
            }

            SessionData.getInstance().setPhones(phoneNumbers);
            SessionData.getInstance().setNumberOfParticipants(Integer.parseInt(requiredParticipantsEditText.getText().toString().trim()));

            return true;
        }

        return false;
    }

    private boolean hasParticipants() {
        // Only an empty list fails; the snackbar is anchored on the required-count layout.
        if (participants != null && participants.isEmpty()) {
            DialogUtils.showSnackbar(
                    requiredParticipantsLayout,
                    activity,
                    getString(R.string.snackbar_message_no_participants_error),
                    Snackbar.LENGTH_LONG);

            return false;
        }

        return true;
    }

    @Subscribe
    public void getMessageFromFriendsFragment(UserAddedEvent event) {
        // The user is appended as sent, and the count shows the new size.
        participants.add(event.getUser());
        currentCountEdit.setText(String.valueOf(participants.size()));
        noParticipantsText.setVisibility(View.GONE);
        participantsAdapter.addUserFromResult(event);
    }

    @Subscribe
    public void getMessageFromGroupsFragment(GroupSelectedEvent event) {
        // A group merges in by phone number. Example: participants with phones 111 and 222, group
        // with 222 and 333, adds only 333, and the count becomes 3.
        if (participants.isEmpty()) {
            participants.addAll(event.getGroup().getParticipants());
        } else {
            for (User newParticipant : event.getGroup().getParticipants()) {
                boolean shouldAdd = true;
                for (User participant : participants) {
                    if (newParticipant.getPhone().equals(participant.getPhone())) {
                        shouldAdd = false;
                    }
                }

                if (shouldAdd) {
                    participants.add(newParticipant);
                }
            }
        }

        currentCountEdit.setText(String.valueOf(participants.size()));
        noParticipantsText.setVisibility(View.GONE);
        participantsAdapter.addParticipantsFromEvent(event);
    }

    @Subscribe
    public void loadingFinishedInWhoFriendsFragment(FriendsLoadedEvent event) {
        // Resets the loaded flag so that onResume does not run this setup a second time for the
        // same load.
        UserSession.getInstance().setLoaded(false);

        contacts = UserSession.getInstance().getUsers();
        // Recolors the SearchView's internal text field, which is reached through the platform id
        // search_src_text.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(activity.getResources().getColor(R.color.textInactive));
        searchAutoComplete.setTextColor(activity.getResources().getColor(R.color.textActive));
        searchView.setOnQueryTextListener(this);
        setupTabListener();
        // The adapter must exist before loadInvitedParticipants or loadCurrentUser below append
        // users to it.
        setupParticipantsList();

        removeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editable lists drop everyone except the current user. If the current user is not
                // in the list, nothing changes at all.
                if (canEditParticipants) {
                    User currentUser = null;
                    for(User user : participants) {
                        if (user.getId() == Prefs.getUserId(activity)) {
                            currentUser = user;
                            participants.remove(user);
                            break;
                        }
                    }

                    if (currentUser != null) {
                        // Subscribers with the default thread mode run inside post, so they see
                        // the list without the current user before it is cleared and refilled
                        // below.
                        EventBus
                                .getDefault()
                                .post(new GroupsClearedEvent(participants, false));

                        participantsAdapter.keepOnlyCurrentUser();
                        participants.clear();
                        participants.add(currentUser);

                        currentCountEdit.setText(String.valueOf(participants.size()));
                    }
                } else {
                    // Read-only lists are emptied completely, including the current user, and the
                    // empty text is shown.
                    EventBus
                            .getDefault()
                            .post(new GroupsClearedEvent(participants, false));

                    participantsAdapter.clearUsers();
                    participants.clear();
                    currentCountEdit.setText(String.valueOf(participants.size()));
                    noParticipantsText.setVisibility(View.VISIBLE);
                }
            }
        });

        // The close button clears both the text field and the query and drops focus, so the
        // keyboard no longer targets the search box.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
                searchText.setText("");
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });

        if (invitation != null) {
            // For an existing event, the count shows the sum of all three invitation lists.
            // Example: 3 accepted, 1 declined and 2 pending give 6.
            requiredParticipantsEditText.setText(String.valueOf(invitation.getEvent().getNumberOfParticipants()));
            currentCountEdit.setText(String.valueOf(invitation.getEvent().getInvitationsAccepted().size() +
                    invitation.getEvent().getInvitationsDeclined().size() +
                    invitation.getEvent().getInvitationsPending().size()));
            loadInvitedParticipants();
        } else {
            loadCurrentUser();
        }

        // The progress bar is hidden here only, so it stays up until friends have loaded.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sets one error message on the layout per failing case and clears it when the text passes.
     * Whitespace is trimmed first, so "  " counts as empty.
     */
    private boolean validateCount() {
        String text = requiredParticipantsEditText.getText().toString().trim();
        if (text.isEmpty()) {
            requiredParticipantsLayout.setError(activity.getString(R.string.error_participant_number_empty));
        } else if (isInvalidCount(text)) {
            requiredParticipantsLayout.setError(activity.getString(R.string.error_participant_number_invalid));
        } else {
            requiredParticipantsLayout.setError(null);
            return true;
        }

        return false;
    }

    private boolean isInvalidCount(String text) {
        // "12" passes. "-3" and "1.5" fail the digit check, and "1234567890" fails for having ten
        // characters. At most nine digits keeps parseInt below Integer.MAX_VALUE (999999999 <
        // 2147483647).
        return !TextUtils.isDigitsOnly(text) || text.length() > 9;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches a load that finished while this fragment was stopped; the handler then clears
        // the flag.
        if (UserSession.getInstance().isLoaded() && UserSession.getInstance().getUsers() != null) {
            loadingFinishedInWhoFriendsFragment(new FriendsLoadedEvent());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The manager is released and dropped with the view; onViewCreated creates a new one.
        if (toolTipManager != null) {
            toolTipManager.release();
        }

        toolTipManager = null;
    }
}
