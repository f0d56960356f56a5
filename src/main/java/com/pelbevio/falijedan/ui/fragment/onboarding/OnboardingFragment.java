/*
 * Steps through three pages of title and body text, picked by a page index. The next button
 * advances, and the skip button ends the tutorial at once. Both endings go through
 * finishOnboarding, which records the tutorial as shown, logs whether it was completed or skipped,
 * and closes the host activity. The flag read from the fragment's arguments decides whether
 * CheckPhoneActivity is started before the activity closes.
 */
package com.pelbevio.falijedan.ui.fragment.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.ui.CheckPhoneActivity;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.Prefs;

/**
 * The tutorial: one page after another; the last one, or skip, marks it shown. Started from the
 * app ("onboardingStartedFromApp") it goes back, on a first start it goes on to the sign-in.
 */
public class OnboardingFragment extends Fragment {

    /**
     * TITLES and CONTENTS are parallel arrays: showPage reads both at the same index, so they must
     * stay the same length.
     */
    private static final int[] TITLES = {R.string.text_label_onboarding_title_create,
            R.string.text_label_onboarding_title_answer, R.string.text_label_onboarding_title_explore};
    private static final int[] CONTENTS = {R.string.text_label_onboarding_content_create,
            R.string.text_label_onboarding_content_answer, R.string.text_label_onboarding_content_explore};

    private TextView titleText, contentText;
    private Button nextButton;
    /**
     * A 0-based index into TITLES and CONTENTS; it only grows and stops at TITLES.length - 1.
     */
    private int page;
    private boolean onboardingStartedFromApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);

        if (getArguments() != null) {
            onboardingStartedFromApp = getArguments().getBoolean("onboardingStartedFromApp", false);
        }

        titleText = (TextView) view.findViewById(R.id.onboardingTitleText);
        contentText = (TextView) view.findViewById(R.id.onboardingContentText);
        nextButton = (Button) view.findViewById(R.id.onboardingNextBtn);
        Button skipButton = (Button) view.findViewById(R.id.onboardingSkipBtn);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, a press on page 0 or 1 advances; a press on page 2 ends the
                // tutorial as completed.
                if (page < TITLES.length - 1) {
                    page++;
                    showPage();
                } else {
                    finishOnboarding(true);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding(false);
            }
        });

        showPage();
        return view;
    }

    private void showPage() {
        titleText.setText(TITLES[page]);
        contentText.setText(CONTENTS[page]);
        // Only the last page shows the finishing label, which matches the press that calls
        // finishOnboarding(true).
        nextButton.setText(page < TITLES.length - 1 ? R.string.button_label_next : R.string.button_label_got_it);
    }

    private void finishOnboarding(boolean tutorialSuccess) {
        // Written before anything else, so LoadingActivity skips the tutorial on the next start
        // whether it was completed or skipped.
        Prefs.setOnboardingShowed(getActivity(), true);
        AnalyticsLogger.logTutorialCompletion(AppEventsLogger.newLogger(getActivity()), tutorialSuccess);

        // When started from the app, finishing only closes back to the screen that opened it; on a
        // first start, the sign-in screen opens before this activity finishes.
        if (!onboardingStartedFromApp) {
            startActivity(new Intent(getActivity(), CheckPhoneActivity.class));
        }
        getActivity().finish();
    }
}
