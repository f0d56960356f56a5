package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.util.Prefs;

/**
 * The launcher: the first start goes to the onboarding, a start without a stored token to the
 * phone sign-in, any other start to the home screen.
 */
public class LoadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        Intent intent;
        if (!Prefs.isOnboardingShowed(this)) {
            intent = new Intent(this, OnboardingActivity.class);
        } else if (TextUtils.isEmpty(Prefs.getToken(this))) {
            intent = new Intent(this, CheckPhoneActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
