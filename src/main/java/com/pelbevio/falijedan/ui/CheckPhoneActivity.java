/*
 * Collects a phone number, checks it locally, then asks the backend whether the number is already
 * known. A button click checks the network first and then calls checkPhone. checkPhone runs
 * validateInput, opens the progress dialog and starts requestPhoneCheck. A known number goes on to
 * fetchUserProfile, which stores the returned user in Prefs and opens AuthActivity. An unknown
 * number opens RegisterActivity with the number as an extra. The progressDialog field is created
 * in checkPhone and dismissed in each final callback branch, so checkPhone must always come before
 * the network calls.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.SmsAuthApi;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.model.PhoneCheck;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.KeyboardUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckPhoneActivity extends AppCompatActivity {

    public static final String TAG = CheckPhoneActivity.class.getSimpleName();

    private EditText phoneNumberEditText;
    private TextInputLayout phoneNumberLayout;
    private Button checkPhoneButton;
    private TextView privacyPolicyText;

    private MaterialDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;

    /**
     * First, coarse format check: an empty string fails before the platform phone pattern is ever
     * applied, and the pattern must match the whole string.
     */
    private static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Parses with the device country from ContactUtils.getSimCountryCode as the region argument; a
     * NumberParseException returns false at once, otherwise the library's verdict on the parsed
     * number is returned.
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        boolean isValid = false;
        Phonenumber.PhoneNumber phone;
        try {
            phone = phoneNumberUtil.parse(phoneNumber, ContactUtils.getSimCountryCode(this));
        } catch (NumberParseException e) {
            return isValid;
        }
        isValid = phoneNumberUtil.isValidNumber(phone);
        return isValid;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The progress dialog is shown only when input passes, so every callback that later dismisses
     * it starts from a dialog created here.
     */
    private void checkPhone() {
        // Validate inputs
        if(validateInput()) {
            progressDialog = DialogUtils.showMessageDialog(this, getString(R.string.dialog_title_please_wait_checking_phone),
                    getString(R.string.dialog_content_please_wait));
            requestPhoneCheck();
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one error is shown; for
     * example "12345" gets the length error, "0123456789" passes the length check but lacks "+"
     * and gets the format error, and "+12345678" reaches the library check.
     */
    private boolean validateInput() {
        boolean valid = false;

        // Get trimmed phone number
        String phoneNumber = phoneNumberEditText.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            // Show error if phone number is empty
            phoneNumberLayout.setError(getString(R.string.error_phone_number_empty));
        } else if(phoneNumber.length() < 8) {
            // Show error if phone number is too short
            phoneNumberLayout.setError(getString(R.string.error_phone_number_length));
        }
        else if (!isValidPhone(phoneNumber) || !phoneNumber.startsWith("+")) {
            // Show error if phone number format is invalid
            phoneNumberLayout.setError(getString(R.string.error_phone_number_invalid_format));
        } else {

            // Reached only for trimmed text of at least 8 characters that starts with "+" and
            // matches the platform pattern.
            if(!isValidPhoneNumber(phoneNumber)) {
                phoneNumberLayout.setError(getString(R.string.error_phone_number_invalid));
            } else {
                // Show no errors
                phoneNumberLayout.setError(null);
                valid = true;
            }
        }

        return valid;
    }

    /**
     * The number is read and trimmed from the field again, so it is the same text that
     * validateInput accepted when nothing has changed in between.
     */
    private void requestPhoneCheck() {
        // Create API service for phone number
        UserApi service = ApiFactory.createService(UserApi.class, this);

        // Create request
        Call<PhoneCheck> call = service.checkPhoneExists(phoneNumberEditText.getText().toString().trim());

        // Enqueue request
        call.enqueue(new Callback<PhoneCheck>() {
            @Override
            public void onResponse(Call<PhoneCheck> call, Response<PhoneCheck> response) {
                if(response.isSuccessful()) {
                    // For a known number the dialog stays open on purpose, because
                    // fetchUserProfile's callbacks dismiss it.
                    if(response.body().isPhoneValid()) {
                        // Phone number exists, authenticate
                        fetchUserProfile();
                    } else {
                        // Phone number doesn't exist
                        progressDialog.dismiss();
                        // Navigate to register activity
                        Intent intent = new Intent(CheckPhoneActivity.this, RegisterActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity and everything
                        // below it, so Back does not return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // onCreate reads the same "phoneNumber" key to prefill the field when this
                        // screen is opened with it.
                        intent.putExtra("phoneNumber", phoneNumberEditText.getText().toString().trim());
                        startActivity(intent);
                    }
                } else {
                    progressDialog.dismiss();
                    // A 422 gets the longer invalid-number snackbar; any other failing code gets
                    // the short general one.
                    switch(response.code()) {
                        case 422:
                            // Invalid phone number
                            DialogUtils.showSnackbar(coordinatorLayout, CheckPhoneActivity.this,
                                    getString(R.string.error_phone_number_invalid), Snackbar.LENGTH_LONG);
                            break;

                        default:
                            // General error
                            DialogUtils.showSnackbar(coordinatorLayout, CheckPhoneActivity.this,
                                    getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                            break;
                    }
                }

            }

            @Override
            public void onFailure(Call<PhoneCheck> call, Throwable t) {
                // Covers transport failures, where no HTTP code exists, so only the general
                // message can be shown.
                progressDialog.dismiss();
                showGeneralError();
            }
        });
    }

    /**
     * The User returned by the server, not the names sent in the request, is what ends up in
     * Prefs.
     */
    private void fetchUserProfile() {
        // Create API service
        SmsAuthApi service = ApiFactory.createService(SmsAuthApi.class, this);

        // Create request with placeholder names
        Call<User> call = service.registerSmsUser(
                getString(R.string.hint_label_first_name), // First name
                getString(R.string.hint_label_last_name), // Last name
                phoneNumberEditText.getText().toString().trim()); // Phone number

        // Enqueue request
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Dismissed before branching so that success, error codes and navigation all leave
                // the dialog closed.
                progressDialog.dismiss();
                if(response.isSuccessful() && response.body() != null) {
                    // Response successful
                    // Save user data in preferences
                    Prefs.setFirstName(CheckPhoneActivity.this, response.body().getFirstName());
                    Prefs.setLastName(CheckPhoneActivity.this, response.body().getLastName());
                    Prefs.setPhoneNumber(CheckPhoneActivity.this, response.body().getPhone());
                    Prefs.setEmail(CheckPhoneActivity.this, response.body().getEmail());
                    Prefs.setUserId(CheckPhoneActivity.this, response.body().getId());
                    // When the photo URL is null nothing is written, so any URL already stored in
                    // Prefs is kept.
                    if(response.body().getPhotoUrl() != null) {
                        // Save url only if it exists
                        Prefs.setUserPhotoUrl(CheckPhoneActivity.this, response.body().getPhotoUrl());
                    }
                    // Navigate user to authenticate activity
                    Intent intent = new Intent(CheckPhoneActivity.this, AuthActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Response unsuccessful
                    switch(response.code()) {
                        // Only 409 has its own SMS-limit message; 422 and the default branch
                        // mirror the handling in requestPhoneCheck.
                        case 409:
                            // SMS limit exceeded
                            DialogUtils.showSnackbar(coordinatorLayout, CheckPhoneActivity.this,
                                    getString(R.string.error_number_of_sms_exceeded), Snackbar.LENGTH_LONG);
                            break;
                        case 422:
                            // Invalid phone number
                            DialogUtils.showSnackbar(coordinatorLayout, CheckPhoneActivity.this,
                                    getString(R.string.error_phone_number_invalid), Snackbar.LENGTH_LONG);
                            break;
                        default:
                            // Other errors
                            DialogUtils.showSnackbar(coordinatorLayout, CheckPhoneActivity.this,
                                    getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progressDialog.dismiss();
                showGeneralError();
            }
        });
    }

    /**
     * Shared by both onFailure handlers, each of which dismisses the dialog first.
     */
    private void showGeneralError() {
        DialogUtils.showSnackbar(coordinatorLayout, this,
                getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone);

        setupToolbar();

        // Get view references
        checkPhoneButton = (Button) findViewById(R.id.checkPhoneBtn);
        privacyPolicyText = (TextView) findViewById(R.id.privacyPolicyText);
        phoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        phoneNumberLayout = (TextInputLayout) findViewById(R.id.inputPhoneNumberLayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Autofocus on the phone number field
        phoneNumberEditText.requestFocus();

        phoneNumberEditText.setHint(getString(R.string.hint_label_phone_number_example));

        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remove error from TextInputLayout when the field is cleared
                if(s.toString().equals("")) {
                    phoneNumberLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs whenever any extras bundle is present, not only when the "phoneNumber" key is set.
        if(getIntent().getExtras() != null) {
            // Fill out the phone number if passed in intent extras
            phoneNumberEditText.setText(getIntent().getExtras().getString("phoneNumber"));
            // Moves the cursor to the end of the prefilled text so typing continues after it.
            phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
        }

        checkPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes before validation, so an offline user sees the network
                // snackbar rather than field errors.
                if(NetworkUtils.isNetworkAvailable(CheckPhoneActivity.this)) {
                    checkPhone();
                } else {
                    DialogUtils.showSnackbar(coordinatorLayout, CheckPhoneActivity.this,
                            getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
                }
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(CheckPhoneActivity.this)) {
                    // Open privacy policy URL
                    startActivity(KeyboardUtils.createViewIntent(getString(R.string.privacy_policy_url)));
                } else {
                    DialogUtils.showSnackbar(coordinatorLayout, CheckPhoneActivity.this,
                            getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
                }
            }
        });
    }
}
