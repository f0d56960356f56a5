/*
 * Robolectric tests of the path from app start to the home screen: routing on start, onboarding,
 * phone check, registration, SMS code entry, resending a code, and the update dialog. Each test
 * starts the backend fixture and clears stored preferences, so tokens, user ids and onboarding
 * flags from earlier tests cannot change the routing. Screens are chained by hand: nextStarted
 * waits for an activity to start another and returns that intent, which the test passes to start
 * to build the next screen. The backend reference lets tests read its users, its outbox of sent
 * messages and SMS codes, and set the version it reports.
 */
package com.pelbevio.falijedan.ui.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevio.falijedan.BackendFixture;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.app.App;
import com.pelbevio.falijedan.backend.Backend;
import com.pelbevio.falijedan.ui.AuthActivity;
import com.pelbevio.falijedan.ui.CheckPhoneActivity;
import com.pelbevio.falijedan.ui.LoadingActivity;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.ui.OnboardingActivity;
import com.pelbevio.falijedan.ui.RegisterActivity;
import com.pelbevio.falijedan.util.AppUpdateWatcher;
import com.pelbevio.falijedan.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The phone check is expected to send this number to registration.
     */
    private static final String NEW_PHONE = "+38761000099";
    /**
     * Ana's number; tests that need an existing account sign her in with it first.
     */
    private static final String KNOWN_PHONE = "+38761000001";

    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = BackendFixture.start();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cleared values hold before any screen starts.
        Prefs.getEditor(app).clear().commit();
    }

    @After
    public void tearDown() {
        BackendFixture.stop();
    }

    /**
     * Adapts a Callable to the fixture's BooleanSupplier wait; a checked exception from the
     * condition is rethrown unchecked, which ends the wait with that failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        BackendFixture.waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits for the activity to start another one and returns its intent. */
    private static Intent nextStarted(final Activity activity) throws Exception {
        // peek leaves the intent in place, so the get after the wait returns and removes that same
        // intent; the wait covers screens that start the next one only after a backend reply.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The error shown on the input layout, or null when none is set.
     */
    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Waits until a snackbar view exists in the activity, then returns its text.
     */
    private static String snackbarText(Activity activity) throws Exception {
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Each call checks on a fresh phone screen and reads the error right after the click, without
     * waiting.
     */
    private String checkPhone(String phone) {
        CheckPhoneActivity activity = start(CheckPhoneActivity.class, new Intent(app, CheckPhoneActivity.class));
        type(activity, R.id.phoneNumberEditText, phone);
        activity.findViewById(R.id.checkPhoneBtn).performClick();
        return error(activity, R.id.inputPhoneNumberLayout);
    }

    /**
     * Returns the screen so callers can read its error or its next started activity.
     */
    private AuthActivity enterCode(Intent authIntent, String code) {
        AuthActivity auth = start(AuthActivity.class, authIntent);
        type(auth, R.id.smsCodeEditText, code);
        auth.findViewById(R.id.registerBtn).performClick();
        return auth;
    }

    @Test
    public void firstStartShowsOnboardingThenThePhoneScreen() throws Exception {
        // With cleared preferences the loading screen routes to onboarding.
        Intent onboarding = nextStarted(start(LoadingActivity.class, new Intent(app, LoadingActivity.class)));
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());

        OnboardingActivity activity = start(OnboardingActivity.class, onboarding);
        // Three clicks on next go through onboarding, after which the phone screen starts,
        // onboarding finishes and the shown flag is stored.
        for (int page = 0; page < 3; page++) {
            activity.findViewById(R.id.onboardingNextBtn).performClick();
        }
        assertEquals(CheckPhoneActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(Prefs.isOnboardingShowed(app));
    }

    @Test
    public void loadingRoutesByOnboardingAndToken() throws Exception {
        // Onboarding seen but no token leads to the phone screen; any stored token then leads
        // home.
        Prefs.setOnboardingShowed(app, true);
        Intent next = nextStarted(start(LoadingActivity.class, new Intent(app, LoadingActivity.class)));
        assertEquals(CheckPhoneActivity.class.getName(), next.getComponent().getClassName());

        Prefs.setToken(app, "Bearer abc");
        next = nextStarted(start(LoadingActivity.class, new Intent(app, LoadingActivity.class)));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onboardingStartedFromAppGoesBack() throws Exception {
        // With this extra, skipping finishes onboarding without starting another screen.
        Intent intent = new Intent(app, OnboardingActivity.class).putExtra("onboardingStartedFromApp", true);
        OnboardingActivity activity = start(OnboardingActivity.class, intent);
        activity.findViewById(R.id.onboardingSkipBtn).performClick();
        // Runs work posted by the click before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Prefs.isOnboardingShowed(app));
    }

    @Test
    public void newNumberRegistersGetsItsCodeAndReachesHome() throws Exception {
        CheckPhoneActivity check = start(CheckPhoneActivity.class, new Intent(app, CheckPhoneActivity.class));
        type(check, R.id.phoneNumberEditText, NEW_PHONE);
        check.findViewById(R.id.checkPhoneBtn).performClick();
        Intent registerIntent = nextStarted(check);
        assertEquals(RegisterActivity.class.getName(), registerIntent.getComponent().getClassName());
        assertEquals(NEW_PHONE, registerIntent.getStringExtra("phoneNumber"));

        RegisterActivity register = start(RegisterActivity.class, registerIntent);
        // Empty names are refused one field at a time, first name then last name, and only then
        // does the code screen start.
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals(app.getString(R.string.error_first_name_empty), error(register, R.id.inputFirstNameLayout));
        type(register, R.id.firstNameEditText, "Nina");
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals(app.getString(R.string.error_last_name_empty), error(register, R.id.inputLastNameLayout));
        type(register, R.id.lastNameEditText, "Kovac");
        register.findViewById(R.id.registerBtn).performClick();
        Intent authIntent = nextStarted(register);
        assertEquals(AuthActivity.class.getName(), authIntent.getComponent().getClassName());
        assertTrue(authIntent.getBooleanExtra("newUserRegistration", false));

        // Registration stores the new user id; the backend keeps the user inactive (0) until the
        // code is confirmed.
        int userId = Prefs.getUserId(app);
        assertEquals("Nina", backend.user(userId).get("first_name").getAsString());
        assertEquals(0, backend.user(userId).get("activation_status").getAsInt());
        // The code the backend made for this number must appear in its outbox as "SMS to <phone>:
        // <code>".
        int code = Backend.smsCode(NEW_PHONE);
        assertTrue(backend.outbox().contains("SMS to " + NEW_PHONE + ": " + code));

        AuthActivity auth = enterCode(authIntent, String.valueOf(code));
        assertEquals(MainActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
        // A right code stores a "Bearer " token, sets the same token in App, and activates the
        // user (1).
        assertTrue(Prefs.getToken(app).startsWith("Bearer "));
        assertEquals(Prefs.getToken(app), App.getAuthToken());
        assertEquals(1, backend.user(userId).get("activation_status").getAsInt());
    }

    @Test
    public void knownNumberSignsInAgainWithANewCode() throws Exception {
        BackendFixture.signIn(app, "Ana", "Ivic", KNOWN_PHONE);
        // Signs out for the test: clearKeepingFlags clears the stored session and App's token is
        // dropped, so the phone check starts signed out.
        Prefs.clearKeepingFlags(app);
        App.setAuthToken(null);

        CheckPhoneActivity check = start(CheckPhoneActivity.class, new Intent(app, CheckPhoneActivity.class));
        type(check, R.id.phoneNumberEditText, KNOWN_PHONE);
        check.findViewById(R.id.checkPhoneBtn).performClick();
        Intent authIntent = nextStarted(check);
        assertEquals(AuthActivity.class.getName(), authIntent.getComponent().getClassName());
        // Checking a known number stores Ana's id and first name before the code screen.
        assertEquals(1, Prefs.getUserId(app));
        assertEquals("Ana", Prefs.getFirstName(app));
        int code = Backend.smsCode(KNOWN_PHONE);
        // The backend must hold a code for this number, checked as differing from -1.
        assertNotEquals(-1, code);

        AuthActivity auth = enterCode(authIntent, String.valueOf(code));
        assertEquals(MainActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
        assertFalse(Prefs.getToken(app).isEmpty());
    }

    @Test
    public void wrongCodesShowTheirErrors() throws Exception {
        BackendFixture.signIn(app, "Ana", "Ivic", KNOWN_PHONE);
        int code = Backend.smsCode(KNOWN_PHONE);
        Intent intent = new Intent(app, AuthActivity.class);

        // A blank code and one containing a letter are refused on the screen with different
        // errors.
        assertEquals(app.getString(R.string.error_sms_code_empty), error(enterCode(intent, " "), R.id.inputSmsCodeLayout));
        assertEquals(app.getString(R.string.error_sms_code_invalid), error(enterCode(intent, "12a4"), R.id.inputSmsCodeLayout));

        // A code unlike the right one: code + 1, or 1000 when the code is 9999, e.g. 4321 gives
        // 4322; it is refused with a snackbar and no screen starts.
        AuthActivity auth = enterCode(intent, String.valueOf(code == 9999 ? 1000 : code + 1));
        assertEquals(app.getString(R.string.snackbar_message_registration_code), snackbarText(auth));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void malformedNumbersShowTheirErrors() throws Exception {
        // Empty, too short, no leading +, and an unrecognized number each show their own error,
        // and no SMS goes out for any of them.
        assertEquals(app.getString(R.string.error_phone_number_empty), checkPhone("  "));
        assertEquals(app.getString(R.string.error_phone_number_length), checkPhone("+38761"));
        assertEquals(app.getString(R.string.error_phone_number_invalid_format), checkPhone("038761000001"));
        assertEquals(app.getString(R.string.error_phone_number_invalid), checkPhone("+99912345678"));
        assertTrue(backend.outbox().isEmpty());
    }

    @Test
    public void resendGoesBackToThePhoneScreenWithTheNumber() throws Exception {
        // Stored as if a code had been sent to Ana's number.
        Prefs.setPhoneNumber(app, KNOWN_PHONE);
        Prefs.setUserId(app, 1);
        AuthActivity auth = start(AuthActivity.class, new Intent(app, AuthActivity.class));
        auth.findViewById(R.id.resendNewCodeText).performClick();
        // Runs the click's posted work so the confirmation dialog is showing before its positive
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Intent intent = nextStarted(auth);
        assertEquals(CheckPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(KNOWN_PHONE, intent.getStringExtra("phoneNumber"));
        // Resending clears the stored user id to -1 and hands the number back, prefilled on the
        // phone screen.
        assertEquals(-1, Prefs.getUserId(app));
        CheckPhoneActivity check = start(CheckPhoneActivity.class, intent);
        assertEquals(KNOWN_PHONE, ((EditText) check.findViewById(R.id.phoneNumberEditText)).getText().toString());
    }

    /** A fresh update watcher, as at the app's start, with the backend reporting this version. */
    private void watchForVersion(String version) throws Exception {
        // Clears the watcher singleton by reflection so register makes a new one; the version is
        // set afterwards, before a screen starts.
        Field instance = AppUpdateWatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppUpdateWatcher.register(app);
        backend.setAndroidVersion(version);
    }

    @Test
    public void newerBackendVersionShowsTheUpdateDialog() throws Exception {
        // fewer parts than the installed 3.1.0, and newer
        watchForVersion("3.2");

        // Starting a screen lets the watcher ask for the version; the update dialog appears once
        // the answer arrives.
        start(CheckPhoneActivity.class, new Intent(app, CheckPhoneActivity.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_title_calendar_app_version), dialog.getTitleView().getText().toString());
    }

    @Test
    public void updateAnsweredAfterItsScreenIsLeftIsShownOnTheNextScreen() throws Exception {
        watchForVersion("3.2.0");
        Prefs.setUserId(app, 1);

        // the backend holds the version answer until the user has left the phone screen for the
        // code screen
        ActivityController<AuthActivity> next;
        synchronized (backend) {
            // The switch follows the real order: the phone screen finishes and pauses, the code
            // screen is set up, then the phone screen stops and is destroyed.
            ActivityController<CheckPhoneActivity> left = Robolectric.buildActivity(CheckPhoneActivity.class, new Intent(app, CheckPhoneActivity.class)).setup();
            left.get().finish();
            left.pause();
            next = Robolectric.buildActivity(AuthActivity.class, new Intent(app, AuthActivity.class)).setup();
            left.stop().destroy();
        }

        // each return to the code screen asks again once the first answer is in
        waitFor(() -> {
            // Each poll pauses and resumes the code screen so it asks again.
            next.pause().resume();
            return ShadowDialog.getLatestDialog() != null;
        });
        // The dialog must belong to the code screen, not to the destroyed phone screen.
        assertSame(next.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
