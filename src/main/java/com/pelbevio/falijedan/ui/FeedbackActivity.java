/*
 * Collects a free-text message, checks that it is not blank and that a network is present, then
 * posts it with the stored user id through FeedbackApi. The screen closes only after the server
 * accepts the message. A progress dialog is opened just before the request, and both callbacks
 * dismiss it. Validation errors appear on the text field's layout. No network, a non-2xx reply or
 * a transport failure shows a snackbar and leaves the screen open, so the user can try again.
 */
package com.pelbevio.falijedan.ui;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.FeedbackApi;
import com.pelbevio.falijedan.model.FeedbackMessage;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * Snackbars anchor here; it is looked up in onCreate, so sendFeedback can only run after that.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout feedbackInputLayout;
    private EditText feedbackEditText;
    /**
     * Replaced on each send and dismissed in whichever callback fires for that request.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setTitle(R.string.title_activity_feedback);
        // The action bar can be absent, depending on the theme, so the up arrow is enabled only
        // when one exists; onOptionsItemSelected maps that arrow to finish().
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        feedbackInputLayout = (TextInputLayout) findViewById(R.id.feedbackInputLayout);
        feedbackEditText = (EditText) findViewById(R.id.feedbackEditText);
        Button sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendFeedback() {
        // The text is trimmed, so a message of only spaces counts as empty and the sent text has
        // no surrounding whitespace.
        String message = feedbackEditText.getText().toString().trim();

        if (message.isEmpty()) {
            feedbackInputLayout.setError(getString(R.string.error_feedback_empty));
            return;
        }
        // This clears the error from an earlier empty send; turning errors off also removes the
        // space that the error line took under the field.
        feedbackInputLayout.setError(null);
        feedbackInputLayout.setErrorEnabled(false);

        // Checked before the dialog opens, so no dialog appears when the request cannot start.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showSnackbar(coordinatorLayout, this, getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            return;
        }

        progressDialog = DialogUtils.showMessageDialog(this, getString(R.string.dialog_title_saving), getString(R.string.dialog_content_please_wait));
        // On Android, Retrofit's enqueue runs the call off the main thread and delivers both
        // callbacks on the main thread, so they can touch views directly.
        ApiFactory.createService(FeedbackApi.class, this).sendFeedback(Prefs.getUserId(this), message).enqueue(new Callback<FeedbackMessage>() {
            @Override
            public void onResponse(Call<FeedbackMessage> call, Response<FeedbackMessage> response) {
                progressDialog.dismiss();
                // Any 2xx counts as sent and the body is never read. The analytics event is logged
                // only on this path, after the server accepted the message.
                if (response.isSuccessful()) {
                    AnalyticsLogger.logSendFeedback(AppEventsLogger.newLogger(FeedbackActivity.this));
                    Toast.makeText(FeedbackActivity.this, R.string.toast_message_feedback_sent, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    DialogUtils.showSnackbar(coordinatorLayout, FeedbackActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<FeedbackMessage> call, Throwable t) {
                // When no response arrived at all, the user sees the same generic message as for a
                // non-2xx reply.
                progressDialog.dismiss();
                DialogUtils.showSnackbar(coordinatorLayout, FeedbackActivity.this, getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_SHORT);
            }
        });
    }
}
