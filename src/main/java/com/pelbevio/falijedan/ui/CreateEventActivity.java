/*
 * Drives the event steps with a Next button that checks each step before paging, then sends the
 * draft as a create or an update, handles its photo and returns a result. The draft is shared with
 * the steps through SessionData, which sendEvent, logSavedEvent and sendPhoto read. The work is a
 * chain of callbacks: sendEvent, then logSavedEvent and sendPhoto, then copyPhoto or uploadPhoto.
 * On success the chain ends in finishWithEvent, which closes the progress dialog that sendEvent
 * opened.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.EventPagerAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.model.Event;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.error.APIErrorPhones;
import com.pelbevio.falijedan.ui.event.create.CreateEventFragment;
import com.pelbevio.falijedan.ui.event.create.WhenEventFragment;
import com.pelbevio.falijedan.ui.event.create.WhereEventFragment;
import com.pelbevio.falijedan.ui.event.create.WhoEventFragment;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.ApiErrorParser;
import com.pelbevio.falijedan.util.CalendarHelper;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.KeyboardUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.SessionData;
import com.pelbevio.falijedan.util.UserSession;

import org.parceler.Parcels;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the four steps of an event (what, when, where, who) in a pager; the steps write the draft
 * into SessionData. Without "eventDetails" a new event is created. With it (an Invitation) the
 * steps are filled in from its event: "eventType" 2 recreates the event as a new one, any other
 * type edits it. The edited invitation goes back to the caller under "eventDetails".
 */
public class CreateEventActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button nextButton;
    private EventPagerAdapter pagerAdapter;
    /**
     * Opened in sendEvent and dismissed on every exit of the request chain: either an error in
     * sendEvent's callback or finishWithEvent.
     */
    private MaterialDialog progressDialog;
    /**
     * Null when a new event is created; otherwise the invitation whose event fills the steps.
     */
    private Invitation invitation;
    /**
     * 1 when the intent has no eventType; 2 means recreate the event as a new one.
     */
    private int eventType;
    /**
     * Picks update over create, the titles and labels, and the calendar update.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);

        invitation = Parcels.unwrap(getIntent().getParcelableExtra("eventDetails"));
        eventType = getIntent().getIntExtra("eventType", 1);
        // isEdit needs both extras: no invitation means create, an invitation with eventType 2
        // means recreate, which is also a create, and an invitation with any other type, e.g. 1,
        // means edit.
        isEdit = invitation != null && eventType != 2;

        // Every screen starts with an empty draft and loads the contacts again
        SessionData.clearInstance();
        UserSession.reset();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(isEdit ? R.string.title_activity_edit_event : R.string.title_activity_create_event);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        nextButton = (Button) findViewById(R.id.nextButton);

        // The adapter receives the invitation and type along with the four steps added below, at
        // indexes 0 to 3.
        pagerAdapter = new EventPagerAdapter(getSupportFragmentManager(), invitation, eventType);
        pagerAdapter.addFragment(new CreateEventFragment(), getString(R.string.fragment_create_event_what));
        pagerAdapter.addFragment(new WhenEventFragment(), getString(R.string.fragment_create_event_when));
        pagerAdapter.addFragment(new WhereEventFragment(), getString(R.string.fragment_create_event_where));
        pagerAdapter.addFragment(new WhoEventFragment(), getString(R.string.fragment_create_event_who));
        // All steps stay created, so each can be checked when the event is saved
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Keeps the button label in step with the page, including pages reached by tapping a tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNextLabel();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // Before the last page, Next checks the current step and moves on only if it
                // passes; on the last page it saves everything. With four steps, positions 0 to 2
                // advance and 3 saves.
                if (position < pagerAdapter.getCount() - 1) {
                    if (saveStep(position)) {
                        viewPager.setCurrentItem(position + 1, true);
                    }
                } else {
                    saveEvent();
                }
            }
        });

        // Sets the label for the first page, since no page-change event fires for it.
        showNextLabel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closing through Up sets no result, so the caller receives RESULT_CANCELED and the
            // draft is dropped.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNextLabel() {
        if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            nextButton.setText(R.string.button_label_next);
        } else {
            nextButton.setText(isEdit ? R.string.menu_update_label : R.string.menu_save_label);
        }
    }

    /**
     * Checks one step; a complete step writes its values into SessionData, an incomplete one shows
     * its error.
     */
    private boolean saveStep(int position) {
        // Each case casts the fragment at that index to its step type, so reordering the
        // addFragment calls in onCreate breaks these casts; any position above 2 goes to the
        // participants step.
        switch (position) {
            case 0:
                return ((CreateEventFragment) pagerAdapter.getFragments().get(0)).saveEvent();
            case 1:
                return ((WhenEventFragment) pagerAdapter.getFragments().get(1)).submit();
            case 2:
                return ((WhereEventFragment) pagerAdapter.getFragments().get(2)).submit();
            default:
                return ((WhoEventFragment) pagerAdapter.getFragments().get(3)).saveParticipants();
        }
    }

    /**
     * The tabs let a step be skipped, so every step is checked again; the first incomplete one is
     * shown and nothing is sent.
     */
    private void saveEvent() {
        // Stops at the first failing step; e.g. if step 2 fails, the pager jumps there while steps
        // 0 and 1 have already written their values again.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (!saveStep(i)) {
                viewPager.setCurrentItem(i, true);
                return;
            }
        }

        // The network check comes after validation, so incomplete steps are reported even when
        // offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showSnackbar(viewPager, this, getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            return;
        }

        // Invitees without the app get an SMS; its message is asked for first
        if (KeyboardUtils.hasInactiveUser(((WhoEventFragment) pagerAdapter.getFragments().get(3)).getParticipants())) {
            // The dialog receives the draft's title and pitch; the event is sent only from the
            // positive callback set here.
            MaterialDialog dialog = DialogUtils.showCustomMessageDialog(this, SessionData.getInstance().getTitle(), SessionData.getInstance().getPitch());
            dialog.getBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog inputDialog, DialogAction which) {
                    // The typed text is trimmed and becomes the event message in place of the
                    // note.
                    EditText messageEditText = (EditText) inputDialog.getCustomView().findViewById(R.id.messageEditText);
                    sendEvent(messageEditText.getText().toString().trim());
                }
            });
        } else {
            // Without such invitees, the draft's note is sent as the message.
            sendEvent(SessionData.getInstance().getNote());
        }
    }

    private void sendEvent(String message) {
        SessionData data = SessionData.getInstance();
        // This Event only carries the draft values; the request passes its fields one by one, and
        // the server's reply takes its place.
        Event event = new Event(Prefs.getUserId(this), data.getTitle(), data.getAddress(), data.getDescription(), data.getPitch(),
                data.getNumberOfParticipants(), data.getDateTime(), data.getPrivacyStatus(), data.getLatitude(), data.getLongitude(), data.getPrice(), message);

        if (isEdit) {
            progressDialog = DialogUtils.showMessageDialog(this, getString(R.string.dialog_title_updating), getString(R.string.dialog_content_please_wait));
        } else {
            progressDialog = DialogUtils.showMessageDialog(this, getString(R.string.dialog_title_saving), getString(R.string.dialog_content_please_wait));
        }

        EventApi api = ApiFactory.createService(EventApi.class, this);
        Call<Event> call;
        if (isEdit) {
            // An update targets the invitation's event id and leaves out the user id, which only
            // createEvent sends.
            call = api.updateEvent(invitation.getEvent().getId(), event.getSport(), event.getAddress(), event.getDescription(), event.getPitch(),
                    event.getNumberOfParticipants(), event.getDateTime(), event.getPrivacyStatus(), event.getLatitude(), event.getLongitude(),
                    event.getPrice(), event.getMessage(), data.getPhones());
        } else {
            call = api.createEvent(event.getUserId(), event.getSport(), event.getAddress(), event.getDescription(), event.getPitch(),
                    event.getNumberOfParticipants(), event.getDateTime(), event.getPrivacyStatus(), event.getLatitude(), event.getLongitude(),
                    event.getPrice(), event.getMessage(), data.getPhones());
        }

        call.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // A successful reply with a body continues the chain with the saved event, which
                // carries the id the photo upload needs.
                if (response.isSuccessful() && response.body() != null) {
                    logSavedEvent(response.body());
                    sendPhoto(response.body());
                } else {
                    // The chain stops here, so the progress dialog has to be closed on this path.
                    progressDialog.dismiss();
                    // 422 carries the rejected phones, shown in a dialog instead of the generic
                    // snackbar.
                    if (response.code() == 422) {
                        APIErrorPhones errorPhones = ApiErrorParser.parseErrorPhones(response);
                        DialogUtils.showInvalidPhonesDialog(CreateEventActivity.this, errorPhones);
                    } else {
                        showGeneralError();
                    }
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                progressDialog.dismiss();
                // A network or conversion failure gets the same generic snackbar as any error
                // other than 422.
                showGeneralError();
            }
        });
    }

    /**
     * The order of checks matters: isEdit is false for a recreate, which is then told apart by
     * eventType 2. Only a plain create logs its sport, date, privacy and invited phones.
     */
    private void logSavedEvent(Event event) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        if (isEdit) {
            AnalyticsLogger.logEditEvent(logger);
        } else if (eventType == 2) {
            AnalyticsLogger.logRecreateEvent(logger);
        } else {
            AnalyticsLogger.logCreateEvent(logger, event.getSport(), event.getDateTime(), event.getPrivacyStatus(), SessionData.getInstance().getPhones());
        }
    }

    /**
     * The cropped photo of the draft, when there is one, goes to the saved event. Without one, a
     * recreated event gets the past event's photo that the form shows, unless the user removed it
     * (SessionData's photoChanged flag marks a changed photo). A failed upload keeps the event without it.
     */
    private void sendPhoto(final Event event) {
        if (SessionData.getInstance().getPhotoPath() == null) {
            if (eventType == 2 && !SessionData.getInstance().isPhotoChanged() && invitation.getEvent().getPhotoUrl() != null) {
                copyPhoto(event, invitation.getEvent().getPhotoUrl());
            } else {
                finishWithEvent(event);
            }
            // The return keeps the no-photo paths away from the file upload below.
            return;
        }

        File photoFile = new File(SessionData.getInstance().getPhotoPath());
        uploadPhoto(event, photoFile.getName(), RequestBody.create(MediaType.parse("image/*"), photoFile));
    }

    private void copyPhoto(final Event event, String photoUrl) {
        ApiFactory.createService(EventApi.class, this).getPhoto(photoUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // bytes() reads the whole image into memory, and it is uploaded under the
                        // fixed name photo.jpg; the return skips the finish below, because
                        // uploadPhoto finishes instead.
                        uploadPhoto(event, "photo.jpg", RequestBody.create(MediaType.parse("image/*"), response.body().bytes()));
                        return;
                    } catch (IOException ignored) {
                        // read failed: the event is kept without the photo, as on a failed upload
                    }
                }
                // An unsuccessful reply, an empty body or a failed read still ends the screen with
                // the saved event, without a photo.
                finishWithEvent(event);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                finishWithEvent(event);
            }
        });
    }

    private void uploadPhoto(final Event event, String fileName, RequestBody requestBody) {
        // The part goes out under the form name photo with the given file name.
        MultipartBody.Part photo = MultipartBody.Part.createFormData("photo", fileName, requestBody);

        ApiFactory.createService(EventApi.class, this).uploadEventPhoto(event.getId(), photo).enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // On success the event from the upload reply replaces the one from the save;
                // otherwise the saved event is returned unchanged.
                finishWithEvent(response.isSuccessful() && response.body() != null ? response.body() : event);
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                // A failed upload still finishes, since the event itself is already saved.
                finishWithEvent(event);
            }
        });
    }

    /**
     * An edit also updates the device calendar and hands the invitation, with the saved event, back
     * under "eventDetails".
     */
    private void finishWithEvent(Event event) {
        // Every success path of the request chain ends here, so this is where the dialog from
        // sendEvent closes.
        progressDialog.dismiss();
        Intent intent = new Intent();
        if (isEdit) {
            // Only edits touch the device calendar, using the event as the server returned it.
            CalendarHelper.getInstance().updateEvent(event, this);
            invitation.setEvent(event);
            intent.putExtra("eventDetails", Parcels.wrap(invitation));
        }
        // RESULT_OK is also set for creates, with an empty intent, so the caller finds
        // eventDetails only after an edit.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showGeneralError() {
        DialogUtils.showSnackbar(viewPager, this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
    }
}
