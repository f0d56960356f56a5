/*
 * Listens to activity lifecycle callbacks and asks the server for the current Android app version
 * once per foreground session. When the server's version is newer than the built-in "3.1.0", it
 * shows a dialog that leads to the store or to the home screen. Resume and pause share three
 * flags. A resume that comes within 500 ms of a pause counts as moving between screens, and a
 * longer gap resets the flags so the next resume counts as a fresh start. That distinction decides
 * which screens may start the check. The request runs asynchronously through Retrofit.
 */
package com.pelbevio.falijedan.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.AppVersionApi;
import com.pelbevio.falijedan.model.AppVersion;
import com.pelbevio.falijedan.ui.AuthActivity;
import com.pelbevio.falijedan.ui.CheckPhoneActivity;
import com.pelbevio.falijedan.ui.LoadingActivity;
import com.pelbevio.falijedan.ui.MainActivity;
import com.pelbevio.falijedan.ui.OnboardingActivity;

public class AppUpdateWatcher implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = AppUpdateWatcher.class.getSimpleName();

    /**
     * The single instance, created by register. The same object receives callbacks for every
     * activity, so the flags below are shared by all screens.
     */
    private static AppUpdateWatcher instance = null;

    /**
     * This flag allows at most one request per foreground session. It is cleared by the delayed
     * reset in onActivityPaused, or when the screen that asked was left before the answer.
     */
    private boolean updateCheckStarted;
    /**
     * True from a pause until the next resume. The delayed reset reads it to tell whether any
     * activity resumed in the meantime.
     */
    private boolean isPaused;
    /**
     * False before the first resume and again after a completed reset. A resume that finds it
     * false is a cold resume.
     */
    private boolean hasResumed;

    /**
     * The most recently built update dialog, kept so that a later check finding no newer version
     * can dismiss it.
     */
    private MaterialDialog updateDialog;

    /**
     * Created in the constructor, so it posts to the looper of the thread that calls register.
     */
    private Handler handler = new Handler();
    /**
     * The reset most recently posted by onActivityPaused, kept so the next pause or resume can
     * cancel it before it runs.
     */
    private Runnable resetRunnable;

    private AppUpdateWatcher() {}

    private void checkForUpdate(final Activity activity) {
        // While the flag is set, later calls return at once, even if the earlier request has not
        // answered yet.
        if (!updateCheckStarted) {
            updateCheckStarted = true;

            ApiFactory.createService(AppVersionApi.class, activity).getAppVersions().enqueue(new retrofit2.Callback<AppVersion>() {
                @Override
                public void onResponse(retrofit2.Call<AppVersion> call, retrofit2.Response<AppVersion> response) {
                    // An unsuccessful HTTP response shows nothing and leaves the flag set.
                    if (response.isSuccessful()) {
                        // Versions are compared part by part as integers, a missing part
                        // counting as zero
                        String[] phoneAppVersion = "3.1.0".split("\\.");
                        String[] backEndAppVersion = response.body().getAndroidVersion().split("\\.");
                        int order = 0;
                        // The loop stops at the first part that differs. Against a server "3.2", 3
                        // equals 3, then 1 against 2 gives -1 and the dialog appears. Against
                        // "3.1", the third part compares 0 with a missing part counted as 0, so
                        // order stays 0 and no dialog appears.
                        for (int i = 0; order == 0 && i < Math.max(phoneAppVersion.length, backEndAppVersion.length); i++) {
                            order = Integer.compare(i < phoneAppVersion.length ? Integer.parseInt(phoneAppVersion[i]) : 0,
                                    i < backEndAppVersion.length ? Integer.parseInt(backEndAppVersion[i]) : 0);
                        }

                        if (order < 0) {
                            showUpdateDialog(activity);
                        } else {
                            // A server version that is equal or older closes any dialog an earlier
                            // check left on screen.
                            if (updateDialog != null) {
                                updateDialog.dismiss();
                            }
                        }
                    }
                }

                // Network errors show nothing and leave updateCheckStarted true, so there is no
                // new request until the pause reset clears it.
                @Override
                public void onFailure(retrofit2.Call<AppVersion> call, Throwable throwable) {

                }
            });
        }
    }

    public static void register(Application application) {
        // Only the first call creates and registers the watcher, so repeated calls don't register
        // it twice.
        if (instance == null) {
            instance = new AppUpdateWatcher();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Read before hasResumed is set. It is true on the first resume after process start or
        // after a reset has run.
        boolean isColdResume = !hasResumed;
        hasResumed = true;
        isPaused = false;
        String className = activity.getComponentName().getClassName();

        // Moving between screens pauses one activity and resumes the next within the delay.
        // Cancelling the pending reset here keeps that move from counting as leaving the app.
        if (resetRunnable != null) {
            handler.removeCallbacks(resetRunnable);
        }

        if (isColdResume) {
            // On a cold resume, any screen except the loading and onboarding screens starts the
            // check.
            if (!className.equals(LoadingActivity.class.getName()) &&
                    !className.equals(OnboardingActivity.class.getName())) {
                checkForUpdate(activity);
            }
        } else {
            // On a warm resume only these three screens may check, and a request goes out only if
            // updateCheckStarted was cleared, for example by showUpdateDialog finding its activity
            // finishing.
            if (className.equals(MainActivity.class.getName()) ||
                    className.equals(CheckPhoneActivity.class.getName()) ||
                    className.equals(AuthActivity.class.getName())) {
                checkForUpdate(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        isPaused = true;

        // Only one reset is pending at a time, because the previous one is removed before a new
        // one is posted.
        if (resetRunnable != null) {
            handler.removeCallbacks(resetRunnable);
        }

        // If no activity resumes shortly after, treat the app as backgrounded
        handler.postDelayed(resetRunnable = new Runnable() {
            @Override
            public void run() {
                // isPaused still being true means no activity resumed during the 500 ms. The app
                // then counts as backgrounded, and the next resume is cold and may check again.
                if (hasResumed && isPaused) {
                    hasResumed = false;
                    updateCheckStarted = false;
                }
            }
        }, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Positive opens the store's market URL, or the web store URL if no app handles it. Negative
     * sends the user to the home screen. With canceledOnTouchOutside(false) the dialog cannot be
     * dismissed by an outside touch.
     */
    private void showUpdateDialog(final Activity activity) {
        // A screen already left cannot show the dialog; the next screen that checks asks again
        if (activity.isFinishing() || activity.isDestroyed()) {
            updateCheckStarted = false;
            return;
        }

        // A new dialog is built on every newer-version answer and replaces the stored reference.
        updateDialog = new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_calendar_app_version)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_calendar_app_version)
                .negativeColorRes(R.color.textActive)
                .negativeText(R.string.dialog_button_cancel)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            // Both store URLs are the string resource, then "?id=", then this
                            // app's package name.
                            Intent appStoreIntent = KeyboardUtils.createViewIntent(String.format("%s?id=%s", activity.getResources().getString(R.string.play_store_market_url), activity.getPackageName()));
                            activity.startActivity(appStoreIntent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent playStoreIntent = KeyboardUtils.createViewIntent(String.format("%s?id=%s", activity.getResources().getString(R.string.play_store_url), activity.getPackageName()));
                            activity.startActivity(playStoreIntent);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        goToHome(activity);
                    }
                })
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();

        if (updateDialog != null) {
            updateDialog.show();
        }
    }

    private void goToHome(Activity activity) {
        // Starts the home screen as a new task. No activity of the app is finished here, so coming
        // back later runs the resume logic above again.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(startMain);
    }
}
