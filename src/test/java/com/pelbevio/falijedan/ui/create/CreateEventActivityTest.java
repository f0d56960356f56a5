/*
 * Runs CreateEventActivity's four steps as a user would, against a backend that signIn starts, and
 * checks both what reaches the backend and the activity's result. page reaches the step fragments
 * by index, find and row locate shown views by id name and text, and next presses the shared next
 * button and drains the main looper. PlaceGeocoder replaces the device geocoder, so address
 * look-ups return fixed answers and record the thread of the last map-tap look-up. The qualifiers
 * give a tall screen.
 */
package com.pelbevio.falijedan.ui.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.api.service.GroupApi;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.UserDetails;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.event.create.WhenEventFragment;
import com.pelbevio.falijedan.util.DateFormatter;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.SessionData;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateEventActivityTest.PlaceGeocoder.class, qualifiers = "w400dp-h1200dp")
public class CreateEventActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CreateEventActivity activity;

    /** The device's geocoder, which the places stand-in asks for a chosen address: one fixed point. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Returning true makes callers treat a geocoder as available.
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Every name look-up answers at once with one address: the name as its first line and
            // a fixed point, whose latitude 43.859 the create test expects on the event.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, name);
            address.setLatitude(43.8590);
            address.setLongitude(18.4220);
            listener.onGeocode(Collections.singletonList(address));
        }

        /** The thread of the last look-up of a tapped point. */
        static Thread tapLookupThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The static field is overwritten on each call, so it holds the thread of the latest
            // look-up for the test to read.
            tapLookupThread = Thread.currentThread();
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Ferhadija 12");
            return Collections.singletonList(address);
        }
    }

    @After
    public void tearDown() {
        // Every test starts the backend through signIn, so each teardown stops it and clears the
        // token.
        BackendFixture.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        BackendFixture.waitFor(condition);
    }

    /** Signs in as MainActivity leaves it, with the user details stored. */
    private void signIn(String first, String last, String phone) throws Exception {
        BackendFixture.start();
        BackendFixture.signIn(context, first, last, phone);
        // The details are fetched for the id signIn just stored and kept in Prefs as Gson JSON.
        UserDetails details = ApiFactory.createService(UserApi.class, context).getUserDetails(Prefs.getUserId(context)).execute().body();
        Prefs.setUserDetails(context, new Gson().toJson(details, UserDetails.class));
    }

    /** Opens the steps with the extras and waits until the participants are loaded. */
    private void open(Intent intent) throws Exception {
        intent.setClass(context, CreateEventActivity.class);
        activity = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        // Step 3's progress bar turning GONE signals that participants have loaded; until then
        // there are no rows to find.
        waitFor(() -> page(3).findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private View page(int position) {
        List<Fragment> steps = new ArrayList<>();
        // Fragments are taken in the manager's order and picked by index, which assumes the four
        // step fragments are listed in step order: kind of event, when, where, participants.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            steps.add(f);
        }
        return steps.get(position).getView();
    }

    /** The shown view with this id and text under root, or null. */
    private static View find(View root, String id, String text) {
        // Hidden subtrees are skipped entirely, so a row under a tab that is not shown is never
        // matched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The id is given by resource name and resolved in the app's package at run time, so
        // callers pass names such as textGroupName.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getId() == root.getResources().getIdentifier(id, "id", "com.pelbevio.falijedan")) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    /** The list row on the participants step that shows this text. */
    private View row(String id, String text) {
        View v = find(page(3), id, text);
        // Climbs from the matched text to the RecyclerView's direct child, which is the row view
        // that takes clicks.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private void tapRow(String id, String text) {
        row(id, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void next() {
        activity.findViewById(R.id.nextButton).performClick();
        // Idling after the click lets the pager move and any posted validation run before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** A day picked on the calendar and a time from the picker, as the picker writes it. */
    private void pickDateAndTime(Calendar day, String time) {
        MaterialCalendarView calendar = page(1).findViewById(R.id.calendarView);
        ((WhenEventFragment) activity.getSupportFragmentManager().getFragments().get(1))
                .onDateSelected(calendar, CalendarDay.from(day), true);
        // The time is typed as the picker writes it: unchanged in 24-hour mode, otherwise
        // reformatted, for example 18:30 becomes 06:30 with a PM marker.
        type(page(1), R.id.timeEditText, DateFormat.is24HourFormat(activity) ? time
                : DateFormatter.reformatDate(time, "HH:mm", "hh:mm aaa", false));
    }

    private static List<String> invitedPhones(JsonObject event) {
        List<String> phones = new ArrayList<>();
        // Accepted and pending lists are merged and sorted, so comparisons ignore which list holds
        // a phone and the order the backend returns them in.
        for (String list : new String[]{"invitations_accepted", "invitations_pending"}) {
            for (JsonElement i : event.getAsJsonArray(list)) {
                phones.add(i.getAsJsonObject().getAsJsonObject("user").get("phone").getAsString());
            }
        }
        Collections.sort(phones);
        return phones;
    }

    private Invitation invitation(int userId, int eventId) throws Exception {
        // The invitation id is found in the backend's records, then the full invitation is fetched
        // through the API the way the screens receive it; null when the user has no invitation to
        // the event.
        for (JsonObject i : Backend.get().invitationsOf(userId)) {
            if (i.getAsJsonObject("event").get("id").getAsInt() == eventId) {
                return ApiFactory.createService(EventInvitationApi.class, context)
                        .getInvitationDetails(i.get("id").getAsInt()).execute().body();
            }
        }
        return null;
    }

    @Test
    public void fourStepsCreateTheEventWithInvitations() throws Exception {
        signIn("Ana", "Ivic", "+38761000001");
        // Runners holds two phones that belong to no seeded user, which later brings up the SMS
        // message dialog.
        ApiFactory.createService(GroupApi.class, context).createGroup(1, Arrays.asList("+38761000071", "+38761000072"), "Runners").execute();
        open(new Intent());

        page(0).findViewById(R.id.footballLayout).performClick();
        // A new photo: picked, then cropped
        File photo = File.createTempFile("photo", ".jpg");
        // An 80 by 60 JPEG on disk gives the picker and the cropper a real image to read.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        page(0).findViewById(R.id.editPhotoTextView).performClick();
        // The picker's result is handed back by hand, which makes the activity start the cropper;
        // the cropper is then really run, and its result code and intent are returned the same
        // way.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages",
                new ArrayList<>(Collections.singletonList(new Image(1, photo.getName(), photo.getPath())))));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        next();
        // Tomorrow keeps the chosen date in the future.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pickDateAndTime(tomorrow, "18:30");
        next();
        View where = page(2);
        type(where, R.id.vanueEditText, "Pitch 3");
        AutoCompleteTextView address = where.findViewById(R.id.addressAutoCompleteTextView);
        address.requestFocus();
        address.setText("Zmaja od Bosne 8");
        // Robolectric filters on the calling thread; Android filters on a worker thread, where the
        // places look-up may wait for its answer
        Filter filter = ((Filterable) address.getAdapter()).getFilter();
        Thread filtering = new Thread(() -> filter.filter(address.getText()));
        filtering.start();
        // Joining means the filter call has returned, but its results may still be published later
        // on the main looper, hence the wait.
        filtering.join();
        waitFor(() -> address.getAdapter().getCount() > 0);
        // Picking the first suggestion is the choice that leads to the geocoder look-up, whose
        // latitude is checked at the end.
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        type(where, R.id.priceEditText, "5");
        next();
        type(page(3), R.id.requiredParticipantsEditText, "10");
        // Groups load from the backend after the step opens, so the test waits for Runners to
        // appear.
        waitFor(() -> find(page(3), "textGroupName", "Runners") != null);
        tapRow("textParticipantName", "Marko Petrovic");
        tapRow("textParticipantName", "Lejla Hodzic");
        tapRow("textGroupName", "Runners");
        // Five matches the five phones the event is later sent to: Ana's own and the four chosen.
        assertEquals("5", ((TextView) page(3).findViewById(R.id.currentEditText)).getText().toString());
        next();
        // The group's phones have no app yet: their SMS message is asked for
        MaterialDialog message = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) message.getCustomView().findViewById(R.id.messageEditText)).setText("Football tomorrow");
        message.getActionButton(DialogAction.POSITIVE).performClick();
        // The activity finishes once saving is done, so waiting on isFinishing also covers the
        // backend calls.
        waitFor(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The seed holds events 1 to 4, so the new event gets id 5.
        JsonObject event = Backend.get().event(5);
        assertEquals("Football", event.get("sport").getAsString());
        assertTrue(event.get("photo_url").getAsString().endsWith(".jpg"));
        assertEquals("Pitch 3", event.get("pitch").getAsString());
        assertEquals("Zmaja od Bosne 8", event.get("address").getAsString());
        assertEquals(43.859, event.get("latitude").getAsDouble(), 1e-6);
        assertEquals(5, event.get("price").getAsInt());
        assertEquals(10, event.get("number_of_participants").getAsInt());
        assertEquals("Football tomorrow", event.get("message").getAsString());
        // The picked local day and time are compared after conversion to UTC, the form the backend
        // stores.
        assertEquals(DateFormatter.convertToUtc(new java.text.SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 18:30:00"),
                event.get("dateTime").getAsString());
        assertEquals(Arrays.asList("+38761000001", "+38761000002", "+38761000003", "+38761000071", "+38761000072"), invitedPhones(event));
        // Marko and Ana, both registered users, each get an invitation to event 5.
        assertNotNull(invitation(2, 5));
        assertNotNull(invitation(1, 5));
    }

    @Test
    public void aChosenGroupsMarkStaysWithItWhenTheGroupsAreSearched() throws Exception {
        signIn("Ana", "Ivic", "+38761000001");
        // Friday football comes from the backend's seed, not from this test.
        ApiFactory.createService(GroupApi.class, context).createGroup(1, Arrays.asList("+38761000071"), "Swimmers").execute();
        open(new Intent());
        waitFor(() -> find(page(3), "textGroupName", "Swimmers") != null);
        tapRow("textGroupName", "Friday football");

        ((TabLayout) page(3).findViewById(R.id.tabLayout1)).getTabAt(1).select();
        ((SearchView) page(3).findViewById(R.id.searchView)).setQuery("Swim", false);
        // After switching tabs and searching for Swim, the wait ends once Friday football is
        // filtered out of view.
        waitFor(() -> find(page(3), "textGroupName", "Friday football") == null);
        // Swimmers was not chosen, so its mark stays hidden even though the search rebuilt the
        // list.
        assertEquals(View.GONE, row("textGroupName", "Swimmers").findViewById(R.id.imageGroupMark).getVisibility());

        ((SearchView) page(3).findViewById(R.id.searchView)).setQuery("", false);
        waitFor(() -> find(page(3), "textGroupName", "Friday football") != null);
        // Clearing the query brings Friday football back, still marked as chosen.
        assertEquals(View.VISIBLE, row("textGroupName", "Friday football").findViewById(R.id.imageGroupMark).getVisibility());
    }

    @Test
    public void aMapTapLooksItsAddressUpOffTheMainThreadAndShowsIt() throws Exception {
        signIn("Ana", "Ivic", "+38761000001");
        open(new Intent());
        TextView address = page(2).findViewById(R.id.addressAutoCompleteTextView);
        // Clicking the map starts a point look-up whose answer fills the address field.
        page(2).findViewById(R.id.map).performClick();
        waitFor(() -> "Ferhadija 12".equals(address.getText().toString()));

        // The recorded thread must not be the main looper's, since getFromLocation blocks until it
        // answers.
        assertNotEquals(Looper.getMainLooper().getThread(), PlaceGeocoder.tapLookupThread);
        assertEquals("Ferhadija 12", address.getText().toString());
        // The tapped point's coordinates are also kept in the shared SessionData.
        assertNotNull(SessionData.getInstance().getLatitude());
        assertNotNull(SessionData.getInstance().getLongitude());
    }

    @Test
    public void aMissingDateAndTimeShowTheirErrorsAndSendNothing() throws Exception {
        signIn("Ana", "Ivic", "+38761000001");
        open(new Intent());
        page(0).findViewById(R.id.footballLayout).performClick();
        // The first next leaves step 0; the second is refused on step 1 because no date or time
        // was set.
        next();
        next();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(activity.getString(R.string.error_time_empty),
                ((TextInputLayout) page(1).findViewById(R.id.inputTimeLayout)).getError().toString());

        // Skipping to the last step by its tab: saving goes back to the step without a date
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        // Pressing next on the last step starts saving, which finds the missing date and returns
        // to step 1.
        next();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(activity.isFinishing());
        // Ana still has only her two seeded invitations, so no event was created.
        assertEquals(2, Backend.get().invitationsOf(1).size());
    }

    @Test
    public void editingChangesTheEventOnTheBackend() throws Exception {
        signIn("Marko", "Petrovic", "+38761000002");
        // Marko's own invitation to event 1 opens the steps with that event's fields filled in.
        Invitation own = invitation(2, 1);
        open(new Intent().putExtra("eventDetails", Parcels.wrap(own)));

        assertEquals("Pitch 1", ((TextView) page(2).findViewById(R.id.vanueEditText)).getText().toString());
        type(page(2), R.id.vanueEditText, "Pitch 2");
        type(page(2), R.id.priceEditText, "7");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        next();
        waitFor(() -> activity.isFinishing());

        assertEquals("Pitch 2", Backend.get().event(1).get("pitch").getAsString());
        assertEquals(7, Backend.get().event(1).get("price").getAsInt());
        // The edit leaves the invited phones as they were: the same three.
        assertEquals(Arrays.asList("+38761000001", "+38761000002", "+38761000003"), invitedPhones(Backend.get().event(1)));
        // The updated invitation is returned to the caller in the result intent under
        // eventDetails, carrying the new price.
        Invitation result = Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("eventDetails"));
        assertEquals(7, result.getEvent().getPrice());
    }

    @Test
    public void recreatingAPastEventOpensTheStepsPrefilledAndCreatesANewOne() throws Exception {
        signIn("Ana", "Ivic", "+38761000001");
        // The past event gets a photo first, so the copy check below has known bytes, 1, 2 and 3,
        // to compare.
        ApiFactory.createService(EventApi.class, context).uploadEventPhoto(4, MultipartBody.Part.createFormData("photo", "run.jpg",
                RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3}))).execute();
        Invitation past = invitation(1, 4);
        // With eventType 2, the past invitation's fields fill the steps, but saving creates a new
        // event, as the checks below show.
        open(new Intent().putExtra("eventDetails", Parcels.wrap(past)).putExtra("eventType", 2));

        assertEquals("running", ((TextView) page(0).findViewById(R.id.eventNameEditText)).getText().toString());
        assertEquals("Morning run", ((TextView) page(0).findViewById(R.id.descriptionNameEditText)).getText().toString());
        // The old date is not reused; the selected day lies in the future.
        assertTrue(((MaterialCalendarView) page(1).findViewById(R.id.calendarView)).getSelectedDate().getDate().after(new java.util.Date()));
        assertEquals("River path", ((TextView) page(2).findViewById(R.id.addressAutoCompleteTextView)).getText().toString());
        assertEquals("5", ((TextView) page(3).findViewById(R.id.requiredParticipantsEditText)).getText().toString());
        assertEquals("2", ((TextView) page(3).findViewById(R.id.currentEditText)).getText().toString());

        type(page(2), R.id.vanueEditText, "Bridge");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        next();
        waitFor(() -> activity.isFinishing());
        // the form's photo (the past event's) is the new event's own copy
        String photoUrl = Backend.get().event(5).get("photo_url").getAsString();
        // The new event points to a different photo URL whose bytes equal the uploaded ones, so
        // the photo was copied rather than shared.
        assertNotEquals(Backend.get().event(4).get("photo_url").getAsString(), photoUrl);
        assertArrayEquals(new byte[]{1, 2, 3}, ApiFactory.createService(EventApi.class, context).getPhoto(photoUrl).execute().body().bytes());
        assertEquals("running", Backend.get().event(5).get("sport").getAsString());
        assertEquals("River path", Backend.get().event(5).get("address").getAsString());
        assertEquals(Arrays.asList("+38761000001", "+38761000002"), invitedPhones(Backend.get().event(5)));
        // Event 4 keeps its empty pitch, so the new venue went only to the new event.
        assertEquals("", Backend.get().event(4).get("pitch").getAsString());
    }
}
