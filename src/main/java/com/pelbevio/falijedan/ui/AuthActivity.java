/*
 * Second step of phone sign-in: the user types the SMS code, which must be non-empty and digits
 * only, and it is sent with the stored user id to the server. On success the token, with its
 * "Bearer " prefix, is saved in App and Prefs, cached invitation state is cleared, and
 * MainActivity is started. The resend link returns to CheckPhoneActivity with the stored phone
 * number and clears Prefs except for flags. The newUserRegistration extra decides whether a
 * completed registration is logged.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.appevents.AppEventsLogger;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.SmsAuthApi;
import com.pelbevio.falijedan.app.App;
import com.pelbevio.falijedan.model.Token;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthActivity extends AppCompatActivity {

    public static final String TAG = AuthActivity.class.getSimpleName();

    private TextInputLayout smsCodeLayout;
    private Button registerButton;
    private EditText smsCodeInput;
    private TextView resendCodeText, explanationText;
    private CoordinatorLayout coordinatorLayout;
    private MaterialDialog progressDialog;
    /**
     * Stays false unless the launching intent carries the newUserRegistration extra.
     */
    private boolean newUserRegistration;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The progress dialog is stored before the request is sent, because both callbacks in
     * submitSmsCode dismiss it.
     */
    private void verifySmsCode() {
        if (validateSmsCode()) {
            String dialogTitle = getString(R.string.dialog_title_please_wait_checking_sms);
            String dialogContent = getString(R.string.dialog_content_please_wait);
            progressDialog = DialogUtils.showMessageDialog(AuthActivity.this, dialogTitle, dialogContent);
            submitSmsCode();
        }
    }

    /**
     * An empty code and a code with non-digits each show their own error. A valid code clears and
     * hides the error. Input is trimmed first, so " 1234 " passes and "12a4" fails.
     */
    private boolean validateSmsCode() {
        boolean result = false;
        String smsCode = smsCodeInput.getText().toString().trim();
        if (smsCode.isEmpty()) {
            smsCodeLayout.setError(getString(R.string.error_sms_code_empty));
        } else {
            if (!TextUtils.isDigitsOnly(smsCode)) {
                smsCodeLayout.setError(getString(R.string.error_sms_code_invalid));
            } else {
                smsCodeLayout.setError(null);
                smsCodeLayout.setErrorEnabled(false);
                result = true;
            }
        }
        return result;
    }

    private void submitSmsCode() {
        SmsAuthApi authService = ApiFactory.createService(SmsAuthApi.class, this);
        // The code is sent as an int, so leading zeros drop out: "0123" is sent as 123.
        authService.verifySmsLogin(Prefs.getUserId(this), Integer.parseInt(smsCodeInput.getText().toString().trim())).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                progressDialog.dismiss();
                // Success needs both the success check and a non-null body; anything else shows
                // the registration-code snackbar.
                if (response.isSuccessful() && response.body() != null) {
                    // The token is stored with the "Bearer " prefix already added, in memory
                    // through App and persistently through Prefs.
                    String token = "Bearer " + response.body().getToken();
                    App.setAuthToken(token);
                    Prefs.setToken(AuthActivity.this, token);
                    // Drops any invitation data cached in EventInvitationState before this
                    // sign-in.
                    EventInvitationState.clearInstance();

                    if (newUserRegistration) {
                        AnalyticsLogger.logCompleteRegistration(AppEventsLogger.newLogger(AuthActivity.this), "phone_number");
                    }
                    Intent intent = new Intent(AuthActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    DialogUtils.showSnackbar(coordinatorLayout, AuthActivity.this, getString(R.string.snackbar_message_registration_code), Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                progressDialog.dismiss();
                DialogUtils.showSnackbar(coordinatorLayout, AuthActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * OK leads to goToCheckPhone; cancel only closes the dialog.
     */
    private void showResendDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_resend_sms_code)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_resend_sms_code)
                .negativeColorRes(R.color.textActive)
                .negativeText(R.string.dialog_button_cancel)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        goToCheckPhone();
                    }
                })
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The phone number is read from Prefs before clearKeepingFlags runs, so it reaches
     * CheckPhoneActivity before the stored values are wiped.
     */
    private void goToCheckPhone() {
        Intent checkPhoneIntent = new Intent(AuthActivity.this, CheckPhoneActivity.class);
        checkPhoneIntent.putExtra("phoneNumber", Prefs.getPhoneNumber(this));
        startActivity(checkPhoneIntent);
        Prefs.clearKeepingFlags(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth);

        // Guards against an intent with no extras, which leaves newUserRegistration false.
        if (getIntent().getExtras() != null) {
            newUserRegistration = getIntent().getExtras().getBoolean("newUserRegistration", false);
        }
        setupToolbar();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        registerButton = (Button) findViewById(R.id.registerBtn);
        smsCodeInput = (EditText) findViewById(R.id.smsCodeEditText);
        smsCodeLayout = (TextInputLayout) findViewById(R.id.inputSmsCodeLayout);
        resendCodeText = (TextView) findViewById(R.id.resendNewCodeText);
        explanationText = (TextView) findViewById(R.id.explanationSmsCodeText);
        String phoneNumber = Prefs.getPhoneNumber(this);
        // The explanation text shows the phone number saved in Prefs, so the user can see where
        // the code was sent.
        explanationText.setText(getString(R.string.text_label_explanation_code, phoneNumber));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network is checked before the code is validated, so with no connection no error
                // is shown on the input field.
                if (NetworkUtils.isNetworkAvailable(AuthActivity.this)) {
                    verifySmsCode();
                } else {
                    DialogUtils.showSnackbar(coordinatorLayout, AuthActivity.this, getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
                }
            }
        });

        resendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResendDialog();
            }
        });
    }
}
