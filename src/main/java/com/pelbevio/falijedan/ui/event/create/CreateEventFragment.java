/*
 * Drives the first step of creating or editing an event: the user picks one of seven sport
 * buttons, may type a custom event name, a description and a photo, and picks one of three privacy
 * levels. Choices live in two places: the chosen sport in the sport field, and photo path,
 * photo-changed flag, privacy status, title and description in the shared SessionData singleton.
 * onAttach must run before onCreateView, which reads the host's intent for an Invitation, and
 * onViewCreated wires every listener and then, when an Invitation is present, replays button
 * clicks so prefilling goes through the same code as user taps. The public saveEvent validates the
 * choices and only then writes title and description to SessionData.
 */
package com.pelbevio.falijedan.ui.event.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.util.SessionData;
import com.pelbevio.falijedan.util.SnackbarColors;
import com.pelbevio.falijedan.util.SportIcons;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.theartofdev.edmodo.cropper.CropImage;

import org.parceler.Parcels;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateEventFragment extends Fragment {
	public static final String TAG = CreateEventFragment.class.getSimpleName();
	/**
	 * Request code for the image picker; onActivityResult uses it to tell the picker's result
	 * apart from the cropper's result.
	 */
	private static final int REQUEST_PICK_IMAGE = 1007;
	/**
	 * Set in onAttach from the attaching context; onCreateView, dialogs and keyboard code all rely
	 * on it being set first.
	 */
	private AppCompatActivity activity;
	/**
	 * Event to prefill from; when it is null, onViewCreated skips the whole prefill block.
	 */
	private Invitation invitation;
	/**
	 * Empty means no sport chosen yet, which validateSport rejects; each sport button stores a
	 * fixed name, and saveEvent falls back to it as the title when no name was typed.
	 */
	private String sport = "";
	private LinearLayout footballLayout, basketballLayout, volleyballLayout, tennisLayout, cartingLayout, paintballLayout, customLayout, moreLayout, lessLayout,
			sportsSecondRowLayout, editPhotoLayout;
	private RelativeLayout privateOptionLayout, publicOptionLayout, publicInstantJoinOptionLayout;
	private ImageView circleFootballImageView, circleBasketballImageView, circleVolleyballImageView, circleTennisImageView, circleCartingImageView,
			circlePaintballImageView, circleCustomImageView, privateOptionImageView, publicOptionImageView, publicInstantJoinOptionImageView,
			editPhotoImageView;
	private TextView footballLabel, basketballLabel, volleyballLabel, tennisLabel, cartingLabel, paintballLabel, customLabel, editPhotoLabel,
			privacyDescriptionLabel;
	/**
	 * The three lists are filled in the same sport order in onViewCreated, so resetSportSelection
	 * can restyle every button except the clicked one.
	 */
	private List<LinearLayout> sportLayouts = new ArrayList<>();
	private List<ImageView> sportImages = new ArrayList<>();
	private List<TextView> sportLabels = new ArrayList<>();
	private TextInputLayout eventNameLayout, descriptionLayout;
	private EditText eventNameEditText, descriptionEditText;

	/**
	 * Shrinks the view from its measured height to nothing, then hides it. With an initial height
	 * of 200, at interpolated time 0.25 the height is 200 - 50 = 150.
	 */
	private void collapse(final View v, int duration) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// On the last frame the view is hidden with GONE instead of being given a zero
				// height; expand later resets the height itself.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Undoes the swap made when the second row opened: the more button comes back and
				// tennis is hidden again.
				moreLayout.setVisibility(View.VISIBLE);
				tennisLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		a.setDuration(duration);
		v.startAnimation(a);
	}

	/**
	 * Grows the view from almost nothing to its measured height. The animate flag only controls
	 * the more/tennis swap; the sport buttons pass false so opening the photo area leaves that
	 * swap alone.
	 */
	private void expand(final View v, int duration, boolean animate) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targetHeight = v.getMeasuredHeight();

		// Starts at 1 pixel just before becoming visible, so the view opens from nearly nothing
		// instead of showing at full height first.
		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Height grows linearly, e.g. a target of 180 is 90 at time 0.5; the final frame
				// sets WRAP_CONTENT so the view can still resize after the animation.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// While the second row is open, the tennis button takes the place of the "more" button
				if (animate) {
					moreLayout.setVisibility(View.GONE);
					tennisLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		a.setDuration(duration);
		v.startAnimation(a);
	}

	/**
	 * Re-enables, un-highlights and greys out every sport button except the clicked one, which the
	 * caller has already styled as selected, so only one sport appears chosen at a time.
	 */
	private void resetSportSelection(LinearLayout clickedLayout, ImageView clickedImage, TextView clickedLabel) {
		for (LinearLayout l : sportLayouts) {
			if (!clickedLayout.equals(l)) {
				l.setEnabled(true);
			}
		}

		for (ImageView i : sportImages) {
			if (!clickedImage.equals(i)) {
				i.setImageResource(R.drawable.shape_circle_shadow);
			}
		}

		for (TextView t : sportLabels) {
			if (!clickedLabel.equals(t)) {
				t.setTextColor(getResources().getColor(R.color.textInactive));
			}
		}
	}

	private void loadPhoto(String photoPath, boolean isUri) {
		// With isUri true the string is a local file path, as from the cropper, and is loaded as a
		// File; otherwise the string itself is passed to Glide, as for an invitation's photo URL.
		Glide.with(this).load(isUri ? new File(photoPath) : photoPath).centerCrop().into(editPhotoImageView);
	}

	private void showKeyboard() {
		// Focus goes first so the keyboard opens for the event name field.
		eventNameEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private boolean validateSport() {
		// An empty sport string is the marker for no selection; the error snackbar is anchored to
		// the first sport button.
		if (sport != null && sport.isEmpty()) {
			Snackbar snackbar = Snackbar.make(footballLayout, R.string.snackbar_message_no_sport_error, Snackbar.LENGTH_LONG);
			SnackbarColors.applyAlertColor(snackbar, activity);
			snackbar.show();

			return false;
		}

		return true;
	}

	private boolean validateEventName() {
		// Whitespace-only input counts as empty.
		if (eventNameEditText.getText().toString().trim().isEmpty()) {
			eventNameLayout.setError(activity.getString(R.string.error_event_name_empty));
			return false;
		} else {
			// Clears any earlier error once the name is valid, so a stale message does not stay on
			// screen.
			eventNameLayout.setError(null);
		}

		return true;
	}

	/**
	 * A null photo path is how the rest of the screen knows no custom photo is set. The edit label
	 * checks it, and so do the sport buttons before putting their default icon here.
	 */
	private void clearPhoto() {
		editPhotoImageView.setImageDrawable(null);
		SessionData.getInstance().setPhotoPath(null);
		// Removing a photo is also flagged as a change, not only picking a new one.
		SessionData.getInstance().setPhotoChanged(true);
	}

	private void pickImage() {
		// Opens the picker for a single image with a camera option; the result comes back to
		// onActivityResult under REQUEST_PICK_IMAGE.
		ImagePicker.create(this).folderMode(true).folderTitle(getString(R.string.title_activity_select)).imageTitle(getString(R.string.title_activity_select_tap)).single().showCamera(true).imageDirectory(getString(R.string.app_name))
				.start(REQUEST_PICK_IMAGE);
	}

	/**
	 * Offered only when a photo path is already set. Item positions follow the order of the
	 * uploadPhotoOptions array: 0 picks a new image, 1 removes the photo and shows the current
	 * sport's default icon instead.
	 */
	private void showPhotoOptions() {
		new MaterialDialog.Builder(activity).theme(Theme.LIGHT).title(R.string.dialog_title_photo_options).items(R.array.uploadPhotoOptions).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
				switch (position) {
					case 0:
						pickImage();
						break;
					case 1:
						clearPhoto();
						editPhotoImageView.setImageResource(SportIcons.getSportDrawable(sport, 1));
						break;
				}
			}
		}).canceledOnTouchOutside(true).show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs after onAttach, so activity is already set here.
		invitation = Parcels.unwrap(activity.getIntent().getParcelableExtra("eventDetails"));

		return inflater.inflate(R.layout.fragment_what_event, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Because the picker was started with single(), only the first entry of the list
				// is used.
				ArrayList<Image> selectedImages = data.getParcelableArrayListExtra("selectedImages");

				// Passing this fragment routes the crop result back here under
				// CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE; the crop is fixed to a square 1:1
				// ratio.
				CropImage.activity(Uri.fromFile(new File(selectedImages.get(0).getPath()))).setAspectRatio(1, 1).setFixAspectRatio(true).start(getContext(), this);
			}
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			// The photo path and the preview change only on RESULT_OK. A cancelled crop keeps the
			// earlier photo.
			CropImage.ActivityResult result = CropImage.getActivityResult(data);

			if (resultCode == Activity.RESULT_OK) {
				// The cropped file's path becomes the session photo, is flagged as changed, and is
				// shown through loadPhoto with isUri true so it loads as a file.
				SessionData.getInstance().setPhotoPath(result.getUri().getPath());
				SessionData.getInstance().setPhotoChanged(true);
				loadPhoto(result.getUri().getPath(), true);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be of the AppCompatActivity type, or this cast throws when the fragment is attached.
		activity = (AppCompatActivity) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Every view used by the listeners and helpers is looked up here, so the helpers and
		// saveEvent only work once this method has run.
		footballLayout = (LinearLayout) view.findViewById(R.id.footballLayout);
		basketballLayout = (LinearLayout) view.findViewById(R.id.basketballLayout);
		volleyballLayout = (LinearLayout) view.findViewById(R.id.volleyballLayout);
		tennisLayout = (LinearLayout) view.findViewById(R.id.tennisLayout);
		cartingLayout = (LinearLayout) view.findViewById(R.id.cartingLayout);
		paintballLayout = (LinearLayout) view.findViewById(R.id.paintballLayout);
		customLayout = (LinearLayout) view.findViewById(R.id.customLayout);
		moreLayout = (LinearLayout) view.findViewById(R.id.moreLayout);
		lessLayout = (LinearLayout) view.findViewById(R.id.lessLayout);
		sportsSecondRowLayout = (LinearLayout) view.findViewById(R.id.sportsSecondRowLayout);
		editPhotoLayout = (LinearLayout) view.findViewById(R.id.editPhotoLayout);
		privateOptionLayout = (RelativeLayout) view.findViewById(R.id.privateOptionLayout);
		publicOptionLayout = (RelativeLayout) view.findViewById(R.id.publicOptionLayout);
		publicInstantJoinOptionLayout = (RelativeLayout) view.findViewById(R.id.publicInstantJoinOptionLayout);

		circleFootballImageView = (ImageView) view.findViewById(R.id.circleFootballImageView);
		circleBasketballImageView = (ImageView) view.findViewById(R.id.circleBasketballImageView);
		circleVolleyballImageView = (ImageView) view.findViewById(R.id.circleVolleyballImageView);
		circleTennisImageView = (ImageView) view.findViewById(R.id.circleTennisImageView);
		circleCartingImageView = (ImageView) view.findViewById(R.id.circleCartingImageView);
		circlePaintballImageView = (ImageView) view.findViewById(R.id.circlePaintballImageView);
		circleCustomImageView = (ImageView) view.findViewById(R.id.circleCustomImageView);
		privateOptionImageView = (ImageView) view.findViewById(R.id.privateOptionImageView);
		publicOptionImageView = (ImageView) view.findViewById(R.id.publicOptionImageView);
		publicInstantJoinOptionImageView = (ImageView) view.findViewById(R.id.publicInstantJoinOptionImageView);
		editPhotoImageView = (ImageView) view.findViewById(R.id.editPhotoImageView);

		footballLabel = (TextView) view.findViewById(R.id.footballTextView);
		basketballLabel = (TextView) view.findViewById(R.id.basketballTextView);
		volleyballLabel = (TextView) view.findViewById(R.id.volleyballTextView);
		tennisLabel = (TextView) view.findViewById(R.id.tennisTextView);
		cartingLabel = (TextView) view.findViewById(R.id.cartingTextView);
		paintballLabel = (TextView) view.findViewById(R.id.paintballTextView);
		customLabel = (TextView) view.findViewById(R.id.customTextView);
		editPhotoLabel = (TextView) view.findViewById(R.id.editPhotoTextView);
		privacyDescriptionLabel = (TextView) view.findViewById(R.id.privacyDescriptionTextView);

		// Same sport order in all three lists.
		sportLayouts.add(footballLayout);
		sportLayouts.add(basketballLayout);
		sportLayouts.add(volleyballLayout);
		sportLayouts.add(tennisLayout);
		sportLayouts.add(cartingLayout);
		sportLayouts.add(paintballLayout);
		sportLayouts.add(customLayout);

		sportImages.add(circleFootballImageView);
		sportImages.add(circleBasketballImageView);
		sportImages.add(circleVolleyballImageView);
		sportImages.add(circleTennisImageView);
		sportImages.add(circleCartingImageView);
		sportImages.add(circlePaintballImageView);
		sportImages.add(circleCustomImageView);

		sportLabels.add(footballLabel);
		sportLabels.add(basketballLabel);
		sportLabels.add(volleyballLabel);
		sportLabels.add(tennisLabel);
		sportLabels.add(cartingLabel);
		sportLabels.add(paintballLabel);
		sportLabels.add(customLabel);

		eventNameLayout = (TextInputLayout) view.findViewById(R.id.eventNameLayout);
		eventNameEditText = (EditText) view.findViewById(R.id.eventNameEditText);
		descriptionLayout = (TextInputLayout) view.findViewById(R.id.descriptionLayout);
		descriptionEditText = (EditText) view.findViewById(R.id.descriptionNameEditText);

		// With no photo set the label goes straight to the picker; otherwise it offers the
		// replace-or-remove dialog.
		editPhotoLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SessionData.getInstance().getPhotoPath() == null) {
					pickImage();
				} else {
					showPhotoOptions();
				}
			}
		});

		// The three privacy options are mutually exclusive. Each click shows its own check mark,
		// clears the other two and stores 0, 1 or 2. These match the privacyStatus values in
		// the prefill switch below.
		privateOptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				privateOptionImageView.setImageResource(R.drawable.check_mark);
				publicOptionImageView.setImageDrawable(null);
				publicInstantJoinOptionImageView.setImageDrawable(null);
				privacyDescriptionLabel.setText(getString(R.string.text_label_private_description));
				SessionData.getInstance().setPrivacyStatus(0);
			}
		});

		publicOptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				publicOptionImageView.setImageResource(R.drawable.check_mark);
				privateOptionImageView.setImageDrawable(null);
				publicInstantJoinOptionImageView.setImageDrawable(null);
				privacyDescriptionLabel.setText(getString(R.string.text_label_public_description));
				SessionData.getInstance().setPrivacyStatus(1);
			}
		});

		publicInstantJoinOptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				publicInstantJoinOptionImageView.setImageResource(R.drawable.check_mark);
				privateOptionImageView.setImageDrawable(null);
				publicOptionImageView.setImageDrawable(null);
				privacyDescriptionLabel.setText(getString(R.string.text_label_public_open_description));
				SessionData.getInstance().setPrivacyStatus(2);
			}
		});

		// Opens the second sport row; animate is true so tennis takes the more button's place.
		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expand(sportsSecondRowLayout, 250, true);
			}
		});

		lessLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				collapse(sportsSecondRowLayout, 250);
			}
		});

		// Each sport button follows the same steps: mark itself selected, disable itself so
		// further taps are ignored until another sport re-enables it, restyle the rest, store its
		// sport name, clear and hide the name field used only by Custom, open the photo area on
		// first use, and show its default icon only when no photo is set.
		footballLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				circleFootballImageView.setImageResource(R.drawable.shape_circle_selected);
				footballLabel.setTextColor(getResources().getColor(R.color.textActive));
				footballLayout.setEnabled(false);
				resetSportSelection(footballLayout, circleFootballImageView, footballLabel);
				sport = "Football";
				eventNameEditText.getText().clear();
				eventNameLayout.setVisibility(View.GONE);

				if (editPhotoLayout.getVisibility() == View.GONE) {
					expand(editPhotoLayout, 250, false);
				}

				if (SessionData.getInstance().getPhotoPath() == null) {
					editPhotoImageView.setImageResource(R.drawable.football_big);
				}
			}
		});

		// Same steps as football, with the basketball name and icon.
		basketballLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				circleBasketballImageView.setImageResource(R.drawable.shape_circle_selected);
				basketballLabel.setTextColor(getResources().getColor(R.color.textActive));
				basketballLayout.setEnabled(false);
				resetSportSelection(basketballLayout, circleBasketballImageView, basketballLabel);
				sport = "Basketball";
				eventNameEditText.getText().clear();
				eventNameLayout.setVisibility(View.GONE);

				if (editPhotoLayout.getVisibility() == View.GONE) {
					expand(editPhotoLayout, 250, false);
				}

				if (SessionData.getInstance().getPhotoPath() == null) {
					editPhotoImageView.setImageResource(R.drawable.basket_big);
				}
			}
		});

		// Same steps as football, with the volleyball name and icon.
		volleyballLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				circleVolleyballImageView.setImageResource(R.drawable.shape_circle_selected);
				volleyballLabel.setTextColor(getResources().getColor(R.color.textActive));
				volleyballLayout.setEnabled(false);
				resetSportSelection(volleyballLayout, circleVolleyballImageView, volleyballLabel);
				sport = "Volleyball";
				eventNameEditText.getText().clear();
				eventNameLayout.setVisibility(View.GONE);

				if (editPhotoLayout.getVisibility() == View.GONE) {
					expand(editPhotoLayout, 250, false);
				}

				if (SessionData.getInstance().getPhotoPath() == null) {
					editPhotoImageView.setImageResource(R.drawable.volleyball_big);
				}
			}
		});

		// Same steps as football, with the tennis name and icon.
		tennisLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				circleTennisImageView.setImageResource(R.drawable.shape_circle_selected);
				tennisLabel.setTextColor(getResources().getColor(R.color.textActive));
				tennisLayout.setEnabled(false);
				resetSportSelection(tennisLayout, circleTennisImageView, tennisLabel);
				sport = "Tennis";
				eventNameEditText.getText().clear();
				eventNameLayout.setVisibility(View.GONE);

				if (editPhotoLayout.getVisibility() == View.GONE) {
					expand(editPhotoLayout, 250, false);
				}

				if (SessionData.getInstance().getPhotoPath() == null) {
					editPhotoImageView.setImageResource(R.drawable.tennis_big);
				}
			}
		});

		// Same steps as football; note the stored sport name is "Go-karting", which the prefill
		// switch matches.
		cartingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				circleCartingImageView.setImageResource(R.drawable.shape_circle_selected);
				cartingLabel.setTextColor(getResources().getColor(R.color.textActive));
				cartingLayout.setEnabled(false);
				resetSportSelection(cartingLayout, circleCartingImageView, cartingLabel);
				sport = "Go-karting";
				eventNameEditText.getText().clear();
				eventNameLayout.setVisibility(View.GONE);

				if (editPhotoLayout.getVisibility() == View.GONE) {
					expand(editPhotoLayout, 250, false);
				}

				if (SessionData.getInstance().getPhotoPath() == null) {
					editPhotoImageView.setImageResource(R.drawable.carting_big);
				}
			}
		});

		// Same steps as football, with the paintball name and icon.
		paintballLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				circlePaintballImageView.setImageResource(R.drawable.shape_circle_selected);
				paintballLabel.setTextColor(getResources().getColor(R.color.textActive));
				paintballLayout.setEnabled(false);
				resetSportSelection(paintballLayout, circlePaintballImageView, paintballLabel);
				sport = "Paintball";
				eventNameEditText.getText().clear();
				eventNameLayout.setVisibility(View.GONE);

				if (editPhotoLayout.getVisibility() == View.GONE) {
					expand(editPhotoLayout, 250, false);
				}

				if (SessionData.getInstance().getPhotoPath() == null) {
					editPhotoImageView.setImageResource(R.drawable.paintball_big);
				}
			}
		});

		// Unlike the other sports, this one shows the event name field and opens the keyboard so
		// the user can type the sport's name.
		customLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				circleCustomImageView.setImageResource(R.drawable.shape_circle_selected);
				customLabel.setTextColor(getResources().getColor(R.color.textActive));
				customLayout.setEnabled(false);
				resetSportSelection(customLayout, circleCustomImageView, customLabel);
				sport = "Custom";
				eventNameLayout.setVisibility(View.VISIBLE);
				showKeyboard();
				eventNameEditText.getText().clear();

				if (editPhotoLayout.getVisibility() == View.GONE) {
					expand(editPhotoLayout, 250, false);
				}

				if (SessionData.getInstance().getPhotoPath() == null) {
					editPhotoImageView.setImageResource(R.drawable.custom_big);
				}
			}
		});

		// Makes the description focusable on touch; returning false lets the EditText still handle
		// the touch itself.
		descriptionEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				return false;
			}
		});

		// Prefill replays clicks, so the views and SessionData end up the same as if the user had
		// tapped them.
		if (invitation != null) {
			switch (invitation.getEvent().getSport()) {
				case "Football":
					footballLayout.performClick();
					break;
				case "Basketball":
					basketballLayout.performClick();
					break;
				case "Volleyball":
					volleyballLayout.performClick();
					break;
				case "Tennis":
					tennisLayout.performClick();
					break;
				case "Go-karting":
					cartingLayout.performClick();
					break;
				case "Paintball":
					paintballLayout.performClick();
					break;
				// Any sport name not listed above is treated as a custom name: Custom is selected
				// and the name is written into the field. Hint animation is turned off so the
				// label does not animate when the text is set here.
				default:
					customLayout.performClick();
					eventNameLayout.setHintAnimationEnabled(false);
					eventNameEditText.setText(invitation.getEvent().getSport());
					break;
			}

			// An empty description leaves the field untouched.
			if (!invitation.getEvent().getDescription().equals("")) {
				descriptionLayout.setHintAnimationEnabled(false);
				descriptionEditText.setText(invitation.getEvent().getDescription());
			}

			// The sport click above may already have shown a default icon; loading the event's
			// photo URL here replaces it.
			if (invitation.getEvent().getPhotoUrl() != null) {
				loadPhoto(invitation.getEvent().getPhotoUrl(), false);
				expand(editPhotoLayout, 250, false);
			}

			// Values 0, 1 and 2 match the values the privacy listeners store; any other value
			// leaves no option checked.
			switch (invitation.getEvent().getPrivacyStatus()) {
				case 0:
					privateOptionLayout.performClick();
					break;
				case 1:
					publicOptionLayout.performClick();
					break;
				case 2:
					publicInstantJoinOptionLayout.performClick();
					break;
			}
		}
	}

	/**
	 * Returns true only when the input is valid, and writes title and description to SessionData
	 * only in that case.
	 */
	public boolean saveEvent() {
		boolean isCorrect;

		isCorrect = validateSport();

		if (eventNameLayout.getVisibility() == View.VISIBLE) {
			// The non-short-circuit &= runs the name check even after a sport error, so both
			// errors can show at once; the name is checked only when visible, which is only after
			// Custom is chosen.
			isCorrect &= validateEventName();
		}

		if (isCorrect) {
			// A typed name becomes the trimmed title, e.g. "  Chess " gives "Chess"; other sports
			// clear the field, so the title falls back to the sport, e.g. "Football".
			if (eventNameEditText.getText().toString().length() > 0) {
				SessionData.getInstance().setTitle(eventNameEditText.getText().toString().trim());
			} else {
				SessionData.getInstance().setTitle(sport);
			}

			SessionData.getInstance().setDescription(descriptionEditText.getText().toString().trim());
		}

		return isCorrect;
	}
}
