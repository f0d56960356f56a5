/*
 * Takes the phone number from the starting intent and shows it in a label. The register button
 * checks connectivity first; register() then validates both name fields and sends them with the
 * number. On a successful reply with a body, the returned profile fields are copied into Prefs
 * before the next screen starts in a fresh task. Codes 409 and 422 each get their own snackbar,
 * and every other failure gets a generic one. In all failure cases the screen stays open for
 * another try.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.SmsAuthApi;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A number the backend does not know signs up here: first and last name go with the number from
 * CheckPhoneActivity to registerSmsUser, which sends the SMS code, then AuthActivity opens as a new
 * user's registration.
 */
public class RegisterActivity extends AppCompatActivity {

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private TextInputLayout inputFirstNameLayout;
    private TextInputLayout inputLastNameLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Opened in register() once validation passes, and dismissed in whichever callback fires.
     */
    private MaterialDialog progressDialog;
    /**
     * Read once in onCreate; getStringExtra returns null when the "phoneNumber" extra is absent.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.title_activity_register);

        phoneNumber = getIntent().getStringExtra("phoneNumber");

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        inputFirstNameLayout = (TextInputLayout) findViewById(R.id.inputFirstNameLayout);
        inputLastNameLayout = (TextInputLayout) findViewById(R.id.inputLastNameLayout);
        TextView phoneText = (TextView) findViewById(R.id.registerPhoneText);
        Button registerButton = (Button) findViewById(R.id.registerBtn);

        // The number fills the label string's placeholder, so the user can see which number is
        // being registered.
        phoneText.setText(getString(R.string.text_label_register_phone, phoneNumber));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before validation, so with no network the name errors
                // are not shown.
                if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                    register();
                } else {
                    DialogUtils.showSnackbar(coordinatorLayout, RegisterActivity.this,
                            getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * A name of only whitespace counts as empty; a valid name clears any error left from an
     * earlier attempt.
     */
    private boolean validateFirstName() {
        if (firstNameEditText.getText().toString().trim().isEmpty()) {
            inputFirstNameLayout.setError(getString(R.string.error_first_name_empty));
            return false;
        }
        inputFirstNameLayout.setError(null);
        return true;
    }

    private boolean validateLastName() {
        if (lastNameEditText.getText().toString().trim().isEmpty()) {
            inputLastNameLayout.setError(getString(R.string.error_last_name_empty));
            return false;
        }
        inputLastNameLayout.setError(null);
        return true;
    }

    private void register() {
        // The && short-circuits. When the first name is empty, validateLastName does not run, so
        // only the first field shows an error until it is filled in.
        if (!(validateFirstName() && validateLastName())) {
            return;
        }
        // The dialog opens only after both checks pass, so a failed check never leaves a dialog on
        // screen.
        progressDialog = DialogUtils.showMessageDialog(this, getString(R.string.dialog_title_saving),
                getString(R.string.dialog_content_please_wait));

        SmsAuthApi service = ApiFactory.createService(SmsAuthApi.class, this);
        // The names are trimmed here just as in the validators, so the text that was checked is
        // the text that is sent.
        Call<User> call = service.registerSmsUser(
                firstNameEditText.getText().toString().trim(),
                lastNameEditText.getText().toString().trim(),
                phoneNumber);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                progressDialog.dismiss();
                // A 2xx reply with a null body also takes the else branch; its code is neither 409
                // nor 422, so it ends in the default case with the generic error.
                if (response.isSuccessful() && response.body() != null) {
                    // Prefs store the server's returned values rather than the typed ones,
                    // including the user id that later requests read through Prefs.getUserId.
                    Prefs.setFirstName(RegisterActivity.this, response.body().getFirstName());
                    Prefs.setLastName(RegisterActivity.this, response.body().getLastName());
                    Prefs.setPhoneNumber(RegisterActivity.this, response.body().getPhone());
                    Prefs.setEmail(RegisterActivity.this, response.body().getEmail());
                    Prefs.setUserId(RegisterActivity.this, response.body().getId());
                    Intent intent = new Intent(RegisterActivity.this, AuthActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the existing task, so pressing
                    // back from AuthActivity does not lead back to this registration screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("newUserRegistration", true);
                    startActivity(intent);
                } else {
                    // Example: a 409 reply shows the SMS-limit text for the long duration; a 500
                    // reply falls to default and shows the generic text for the short duration.
                    switch (response.code()) {
                        case 409:
                            DialogUtils.showSnackbar(coordinatorLayout, RegisterActivity.this,
                                    getString(R.string.error_number_of_sms_exceeded), Snackbar.LENGTH_LONG);
                            break;
                        case 422:
                            DialogUtils.showSnackbar(coordinatorLayout, RegisterActivity.this,
                                    getString(R.string.error_phone_number_invalid), Snackbar.LENGTH_LONG);
                            break;
                        default:
                            DialogUtils.showSnackbar(coordinatorLayout, RegisterActivity.this,
                                    getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // No response reached the app; the dialog still has to be dismissed before the
                // snackbar is shown.
                progressDialog.dismiss();
                DialogUtils.showSnackbar(coordinatorLayout, RegisterActivity.this,
                        getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
            }
        });
    }
}
