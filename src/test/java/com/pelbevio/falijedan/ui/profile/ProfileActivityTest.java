/*
 * Robolectric tests of the profile screen, run against a backend fixture that setUp starts and
 * tearDown stops, with Ana signed in as the acting user. Each test opens the screen through open,
 * clicks views, and polls with waitFor until the ratings or reports stored in Backend and the
 * shown counts agree.
 */
package com.pelbevio.falijedan.ui.profile;

import static com.pelbevio.falijedan.ui.profile.Screens.snackbarText;
import static com.pelbevio.falijedan.ui.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Id returned by signing Ana in, compared with the rater and reporter ids the backend stores.
     */
    private int ana;
    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendFixture.start();
        ana = BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001").getId();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /**
     * Converts the backend's JSON for the user into a User with Gson and passes it, wrapped by
     * Parcels, under the "userDetails" extra; setup takes the activity through to resumed.
     */
    private void open(int userId) throws InterruptedException {
        User user = new Gson().fromJson(Backend.get().user(userId), User.class);
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("userDetails", Parcels.wrap(user));
        activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The thumbs-up text stays empty until the counts arrive, so every test reads counts only
        // after this wait.
        waitFor(() -> !text(R.id.thumbsUpTextView).isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first stored rating whose rater and rated ids both match, or null when there is
     * none; the boxed Integer tells a missing rating apart from a rating of 0.
     */
    private Integer ratingBy(int rater, int rated) {
        for (JsonObject r : Backend.get().ratings()) {
            if (r.get("rater_id").getAsInt() == rater && r.get("rated_user_id").getAsInt() == rated) {
                return r.get("rating").getAsInt();
            }
        }
        return null;
    }

    @Test
    public void ratingUpThenDownChangesTheBackendAndTheCounts() throws Exception {
        open(2);
        assertEquals("Marko Petrovic", text(R.id.participantName));
        activity.findViewById(R.id.upvoteLinearLayout).performClick();
        // Comparing from Integer.valueOf keeps the poll from failing while ratingBy still returns
        // null.
        waitFor(() -> Integer.valueOf(1).equals(ratingBy(ana, 2)));
        assertEquals(Integer.valueOf(1), ratingBy(ana, 2));
        assertEquals("1", text(R.id.thumbsUpTextView));

        // A downvote after an upvote replaces the same rating with 0: thumbs-up falls from 1 to 0
        // and thumbs-down rises to 1.
        activity.findViewById(R.id.downvoteLinearLayout).performClick();
        waitFor(() -> Integer.valueOf(0).equals(ratingBy(ana, 2)));
        assertEquals(Integer.valueOf(0), ratingBy(ana, 2));
        assertEquals("0", text(R.id.thumbsUpTextView));
        assertEquals("1", text(R.id.thumbsDownTextView));
    }

    @Test
    public void aRefusedRatingShowsItsMessageAndRevertsTheCount() throws Exception {
        // Ana opens her own profile, so the rating is refused.
        open(ana);
        activity.findViewById(R.id.upvoteLinearLayout).performClick();
        // Checked right after the click, before any answer: the count rises at once and is set
        // back to 0 once the refusal arrives.
        assertEquals("1", text(R.id.thumbsUpTextView));
        waitFor(() -> snackbarText(activity.getWindow().getDecorView()) != null);
        assertEquals(context.getString(R.string.snackbar_message_unauthorized), snackbarText(activity.getWindow().getDecorView()));
        assertEquals("0", text(R.id.thumbsUpTextView));
        assertEquals(null, ratingBy(ana, ana));
    }

    @Test
    public void reportingTheUserReachesTheBackend() throws Exception {
        open(2);
        // The menu click must be handled; it opens the confirmation dialog whose positive button
        // is clicked next.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_report_user));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> snackbarText(activity.getWindow().getDecorView()) != null);
        assertEquals(context.getString(R.string.snackbar_message_user_reported), snackbarText(activity.getWindow().getDecorView()));
        // The first stored report is expected to be this one, naming user 2 as a "user" reportable
        // and Ana as reporter.
        JsonObject report = Backend.get().reports().get(0);
        assertEquals(2, report.get("reportable_id").getAsInt());
        assertEquals("user", report.get("reportable_type").getAsString());
        assertEquals(ana, report.get("user_id").getAsInt());
    }
}
