/*
 * Lets the user pick extra participants for an existing event and send their phone numbers to the
 * server as invitations. onCreate reads intent extras to decide which invitation in the shared
 * EventInvitationState to work on, then hosts a WhoFriendsFragment that reports each pick back
 * through EventBus as a UserAddedEvent. Picks build up in the participants list and the grid
 * adapter, while the search box and the remove-all link talk back to the fragment through
 * FriendsFilterEvent and GroupsClearedEvent. Submitting from the menu posts the numbers, writes
 * the returned event back into the same EventInvitationState slot that was read, and finishes with
 * RESULT_OK. Events only arrive between onStart and onStop, while the activity is registered.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nhaarman.supertooltips.ToolTipManager;
import com.facebook.appevents.AppEventsLogger;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.ParticipantGridAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.model.error.APIErrorPhones;
import com.pelbevio.falijedan.ui.event.create.WhoFriendsFragment;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.ApiErrorParser;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.KeyboardUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.UserSession;
import com.pelbevio.falijedan.util.events.FriendsFilterEvent;
import com.pelbevio.falijedan.util.events.GroupsClearedEvent;
import com.pelbevio.falijedan.util.events.ParticipantsChangedEvent;
import com.pelbevio.falijedan.util.events.UserAddedEvent;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class AddNewParticipantActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public static final String TAG = AddNewParticipantActivity.class.getSimpleName();

    /**
     * When true and eventIndex is not -1, the invitation is taken from the declined list, whatever
     * eventType holds.
     */
    private boolean fromProfile;

    private Invitation invitation;
    /**
     * eventIndex -1 selects the single current invitation in EventInvitationState; any other value
     * is a position in a list chosen by fromProfile and eventType. eventType 1 selects the pending
     * invitations list and any other value the accepted list.
     */
    private int eventIndex, eventType;
    private MaterialDialog progressDialog;

    private TextView noParticipantsText;
    private TextView removeAllText;
    private RecyclerView participantsRecycler;
    private ActionBar actionBar;
    private ParticipantGridAdapter participantsAdapter;
    /**
     * Users picked so far, in the order they arrived; submitParticipants sends their phone
     * numbers. The list and participantsAdapter are updated by separate calls, so every change
     * must touch both.
     */
    private List<User> participants = new ArrayList<>();
    private boolean excludeCurrentUser = false;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ToolTipManager toolTipManager;

    private SearchView searchView;

    /**
     * Both callbacks dismiss progressDialog, so callers must call showSavingDialog before this
     * method, as both paths in submitParticipants do.
     */
    private void sendInvitation(final ArrayList<String> phoneNumbers, String message) {
        EventInvitationApi mEventInvitationService = ApiFactory.createService(EventInvitationApi.class, this);

        mEventInvitationService.invitePhones(invitation.getEvent().getId(), phoneNumbers, message).enqueue(new retrofit2.Callback<Invitation>() {
            @Override
            public void onResponse(retrofit2.Call<Invitation> call, Response<Invitation> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    Invitation responseInvitation = response.body();
                    // Writes the returned event into the same slot loadInvitation read from, using
                    // the same branch order. For example, with fromProfile false, eventType 2 and
                    // eventIndex 3, item 3 of the accepted list gets the new event.
                    if (eventIndex == -1) {
                        EventInvitationState.getInstance().getInvitation().setEvent(responseInvitation.getEvent());
                    } else {
                        if (fromProfile) {
                            EventInvitationState.getInstance().getDeclinedInvitations().get(eventIndex).setEvent(responseInvitation.getEvent());
                        } else {
                            if (eventType == 1) {
                                EventInvitationState.getInstance().getInvitations().get(eventIndex).setEvent(responseInvitation.getEvent());
                            } else {
                                EventInvitationState.getInstance().getAcceptedInvitations().get(eventIndex).setEvent(responseInvitation.getEvent());
                            }
                        }
                    }
                    AnalyticsLogger.logAddParticipant(AppEventsLogger.newLogger(AddNewParticipantActivity.this), phoneNumbers);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Status 422 is parsed into per-phone errors and shown in a dialog; any other
                    // failure shows the generic snackbar. In both cases the activity stays open so
                    // the user can retry.
                    switch (response.code()) {
                        case 422:
                            APIErrorPhones phonesError = ApiErrorParser.parseErrorPhones(response);
                            DialogUtils.showInvalidPhonesDialog(AddNewParticipantActivity.this, phonesError);
                            break;
                        default:
                            DialogUtils.showSnackbar(coordinatorLayout, AddNewParticipantActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                    }
                }
            }

            // This callback gets a Throwable instead of a response, so there is no status to
            // inspect and only the generic error is shown.
            @Override
            public void onFailure(retrofit2.Call<Invitation> call, Throwable t) {
                progressDialog.dismiss();
                showGeneralError();
            }
        });
    }

    /**
     * Stores the new indeterminate dialog in progressDialog, which is the field the sendInvitation
     * callbacks later dismiss.
     */
    private void showSavingDialog(boolean isPending) {
        progressDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_saving)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_please_wait)
                .widgetColorRes(R.color.colorPrimary)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(isPending)
                .show();
    }

    /**
     * Keep this branch order identical to the write-back in sendInvitation, or the updated event
     * will land on a different invitation. An index past the end of the chosen list throws
     * IndexOutOfBoundsException, which is turned into finish().
     */
    private void loadInvitation() {
        try {
            if (eventIndex == -1) {
                invitation = EventInvitationState.getInstance().getInvitation();
            } else {
                if (fromProfile) {
                    invitation = EventInvitationState.getInstance().getDeclinedInvitations().get(eventIndex);
                } else {
                    if (eventType == 1) {
                        invitation = EventInvitationState.getInstance().getInvitations().get(eventIndex);
                    } else {
                        invitation = EventInvitationState.getInstance().getAcceptedInvitations().get(eventIndex);
                    }
                }
            }
        } catch (IndexOutOfBoundsException indexException) {
            finish();
        }
    }

    private void showFriendsFragment() {
        Fragment friendsFragment = new WhoFriendsFragment();
        // The fragment gets the parcelled invitation and eventType only when one was found;
        // otherwise it is added with no arguments.
        if (invitation != null) {
            Bundle extras = new Bundle();
            extras.putParcelable("eventDetails", Parcels.wrap(invitation));
            extras.putInt("eventType", eventType);
            friendsFragment.setArguments(extras);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.frameFragment, friendsFragment, getString(R.string.fragment_create_event_friends)).commit();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_add_new_participant);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * The adapter starts with no users (null) and gets them one by one from
     * getMessageFromFriendsFragment. The grid has two rows and scrolls horizontally.
     */
    private void setupRecycler() {
        participantsAdapter = new ParticipantGridAdapter(this, null, toolTipManager, excludeCurrentUser);
        participantsRecycler.setLayoutManager(new GridLayoutManager(AddNewParticipantActivity.this, 2, GridLayoutManager.HORIZONTAL, false));
        participantsRecycler.setHasFixedSize(true);
        participantsRecycler.setAdapter(participantsAdapter);
    }

    /**
     * The home button also reports RESULT_OK, but sends nothing to the server.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Network is checked first, then that at least one participant was picked. The numbers are
     * collected into a final list so the dialog callback can use them later.
     */
    private void submitParticipants() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (participants.size() == 0) {
                DialogUtils.showSnackbar(coordinatorLayout, this, getString(R.string.snackbar_message_no_participants_error), Snackbar.LENGTH_SHORT);
            } else {

                final ArrayList<String> phoneNumbers = new ArrayList<>();
                for (User usr : participants) {
                    phoneNumbers.add(usr.getPhone());
                }
                // If any participant counts as inactive, a message dialog is shown with the
                // event's sport and pitch, and the invitation is sent only when its button is
                // clicked. Otherwise the invitation goes out right away with an empty message. If
                // the dialog is null, nothing is sent.
                if (KeyboardUtils.hasInactiveUser(participants)) {
                    MaterialDialog dialog = DialogUtils.showCustomMessageDialog(AddNewParticipantActivity.this, invitation.getEvent().getSport(), invitation.getEvent().getPitch());
                    if (dialog != null) {
                        dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog inputDialog, DialogAction which) {
                                EditText messageEditText = (EditText) inputDialog.getCustomView().findViewById(R.id.messageEditText);
                                // The message is trimmed, and an empty message is still sent.
                                String invitationMessage = messageEditText.getText().toString().trim();
                                showSavingDialog(false);
                                sendInvitation(phoneNumbers, invitationMessage);
                            }
                        });
                    }
                } else {
                    showSavingDialog(false);
                    sendInvitation(phoneNumbers, "");
                }
            }
        } else {
            DialogUtils.showSnackbar(coordinatorLayout, this, getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
        }
    }

    private void showGeneralError() {
        DialogUtils.showSnackbar(coordinatorLayout, AddNewParticipantActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
    }

    /**
     * Removes the first equal user and posts the live participants list itself, with selected set
     * to true, so subscribers can sync their state. The placeholder text comes back once the list
     * is empty.
     */
    public void removeParticipant(User user) {
        participants.remove(user);
        ParticipantsChangedEvent event = new ParticipantsChangedEvent();
        event.setForExistingEvent(true);
        event.setParticipants(participants);
        EventBus.getDefault().post(event);
        if (participants.isEmpty()) {
            noParticipantsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering already runs
        // on every keystroke in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null or empty text posts "" to clear the filter. Any other text is lowercased first, so
        // "Ana" is posted as "ana".
        if (TextUtils.isEmpty(newText)) {
            EventBus.getDefault().post(new FriendsFilterEvent(""));
        } else {
            EventBus.getDefault().post(new FriendsFilterEvent(newText.toLowerCase()));
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_participant);

        // Missing extras default to index 0 and type 1, which means the first item of the pending
        // invitations list.
        eventIndex = getIntent().getIntExtra("eventDetailsId", 0);
        eventType = getIntent().getIntExtra("eventType", 1);
        fromProfile = getIntent().getBooleanExtra("eventTypeFromProfile", false);

        // The shared UserSession is reset and marked pending before the fragment is created in
        // showFriendsFragment.
        UserSession.reset();
        UserSession.getInstance().setPending(true);

        // Must run before showFriendsFragment, which reads invitation to build the fragment
        // arguments.
        loadInvitation();
        setupToolbar();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        participantsRecycler = (RecyclerView) findViewById(R.id.participantsRecycler);
        removeAllText = (TextView) findViewById(R.id.textRemoveAll);
        noParticipantsText = (TextView) findViewById(R.id.noParticipantsTextView);
        searchView = (SearchView) findViewById(R.id.searchView);

        removeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear event is posted before the list is emptied, so subscribers on
                // EventBus's default synchronous delivery still see the users being removed.
                if (!participants.isEmpty()) {
                    EventBus.getDefault().post(new GroupsClearedEvent(participants, true));
                    participantsAdapter.clearUsers();
                    participants.clear();
                    noParticipantsText.setVisibility(View.VISIBLE);
                }
            }
        });

        // The inner text field of the SearchView is looked up by id so it can use the app's active
        // and inactive text colours.
        final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.textInactive));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.textActive));

        searchView.setOnQueryTextListener(this);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // Clearing the text triggers onQueryTextChange with "", which resets the fragment's
        // filter. setQuery with false does not submit, and clearFocus drops focus from the field.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edtSeach = (EditText) searchView.findViewById(R.id.search_src_text);
                edtSeach.setText("");
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });
        // Created before setupRecycler because the adapter takes it. It is released and nulled in
        // onDestroy.
        toolTipManager = new ToolTipManager(this);
        setupRecycler();
        showFriendsFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_new_participants, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toolTipManager != null) {
            toolTipManager.release();
        }
        toolTipManager = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                return true;
            case R.id.action_add_new_participants:
                submitParticipants();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by EventBus for each user picked in the fragment. The user is added to both the list
     * and the adapter with no duplicate check.
     */
    @Subscribe
    public void getMessageFromFriendsFragment(UserAddedEvent event) {
        participants.add(event.getUser());
        noParticipantsText.setVisibility(View.GONE);
        participantsAdapter.addUserFromResult(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register here and unregister in onStop, so subscriber methods never run while the
        // activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
