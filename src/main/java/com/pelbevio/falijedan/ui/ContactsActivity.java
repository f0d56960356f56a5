/*
 * Shows the current user's contacts. It fetches server users for the stored user id, then a
 * background task merges them with device and email contacts into allContacts. When that finishes,
 * the list is shown and search is enabled. The list fields are shared state: the task fills them
 * off the main thread, and the UI reads them only after onPostExecute. Search filters allContacts
 * by a case-insensitive substring of the full name, and collapsing the search box restores the
 * full list.
 */
package com.pelbevio.falijedan.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.ContactsAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public static final String TAG = ContactsActivity.class.getSimpleName();

    private Toolbar toolbar;
    private ActionBar actionBar;
    private Menu optionsMenu;

    private RecyclerView contactsRecyclerView;
    private ContactsAdapter contactsAdapter;

    private TextView noContactsText;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;

    /**
     * The merged list that is displayed and searched; ContactUtils.mergeUserLists fills it from
     * fetchedUsers and filteredUsers.
     */
    private List<User> allContacts = new ArrayList<>();
    private List<User> fetchedUsers = new ArrayList<>();
    private List<User> filteredUsers = new ArrayList<>();
    /**
     * Passed to both fillContactLookups and loadContactsExcluding, so whatever the first call
     * leaves in it is what the second call receives.
     */
    private List<String> contactLookupKeys = new ArrayList<>();

    /**
     * doInBackground only delegates to syncContacts and onPostExecute to onSyncFinished, so
     * contact loading runs off the main thread and view setup runs on it.
     */
    public class LoadContactsTask extends AsyncTask<List<User>, Void, Void> {

        protected void onPreExecute() {
            // Show loader here if necessary
        }

        protected Void syncContacts(List<User>... params) {

            // Only the first argument is used; loadContacts passes the response body as that
            // argument.
            fetchedUsers = params[0];

            // Fill contact lookups for the fetched users
            ContactUtils.fillContactLookups(ContactsActivity.this, fetchedUsers, contactLookupKeys, true);

            // Load local device contacts
            ContactUtils.loadContactsExcluding(ContactsActivity.this, filteredUsers, contactLookupKeys);

            // Add email contacts
            ContactUtils.addEmailContacts(filteredUsers, ContactsActivity.this);

            // Merge contact lists
            ContactUtils.mergeUserLists(fetchedUsers, filteredUsers, allContacts);

            return null;
        }

        /**
         * The list and search are set up only after merging, so filtering never runs against a
         * half-filled allContacts.
         */
        protected void onSyncFinished(Void result) {
            // Remove loader and show contacts
            progressBar.setVisibility(View.GONE);
            setupSearch();
            setupRecyclerView();
        }

        @Override
        protected Void doInBackground(List<User>... params) {
            return syncContacts(params);
        }

        @Override
        protected void onPostExecute(Void s) {
            onSyncFinished(s);
        }
    }

    /**
     * Always returns a new list. The local filteredUsers hides the field of the same name. An
     * empty query keeps every user, since contains("") is true. A query "AR" becomes "ar" and
     * keeps any user whose full name contains "ar" in any case.
     */
    private List<User> filterContacts(List<User> users, String query) {
        final String queryLowercase = query.toLowerCase();

        final List<User> filteredUsers = new ArrayList<>();
        for(User user : users) {
            // Search substring on names
            if ((user.getFullName())
                    .toLowerCase().contains(queryLowercase)) {
                filteredUsers.add(user);
            }
        }
        return filteredUsers;
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_contacts);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * On a failing code or a transport failure only the progress bar is hidden and a snackbar
     * shown, so the list and search are never set up in that case.
     */
    private void loadContacts() {
        UserApi service = ApiFactory.createService(UserApi.class, this);
        Call<List<User>> call = service.getUserContacts(Prefs.getUserId(this));
        call.enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                if(response.isSuccessful()) {
                    new LoadContactsTask().execute(response.body());
                } else {
                    progressBar.setVisibility(View.GONE);
                    DialogUtils.showSnackbar(coordinatorLayout, ContactsActivity.this,
                            getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                DialogUtils.showSnackbar(coordinatorLayout, ContactsActivity.this,
                        getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Needs optionsMenu, which is stored in onCreateOptionsMenu, and is called only from
     * onSyncFinished.
     */
    private void setupSearch() {
        MenuItem item = optionsMenu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Capitalizes each word typed, to match how names are usually entered.
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Reset original list
                if (contactsAdapter != null) {
                    // Restores the unfiltered list when the search view collapses, undoing any
                    // earlier filtering.
                    contactsAdapter.setParticipants(allContacts);
                }
                return true;
            }
        });
    }

    private void setupRecyclerView() {
        // With no contacts, no adapter is created, which is why the search handlers check
        // contactsAdapter for null.
        if(allContacts.isEmpty()) {
            // Display empty view
            noContactsText.setVisibility(View.VISIBLE);
        } else {
            // Setup recycler view
            contactsAdapter = new ContactsAdapter(this, allContacts, contactsRecyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            contactsRecyclerView.setLayoutManager(linearLayoutManager);
            contactsRecyclerView.setAdapter(contactsAdapter);

            noContactsText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each query filters the full allContacts rather than the previous result, so deleting
        // characters widens the list again.
        final List<User> filteredList = filterContacts(allContacts, s);
        // No adapter exists when there are no contacts
        if (contactsAdapter != null) {
            contactsAdapter.setParticipants(filteredList);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        noContactsText = (TextView) findViewById(R.id.noContactsText);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        contactsRecyclerView = (RecyclerView) findViewById(R.id.contactsRecyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        setupToolbar();
        // Starts the network request straight away; the progress bar stays visible until a
        // callback or the background task hides it.
        loadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setupSearch can find the search item once contacts have loaded.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
