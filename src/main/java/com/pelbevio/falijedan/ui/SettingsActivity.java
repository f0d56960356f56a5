/*
 * Lists the user's groups through GroupManageAdapter and sends four text rows to other screens
 * through one click handler. Groups are fetched from GroupApi with the stored user id, once in
 * onCreate and again when CreateGroupActivity returns RESULT_OK for request code 1004. The adapter
 * starts with an empty list and is handed each fetched list. It also receives the coordinator
 * layout and the empty-state view, so it can reach them itself. A failed fetch leaves both the
 * list and the empty-state view unchanged.
 */
package com.pelbevio.falijedan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.GroupManageAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.GroupApi;
import com.pelbevio.falijedan.model.Group;
import com.pelbevio.falijedan.util.Prefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings: the user's groups (new, edit, delete), contacts, the tutorial and feedback.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are kept as fields because onClick tells the rows apart by comparing view identity.
     */
    private TextView contactsView, tutorialView, feedbackView, newGroupView, noGroupsView;
    private GroupManageAdapter groupAdapter;

    /**
     * Must only run after onCreate has created groupAdapter, because the callback writes to it.
     */
    private void loadGroups() {
        ApiFactory.createService(GroupApi.class, this)
                .getUserGroups(Prefs.getUserId(this))
                .enqueue(new Callback<List<Group>>() {
                    @Override
                    public void onResponse(Call<List<Group>> call, Response<List<Group>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            groupAdapter.setGroups(response.body());
                            // The empty-state text shows only for a successful reply with an empty
                            // list; a non-2xx reply or a null body changes nothing.
                            noGroupsView.setVisibility(response.body().isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Group>> call, Throwable t) {

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        contactsView = (TextView) findViewById(R.id.settingsContacts);
        tutorialView = (TextView) findViewById(R.id.settingsTutorial);
        feedbackView = (TextView) findViewById(R.id.settingsFeedback);
        newGroupView = (TextView) findViewById(R.id.settingsNewGroup);
        noGroupsView = (TextView) findViewById(R.id.textNoGroups);
        contactsView.setOnClickListener(this);
        tutorialView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        newGroupView.setOnClickListener(this);

        RecyclerView groupList = (RecyclerView) findViewById(R.id.groupList);
        // The adapter starts with an empty list; the rows appear only once loadGroups delivers.
        groupAdapter = new GroupManageAdapter(this, new ArrayList<Group>(),
                (CoordinatorLayout) findViewById(R.id.coordinatorLayout), noGroupsView);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(groupAdapter);

        loadGroups();
    }

    @Override
    public void onClick(View v) {
        if (v == contactsView) {
            startActivity(new Intent(this, ContactsActivity.class));
        } else if (v == tutorialView) {
            // Marks this start as coming from inside the app, using the key that
            // OnboardingFragment reads from its arguments.
            Intent intent = new Intent(this, OnboardingActivity.class);
            intent.putExtra("onboardingStartedFromApp", true);
            startActivity(intent);
        } else if (v == feedbackView) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (v == newGroupView) {
            // onActivityResult matches request code 1004 to fetch the groups again.
            startActivityForResult(new Intent(this, CreateGroupActivity.class), 1004);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004: a group was created or edited in CreateGroupActivity
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            loadGroups();
        }
    }
}
