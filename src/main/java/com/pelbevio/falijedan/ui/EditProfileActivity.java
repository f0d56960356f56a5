/*
 * Lets the user edit their first and last name and profile photo, starting from a UserDetails
 * passed in the "userDetails" extra. The phone field is shown but disabled. The current photo is
 * loaded from the Prefs URL and cropped to a circle, or the user's initials are shown when there
 * is no URL. Changing the photo goes through an image picker (request 1007), then a fixed-ratio
 * square crop, which sets photoPath and previews the image. Saving validates the names, checks the
 * network, and shows a non-cancelable dialog; it uploads the photo first when photoPath is set and
 * then updates the names. On success the new values go to Prefs and userDetails, which is returned
 * with RESULT_OK.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.model.Photo;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.model.UserDetails;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.ImageUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.theartofdev.edmodo.cropper.CropImage;

import org.parceler.Parcels;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity {
    public static final String TAG = EditProfileActivity.class.getSimpleName();

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText phoneNumberEditText;
    private TextInputLayout inputFirstNameLayout;
    private TextInputLayout inputLastNameLayout;
    private TextInputLayout inputPhoneNumberLayout;
    private TextView initialsText;
    private TextView changePhotoText;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    private ActionBar actionBar;
    private ImageView userImage;
    /**
     * Returned to the caller with the server's names and any new photo URL.
     */
    private UserDetails userDetails;
    private MaterialDialog progressDialog;
    /**
     * Null until a crop succeeds; a non-empty value makes saving upload the photo before updating
     * the names.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        userDetails = (UserDetails) Parcels.unwrap(getIntent().getParcelableExtra("userDetails"));

        setupToolbar();

        initialsText = (TextView) findViewById(R.id.imageParticipantInitials);
        userImage = (ImageView) findViewById(R.id.imageUser);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        changePhotoText = (TextView) findViewById(R.id.changePhotoText);
        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        inputFirstNameLayout = (TextInputLayout) findViewById(R.id.inputFirstNameLayout);
        inputLastNameLayout = (TextInputLayout) findViewById(R.id.inputLastNameLayout);
        inputPhoneNumberLayout = (TextInputLayout) findViewById(R.id.inputPhoneNumberLayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        if (userDetails != null) {
            // Hint animation is turned off before the text is set, so the prefilled fields do not
            // animate their labels.
            inputFirstNameLayout.setHintAnimationEnabled(false);
            inputLastNameLayout.setHintAnimationEnabled(false);
            inputPhoneNumberLayout.setHintAnimationEnabled(false);

            firstNameEditText.setText(userDetails.getFirstName());
            lastNameEditText.setText(userDetails.getLastName());
            phoneNumberEditText.setText(userDetails.getPhone());
        }

        // An empty stored URL falls back to the initials text.
        if (!Prefs.getUserPhotoUrl(this).isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(Prefs.getUserPhotoUrl(this))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide place the loaded image into userImage
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide apply its own error handling.
                            return false;
                        }
                    })
                    .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)}).into(userImage);
        } else {
            if (userDetails != null) {
                initialsText.setText(userDetails.getInitials());
            }
        }

        changePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        // The phone is display only; updateProfile sends only the two names.
        inputPhoneNumberLayout.setEnabled(false);

        phoneNumberEditText.setEnabled(false);
        phoneNumberEditText.setTextColor(getResources().getColor(R.color.textInactive));
    }

    /**
     * Previews the locally cropped file with the same circle crop used for the stored photo.
     */
    private void loadImage(String path) {
        Glide.with(this)
                .load(new File(path))
                .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)})
                .into(userImage);
    }

    /**
     * Shows an indeterminate dialog that ignores touches outside it. Saving passes false so it
     * cannot be dismissed while requests run; the request callbacks close it.
     */
    private void showProgressDialog(boolean cancelable) {
        progressDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_saving)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_please_wait)
                .widgetColorRes(R.color.colorPrimary)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(cancelable)
                .show();
    }

    private void pickImage() {
        // Allows a single image, with the camera offered; 1007 is the request code matched in
        // onActivityResult.
        ImagePicker.create(EditProfileActivity.this)
                .folderMode(true)
                .folderTitle(getString(R.string.title_activity_select))
                .imageTitle(getString(R.string.title_activity_select_tap))
                .single()
                .showCamera(true)
                .imageDirectory(getString(R.string.app_name))
                .start(1007);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_edit_profile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void uploadPhoto() {
        Bitmap bitmap = ImageUtils.decodeScaledBitmap(photoPath, 600);
        String uploadPhotoPath = ImageUtils.saveBitmapToGallery(bitmap, this);
        File photoFile = new File(uploadPhotoPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), photoFile);
        MultipartBody.Part uploadImage = MultipartBody.Part.createFormData("photo", photoFile.getName(), requestBody);

        ApiFactory.createService(UserApi.class, this).uploadUserPhoto(Prefs.getUserId(this), uploadImage).enqueue(new Callback<Photo>() {
            @Override
            public void onResponse(Call<Photo> call, Response<Photo> response) {

                // A failed upload is reported and the screen stays, so the save can be tried again.
                if (response.isSuccessful() && response.body() != null) {
                    String url = response.body().getPhotoUrl();
                    // Stored so the next time this screen opens it loads the new photo from Prefs.
                    Prefs.setUserPhotoUrl(EditProfileActivity.this, url);
                    userDetails.setPhotoUrl(url);
                } else {
                    progressDialog.dismiss();
                    DialogUtils.showSnackbar(coordinatorLayout, EditProfileActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                    return;
                }

                // Chained after a successful upload, and the progress dialog is dismissed there.
                updateProfile();
            }

            @Override
            public void onFailure(Call<Photo> call, Throwable t) {
                progressDialog.dismiss();
                DialogUtils.showSnackbar(coordinatorLayout, EditProfileActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends the trimmed names. On success the names returned by the server are stored in Prefs and
     * userDetails, and with a null body the unchanged details are still returned. A non-success
     * response keeps the screen open.
     */
    private void updateProfile() {
        ApiFactory.createService(UserApi.class, this).updateUser(Prefs.getUserId(this), firstNameEditText.getText().toString().trim(), lastNameEditText.getText().toString().trim()).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    User user = response.body();
                    if (user != null) {
                        Prefs.setFirstName(EditProfileActivity.this, user.getFirstName());
                        Prefs.setLastName(EditProfileActivity.this, user.getLastName());
                        userDetails.setFirstName(user.getFirstName());
                        userDetails.setLastName(user.getLastName());
                    }

                    returnResult();
                } else {
                    DialogUtils.showSnackbar(coordinatorLayout, EditProfileActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progressDialog.dismiss();
                DialogUtils.showSnackbar(coordinatorLayout, EditProfileActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
            }
        });
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The caller reads the updated details back from the same "userDetails" key the screen was
        // started with.
        intent.putExtra("userDetails", Parcels.wrap(userDetails));
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean validateFirstName() {
        boolean valid = true;

        // Trimmed, so a name of only spaces is rejected.
        if (firstNameEditText.getText().toString().trim().isEmpty()) {
            inputFirstNameLayout.setError(getString(R.string.error_first_name_empty));
            valid = false;
        } else {
            inputFirstNameLayout.setError(null);
        }

        return valid;
    }

    private boolean validateLastName() {
        boolean valid = true;

        if (lastNameEditText.getText().toString().trim().isEmpty()) {
            inputLastNameLayout.setError(getString(R.string.error_last_name_empty));
            valid = false;
        } else {
            inputLastNameLayout.setError(null);
        }

        return valid;
    }

    public boolean validateInputs() {
        // The && stops at the first failure, so an empty first name hides the last-name error
        // until the first name is filled.
        return validateFirstName() && validateLastName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // no break: also passes the item on to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.action_save:
                // Validation runs before the network check, so field errors show even when
                // offline.
                if (validateInputs()) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showProgressDialog(false);

                        // An unset or empty photoPath saves the names only; otherwise the upload
                        // runs first and chains to updateProfile.
                        if (photoPath == null || photoPath.isEmpty()) {
                            updateProfile();
                        } else {
                            uploadPhoto();
                        }

                    } else {
                        DialogUtils.showSnackbar(coordinatorLayout, this, getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
                    }
                }
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1007 && resultCode == RESULT_OK && data != null) {
            // Only the first selected image is used, and the cropper is forced to a 1:1 ratio.
            ArrayList<Image> images = data.getParcelableArrayListExtra("selectedImages");

            CropImage.activity(Uri.fromFile(new File(images.get(0).getPath())))
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                photoPath = result.getUri().getPath();

                loadImage(photoPath);
            }
        }
    }
}
