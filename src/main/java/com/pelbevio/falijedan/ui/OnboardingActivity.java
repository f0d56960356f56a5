/*
 * Shows the onboarding screen full screen without a title bar, hosting one OnboardingFragment in
 * the container view and passing it the launching intent's "onboardingStartedFromApp" flag, false
 * when the extra is absent.
 */
package com.pelbevio.falijedan.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.ui.fragment.onboarding.OnboardingFragment;

public class OnboardingActivity extends AppCompatActivity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// The window feature has to be requested before setContentView, so these two calls come
		// first.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

		setContentView( R.layout.activity_onboarding );

		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if ( savedInstanceState == null ) {
			showOnboardingFragment();
		}
	}

	public void showOnboardingFragment() {
		Bundle bundle = new Bundle();
		bundle.putBoolean( "onboardingStartedFromApp", getIntent().getBooleanExtra( "onboardingStartedFromApp", false ) );
		OnboardingFragment onboardingFragment = new OnboardingFragment();
		onboardingFragment.setArguments( bundle );
		getSupportFragmentManager().beginTransaction().replace( R.id.container, onboardingFragment ).commit();
	}
}
