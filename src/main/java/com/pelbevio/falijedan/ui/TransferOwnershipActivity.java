/*
 * Lets the host of an event pick the participant who takes the event over when the host leaves.
 * The participants come in the intent under "participants"; ParticipantAdapter sets the result
 * 2001 with "participantId" and closes the screen.
 */
package com.pelbevio.falijedan.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.ParticipantAdapter;
import com.pelbevio.falijedan.model.User;

import java.util.List;

import org.parceler.Parcels;

public class TransferOwnershipActivity extends AppCompatActivity {

    private List<User> participants;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_ownership);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_transfer_ownership));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        participants = Parcels.unwrap(getIntent().getParcelableExtra("participants"));

        recyclerView = (RecyclerView) findViewById(R.id.participantsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new ParticipantAdapter(this, participants));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
