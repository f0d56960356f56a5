/*
 * Shows a list of mutual contacts passed in the intent under the key "mutualContacts", in a
 * vertical RecyclerView with a toolbar whose home button closes the screen.
 */
package com.pelbevio.falijedan.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.MutualContactsAdapter;
import com.pelbevio.falijedan.model.User;

import java.util.ArrayList;

import org.parceler.Parcels;

public class MutualContactsActivity extends AppCompatActivity {

    public static final String TAG = MutualContactsActivity.class.getSimpleName();

    /**
     * Unwrapped from the launching intent in onCreate and handed directly to
     * MutualContactsAdapter.
     */
    private ArrayList<User> contacts;

    private RecyclerView recyclerView;

    private void setupToolbar() {

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ActionBar actionBar;
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_mutual_contacts));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void setupRecyclerView() {

        MutualContactsAdapter adapter = new MutualContactsAdapter(MutualContactsActivity.this, contacts,
                recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(MutualContactsActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutual_friends);

        // Must be unwrapped before setupRecyclerView, which passes contacts to the adapter.
        contacts = Parcels.unwrap(getIntent().getParcelableExtra("mutualContacts"));

        // Initialize RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.mutualContactsRecyclerView);

        // recyclerView is assigned just above, and setupRecyclerView depends on it.
        setupToolbar();
        setupRecyclerView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home button closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
