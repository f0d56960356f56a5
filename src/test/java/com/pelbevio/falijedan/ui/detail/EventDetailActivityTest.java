/*
 * Drives EventDetailActivity under Robolectric against the backend that BackendFixture starts
 * before each test, and checks both what the screen shows and what the backend then holds. Each
 * test signs a user in, fetches an invitation or public event through the API, adds it to the
 * EventInvitationState singleton and starts the activity with index 0 into that list. Clearing the
 * singleton in setUp and tearDown keeps that index pointing at the current test's item. Backend
 * answers arrive asynchronously, so assertions follow waitFor, which polls and then runs the main
 * looper so posted UI changes land. Menu actions are judged by the result code the activity
 * finishes with, and dialogs are answered through the latest MaterialDialog.
 */
package com.pelbevio.falijedan.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.api.service.EventMessageApi;
import com.pelbevio.falijedan.api.service.PreInvitationApi;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.EventPublic;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.AddNewParticipantActivity;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.MutualContactsActivity;
import com.pelbevio.falijedan.ui.ParticipantsActivity;
import com.pelbevio.falijedan.ui.TransferOwnershipActivity;
import com.pelbevio.falijedan.util.CommentLayoutBehavior;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.events.NewCommentEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The event's page against the stand-in backend. Seeded event 1 (football, private) is organised
 * by Marko (invitation 1); Lejla is going (invitation 2), Ana is invited (invitation 3). Event 2 is
 * public on request, event 3 public with instant join.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {
    /**
     * First name, last name and phone, in the order BackendFixture.signIn takes them; the
     * backend's user ids, as the tests read them, are 1 for ANA, 2 for MARKO and 3 for LEJLA.
     */
    private static final String[] ANA = {"Ana", "Ivic", "+38761000001"};
    private static final String[] MARKO = {"Marko", "Petrovic", "+38761000002"};
    private static final String[] LEJLA = {"Lejla", "Hodzic", "+38761000003"};

    /**
     * Robolectric's application, used as the context for API services, prefs and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every start call, so after a second open or start the helpers read the newest
     * page.
     */
    private EventDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test resets the seeded events, invitations, messages and reports.
        BackendFixture.start();
        // The page looks its item up by list index, so an invitation left over from another test
        // would sit at index 0 instead of this test's one.
        EventInvitationState.clearInstance();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
        EventInvitationState.clearInstance();
    }

    /** Signs in, puts the invitation into EventInvitationState's upcoming list and starts the page. */
    private void open(String[] user, int invitationId) throws Exception {
        // Later API calls, including the page's own, act as this user.
        BackendFixture.signIn(app, user[0], user[1], user[2]);
        // Synchronous call; taking the invitation from the backend gives the page the same fields
        // the server serves.
        Invitation invitation = ApiFactory.createService(EventInvitationApi.class, app).getInvitationDetails(invitationId).execute().body();
        EventInvitationState.getInstance().getInvitations().add(invitation);
        // No eventType extra here; openPublic passes 3 to read getEvents() and the recreate case
        // passes 2 with getAcceptedInvitations().
        start(new Intent().putExtra("eventDetailsId", 0));
        // the first page of comments is loaded once the list's first row is a comment
        waitFor(() -> comments().getChildCount() > 0 && comments().getChildAt(0).findViewById(R.id.textComment) != null);
    }

    /**
     * Unlike open, it does not wait for comments; only start's looper idle runs before the test
     * goes on.
     */
    private void openPublic(String[] user, int eventId) throws Exception {
        BackendFixture.signIn(app, user[0], user[1], user[2]);
        // The returned EventPublic carries the signed-in user's own status, which status() reads
        // back.
        EventPublic event = ApiFactory.createService(EventApi.class, app).getPublicEvent(eventId).execute().body();
        EventInvitationState.getInstance().getEvents().add(event);
        start(new Intent().putExtra("eventDetailsId", 0).putExtra("eventType", 3));
    }

    private void start(Intent intent) {
        // setClass gives the intent its component, and setup() takes the activity through create,
        // start and resume.
        activity = Robolectric.buildActivity(EventDetailActivity.class, intent.setClass(app, EventDetailActivity.class)).setup().get();
        // Runs main-thread work queued during setup, such as layout and posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (with its clock) until the condition holds, at most 10 s. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        BackendFixture.waitFor(condition);
        // After the condition holds, 600 ms more of looper time runs so that work posted with a
        // delay after the change also completes before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private RecyclerView comments() {
        // open's wait checks this list's first child to know page one of comments has arrived.
        return activity.findViewById(R.id.commentsRecyclerView);
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the swipe-to-refresh gesture calls. */
    private void swipeToRefresh() throws Exception {
        // Calling the private listener directly runs the same refresh callback a pull would, with
        // no touch events; a renamed field makes getDeclaredField throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /** Whether a text view on the page (a snackbar's too) shows this text. */
    private boolean shows(String text) {
        // Dialogs live in windows of their own, so their text is not found from this decor view.
        return shows(activity.getWindow().getDecorView(), text);
    }

    private boolean shows(View view, String text) {
        // Whole-text, exact match only; visibility is not checked, so a hidden view with this text
        // also counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth first; for a view that is not a ViewGroup the loop condition is false at once and
        // the search returns false below.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private MaterialDialog dialog() {
        // Whatever dialog was shown last, so callers use it right after the action that opens one;
        // the cast assumes a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Opens the menu action, confirms its dialog and waits for the activity to finish after the
     * backend answers; the tests expect codes such as 2003 for making public, 2002 for cancelling,
     * 2000 for deleting and 2004 for leaving.
     */
    private int resultOf(int menuItem) throws Exception {
        shadowOf(activity).clickMenuItem(menuItem);
        confirm();
        waitFor(activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    private JsonObject invitation(int userId, int eventId) {
        // Reads the backend's stored invitations rather than the app's copy, matching on the
        // nested event id; null when that user has none for the event, which the leave tests use
        // as proof of removal.
        for (JsonObject invitation : Backend.get().invitationsOf(userId)) {
            if (invitation.getAsJsonObject("event").get("id").getAsInt() == eventId) {
                return invitation;
            }
        }
        return null;
    }

    @Test
    public void showsTheEventAndOpensItsPlaceInMaps() throws Exception {
        // ANA's invitation 3 on event 1: MARKO and LEJLA going give "2 going", ANA's open answer
        // gives "1 waiting", and the participant row holds the 2 going.
        open(ANA, 3);
        assertEquals("Football", text(R.id.eventTitle));
        assertEquals("Private event hosted by Marko Petrovic", text(R.id.eventCreator));
        assertEquals("Pitch 1", text(R.id.eventVenue));
        assertEquals("Sports hall", text(R.id.eventAddress));
        assertEquals("2 going", text(R.id.eventDescriptionGoing));
        assertEquals("1 waiting", text(R.id.eventDescriptionWaiting));
        assertEquals("2 of 10 participants", text(R.id.eventParticipants));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.participantsRecyclerView)).getAdapter().getItemCount());
        assertEquals(1, comments().getAdapter().getItemCount());
        // A tap on the map fragment's view starts a Maps intent whose geo URI puts the coordinates
        // and the venue name in parentheses; only the prefix is compared.
        activity.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertTrue(maps.getData().toString().startsWith("geo:0,0?q=43.8563,18.4131(Pitch 1)"));
        // Ana answers elsewhere (through the API); the swipe's reload (getInvitationDetails) shows it
        ApiFactory.createService(EventInvitationApi.class, app).updateInvitationStatus(3, 1).execute();
        // Status 1 is going, matching the "1" the going test below reads from the backend.
        swipeToRefresh();
        waitFor(() -> text(R.id.eventDescriptionGoing).equals("3 going"));
        assertEquals("3 going", text(R.id.eventDescriptionGoing));
        // ANA now counts as going, so the row grows from 2 to 3.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.participantsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void goingAndSkipReachTheBackendAndTheDeviceCalendar() throws Exception {
        // Both permissions and the pref are set so that answering takes the calendar path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Prefs.setCalendarWritePermissionAllowed(app, true);
        // the device has the app's calendar, id 7
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public long getLong(int column) { return 7; }
            @Override public void close() { }
        });
        open(ANA, 3);
        // Here the tap is followed by confirm on the latest dialog.
        activity.findViewById(R.id.eventGoingLayout).performClick();
        confirm();
        // Backend status "1" for user 1 on event 1 means going; the counts then move from 2 going,
        // 1 waiting to 3 going, 0 waiting.
        waitFor(() -> invitation(1, 1).get("status").getAsString().equals("1"));
        assertEquals("1", invitation(1, 1).get("status").getAsString());
        assertEquals("3 going", text(R.id.eventDescriptionGoing));
        assertEquals("0 waiting", text(R.id.eventDescriptionWaiting));
        // The event id "1" is kept as a key so the calendar entry can be found again when the
        // answer changes.
        assertTrue(Prefs.getCalendarIds(app).containsKey("1"));
        // The first insert carries the calendar id 7 read from the cursor, as a Long.
        assertEquals(7L, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().get(CalendarContract.Events.CALENDAR_ID));

        activity.findViewById(R.id.eventSkipLayout).performClick();
        confirm();
        // Skip is status "2"; the going count drops back to 2, the calendar key is dropped and a
        // delete is issued on the Events URI.
        waitFor(() -> invitation(1, 1).get("status").getAsString().equals("2"));
        assertEquals("2", invitation(1, 1).get("status").getAsString());
        assertEquals("2 going", text(R.id.eventDescriptionGoing));
        assertEquals("1 skipping", text(R.id.eventDescriptionSkip));
        assertTrue(Prefs.getCalendarIds(app).isEmpty());
        assertEquals(CalendarContract.Events.CONTENT_URI, shadowOf(app.getContentResolver()).getDeleteStatements().get(0).getUri());
    }

    @Test
    public void aFailingAnswerRollsTheScreenBack() throws Exception {
        open(ANA, 3);
        // The backend is stopped before the tap, so the answer request fails.
        Backend.stop();
        activity.findViewById(R.id.eventGoingLayout).performClick();
        // The count changes at once, before any answer, which lets the test see the rollback.
        assertEquals("3 going", text(R.id.eventDescriptionGoing));
        waitFor(() -> text(R.id.eventDescriptionGoing).equals("2 going"));
        assertEquals("2 going", text(R.id.eventDescriptionGoing));
        assertEquals("1 waiting", text(R.id.eventDescriptionWaiting));
        // The shared state keeps status "0" (waiting), so other screens reading it are not left
        // with the failed answer.
        assertEquals("0", EventInvitationState.getInstance().getInvitations().get(0).getStatus());
        assertTrue(activity.findViewById(R.id.eventGoingLayout).isEnabled());
        assertTrue(shows(app.getString(R.string.snackbar_message_error_occurred)));
        activity.findViewById(R.id.eventSkipLayout).performClick();
        assertEquals("1 skipping", text(R.id.eventDescriptionSkip));
        waitFor(() -> text(R.id.eventDescriptionSkip).equals("0 skipping"));
        assertEquals("0 skipping", text(R.id.eventDescriptionSkip));
        assertEquals("1 waiting", text(R.id.eventDescriptionWaiting));
        assertEquals("0", EventInvitationState.getInstance().getInvitations().get(0).getStatus());
        // Only "MP" and "LH" remain in the row, so ANA was not left among the participants shown.
        assertEquals("MP,LH,", participantsShown());

        // Lejla skips from going: the failure puts her back among the participants shown
        BackendFixture.start();
        EventInvitationState.clearInstance();
        open(LEJLA, 2);
        Backend.stop();
        activity.findViewById(R.id.eventSkipLayout).performClick();
        // Skipping from going asks for confirmation, unlike the waiting case above.
        confirm();
        waitFor(() -> text(R.id.eventDescriptionGoing).equals("2 going"));
        assertEquals("2 going", text(R.id.eventDescriptionGoing));
        // After the failure LEJLA comes back at the front of the row, so the order is "LH,MP,"
        // rather than the seeded one.
        assertEquals("LH,MP,", participantsShown());
        assertEquals("1", EventInvitationState.getInstance().getInvitations().get(0).getStatus());
    }

    /** The initials of the participants the page's row shows, in order. */
    private String participantsShown() {
        RecyclerView row = activity.findViewById(R.id.participantsRecyclerView);
        StringBuilder shown = new StringBuilder();
        // Counts only laid-out children, not the adapter's items; each initial gets a trailing
        // comma, so two participants read "MP,LH,".
        for (int i = 0; i < row.getChildCount(); i++) {
            shown.append(((TextView) row.getChildAt(i).findViewById(R.id.imageParticipantInitials)).getText()).append(',');
        }
        return shown.toString();
    }

    @Test
    public void joinSendsARequestAndTheReloadShowsIt() throws Exception {
        openPublic(ANA, 2);
        // On event 2 the label turns to pending at once, before the request is answered.
        activity.findViewById(R.id.eventPublicStatusLayout).performClick();
        assertEquals(app.getString(R.string.text_label_event_pending), text(R.id.eventPublicStatusText));
        EventApi api = ApiFactory.createService(EventApi.class, app);
        // Backend user status 1 means a pending request; the label stays pending after the answer.
        waitFor(() -> status(api) == 1);
        assertEquals(1, status(api));
        assertEquals(app.getString(R.string.text_label_event_pending), text(R.id.eventPublicStatusText));
        // Lejla, the organiser, takes the request; the reload (getPublicEvent) shows it
        BackendFixture.signIn(app, LEJLA[0], LEJLA[1], LEJLA[2]);
        ApiFactory.createService(PreInvitationApi.class, app).updatePreInvitationStatus(1, 1).execute();
        BackendFixture.signIn(app, ANA[0], ANA[1], ANA[2]);
        swipeToRefresh();
        waitFor(() -> text(R.id.eventPublicStatusText).equals(app.getString(R.string.text_label_event_participant)));
        assertEquals(app.getString(R.string.text_label_event_participant), text(R.id.eventPublicStatusText));
        // ANA joining makes the going count 2.
        assertEquals("2 going", text(R.id.goingNumber));
    }

    private int status(EventApi api) {
        try {
            // Called inside waitFor's condition; a BooleanSupplier cannot throw IOException, so it
            // is wrapped in AssertionError to fail the test instead.
            return api.getPublicEvent(2).execute().body().getUserStatus();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void instantJoinOpensTheNewInvitation() throws Exception {
        openPublic(ANA, 3);
        activity.findViewById(R.id.eventPublicStatusLayout).performClick();
        // On event 3 the dialog's negative button is the one that joins, as the checks below show.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("1", invitation(1, 3).get("status").getAsString());
        // The page finishes with 2005 and starts a new detail page with index -1, the joined
        // invitation being held by getInvitation() on the singleton.
        assertEquals(2005, shadowOf(activity).getResultCode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("eventDetailsId", 0));
        assertEquals(3, EventInvitationState.getInstance().getInvitation().getEvent().getId());
    }

    @Test
    public void aFailedInstantJoinClosesTheJoiningDialogAndACommentPushKeepsThePublicPage() throws Exception {
        openPublic(ANA, 3);
        // EventBus logs subscriber failures under the "EventBus" tag, so an empty log means the
        // comment push did not fail on the public page.
        EventBus.getDefault().post(new NewCommentEvent(3));
        assertTrue(ShadowLog.getLogsForTag("EventBus").isEmpty());

        Backend.stop();
        activity.findViewById(R.id.eventPublicStatusLayout).performClick();
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // While the join request is pending the latest dialog is the joining one.
        assertEquals(app.getString(R.string.dialog_title_joining), dialog().getTitleView().getText().toString());
        waitFor(() -> text(R.id.eventPublicStatusText).equals(app.getString(R.string.text_label_event_join)));
        assertEquals(app.getString(R.string.text_label_event_join), text(R.id.eventPublicStatusText));
        assertTrue(shows(app.getString(R.string.snackbar_message_error_occurred)));
        // After the failure the joining dialog is gone, the label is back to join and the layout
        // can be tapped again.
        assertTrue(!dialog().isShowing());
        assertTrue(activity.findViewById(R.id.eventPublicStatusLayout).isEnabled());
    }

    @Test
    public void commentsArePostedDeletedReportedAndReloadedOnPush() throws Exception {
        open(ANA, 3);
        activity.findViewById(R.id.btnFloatingAction).performClick();
        waitFor(() -> activity.findViewById(R.id.commentLayout).getVisibility() == View.VISIBLE);
        // The comment box is attached with CommentLayoutBehavior in its CoordinatorLayout params.
        assertTrue(((CoordinatorLayout.LayoutParams) activity.findViewById(R.id.commentLayout).getLayoutParams()).getBehavior() instanceof CommentLayoutBehavior);
        ((EditText) activity.findViewById(R.id.commentEditText)).setText("See you there");
        activity.findViewById(R.id.btnSendImageView).performClick();
        // Event 1 starts with one seeded message, so 2 means the new comment reached the backend;
        // it is shown first, at row 0.
        waitFor(() -> Backend.get().messagesOf(1).size() == 2);
        assertEquals(2, Backend.get().messagesOf(1).size());
        assertEquals(2, comments().getAdapter().getItemCount());
        assertEquals("See you there", ((TextView) comments().getChildAt(0).findViewById(R.id.textComment)).getText().toString());

        comments().getChildAt(1).performLongClick();
        // Picks the first option of the long-press list; on the other user's comment at row 1 that
        // leads to a report of type event_message.
        dialog().onItemSelected(dialog(), new View(app), 0, "", false);
        confirm();
        waitFor(() -> !Backend.get().reports().isEmpty());
        assertEquals("event_message", Backend.get().reports().get(0).get("reportable_type").getAsString());

        comments().getChildAt(0).performLongClick();
        // On ANA's own comment at row 0 the first option deletes it, taking the backend back to 1
        // message and the list back to the seeded one.
        dialog().onItemSelected(dialog(), new View(app), 0, "", false);
        confirm();
        waitFor(() -> Backend.get().messagesOf(1).size() == 1);
        waitFor(() -> comments().getAdapter().getItemCount() == 1);
        assertEquals(1, comments().getAdapter().getItemCount());
        assertEquals("Bring both shirts", ((TextView) comments().getChildAt(0).findViewById(R.id.textComment)).getText().toString());

        ApiFactory.createService(EventMessageApi.class, app).postEventMessage(1, 1, "Pushed").execute();
        // The push alone makes the page reload, picking up the comment posted behind its back.
        EventBus.getDefault().post(new NewCommentEvent(3));
        waitFor(() -> comments().getAdapter().getItemCount() == 2);
        assertEquals(2, comments().getAdapter().getItemCount());
    }

    @Test
    public void commentsLoadPageByPageOnScroll() throws Exception {
        BackendFixture.signIn(app, LEJLA[0], LEJLA[1], LEJLA[2]);
        // Twelve new messages plus the seeded one give 13 comments on event 1.
        for (int i = 0; i < 12; i++) {
            ApiFactory.createService(EventMessageApi.class, app).postEventMessage(1, 3, "Message " + i).execute();
        }
        open(ANA, 3);
        // Worked count: 10 comments of page 1 plus 1 footer gives 11.
        assertEquals(11, comments().getAdapter().getItemCount()); // page 1 and the loading footer
        ((NestedScrollView) activity.findViewById(R.id.nestedScrollView)).scrollTo(0, 100000);
        // Page 2 adds the last 3 comments and the footer goes, so 10 + 3 = 13 items.
        waitFor(() -> comments().getAdapter().getItemCount() == 13);
        assertEquals(13, comments().getAdapter().getItemCount());
        // after a reload page 2 can be reached again
        swipeToRefresh();
        // The reload resets the list to page 1, 11 items again.
        waitFor(() -> comments().getAdapter().getItemCount() == 11);
        ((NestedScrollView) activity.findViewById(R.id.nestedScrollView)).scrollTo(0, 0);
        ((NestedScrollView) activity.findViewById(R.id.nestedScrollView)).scrollTo(0, 100000);
        waitFor(() -> comments().getAdapter().getItemCount() == 13);
        assertEquals(13, comments().getAdapter().getItemCount());
    }

    @Test
    public void organiserChangesPrivacyCancelsAndDeletes() throws Exception {
        open(MARKO, 1);
        // Each open starts a new page; privacy_status 1 is public, status 1 cancelled, and
        // deletion sets deleted_at.
        assertEquals(2003, resultOf(R.id.action_make_public_event));
        assertEquals(1, Backend.get().event(1).get("privacy_status").getAsInt());
        open(MARKO, 1);
        assertEquals(2002, resultOf(R.id.action_cancel_event));
        assertEquals(1, Backend.get().event(1).get("status").getAsInt());
        open(MARKO, 1);
        assertEquals(2000, resultOf(R.id.action_delete_event));
        assertTrue(!Backend.get().event(1).get("deleted_at").isJsonNull());
        // The delete result also carries the removed invitation, id 1, back to the caller.
        Invitation deleted = Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("eventDetails"));
        assertEquals(1, deleted.getId());
    }

    @Test
    public void organiserOpensEditRecreateAndParticipantScreensAndTheEditIsShown() throws Exception {
        BackendFixture.signIn(app, MARKO[0], MARKO[1], MARKO[2]);
        // Uploading a photo first gives the page an image to expand.
        ApiFactory.createService(EventApi.class, app).uploadEventPhoto(1, MultipartBody.Part.createFormData("photo", "pitch.jpg",
                RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3}))).execute();
        open(MARKO, 1);
        // the photo opens full size over the hidden app bar, and a tap closes it
        activity.findViewById(R.id.eventImage).performClick();
        // Expanding the photo hides the app bar until the expanded image is tapped.
        waitFor(() -> activity.findViewById(R.id.appBarLayout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eventImageExpanded).getVisibility());
        activity.findViewById(R.id.eventImageExpanded).performClick();
        waitFor(() -> activity.findViewById(R.id.eventImageExpanded).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBarLayout).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_edit_event);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), edit.getComponent().getClassName());
        Invitation edited = Parcels.unwrap(edit.getParcelableExtra("eventDetails"));
        edited.getEvent().setPitch("Pitch 2");
        // The result holding the edited invitation is shown without a reload, so the venue reads
        // "Pitch 2" at once.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("eventDetails", Parcels.wrap(edited)));
        assertEquals("Pitch 2", text(R.id.eventVenue));

        shadowOf(activity).clickMenuItem(R.id.action_new_participant);
        assertEquals(AddNewParticipantActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.viewAllText).performClick();
        assertEquals(ParticipantsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The recreate page with eventType 2 reads getAcceptedInvitations() at index 0, so MARKO's
        // invitation is copied there first.
        EventInvitationState.getInstance().getAcceptedInvitations().add(EventInvitationState.getInstance().getInvitations().get(0));
        start(new Intent().putExtra("eventDetailsId", 0).putExtra("eventType", 2));
        activity.findViewById(R.id.eventRecreateLayout).performClick();
        Intent recreate = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), recreate.getComponent().getClassName());
        // The recreate intent passes eventType 2 on to CreateEventActivity.
        assertEquals(2, recreate.getIntExtra("eventType", 0));
    }

    @Test
    public void participantLeaves() throws Exception {
        open(LEJLA, 2);
        // The backend then holds no invitation for user 3 on event 1.
        assertEquals(2004, resultOf(R.id.action_leave_event));
        assertEquals(null, invitation(3, 1));
    }

    @Test
    public void organiserLeavesByHandingTheEventOver() throws Exception {
        open(MARKO, 1);
        shadowOf(activity).clickMenuItem(R.id.action_leave_event);
        // An organiser who confirms leaving is sent to TransferOwnershipActivity with a list of 2
        // participants instead of the page finishing.
        confirm();
        Intent transfer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferOwnershipActivity.class.getName(), transfer.getComponent().getClassName());
        List<User> participants = Parcels.unwrap(transfer.getParcelableExtra("participants"));
        assertEquals(2, participants.size());

        // The picker is built from the same intent, so it gets the list the detail page sent.
        TransferOwnershipActivity picker = Robolectric.buildActivity(TransferOwnershipActivity.class, transfer).setup().get();
        RecyclerView list = picker.findViewById(R.id.participantsRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lejla Hodzic", ((TextView) list.getChildAt(1).findViewById(R.id.textParticipantName)).getText().toString());
        list.getChildAt(1).performClick();
        confirm();
        // Picking row 1 and confirming ends the picker with 2001.
        assertEquals(2001, shadowOf(picker).getResultCode());

        // Handing the picker's result back makes the page finish with 2004, the same code as a
        // plain leave; the event's owner becomes user 3 and MARKO's (user 2) invitation is gone.
        shadowOf(activity).receiveResult(transfer, 2001, shadowOf(picker).getResultIntent());
        waitFor(activity::isFinishing);
        assertEquals(2004, shadowOf(activity).getResultCode());
        assertEquals(3, Backend.get().event(1).getAsJsonObject("user").get("id").getAsInt());
        assertEquals(null, invitation(2, 1));
    }

    @Test
    public void muteAndReportReachTheBackend() throws Exception {
        open(ANA, 3);
        MenuItem mute = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_mute_notifications);
        // The item is taken from the toolbar's menu and passed in directly so the same object's
        // title can be checked, which flips at once, before the backend answers.
        activity.onOptionsItemSelected(mute);
        assertEquals(app.getString(R.string.menu_unmute_label), mute.getTitle().toString());
        waitFor(() -> invitation(1, 1).get("mute_notifications").getAsInt() == 1);
        assertEquals(1, invitation(1, 1).get("mute_notifications").getAsInt());
        // Both the backend and the shared state hold mute_notifications 1 after the answer.
        assertEquals(1, EventInvitationState.getInstance().getInvitations().get(0).getMuteNotifications());
        assertTrue(shows(app.getString(R.string.snackbar_message_notifications_muted)));

        shadowOf(activity).clickMenuItem(R.id.action_report_event);
        confirm();
        waitFor(() -> !Backend.get().reports().isEmpty());
        JsonObject report = Backend.get().reports().get(0);
        assertEquals("event", report.get("reportable_type").getAsString());
        // The report names the event itself, type "event" with id 1.
        assertEquals(1, report.get("reportable_id").getAsInt());
        waitFor(() -> shows(app.getString(R.string.snackbar_message_event_reported)));
        assertTrue(shows(app.getString(R.string.snackbar_message_event_reported)));
    }

    @Test
    public void publicEventShowsMutualContactsAndClosesWithOk() throws Exception {
        openPublic(ANA, 2);
        // Public event 2 shows one mutual contact, LEJLA, passed on as a parcelled list.
        assertEquals("1 mutual friends", text(R.id.mutualFriendsText));
        activity.findViewById(R.id.viewAllText).performClick();
        Intent mutual = shadowOf(activity).getNextStartedActivity();
        assertEquals(MutualContactsActivity.class.getName(), mutual.getComponent().getClassName());
        List<User> contacts = Parcels.unwrap(mutual.getParcelableExtra("mutualContacts"));
        assertEquals("Lejla", contacts.get(0).getFirstName());
        // Going back ends the public page with RESULT_OK.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
