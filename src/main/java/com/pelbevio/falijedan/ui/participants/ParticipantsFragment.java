/*
 * Shows one participant list of an event in a RecyclerView, chosen by the "participantsType"
 * argument. onCreateView reads the arguments and unwraps the parceled participants and event
 * details, and onAttach keeps the host activity, which later steps use for strings, adapters and
 * API calls. onViewCreated sets the empty-state title and then picks a loader: join requests are
 * fetched from the server by loadJoinRequests and bound by populateList, while every other type
 * goes through LoadTask. LoadTask passes the participants to the contact lookup off the main
 * thread before binding ParticipantsAdapter. In both paths the section title is set visible only
 * when the bound list is empty.
 */
package com.pelbevio.falijedan.ui.participants;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.pelbevio.falijedan.adapter.ParticipantRequestAdapter;
import com.pelbevio.falijedan.adapter.ParticipantsAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.PreInvitationApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.model.PaginationPreInvitationRequest;
import com.pelbevio.falijedan.model.PreInvitationRequest;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.events.ParticipantsEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class ParticipantsFragment extends Fragment {

    public static final String TAG = ParticipantsFragment.class.getSimpleName();

    /**
     * Set in onAttach, which runs before onCreateView, so it is available when onViewCreated and
     * the callbacks use it.
     */
    private AppCompatActivity activity;

    private RecyclerView recyclerView;

    private ProgressBar progressBar;

    /**
     * Only "participantsRequests" takes the network path; any other value, including one outside
     * the four titled cases, goes through LoadTask.
     */
    private String participantsType;

    /**
     * Shared with LoadTask: the background step passes this list to the contact lookup, and the
     * adapter is then given the same list object.
     */
    private ArrayList<InvitationUser> participants;

    /**
     * Starts empty on each view creation and only grows in populateList; the request adapter
     * receives this same list.
     */
    private ArrayList<PreInvitationRequest> requests;

    private Invitation invitation;

    private int eventType;

    private int eventDetailsId;

    private TextView sectionTitle;

    private boolean eventHostedByYou;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        participantsType = getArguments().getString("participantsType");
        eventType = getArguments().getInt("eventType");
        eventDetailsId = getArguments().getInt("eventDetailsId");
        // Defaults to false when the argument is absent.
        eventHostedByYou = getArguments().getBoolean("eventHostedByYou", false);
        participants = Parcels.unwrap(getArguments().getParcelable("participants"));
        invitation = Parcels.unwrap(getArguments().getParcelable("eventDetails"));
        // A new list on every onCreateView, so a re-created view does not keep requests from an
        // earlier response.
        requests = new ArrayList<>();

        return inflater.inflate(R.layout.fragment_participants, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.participantRecyclerView);
        sectionTitle = view.findViewById(R.id.sectionTitle);

        progressBar = view.findViewById(R.id.progressBar);

        // A type outside these four leaves the title text unchanged; a null type throws here,
        // because a String switch dereferences its value.
        switch (participantsType) {
            case "participantsGoing":
                sectionTitle.setText(activity.getString(R.string.section_label_no_going));
                break;

            case "participantsSkip":
                sectionTitle.setText(activity.getString(R.string.section_label_no_skip));
                break;

            case "participantsWaiting":
                sectionTitle.setText(activity.getString(R.string.section_label_no_waiting));
                break;

            case "participantsRequests":
                sectionTitle.setText(activity.getString(R.string.section_label_no_join_requests));
                break;
        }

        // The request path shows the progress bar here and hides it in the callback; the other
        // path shows it in LoadTask.onPreExecute.
        if (participantsType.equals("participantsRequests")) {

            progressBar.setVisibility(View.VISIBLE);
            loadJoinRequests();
        }
        else {

            new LoadTask(activity).execute();
        }
    }

    /**
     * Wraps the given list in a ParticipantsEvent and posts it on the default EventBus; it reaches
     * only subscribers registered for that event type.
     */
    public void postParticipants(final ArrayList<InvitationUser> participants) {

        EventBus.getDefault().post(new ParticipantsEvent(participants));
    }

    /**
     * A non-static inner class, so its callbacks reach the fragment's views and fields;
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        public LoadTask(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The contact lookup is skipped for an empty list, but onPostExecute still binds an
            // adapter so the empty label appears.
            if (participants.size() > 0) {

                ContactUtils.assignContactNamesToInvitations(context, participants);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressBar.setVisibility(View.GONE);

            if (participants.isEmpty())
                sectionTitle.setVisibility(View.VISIBLE);

            ParticipantsAdapter adapter = new ParticipantsAdapter(activity, participants, participantsType, eventType, eventDetailsId, eventHostedByYou, recyclerView, invitation);
            // The layout manager is attached at bind time, in the same way on both loading paths.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
        }
    }

    private void loadJoinRequests() {

        // A service is built on each call with the activity as context.
        PreInvitationApi service = ApiFactory.createService(PreInvitationApi.class, activity);

        service.getUpcomingPreInvitations(eventDetailsId).enqueue(new Callback<PaginationPreInvitationRequest>() {

            @Override
            public void onResponse(Call<PaginationPreInvitationRequest> call, Response<PaginationPreInvitationRequest> response) {

                progressBar.setVisibility(View.GONE);

                // A non-successful response and a transport failure both end in the same short
                // error snackbar, and no adapter is bound.
                if (response.isSuccessful()) {

                    populateList(response);
                }
                else {

                    DialogUtils.showSnackbar(recyclerView, activity, activity.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<PaginationPreInvitationRequest> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
                DialogUtils.showSnackbar(recyclerView, activity, activity.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
            }
        });
    }

    private void populateList(Response<PaginationPreInvitationRequest> response) {

        // Appends the response's requests to the list; the adapter is built right after, so it
        // receives the filled list.
        requests.addAll(response.body().getPreInvitationRequests());

        ParticipantRequestAdapter participantRequestAdapter = new ParticipantRequestAdapter(activity, requests, invitation, recyclerView, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(participantRequestAdapter);

        // The empty label is checked after binding, so an empty response still leaves an empty
        // adapter in place.
        if (requests.isEmpty())
            sectionTitle.setVisibility(View.VISIBLE);
    }
}
