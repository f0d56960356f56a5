/*
 * Robolectric tests for editing the signed-in user's profile in EditProfileActivity and for the
 * result it returns. Each test calls Screens.freshState, starts BackendFixture and signs in user
 * 1, keeping the returned id. save taps the save menu item, waits for the screen to finish and
 * unwraps the returned UserDetails. answer plays each screen started for a result (image picker,
 * then cropper) and feeds its result back. The tests then check the stored user JSON, Prefs and
 * the profile tab of the main screen.
 */
package com.pelbevio.falijedan.ui.profile;

import static com.pelbevio.falijedan.ui.profile.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;
import com.pelbevio.falijedan.QueryOnlyProvider;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.model.UserDetails;
import com.pelbevio.falijedan.ui.EditProfileActivity;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.ui.home.ProfileFragment;
import com.pelbevio.falijedan.util.Prefs;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    /**
     * Static so that the Media provider, which Robolectric instantiates, can read the file written
     * by the photo test.
     */
    private static File photo;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user's id as returned by signIn, used to read that user's record from Backend.
     */
    private int ana;
    private EditProfileActivity activity;

    /** MediaStore holding one picture, the file in {@link #photo}. */
    public static class Media extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "bucket_display_name"});
            cursor.addRow(new Object[]{1L, photo.getPath(), photo.getName(), "Camera"});
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        Screens.freshState();
        BackendFixture.start();
        ana = BackendFixture.signIn(context, "Ana", "Ivic", "+38761000001").getId();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    private UserDetails save() throws InterruptedException {
        // The menu click must be handled, and the screen must then finish with RESULT_OK and put
        // the UserDetails under "userDetails".
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_save));
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("userDetails"));
    }

    /** Starts the screen this activity asked for, lets it answer and hands the answer back. */
    private Activity answer(Class<? extends Activity> type) throws InterruptedException {
        // Takes the next intent started for a result, checks that it targets the expected class,
        // and builds that screen from it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, request).setup().get();
        if (screen instanceof ImagePickerActivity) {
            RecyclerView folders = screen.findViewById(com.nguyenhoanglam.imagepicker.R.id.recycler_view);
            // In the picker, the first click opens the first folder. The wait lets the list rebind
            // to that folder's images before the first image is clicked.
            folders.findViewHolderForAdapterPosition(0).itemView.performClick();
            waitFor(() -> folders.findViewHolderForAdapterPosition(0) != null);
            folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        // The screen must already be finishing, so the cropper is expected to end on its own after
        // setup, with no clicks.
        assertTrue(screen.isFinishing());
        // Its result code and intent go back to the edit screen under the original request.
        shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void aNewNameIsStoredAndShownOnTheProfileTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = null;
        // Keeps the last attached fragment that is a ProfileFragment; profile stays null if there
        // is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            profile = f instanceof ProfileFragment ? (ProfileFragment) f : profile;
        }
        final TextView name = profile.getView().findViewById(R.id.participantName);
        waitFor(() -> name.getText().toString().equals("Ana Ivic"));
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_edit_profile));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(EditProfileActivity.class, request).setup().get();

        ((EditText) activity.findViewById(R.id.firstNameEditText)).setText(" Anna ");
        ((EditText) activity.findViewById(R.id.lastNameEditText)).setText("Ivić");
        // The fields held " Anna " and "Ivić"; Backend must store the first name trimmed and the
        // accented last name as typed.
        save();
        assertEquals("Anna", Backend.get().user(ana).get("first_name").getAsString());
        assertEquals("Ivić", Backend.get().user(ana).get("last_name").getAsString());
        // Passing the edit result to the main activity makes the profile tab show the new full
        // name.
        shadowOf(main).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        waitFor(() -> name.getText().toString().equals("Anna Ivić"));
        assertEquals("Anna Ivić", name.getText().toString());
    }

    @Test
    public void aUserWithoutALastNameShowsTheFirstInitial() {
        // no photo, so the screen shows the initials
        Prefs.setUserPhotoUrl(context, "");
        // The user's record with last_name emptied is converted to UserDetails by Gson and passed
        // directly, without going through the main screen.
        JsonObject json = Backend.get().user(ana);
        json.addProperty("last_name", "");
        Intent intent = new Intent(context, EditProfileActivity.class)
                .putExtra("userDetails", Parcels.wrap(new Gson().fromJson(json, UserDetails.class)));
        activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();

        // With no photo URL and an empty last name, the initials are only the first letter of the
        // first name.
        assertEquals("A", ((TextView) activity.findViewById(R.id.imageParticipantInitials)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.lastNameEditText)).getText().toString());
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploadedAndReturned() throws Exception {
        UserDetails details = new Gson().fromJson(Backend.get().user(ana), UserDetails.class);
        Intent intent = new Intent(context, EditProfileActivity.class).putExtra("userDetails", Parcels.wrap(details));
        activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // An 80 by 60 black JPEG is written to a temp file and served by Media under the "media"
        // authority before the photo flow starts.
        photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Robolectric.setupContentProvider(Media.class, "media");

        // Change photo must start the picker, the pick must start the cropper, and save then
        // returns the details.
        activity.findViewById(R.id.changePhotoText).performClick();
        answer(ImagePickerActivity.class);
        answer(CropImageActivity.class);
        UserDetails result = save();

        // Backend's photo_url must match both the returned UserDetails and the URL kept in Prefs,
        // and the first name stays as it was.
        String url = Backend.get().user(ana).get("photo_url").getAsString();
        assertNotNull(url);
        assertEquals(url, result.getPhotoUrl());
        assertEquals(url, Prefs.getUserPhotoUrl(context));
        assertEquals("Ana", Backend.get().user(ana).get("first_name").getAsString());
    }
}
