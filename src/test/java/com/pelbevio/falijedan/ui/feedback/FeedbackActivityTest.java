/*
 * Robolectric tests of the feedback screen against a backend fixture that is started before each
 * test and stopped after it. setUp signs a user in and builds the activity, and send() types a
 * message into the feedback field and clicks the send button. One test checks that the message is
 * stored trimmed, under the signed-in user's id, with a toast and the screen finishing. The other
 * checks that a blank message shows the input layout's error and stores nothing.
 */
package com.pelbevio.falijedan.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private int userId;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendFixture.start();
        // The id is kept so the user_id stored with the feedback can be compared against it.
        userId = BackendFixture.signIn(RuntimeEnvironment.getApplication(), "Ana", "Ivic", "+38761000001").getId();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    private void send(String message) {
        ((EditText) activity.findViewById(R.id.feedbackEditText)).setText(message);
        activity.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void feedbackReachesTheBackend() throws Exception {
        send("  More sports, please  ");
        // Sending is asynchronous, so the looper is run until the activity finishes, which happens
        // only once the send has completed.
        BackendFixture.waitFor(activity::isFinishing);
        assertEquals(1, Backend.get().feedbackMessages().size());
        JsonObject stored = Backend.get().feedbackMessages().get(0);
        // The padded input comes back without its surrounding spaces, so the text is trimmed
        // before it is sent.
        assertEquals("More sports, please", stored.get("message").getAsString());
        assertEquals(userId, stored.get("user_id").getAsInt());
        assertEquals(activity.getString(R.string.toast_message_feedback_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFeedbackIsNotSentAndShowsItsError() throws Exception {
        send("   ");
        // Nothing is awaited here because no request should go out; idling the looper and sleeping
        // 200 ms gives a stray send time to arrive before the backend is checked for emptiness.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(activity.getString(R.string.error_feedback_empty),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.feedbackInputLayout)).getError()));
        assertTrue(Backend.get().feedbackMessages().isEmpty());
    }
}
