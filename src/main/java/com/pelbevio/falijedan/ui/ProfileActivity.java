/*
 * Shows another user's profile, passed in the intent as a Parceler-wrapped User under
 * "userDetails". The header is bound from that user at once, while counts, favorite sport and
 * ratings come from UserApi.getProfile and are kept in the profile field. Thumbs-up and
 * thumbs-down clicks update the counts and buttons before the request is sent; rateUser stores the
 * confirmed state on success and revertRating restores the shown state from profile on any
 * failure. On other users' profiles the options menu offers reporting, which asks for
 * confirmation, shows a wait dialog and calls reportUser.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.model.Profile;
import com.pelbevio.falijedan.model.Rating;
import com.pelbevio.falijedan.model.Report;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.ImageUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.SnackbarColors;
import com.pelbevio.falijedan.util.SportNames;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

	public static final String TAG = ProfileActivity.class.getSimpleName();
	private User user;
	/**
	 * Null until loadProfile succeeds, and the vote clicks do nothing while it is null; it holds
	 * the last confirmed rating and totals that revertRating restores.
	 */
	private Profile profile;
	private AppBarLayout appBarLayout;
	private RelativeLayout profileImageHolder;
	private RelativeLayout expandedImageContainer;
	private TextView initialsText;
	private TextView nameText;
	private TextView descriptionText;
	private ImageView userImage;
	private ImageView userImageExpanded;
	private TextView organizedText;
	private TextView participatedText;
	private TextView thumbsUpText;
	private TextView thumbsDownText;
	private ImageView thumbsUpImage;
	private ImageView thumbsDownImage;
	private LinearLayout upvoteLayout;
	private LinearLayout downvoteLayout;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * Wait dialog opened when a report is confirmed and dismissed by reportUser's callbacks, so it
	 * is assigned before the request starts.
	 */
	private MaterialDialog reportDialog;

	// region Private methods

	private void rateUser( final int userId, final int category, final int rating ) {

		// rating is 1 for up and 0 for down, and the click handlers always pass category 1. The
		// counts on screen already include the new vote when the request is sent.
		ApiFactory.create( UserApi.class, this )
			.rateUser( userId, category, rating ).enqueue( new Callback<Rating>() {
			@Override
			public void onResponse( Call<Rating> call, Response<Rating> response ) {
				if ( response.isSuccessful() ) {
					// The stored own rating and the totals take what the screen shows, so a later
					// failed vote reverts to them.
					profile.getRating().getRatingOverallImpression().setMyRating( response.body().getRating() );
					profile.getRating().getRatingOverallImpression().setPositive( Integer.valueOf( thumbsUpText.getText().toString() ) );
					profile.getRating().getRatingOverallImpression().setNegative( Integer.valueOf( thumbsDownText.getText().toString() ) );
				} else {
					// A 403 and any other error revert in the same way and differ only in the
					// message shown.
					if ( response.code() == 403 ) {
						revertRating( rating );
						DialogUtils.showSnackbar( coordinatorLayout, ProfileActivity.this,
							getString( R.string.snackbar_message_unauthorized ), Snackbar.LENGTH_SHORT );
					} else {
						revertRating( rating );
						DialogUtils.showSnackbar( coordinatorLayout, ProfileActivity.this,
							getString( R.string.snackbar_message_error_occurred ), Snackbar.LENGTH_SHORT );
					}
				}
			}

			@Override
			public void onFailure( Call<Rating> call, Throwable t ) {
				// A network failure also undoes the update the click already made on screen.
				revertRating( rating );
				DialogUtils.showSnackbar( coordinatorLayout, ProfileActivity.this,
					getString( R.string.snackbar_message_error_occurred ), Snackbar.LENGTH_SHORT );
			}
		} );
	}

	/**
	 * Stores the profile, then fills the screen from it. The vote buttons follow the stored own
	 * rating: null means no vote, 0 a downvote and any other value an upvote.
	 */
	private void showProfile( Profile profile ) {

		ProfileActivity.this.profile = profile;

		if ( profile.getFavoriteSport() == null ) {
			descriptionText.setVisibility( View.GONE );
		} else {
			// A sport SportNames cannot label is shown as its raw value instead of the unknown
			// label.
			if ( SportNames.getSportLabel( this, profile.getFavoriteSport() ).equals( getString( R.string.text_label_unknown ) ) ) {
				descriptionText.setVisibility( View.VISIBLE );
				descriptionText.setText( getString( R.string.text_label_favorite_sport, profile.getFavoriteSport() ) );
			} else {
				descriptionText.setVisibility( View.VISIBLE );
				descriptionText
					.setText( getString( R.string.text_label_favorite_sport, SportNames.getSportLabel( this, profile.getFavoriteSport() ) ) );
			}
		}

		organizedText.setText( String.valueOf( profile.getNumberOfCreatedEvents() ) );
		participatedText.setText( String.valueOf( profile.getNumberOfParticipatedEvents() ) );

		if ( profile.getRating().getRatingOverallImpression().getMyRating() != null ) {
			if ( profile.getRating().getRatingOverallImpression().getMyRating() == 0 ) {
				updateVoteButtons( 0 );
			} else {
				updateVoteButtons( 1 );
			}
		} else {
			updateVoteButtons( -1 );
		}

		thumbsUpText.setText( String.valueOf( profile.getRating().getRatingOverallImpression().getPositive() ) );
		thumbsDownText.setText( String.valueOf( profile.getRating().getRatingOverallImpression().getNegative() ) );
	}

	/**
	 * error selects the alert color, otherwise the active color.
	 */
	private void showSnackbar( String message, int duration, boolean error ) {

		Snackbar snackbar = Snackbar.make( coordinatorLayout, message, duration );
		if ( error ) {
			SnackbarColors.applyAlertColor( snackbar, this );
		} else {
			SnackbarColors.applyActiveColor( snackbar, this );
		}
		snackbar.show();
	}

	/**
	 * Confirming opens the wait dialog before reportUser starts, so its callbacks can dismiss it;
	 * a touch outside the dialog does not cancel it.
	 */
	private void showReportDialog( String title, String content ) {
		MaterialDialog dialog = new MaterialDialog.Builder( this ).theme( Theme.LIGHT ).titleColorRes( R.color.textActive ).title( title ).contentColorRes( R.color.textInactive ).content( content )
			.negativeColorRes( R.color.textActive ).negativeText( R.string.dialog_button_cancel ).positiveColorRes( R.color.textActive ).positiveText( R.string.ok ).onPositive( new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick( MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which ) {
				reportDialog = DialogUtils
					.showMessageDialog( ProfileActivity.this, getString( R.string.dialog_title_reporting ), getString( R.string.dialog_content_please_wait ) );
				reportUser( user.getId() );
			}
		} ).canceledOnTouchOutside( false ).contentGravity( GravityEnum.START ).build();
		if ( dialog != null ) {
			dialog.show();
		}
	}

	private void bindHeader( String initials, String name, String photoUrl ) {

		initialsText.setText( initials );
		nameText.setText( name );
		// Glide loads the photo into the header image, cropped to a circle.
		Glide.with( this ).load( photoUrl ).bitmapTransform( new Transformation[]{ new CropCircleTransformation( this ) } ).into( userImage );
	}

	/**
	 * An error response or a failure only shows an alert snackbar, leaving profile null so the
	 * vote buttons stay inactive.
	 */
	private void loadProfile( int userId ) {

		ApiFactory.create( UserApi.class, this ).getProfile( userId ).enqueue( new Callback<Profile>() {
			@Override
			public void onResponse( Call<Profile> call, Response<Profile> response ) {
				if ( response.isSuccessful() ) {
					showProfile( response.body() );
				} else {
					showSnackbar( getString( R.string.snackbar_message_error_occurred ), Snackbar.LENGTH_SHORT, true );
				}

			}

			@Override
			public void onFailure( Call<Profile> call, Throwable t ) {
				showSnackbar( getString( R.string.snackbar_message_error_occurred ), Snackbar.LENGTH_SHORT, true );
			}
		} );
	}

	/**
	 * Restores buttons and counts to the last confirmed state in profile. A stored rating means
	 * the failed vote was the opposite one, since the current vote's button is disabled: a stored
	 * upvote and a failed downvote (rating 0) show the upvote again. Without a stored rating no
	 * vote is shown.
	 */
	private void revertRating( int rating ) {
		if ( profile.getRating().getRatingOverallImpression().getMyRating() != null ) {
			if ( rating == 0 ) {
				updateVoteButtons( 1 );
			} else {
				updateVoteButtons( 0 );
			}
		} else {
			updateVoteButtons( -1 );
		}

		thumbsUpText.setText( String.valueOf( profile.getRating().getRatingOverallImpression().getPositive() ) );
		thumbsDownText.setText( String.valueOf( profile.getRating().getRatingOverallImpression().getNegative() ) );
	}

	// vote: 0 = downvote, 1 = upvote, -1 = no vote
	private void updateVoteButtons( int vote ) {

		// The current vote's button is disabled so the same vote cannot be sent twice, while the
		// other stays enabled; -1 enables both.
		if ( vote == 0 ) {
			thumbsUpImage.setImageResource( R.drawable.thumb_up_inactive );
			thumbsDownImage.setImageResource( R.drawable.thumb_down_active );
			upvoteLayout.setEnabled( true );
			downvoteLayout.setEnabled( false );
		} else if ( vote == 1 ) {
			thumbsUpImage.setImageResource( R.drawable.thumb_up_active );
			thumbsDownImage.setImageResource( R.drawable.thumb_down_inactive );
			upvoteLayout.setEnabled( false );
			downvoteLayout.setEnabled( true );
		} else if ( vote == -1 ) {
			thumbsUpImage.setImageResource( R.drawable.thumb_up_inactive );
			thumbsDownImage.setImageResource( R.drawable.thumb_down_inactive );
			upvoteLayout.setEnabled( true );
			downvoteLayout.setEnabled( true );
		}
	}

	/**
	 * Both outcomes dismiss the wait dialog first; success shows a normal snackbar, an error
	 * response or failure an alert one.
	 */
	private void reportUser( int userId ) {

		ApiFactory.create( UserApi.class, this ).reportUser( userId ).enqueue( new Callback<Report>() {
			@Override
			public void onResponse( Call<Report> call, Response<Report> response ) {
				reportDialog.dismiss();
				if ( response.isSuccessful() ) {
					showSnackbar( getString( R.string.snackbar_message_user_reported ), Snackbar.LENGTH_SHORT, false );
				} else {
					showSnackbar( getString( R.string.snackbar_message_error_occurred ), Snackbar.LENGTH_SHORT, true );
				}
			}

			@Override
			public void onFailure( Call<Report> call, Throwable t ) {
				reportDialog.dismiss();
				showSnackbar( getString( R.string.snackbar_message_error_occurred ), Snackbar.LENGTH_SHORT, true );
			}
		} );
	}

	private void setupToolbar() {

		Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			actionBar.setTitle( R.string.title_activity_profile );
			actionBar.setDisplayHomeAsUpEnabled( true );
			actionBar.setDisplayShowHomeEnabled( true );
		}
	}

	/**
	 * Up navigation always returns RESULT_OK with an empty intent.
	 */
	private void finishWithResult() {

		Intent intent = new Intent();
		setResult( RESULT_OK, intent );
		finish();
	}

	// endregion

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_profile );

		// The user arrives wrapped by Parceler under "userDetails" and is unwrapped back to a
		// User.
		Parcelable parcelable = getIntent().getParcelableExtra( "userDetails" );
		user = (User) org.parceler.Parcels.unwrap( parcelable );

		initialsText = (TextView) findViewById( R.id.imageParticipantInitials );
		nameText = (TextView) findViewById( R.id.participantName );
		descriptionText = (TextView) findViewById( R.id.participantDescription );
		organizedText = (TextView) findViewById( R.id.organizedNumber );
		participatedText = (TextView) findViewById( R.id.participatedNumber );
		thumbsUpText = (TextView) findViewById( R.id.thumbsUpTextView );
		thumbsDownText = (TextView) findViewById( R.id.thumbsDownTextView );
		thumbsUpImage = (ImageView) findViewById( R.id.thumbsUpImageView );
		thumbsDownImage = (ImageView) findViewById( R.id.thumbsDownImageView );
		upvoteLayout = (LinearLayout) findViewById( R.id.upvoteLinearLayout );
		downvoteLayout = (LinearLayout) findViewById( R.id.downvoteLinearLayout );
		coordinatorLayout = (CoordinatorLayout) findViewById( R.id.coordinatorLayout );

		// Needs network and a loaded profile. An enabled up button with a stored rating means the
		// stored vote is a downvote, so one vote moves across: 5 up and 3 down become 6 and 2.
		// Without a stored rating only the up count grows, 5 becoming 6.
		upvoteLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				if ( NetworkUtils.isNetworkAvailable( ProfileActivity.this ) ) {
					if ( profile != null && user != null ) {

						if ( profile.getRating().getRatingOverallImpression().getMyRating() != null ) {
							thumbsUpText.setText( String.valueOf( Integer.valueOf( thumbsUpText.getText().toString() ) + 1 ) );
							thumbsDownText.setText( String.valueOf( Integer.valueOf( thumbsDownText.getText().toString() ) - 1 ) );
						} else {
							thumbsUpText.setText( String.valueOf( Integer.valueOf( thumbsUpText.getText().toString() ) + 1 ) );
						}

						updateVoteButtons( 1 );

						rateUser( user.getId(), 1, 1 );
					}
				} else {
					DialogUtils.showSnackbar( coordinatorLayout, ProfileActivity.this,
						getString( R.string.snackbar_message_network_unavailable ), Snackbar.LENGTH_SHORT );
				}
			}
		} );

		// Mirrors the upvote handler: with a stored upvote, 5 up and 3 down become 4 and 4;
		// without a stored rating only the down count grows.
		downvoteLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				if ( NetworkUtils.isNetworkAvailable( ProfileActivity.this ) ) {
					if ( profile != null && user != null ) {

						if ( profile.getRating().getRatingOverallImpression().getMyRating() != null ) {
							thumbsDownText.setText( String.valueOf( Integer.valueOf( thumbsDownText.getText().toString() ) + 1 ) );
							thumbsUpText.setText( String.valueOf( Integer.valueOf( thumbsUpText.getText().toString() ) - 1 ) );
						} else {
							thumbsDownText.setText( String.valueOf( Integer.valueOf( thumbsDownText.getText().toString() ) + 1 ) );
						}

						updateVoteButtons( 0 );

						rateUser( user.getId(), 1, 0 );
					}
				} else {
					DialogUtils.showSnackbar( coordinatorLayout, ProfileActivity.this,
						getString( R.string.snackbar_message_network_unavailable ), Snackbar.LENGTH_SHORT );
				}
			}
		} );
	
		userImage = (ImageView) findViewById( R.id.userImage );
		userImageExpanded = (ImageView) findViewById( R.id.userImageExpanded );
		appBarLayout = (AppBarLayout) findViewById( R.id.appBarLayout );
		expandedImageContainer = (RelativeLayout) findViewById( R.id.userImageExpandedContainer );

		profileImageHolder = (RelativeLayout) findViewById( R.id.imageParticipantHolder );
		// The expanded photo animation runs only when the user has a photo URL and the network is
		// available; otherwise the tap does nothing.
		profileImageHolder.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				if ( ( user != null ) && ( user.getPhotoUrl() != null ) ) {
					if ( NetworkUtils.isNetworkAvailable( ProfileActivity.this ) ) {
						ImageUtils.animateImageTransition( userImage, userImageExpanded, expandedImageContainer, appBarLayout, null,
							user.getPhotoUrl(), ProfileActivity.this );
					}
				}
			}
		} );

		setupToolbar();

		// Populate fields
		if ( user != null ) {
			// The header comes from the intent data at once while the profile request runs.
			bindHeader( user.getInitials(), user.getFullName(), user.getPhotoUrl() );
			loadProfile( user.getId() );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {

		boolean retValue = false;
		// The report menu is inflated only when the shown user is not the one stored in Prefs.
		if ( user.getId() != Prefs.getUserId( this ) ) {
			getMenuInflater().inflate( R.menu.menu_user_profile, menu );
			retValue = true;
		} else {
			retValue = super.onCreateOptionsMenu( menu );
		}

		return retValue;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		boolean retValue = true;
		switch ( item.getItemId() ) {
			case android.R.id.home:
				finishWithResult();
				break;
			case R.id.action_report_user:
				// Reporting needs network; without it an alert snackbar is shown.
				if ( NetworkUtils.isNetworkAvailable( this ) ) {
					showReportDialog( getString( R.string.dialog_title_report_user ), getString( R.string.dialog_content_report_user ) );
					break;
				}
				showSnackbar( getString( R.string.snackbar_message_network_unavailable ), Snackbar.LENGTH_SHORT, true );
				// without network, falls through to the default handling
			default:
				retValue = super.onOptionsItemSelected( item );
		}

		return retValue;
	}
}
