/*
 * Builds a new group or edits an existing one. It fetches the current user's contacts from the
 * server, merges them with device contacts on a background task, and shows the result as a
 * searchable list, while chosen participants appear in a horizontal grid. A Group passed in the
 * "group" extra switches the screen to edit mode: the title, menu and save request change, and
 * once contacts have loaded the group name and existing participants are prefilled. Control runs
 * onCreate, then loadFriends, then LoadContactsTask, whose onPostExecute wires up search and
 * refreshes the list. selectedFriends is the shared state that addParticipant, removeParticipant
 * and remove-all keep in step with the grid and the empty-state texts, and its phones are what
 * saving sends.
 */
package com.pelbevio.falijedan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.supertooltips.ToolTipManager;
import com.facebook.appevents.AppEventsLogger;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.ParticipantGridAdapter;
import com.pelbevio.falijedan.adapter.ParticipantListAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.GroupApi;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.model.Group;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.model.error.APIErrorPhones;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.ApiErrorParser;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the query listener so that typing in searchView filters the contacts list through the
 * friends adapter.
 */
public class CreateGroupActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    public static final String TAG = CreateGroupActivity.class.getSimpleName();

    private RecyclerView friendsRecycler;
    private RecyclerView participantsRecycler;
    private CoordinatorLayout coordinatorLayout;
    private EditText groupNameEditText;
    private TextInputLayout groupNameInputLayout;
    private TextView removeAllText;
    private SearchView searchView;
    private TextView noParticipantsText;
    private TextView noContactsText;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ProgressBar selectedFriendsProgressBar;
    private ActionBar actionBar;
    private ParticipantListAdapter friendsAdapter;
    private ParticipantGridAdapter participantsAdapter;
    /**
     * Users whose phones are sent on save. They are added by addParticipant and loadParticipants,
     * removed by removeParticipant, and emptied by remove-all.
     */
    private List<User> selectedFriends = new ArrayList<>();
    private List<User> friends = new ArrayList<>();
    /**
     * Merged server and device contacts, filled in the background by LoadContactsTask. Remove-all
     * and removeParticipant rebuild the visible list from this.
     */
    private List<User> contacts = new ArrayList<>();
    private List<User> fetchedUsers = new ArrayList<>();
    /**
     * Device contacts whose lookup keys are not in contactLookupKeys, filled by the background
     * task.
     */
    private List<User> deviceContacts = new ArrayList<>();
    private List<String> contactLookupKeys = new ArrayList<>();
    /**
     * Never changed in this class; it is only handed to the grid adapter.
     */
    private boolean excludeCurrentUser = false;
    private MaterialDialog progressDialog;
    /**
     * Null means create mode; non-null means edit mode and decides the title, menu, save request
     * and prefill.
     */
    private Group group;
    private ToolTipManager toolTipManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        // Restart the activity from its original intent instead of restoring state
        if (savedInstanceState != null) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        // A null result here selects create mode in every method below.
        group = (Group) Parcels.unwrap(getIntent().getParcelableExtra("group"));

        // Must run after group is read, because the toolbar title depends on it.
        setupToolbar();

        noParticipantsText = (TextView) findViewById(R.id.noParticipantsTextView);
        noContactsText = (TextView) findViewById(R.id.noContactsText);
        removeAllText = (TextView) findViewById(R.id.textRemoveAll);
        participantsRecycler = (RecyclerView) findViewById(R.id.participantsRecycler);
        friendsRecycler = (RecyclerView) findViewById(R.id.friendsList);
        groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
        groupNameInputLayout = (TextInputLayout) findViewById(R.id.groupNameInputLayout);
        searchView = (SearchView) findViewById(R.id.searchView);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        selectedFriendsProgressBar = (ProgressBar) findViewById(R.id.selectedFriendsProgressBar);

        // The tooltip manager must exist before setupParticipantsList, which hands it to the grid adapter.
        toolTipManager = new ToolTipManager(this);
        setupParticipantsList();
        setupFriendsList();
        // Starts an asynchronous request; search, prefill and the contact list stay unset until
        // the background task finishes.
        loadFriends();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released here and nulled; anything touching the tooltip manager after onDestroy would hit null.
        toolTipManager.release();
        toolTipManager = null;
    }

    private void setAdapterFriends(List<User> friends) {
        friendsAdapter.updateUsers(friends);
    }

    /**
     * Called only from onPostExecute, so search, remove-all and prefill become active only after
     * contacts have loaded.
     */
    private void setupSearch() {
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.textInactive));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.textActive));
        searchView.setOnQueryTextListener(this);

        ImageView button = (ImageView) searchView.findViewById(R.id.search_close_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) searchView.findViewById(R.id.search_src_text)).setText("");
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });

        removeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores every merged contact to the list from a copy rather than passing
                // contacts itself, so previously selected users reappear as candidates.
                List<User> listContacts = new ArrayList<>(contacts);
                friendsAdapter.updateUsers(listContacts);
                participantsAdapter.clearUsers();
                selectedFriends.clear();
                noParticipantsText.setVisibility(View.VISIBLE);
            }
        });

        prefillGroup();
    }

    private void prefillGroup() {
        // Prefills only in edit mode and only while nothing is selected, so the group's
        // participants are not added a second time.
        if (selectedFriends.size() == 0 && group != null) {
            groupNameEditText.setText(group.getName());
            if (selectedFriends.size() == 0) {
                loadParticipants();
            }
        }
    }

    /**
     * The close drawable replaces the up arrow, and home is handled by finishing in
     * onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (group != null) {
                actionBar.setTitle(R.string.title_activity_edit_group);
            } else {
                actionBar.setTitle(R.string.title_activity_create_group);
            }
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus lead to saveGroup; only the item id differs.
        if (group != null) {
            getMenuInflater().inflate(R.menu.menu_update, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_save, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                saveGroup();
                break;
            case R.id.action_update:
                saveGroup();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Checks the network first, then validates, and only then opens the progress dialog; every
     * callback of the chosen request dismisses that dialog.
     */
    private void saveGroup() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Both checks are run as separate statements rather than combined with &&, so an empty
            // name and an empty selection each show their own error at once.
            boolean isGroupNameValid = validateName();
            boolean areFriendsValid = validateFriends();

            if (isGroupNameValid && areFriendsValid) {
                if (group != null) {
                    progressDialog = DialogUtils.showMessageDialog(this, getString(R.string.dialog_title_updating), getString(R.string.dialog_content_please_wait));
                    updateGroup();
                } else {
                    progressDialog = DialogUtils.showMessageDialog(this, getString(R.string.dialog_title_saving), getString(R.string.dialog_content_please_wait));
                    createGroup();
                }
            }
        } else {
            DialogUtils.showSnackbar(coordinatorLayout, this, getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
        }
    }

    private boolean validateName() {
        boolean isGroupNameValid = false;
        // The input is trimmed, so a name of only spaces counts as empty.
        String nameInput = groupNameEditText.getText().toString().trim();

        if (nameInput.isEmpty()) {
            groupNameInputLayout.setError(getString(R.string.error_group_name_empty));
        } else {
            groupNameInputLayout.setError(null);
            // The error space is removed only on success; setting a non-null error in the other
            // branch shows it again.
            groupNameInputLayout.setErrorEnabled(false);
            isGroupNameValid = true;
        }

        return isGroupNameValid;
    }

    private boolean validateFriends() {
        boolean valid = true;

        if (selectedFriends != null) {
            // An empty selection shows a snackbar and blocks saving; a group needs at least one
            // participant.
            if (selectedFriends.isEmpty()) {
                DialogUtils.showSnackbar(coordinatorLayout, this, getString(R.string.snackbar_message_no_friends), Snackbar.LENGTH_SHORT);
                valid = false;
            }
        }

        return valid;
    }

    private void setupFriendsList() {
        // Starts with the empty friends list; refreshContactsList later replaces its contents.
        friendsAdapter = new ParticipantListAdapter(this, friends, null);
        friendsRecycler.setLayoutManager(new LinearLayoutManager(this));
        friendsRecycler.setAdapter(friendsAdapter);
    }

    private void setupParticipantsList() {
        // Starts with no users, and receives the tooltip manager created just before in onCreate.
        participantsAdapter = new ParticipantGridAdapter(this, null, toolTipManager, excludeCurrentUser);
        // Two rows that scroll horizontally.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        participantsRecycler.setLayoutManager(gridLayoutManager);
        participantsRecycler.setHasFixedSize(true);
        participantsRecycler.setAdapter(participantsAdapter);
    }

    private void loadFriends() {
        // The user id comes from Prefs. On a non-success response or a failure only the spinner is
        // hidden, so the task never runs and search and prefill are not set up.
        ApiFactory.createService(UserApi.class, this).getUserContacts(Prefs.getUserId(this)).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                if (response.isSuccessful()) {
                    // The response body becomes params[0] in doInBackground.
                    new LoadContactsTask(CreateGroupActivity.this).execute(response.body());
                } else {
                    progressBar.setVisibility(View.GONE);
                    DialogUtils.showSnackbar(coordinatorLayout, CreateGroupActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                DialogUtils.showSnackbar(coordinatorLayout, CreateGroupActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * In edit mode the group's participants are taken out of the candidate list, first through
     * removeDuplicateUsers and then with removeAll, which matches by equals. For example, contacts
     * A, B and C with participant B leave A and C. With no contacts or no group, contacts itself
     * is shown.
     */
    private void refreshContactsList() {
        if (!this.contacts.isEmpty() && group != null) {
            List<User> listContacts = new ArrayList<>(contacts);
            ContactUtils.removeDuplicateUsers(group.getParticipants(), listContacts);
            listContacts.removeAll(group.getParticipants());
            setAdapterFriends(listContacts);
            // The empty text is only made visible here, never hidden; removeParticipant hides it.
            if (listContacts.isEmpty()) {
                noContactsText.setVisibility(View.VISIBLE);
            }
        } else {
            setAdapterFriends(contacts);
            if (contacts.isEmpty()) {
                noContactsText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires group to be non-null; it is reached only through prefillGroup.
     */
    private void loadParticipants() {
        // Fills deviceContacts before LoadContactsTask could use it only if this ran
        // earlier; here it runs from onPostExecute, after the task has already read that list.
        ContactUtils.resolveUnregisteredUsers(group.getParticipants(), deviceContacts, this);
        selectedFriends.addAll(group.getParticipants());
        noParticipantsText.setVisibility(View.GONE);
        participantsAdapter.addUsers(group.getParticipants());
    }

    private void createGroup() {
        // Participants are identified to the server by phone number, in selection order.
        List<String> phones = new ArrayList<>();

        for (User u : selectedFriends) {
            phones.add(u.getPhone());
        }

        ApiFactory.createService(GroupApi.class, this).createGroup(Prefs.getUserId(this), phones, groupNameEditText.getText().toString().trim()).enqueue(new Callback<Group>() {
            @Override
            public void onResponse(Call<Group> call, Response<Group> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Analytics are logged only for a successful creation, not for updates.
                    AnalyticsLogger.logCreateGroup(AppEventsLogger.newLogger(CreateGroupActivity.this));

                    Intent intent = new Intent();
                    // The result carries no data, only RESULT_OK.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    switch (response.code()) {
                        // 422 responses are parsed for the rejected phones and shown in a dialog.
                        // Any other code gives a generic snackbar, and the screen stays open for
                        // another try.
                        case 422:
                            APIErrorPhones errorPhones = ApiErrorParser.parseErrorPhones(response);
                            DialogUtils.showInvalidPhonesDialog(CreateGroupActivity.this, errorPhones);
                            break;
                        default:
                            DialogUtils.showSnackbar(coordinatorLayout, CreateGroupActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                            break;
                    }
                }

            }

            @Override
            public void onFailure(Call<Group> call, Throwable t) {
                progressDialog.dismiss();
                showGeneralError();
            }
        });
    }

    /**
     * Mirrors createGroup, but also sends the group id, and the trimmed name comes before the
     * phones here.
     */
    private void updateGroup() {
        List<String> phones = new ArrayList<>();

        for (User u : selectedFriends) {
            phones.add(u.getPhone());
        }

        ApiFactory.createService(GroupApi.class, this).updateGroup(group.getGroupId(), Prefs.getUserId(this), groupNameEditText.getText().toString().trim(), phones).enqueue(new Callback<Group>() {
            @Override
            public void onResponse(Call<Group> call, Response<Group> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    switch (response.code()) {
                        case 422:
                            APIErrorPhones errorPhones = ApiErrorParser.parseErrorPhones(response);
                            DialogUtils.showInvalidPhonesDialog(CreateGroupActivity.this, errorPhones);
                            break;
                        default:
                            DialogUtils.showSnackbar(coordinatorLayout, CreateGroupActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                            break;
                    }
                }

            }

            @Override
            public void onFailure(Call<Group> call, Throwable t) {
                progressDialog.dismiss();
                showGeneralError();
            }
        });
    }

    private void showGeneralError() {
        DialogUtils.showSnackbar(coordinatorLayout, this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
    }

    /**
     * Appends to selectedFriends and the grid and hides the empty-participants text; the friends
     * list is left as it is.
     */
    public void addParticipant(User user) {
        selectedFriends.add(user);
        noParticipantsText.setVisibility(View.GONE);
        participantsAdapter.addUser(user);
    }

    /**
     * Rebuilds the candidate list as every contact minus the given list, then drops user from
     * selectedFriends by equals. For example, contacts A, B and C with friends [B] show A and C.
     * The empty-participants text returns once no one is selected.
     */
    public void removeParticipant(User user, List<User> friends) {
        List<User> listContacts = new ArrayList<>(this.contacts);
        listContacts.removeAll(friends);

        friendsAdapter.updateUsers(listContacts);
        selectedFriends.remove(user);
        if (selectedFriends.isEmpty()) {
            noParticipantsText.setVisibility(View.VISIBLE);
        }

        if (!listContacts.isEmpty()) {
          noContactsText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            friendsAdapter.getFilter().filter("");
        } else {
            // Filtering is always done on lowercase text; an empty query passes "" to reset the
            // filter.
            friendsAdapter.getFilter().filter(newText.toLowerCase());
        }

        return true;
    }


    /**
     * An inner task that writes the activity's list fields from the background thread. It gets
     * lookup keys for the fetched users, loads device contacts excluding those keys, and merges
     * both into contacts.
     */
    public class LoadContactsTask extends AsyncTask<List<User>, Void, Void> {

        private Context context;

        public LoadContactsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(List<User>... params) {
            fetchedUsers = params[0];

            ContactUtils.fillContactLookups(this.context, fetchedUsers, contactLookupKeys, true);
            ContactUtils.loadContactsExcluding(this.context, deviceContacts, contactLookupKeys);
            ContactUtils.mergeUserLists(fetchedUsers, deviceContacts, contacts);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            selectedFriendsProgressBar.setVisibility(View.GONE);
            // Set before setupSearch, because prefillGroup inside it hides this text again when
            // existing participants are loaded.
            noParticipantsText.setVisibility(View.VISIBLE);
            setupSearch();
            refreshContactsList();
        }

        @Override
        protected void onPreExecute() {
            // Shows the spinner on the UI thread before background loading starts; onPostExecute
            // hides it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
