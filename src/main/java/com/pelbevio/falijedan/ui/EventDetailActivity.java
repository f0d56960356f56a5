/*
 * Shows one sports event, either a private invitation (Invitation) or a public event
 * (EventPublic), and lets the user act on it. onCreate reads the intent extras and
 * loadEventFromCache sets at most one of invitation and publicEvent from the EventInvitationState
 * singleton; nearly every method then branches on which one is set. User actions start
 * asynchronous calls through ApiFactory services. Going, skip and join update the screen before
 * the server answers, and their callbacks put it back if the answer does not come through. Changes
 * are written into the cached lists, and the activity closes with RESULT_OK or a code from 2000 to
 * 2005 for the calling screen.
 */
package com.pelbevio.falijedan.ui;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.facebook.appevents.AppEventsLogger;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.CommentsAdapter;
import com.pelbevio.falijedan.adapter.InvitationUserAdapter;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.api.service.EventMessageApi;
import com.pelbevio.falijedan.api.service.PreInvitationApi;
import com.pelbevio.falijedan.model.Event;
import com.pelbevio.falijedan.model.EventMessage;
import com.pelbevio.falijedan.model.EventPublic;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.InvitationDetails;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.model.MuteNotification;
import com.pelbevio.falijedan.model.PaginationEventMessage;
import com.pelbevio.falijedan.model.PreInvitation;
import com.pelbevio.falijedan.model.Report;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.CalendarHelper;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.DateFormatter;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.ImageUtils;
import com.pelbevio.falijedan.util.KeyboardUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.SnackbarColors;
import com.pelbevio.falijedan.util.SportIcons;
import com.pelbevio.falijedan.util.SportNames;
import com.pelbevio.falijedan.util.events.EventChangedEvent;
import com.pelbevio.falijedan.util.events.NewCommentEvent;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class EventDetailActivity extends AppCompatActivity
    implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Tag string taken from the class's simple name.
     */
    public static final String TAG = EventDetailActivity.class.getSimpleName();

    private TextView titleText;
    private TextView creatorText;
    private TextView timeText;
    private TextView dateText;
    private TextView dayText;
    private TextView priceText;
    private TextView venueText;
    private TextView addressText;
    private TextView participantsText;
    private TextView descriptionText;
    private TextView goingDescriptionText;
    private TextView skipDescriptionText;
    private TextView waitingDescriptionText;
    private TextView requestsText;
    private TextView skipLabel;
    private TextView goingLabel;
    private TextView viewAllText;
    private TextView noCommentsText;
    private TextView noParticipantsText;
    private TextView publicStatusText;
    private TextView goingNumberText;
    private TextView missingNumberText;
    private TextView mutualFriendsText;
    private RecyclerView participantsRecycler;
    private RecyclerView commentsRecycler;
    private LinearLayout skipLayout;
    private LinearLayout goingLayout;
    private LinearLayout descriptionContainer;
    private LinearLayout descriptionFullLayout;
    private LinearLayout skipGoingLayout;
    private LinearLayout recreateLayout;
    private LinearLayout eventRecreateLayout;
    private LinearLayout publicStatusContainer;
    private LinearLayout eventPublicStatusLayout;
    private RelativeLayout commentLayout;
    private RelativeLayout descriptionLayout;
    private RelativeLayout canceledLayout;
    private RelativeLayout sportInfoHeaderLayout;
    private RelativeLayout sportInfoDescriptionLayout;
    private RelativeLayout publicDescriptionLayout;
    private RelativeLayout participantsLayout;
    private RelativeLayout commentsLayout;
    private RelativeLayout detailLayout;
    private RelativeLayout imageExpandedContainer;
    private RelativeLayout requestsNotificationLayout;
    private ImageView eventImage;
    private ImageView skipImage;
    private ImageView goingImage;
    private ImageView sendImage;
    private ImageView publicStatusImage;
    private ImageView expandedImage;
    private EditText commentEditText;
    private SwipeRefreshLayout swipeRefresh;
    private AppBarLayout appBar;
    private FloatingActionButton actionButton;
    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView nestedScrollView;
    private ProgressBar progressBar;

    private Toolbar toolbar;
    private ActionBar actionBar;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private LatLng venueLocation;

    private MaterialDialog progressDialog;
    /**
     * Kept in a field so the click listener built in showShowcase can reach the instance it is
     * assigned to.
     */
    private ShowcaseView showcaseView;

    /**
     * One third of the display height in pixels, set by measureScrollThreshold; scrollListener
     * asks for the next comment page once the content left below the viewport is no taller than
     * this.
     */
    private int scrollThreshold;
    /**
     * True while a comment page request is in flight; scrollListener and newCommentArrived check
     * it so they do not start a second request on top of one already running.
     */
    private boolean loading;
    /**
     * Only ever set to true in the shown code: when a page has no next page URL or loadComments
     * gets no body back. After that the scroll listener never pages again.
     */
    private boolean noMoreComments;
    /**
     * Read from the intent; makes loadEventFromCache index the declined-invitations list and is
     * passed on to the participant screens.
     */
    private boolean fromProfile;
    /**
     * Read once in onCreate from the system clock setting; picks "HH:mm" or "hh:mm aaa" for the
     * time label.
     */
    private boolean is24HourFormat;

    /**
     * Set for private events; the same object as the entry in the cached list it was read from, so
     * changes made to it here also show up in that list.
     */
    private Invitation invitation;
    /**
     * True only when an invitation is loaded and its event's creator id equals the stored user id;
     * it gates the owner-only menu items, the requests badge and the leave flow.
     */
    private boolean isOwner;

    /**
     * Set for public events; loadEventFromCache leaves it null whenever invitation is set.
     */
    private EventPublic publicEvent;
    /**
     * Intent extra "eventType", 1 by default. Type 2 swaps going/skip for the recreate row and
     * recolours the bars, type 3 gets the public menu, and only types 1 and 3 use the future-tense
     * day label.
     */
    private int eventType;
    /**
     * Either the sentinel -1 or -2, or an index into one of the cached lists, as read in
     * loadEventFromCache. It is not the server id of the event; getEventId returns that.
     */
    private int eventIndex;
    /**
     * The same list object is handed to CommentsAdapter, so clearing or appending here changes the
     * data the adapter was built on.
     */
    private List<EventMessage> comments = new ArrayList<>();
    /**
     * Set after an edit returns (request 1005), so the next page that loads replaces the list
     * instead of being appended to it.
     */
    private boolean resetComments;
    /**
     * Number of comments asked for per page.
     */
    public final int maxPageSize = 10;
    /**
     * Page requested by loadComments, starting at 1; loadNextCommentsPage increments it and
     * reloadComments sets it back to 1.
     */
    private int pageNumber = 1;
    private InvitationUserAdapter participantsAdapter;
    private CommentsAdapter commentsAdapter;
    private LinearLayoutManager participantsLayoutManager;
    private LinearLayoutManager commentsLayoutManager;

    /**
     * Rebuilt by countParticipants from all three invitation lists, leaving out the current user
     * and users whose activation status is not 1. TransferOwnershipActivity and addParticipants
     * use it.
     */
    private List<User> participants;
    /**
     * Intent extra; when it equals "PUBLIC_EVENT_JOIN_REQUEST" (any case), onCreate opens the
     * participants screen straight away.
     */
    private String pushNotificationType;

    /**
     * Setup order matters. The extras must be read before loadEventFromCache (it indexes lists
     * with them), and the model must be loaded before the owner check, setupToolbar and the
     * binding at the end, which all read invitation or publicEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // Retrieve event details
        eventIndex = getIntent().getIntExtra("eventDetailsId", 0);
        // A missing extra counts as type 1, which picks the main invitations list in
        // loadEventFromCache.
        eventType = getIntent().getIntExtra("eventType", 1);
        fromProfile = getIntent().getBooleanExtra("eventTypeFromProfile", false);
        pushNotificationType = getIntent().getStringExtra("pushNotificationType");

        // Read once here, so both bind methods format the time with the same pattern.
        is24HourFormat = android.text.format.DateFormat.is24HourFormat(this);

        // Load event from event state cache
        loadEventFromCache();

        // Verify if current user is owner of the event
        if (invitation != null && invitation.getEvent().getUser().getId() == Prefs.getUserId(this)) {
            isOwner = true;
        }
        // A public event is never treated as owned, even when its creator is the current user;
        // setHostedByText can still print the "hosted by you" label for it, because it compares
        // ids separately.
        if (publicEvent != null) {
            isOwner = false;
        }

        // Must run after eventType is known, since type 2 recolours the status bar and toolbar.
        setupToolbar();

        titleText = (TextView) findViewById(R.id.eventTitle);
        creatorText = (TextView) findViewById(R.id.eventCreator);
        timeText = (TextView) findViewById(R.id.eventTime);
        dateText = (TextView) findViewById(R.id.eventDate);
        dayText = (TextView) findViewById(R.id.eventDay);
        priceText = (TextView) findViewById(R.id.eventPrice);
        venueText = (TextView) findViewById(R.id.eventVenue);
        addressText = (TextView) findViewById(R.id.eventAddress);
        participantsText = (TextView) findViewById(R.id.eventParticipants);
        descriptionText = (TextView) findViewById(R.id.eventDescription);
        goingDescriptionText = (TextView) findViewById(R.id.eventDescriptionGoing);
        skipDescriptionText = (TextView) findViewById(R.id.eventDescriptionSkip);
        waitingDescriptionText = (TextView) findViewById(R.id.eventDescriptionWaiting);
        requestsText = (TextView) findViewById(R.id.eventDescriptionRequests);
        skipLabel = (TextView) findViewById(R.id.eventSkipText);
        goingLabel = (TextView) findViewById(R.id.eventGoingText);
        viewAllText = (TextView) findViewById(R.id.viewAllText);
        noCommentsText = (TextView) findViewById(R.id.noCommentsText);
        noParticipantsText = (TextView) findViewById(R.id.noParticipantsText);
        publicStatusText = (TextView) findViewById(R.id.eventPublicStatusText);
        goingNumberText = (TextView) findViewById(R.id.goingNumber);
        missingNumberText = (TextView) findViewById(R.id.missingNumber);
        mutualFriendsText = (TextView) findViewById(R.id.mutualFriendsText);
        participantsRecycler = (RecyclerView) findViewById(R.id.participantsRecyclerView);
        commentsRecycler = (RecyclerView) findViewById(R.id.commentsRecyclerView);
        // With nested scrolling turned off, the list scrolls as part of the NestedScrollView, so
        // paging is driven by scrollListener on the outer view rather than by the RecyclerView
        // itself.
        commentsRecycler.setNestedScrollingEnabled(false);
        descriptionContainer = (LinearLayout) findViewById(R.id.eventDescriptionContainer);
        skipLayout = (LinearLayout) findViewById(R.id.eventSkipLayout);
        goingLayout = (LinearLayout) findViewById(R.id.eventGoingLayout);
        descriptionFullLayout = (LinearLayout) findViewById(R.id.eventDescriptionFullLayout);
        skipGoingLayout = (LinearLayout) findViewById(R.id.skipGoingLayout);
        recreateLayout = (LinearLayout) findViewById(R.id.recreateLayout);
        eventRecreateLayout = (LinearLayout) findViewById(R.id.eventRecreateLayout);
        publicStatusContainer = (LinearLayout) findViewById(R.id.publicStatusLayout);
        eventPublicStatusLayout = (LinearLayout) findViewById(R.id.eventPublicStatusLayout);
        commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
        descriptionLayout = (RelativeLayout) findViewById(R.id.eventDescriptionLayout);
        canceledLayout = (RelativeLayout) findViewById(R.id.canceledLayout);
        sportInfoHeaderLayout = (RelativeLayout) findViewById(R.id.sportInfoHeader);
        sportInfoDescriptionLayout = (RelativeLayout) findViewById(R.id.sportInfoDescription);
        publicDescriptionLayout = (RelativeLayout) findViewById(R.id.eventPublicDescriptionLayout);
        participantsLayout = (RelativeLayout) findViewById(R.id.participantsLayout);
        commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
        detailLayout = (RelativeLayout) findViewById(R.id.eventDetailLayout);
        imageExpandedContainer = (RelativeLayout) findViewById(R.id.eventImageExpandedContainer);
        requestsNotificationLayout = (RelativeLayout) findViewById(R.id.requestsNotificationLayout);
        eventImage = (ImageView) findViewById(R.id.eventImage);
        skipImage = (ImageView) findViewById(R.id.eventSkipImage);
        goingImage = (ImageView) findViewById(R.id.eventGoingImage);
        sendImage = (ImageView) findViewById(R.id.btnSendImageView);
        publicStatusImage = (ImageView) findViewById(R.id.eventPublicStatusImage);
        expandedImage = (ImageView) findViewById(R.id.eventImageExpanded);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
        actionButton = (FloatingActionButton) findViewById(R.id.btnFloatingAction);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Type 2 events hide the going/skip row and show the row that opens CreateEventActivity to
        // recreate the event.
        if (eventType == 2) {
            skipGoingLayout.setVisibility(View.GONE);
            recreateLayout.setVisibility(View.VISIBLE);
        }

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback arrives after onCreate returns. By then the bind calls below have usually
        // set venueLocation, and onMapReady draws the marker from it.
        mapFragment.getMapAsync(this);

        // Owners get no click listener on the creator label. The profile opened is the event
        // creator of whichever model is loaded.
        if (!isOwner) {
            creatorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the other handlers, this one does nothing when offline and shows no
                    // snackbar.
                    if (NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                        Intent intent = new Intent(EventDetailActivity.this, ProfileActivity.class);
                        intent.putExtra("userDetails", Parcels.wrap((invitation != null) ? invitation.getEvent().getUser() : publicEvent.getUser()));
                        startActivity(intent);
                    }
                }
            });
        }

        // Setup swipe to refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Private events always refresh both the invitation and the comments. Public
                // events load comments only when their privacy status is 2, the same status that
                // makes bindPublicEventDetails show the comments section.
                if (invitation != null) {
                    refreshInvitation();
                    reloadComments();
                } else if (publicEvent != null) {
                    refreshPublicEvent();
                    // Reads the privacy status held before refreshPublicEvent answers. A change
                    // from 1 to 2 is caught in refreshPublicEvent's own callback instead.
                    if (publicEvent.getPrivacyStatus() == 2) {
                        // The adapter is null when the event was opened without privacy status 2,
                        // because onCreate then skipped setupAndLoadComments; building it here
                        // first keeps reloadComments from working on a missing adapter.
                        if (commentsAdapter != null) {
                            reloadComments();
                        } else {
                            setupAndLoadComments();
                        }
                    }
                }
            }
        });

        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                    // Status "0" changes at once; any other status asks for confirmation first.
                    // bindPublicEventDetails hides this row for public events, so invitation is
                    // set whenever it can be tapped.
                    if (invitation.getStatus().equals(String.valueOf(0))) {
                        markAsSkipped();
                        // Skipping also removes any calendar entry kept for this event id.
                        CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), EventDetailActivity.this);
                    } else {
                        showStatusChangeDialog(2);
                    }
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
            }
        });

        goingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                    // Same split as the skip button: status "0" goes straight to markAsGoing, any
                    // other status goes through showStatusChangeDialog(1).
                    if (invitation.getStatus().equals(String.valueOf(0))) {
                        markAsGoing();
                        // Going offers to add the event to the calendar, the reverse of the
                        // removal on skip.
                        CalendarHelper.getInstance().promptToAddEvent(invitation.getEvent(), EventDetailActivity.this);
                    } else {
                        showStatusChangeDialog(1);
                    }
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentBox();
            }
        });

        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming is ignored silently, so no blank comment is
                // sent.
                if (!TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
                    if (NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                        // The progress bar stays visible until postComment's callback hides it;
                        // setLoadingState(false) from a comment page load hides the same bar.
                        progressBar.setVisibility(View.VISIBLE);
                        KeyboardUtils.hideKeyboard(EventDetailActivity.this);
                        // Timing after the tap: the keyboard hides and postComment starts at 0 ms,
                        // the box slides away at 250 ms, and postComment inserts and sends the
                        // comment at 500 ms. postComment reads the text straight away, before
                        // hideCommentBox clears it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideCommentBox();
                            }
                        }, 250);
                        postComment();
                    } else {
                        showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                                Snackbar.LENGTH_SHORT, true);
                    }
                }
            }
        });

        viewAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                    // Private events open the participants screen with request code 1008, so
                    // onActivityResult reloads from the cache when it returns RESULT_OK. Public
                    // events only list mutual contacts, with no result.
                    if (invitation != null) {
                        Intent intent = new Intent(EventDetailActivity.this, ParticipantsActivity.class);
                        intent.putExtra("eventDetailsId", eventIndex);
                        intent.putExtra("eventTypeFromProfile", fromProfile);
                        if (eventType == 2) {
                            intent.putExtra("eventType", 2);
                        }
                        startActivityForResult(intent, 1008);
                    } else if (publicEvent != null) {
                        Intent intent = new Intent(EventDetailActivity.this, MutualContactsActivity.class);
                        intent.putExtra("mutualContacts", Parcels.wrap(publicEvent.getMutualContacts()));
                        startActivity(intent);
                    }
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
            }
        });

        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty box scrolls. After 500 ms, so the keyboard has time to open, the
                // bottom edge of the recreate row (type 2) or the going/skip row is passed to the
                // scroll view, then the box takes focus.
                if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (eventType == 2) {
                                nestedScrollView.smoothScrollTo(0, recreateLayout.getBottom());
                            } else {
                                nestedScrollView.smoothScrollTo(0, skipGoingLayout.getBottom());
                            }
                            commentEditText.requestFocus();
                        }
                    }, 500);
                }
            }
        });

        // Recreating passes the whole invitation with eventType 2 under request 1006. A RESULT_OK
        // answer makes onActivityResult finish this screen with RESULT_CANCELED.
        eventRecreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                    Intent intent = new Intent(EventDetailActivity.this, CreateEventActivity.class);
                    intent.putExtra("eventDetails", Parcels.wrap(invitation));
                    intent.putExtra("eventType", 2);
                    startActivityForResult(intent, 1006);
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
            }
        });

        eventPublicStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                    // This layout is enabled only in the states where setPublicStatusUi was given
                    // layoutEnabled true, which in bindPublicEventDetails means userStatus 0 on an
                    // event whose status is not 1.
                    switch (publicEvent.getPrivacyStatus()) {
                        case 1:
                            // Privacy 1 sends a join request and shows "pending" at once. If the
                            // request does not go through, requestPublicJoin calls
                            // resetJoinButton, which restores the join state and userStatus 0.
                            requestPublicJoin(publicStatusImage, publicStatusText, eventPublicStatusLayout);
                            setPublicStatusUi(R.drawable.pending_inactive,
                                    getString(R.string.text_label_event_pending),
                                    getResources().getColor(R.color.textInactive), true, false);
                            publicEvent.setUserStatus(1);
                            break;
                        case 2:
                            // Privacy 2 joins only after the calendar question; both answers end
                            // in onJoinedPublicEvent.
                            showAddToCalendarDialog();
                            break;
                        default:
                            break;
                    }
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
            }
        });

        // Opens the same participants screen as the view-all link on a private event, with the
        // same request code 1008.
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                    Intent intent = new Intent(EventDetailActivity.this, ParticipantsActivity.class);
                    intent.putExtra("eventDetailsId", eventIndex);
                    intent.putExtra("eventTypeFromProfile", fromProfile);
                    if (eventType == 2) {
                        intent.putExtra("eventType", 2);
                    }
                    startActivityForResult(intent, 1008);
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
            }
        });

        eventImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each clause passes when its model is not loaded, so the image expands only when
                // the loaded model has a photo URL and the network is available.
                if ((invitation == null || invitation.getEvent().getPhotoUrl() != null)
                    && (publicEvent == null || publicEvent.getPhotoUrl() != null)
                    && NetworkUtils.isNetworkAvailable(EventDetailActivity.this)) {
                    KeyboardUtils.hideKeyboard(EventDetailActivity.this);
                    // The 100 ms delay lets the keyboard start to hide before the comment box is
                    // hidden and the expand animation runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentLayout.setVisibility(View.GONE);
                            ImageUtils.animateImageTransition(eventImage, expandedImage, imageExpandedContainer, appBar, actionButton,
                                    (invitation != null) ? invitation.getEvent().getPhotoUrl() : publicEvent.getPhotoUrl(), EventDetailActivity.this);
                        }
                    }, 100);
                }
            }
        });

        // The cached invitation is drawn at once, and refreshInvitation then replaces its status,
        // mute flag and event with the server copy and draws again.
        if (invitation != null) {
            refreshParticipants();
            setupAndLoadComments();
            refreshInvitation();
            // Comment paging on scroll is attached only where comments are loaded: always for
            // invitations, and for public events only at privacy status 2.
            nestedScrollView.setOnScrollChangeListener(scrollListener);
        }

        if (publicEvent != null) {
            bindPublicEventDetails();
            if (publicEvent.getPrivacyStatus() == 2) {
                setupAndLoadComments();
                nestedScrollView.setOnScrollChangeListener(scrollListener);
            }
        }

        // Must run before the first scroll event, because scrollListener compares against
        // scrollThreshold.
        measureScrollThreshold();

        // Show showcase
        if (eventType == 1) {
            // Status 1 shows the canceled banner in bindInvitationDetails, so canceled events get
            // no showcase. Owners and non-owners have separate Prefs flags, so each hint appears
            // at most once per install.
            if (invitation != null && invitation.getEvent().getStatus() != 1) {
                if (isOwner) {
                    if (!Prefs.isShowcaseEventDetailShowed(this)) {
                        showShowcase(getString(R.string.text_label_showcase_title_event_detail),
                                getString(R.string.text_label_showcase_content_event_detail));
                        Prefs.setShowcaseEventDetailShowed(this, true);
                    }
                } else {
                    if (!Prefs.isShowcaseAddParticipantShowed(this)) {
                        showShowcase(getString(R.string.text_label_showcase_title_add_participant),
                                getString(R.string.text_label_showcase_content_add_participant));
                        Prefs.setShowcaseAddParticipantShowed(this, true);
                    }
                }
            }
        }

        // A join-request notification stacks the participants screen on top right away, passing
        // the notification type so that screen can react to it.
        if (pushNotificationType != null) {
            if (pushNotificationType.equalsIgnoreCase("PUBLIC_EVENT_JOIN_REQUEST")) {
                Intent intent = new Intent(this, ParticipantsActivity.class);
                intent.putExtra("eventDetailsId", eventIndex);
                intent.putExtra("pushNotificationType", pushNotificationType);
                startActivity(intent);
            }
        }
    }

    /**
     * Type 3 uses the public menu and returns early. Every other type gets the full menu, adjusted
     * by ownership, cancellation and participant count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (eventType == 3) {
            getMenuInflater().inflate(R.menu.menu_detail_event_public, menu);
            return super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_detail_event, menu);
            // Change menu item label based on notification state
            MenuItem muteNotification = menu.findItem(R.id.action_mute_notifications);
            // The label follows the stored mute flag. When no invitation is loaded the else branch
            // runs.
            if (invitation != null && invitation.getMuteNotifications() == 0) {
                muteNotification.setTitle(getString(R.string.menu_mute_label));
                muteNotification.setIcon(getResources().getDrawable(R.drawable.ic_notifications_white_24dp));
            } else {
                muteNotification.setTitle(getString(R.string.menu_unmute_label));
                muteNotification.setIcon(getResources().getDrawable(R.drawable.ic_notifications_off_white_24dp));
            }
            MenuItem makePublic = menu.findItem(R.id.action_make_public_event);
            // An event with privacy status 1 offers "make private"; every other status, or no
            // invitation, offers "make public".
            if (invitation != null && invitation.getEvent().getPrivacyStatus() == 1) {
                makePublic.setTitle(getString(R.string.menu_make_private_label));
            } else {
                makePublic.setTitle(getString(R.string.menu_make_public_label));
            }
            MenuItem menuLeaveEvent = menu.findItem(R.id.action_leave_event);
            // Type 2 events and canceled events (status 1) cannot gain participants or be left.
            if (eventType == 2 ||
                    (invitation != null && invitation.getEvent().getStatus() == 1)) {
                menu.findItem(R.id.action_new_participant).setVisible(false);
                menuLeaveEvent.setVisible(false);
            }
            // Besides counting, countParticipants rebuilds the participants field that
            // showLeaveEventDialog later sends to TransferOwnershipActivity, so that list is
            // filled only after this menu is created. A total of 1 means the user is alone, so
            // leaving is hidden.
            if (invitation != null && countParticipants() == 1) {
                menuLeaveEvent.setVisible(false);
            }
            MenuItem reportEvent = menu.findItem(R.id.action_report_event);
            // Owners cannot report their own event, and nobody can report a canceled one.
            if (isOwner || (invitation != null && invitation.getEvent().getStatus() == 1)) {
                reportEvent.setVisible(false);
            }
            // Only owners of non-canceled type 1 events keep delete, cancel, edit and make-public.
            // Example: a type 2 owner passes the check above, falls through, and all four are
            // hidden.
            if (eventType == 1) {
                if (isOwner && (invitation == null || invitation.getEvent().getStatus() != 1)) {
                    return super.onCreateOptionsMenu(menu);
                }
            }
            MenuItem deleteEvent = menu.findItem(R.id.action_delete_event);
            MenuItem cancelEvent = menu.findItem(R.id.action_cancel_event);
            MenuItem editEvent = menu.findItem(R.id.action_edit_event);
            deleteEvent.setVisible(false);
            cancelEvent.setVisible(false);
            editEvent.setVisible(false);
            makePublic.setVisible(false);
            // Returns true directly, without calling the superclass, once the four items are
            // hidden.
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow ends the screen the same way as Back with the comment box closed:
            // RESULT_OK and an empty intent.
            case android.R.id.home:
                // Finish the activity with result ok
                finishWithOk();
                return true;
            // Edit is the only network action here with no connectivity check; the result arrives
            // under 1005.
            case R.id.action_edit_event:
                Intent editEvent = new Intent(this, CreateEventActivity.class);
                editEvent.putExtra("eventDetails", Parcels.wrap(invitation));
                startActivityForResult(editEvent, 1005);
                return true;
            case R.id.action_delete_event:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    showDeleteEventDialog();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
                return true;
            case R.id.action_make_public_event:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Privacy 0 asks to make the event public (1). Any other value, including the
                    // case with no invitation, asks to make it private (0).
                    if (invitation != null && invitation.getEvent().getPrivacyStatus() == 0) {
                        showMakePublicDialog(1);
                    } else {
                        showMakePublicDialog(0);
                    }
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
                return true;
            case R.id.action_cancel_event:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    showCancelEventDialog();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
                return true;
            case R.id.action_leave_event:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    showLeaveEventDialog();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
                return true;
            case R.id.action_mute_notifications:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The title, icon and snackbar change before the request is sent. If
                    // toggleMuteNotifications' call does not go through, updateMuteMenuItem sets
                    // the item again from the flag, which has not changed.
                    if (invitation.getMuteNotifications() == 0) {
                        item.setTitle(getString(R.string.menu_unmute_label));
                        item.setIcon(getResources().getDrawable(R.drawable.ic_notifications_off_white_24dp));
                        showSnackbar(getString(R.string.snackbar_message_notifications_muted),
                                Snackbar.LENGTH_SHORT, false);
                    } else {
                        item.setTitle(getString(R.string.menu_mute_label));
                        item.setIcon(getResources().getDrawable(R.drawable.ic_notifications_white_24dp));
                        showSnackbar(getString(R.string.snackbar_message_notifications_unmuted),
                                Snackbar.LENGTH_SHORT, false);
                    }
                    toggleMuteNotifications(item);
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
                return true;
            case R.id.action_report_event:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Only type 3 screens report the public event's id; every other type reports
                    // the invitation's event id.
                    showReportDialog(eventType == 3);
                } else {
                    showSnackbar(getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT, true);
                }
                return true;
            // Shares request code 1008 with the participants screen, so a RESULT_OK answer runs
            // the same cache reload.
            case R.id.action_new_participant:
                Intent addNewParticipant = new Intent(EventDetailActivity.this, AddNewParticipantActivity.class);
                addNewParticipant.putExtra("eventDetailsId", eventIndex);
                addNewParticipant.putExtra("eventTypeFromProfile", fromProfile);
                startActivityForResult(addNewParticipant, 1008);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the map in a field, sets this activity as the marker listener, and shows the map view
     * only when venueLocation was set by a bind method.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(this);

        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        if (venueLocation != null) {
            mapFragment.getView().setVisibility(View.VISIBLE);
            // The marker label is the pitch name of whichever model is loaded.
            showVenueOnMap(venueLocation, (invitation != null) ? invitation.getEvent().getPitch() :
                    publicEvent.getPitch());
        } else {
            mapFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Returning true consumes the click, so the map's default marker handling does not run after
     * the external app is opened.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Try to launch Google Maps in order to view the location
        // Show location on google maps
        Uri location =
                Uri.parse("geo:0,0?q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "(" + marker.getTitle() + ")");
        // The geo URI carries the marker's coordinates followed by a value taken from the marker
        // in parentheses, e.g. "geo:0,0?q=44.8,20.4(...)".
        Intent mapApp = new Intent(Intent.ACTION_VIEW, location);
        // Fixing the package sends the intent only to the Google Maps app, not to any map handler
        // the user might choose.
        mapApp.setPackage("com.google.android.apps.maps");
        startActivity(mapApp);
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the comment box is open, Back only closes it; a second Back leaves the screen.
        if (commentLayout.getVisibility() == View.VISIBLE) {
            KeyboardUtils.hideKeyboard(EventDetailActivity.this);
            hideCommentBox();
        } else {
            // Finish the activity with result ok
            finishWithOk();
        }
    }

    private void finishWithOk() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Returns the size of all three invitation lists together, the current user and inactive users
     * included. As a side effect it rebuilds participants. Example: accepted [me, A], declined [B,
     * inactive], pending [C] gives 4, and participants becomes [A, C].
     */
    private int countParticipants() {
        participants = new ArrayList<>();
        int noOfParticipants = 0;
        // Get names and ids of all participants
        for (InvitationUser invitationUser : invitation.getEvent().getInvitationsAccepted()) {
            noOfParticipants++;
            if (invitationUser.getUser().getId() != Prefs.getUserId(this)) {
                if (invitationUser.getUser().getActivationStatus() == 1) {
                    participants.add(invitationUser.getUser());
                }
            }
        }
        for (InvitationUser invitationUser : invitation.getEvent().getInvitationsDeclined()) {
            noOfParticipants++;
            if (invitationUser.getUser().getId() != Prefs.getUserId(this)) {
                if (invitationUser.getUser().getActivationStatus() == 1) {
                    participants.add(invitationUser.getUser());
                }
            }
        }
        for (InvitationUser invitationUser : invitation.getEvent().getInvitationsPending()) {
            noOfParticipants++;
            if (invitationUser.getUser().getId() != Prefs.getUserId(this)) {
                if (invitationUser.getUser().getActivationStatus() == 1) {
                    participants.add(invitationUser.getUser());
                }
            }
        }
        // Names in participants are updated through ContactUtils before the list is passed on to
        // other screens.
        ContactUtils.updateContactFullNames(this, participants);
        return noOfParticipants;
    }

    private void measureScrollThreshold() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Integer division; a display 1920 pixels tall gives a threshold of 640.
        scrollThreshold = size.y / 3;
    }

    /**
     * Always builds a new adapter on the same comments list, then asks for the page currently held
     * in pageNumber, which this method does not reset.
     */
    private void setupAndLoadComments() {
        setupCommentsAdapter();
        loadComments(getEventId(), maxPageSize);
    }

    private void setupCommentsAdapter() {
        // Setup comments adapter
        commentsAdapter = new CommentsAdapter(this, comments, commentLayout, coordinatorLayout, noCommentsText);
        // Vertical and not reversed, so index 0 is drawn at the top; postComment inserts new
        // comments there.
        commentsLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentsRecycler.setLayoutManager(commentsLayoutManager);
        commentsRecycler.setAdapter(commentsAdapter);
    }

    /**
     * Turning loading off also hides the progress bar, so a finished page load hides a bar that a
     * comment post may have shown.
     */
    public void setLoadingState(boolean loadingState) {
        if (loadingState) {
            loading = true;
        } else {
            loading = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showSnackbar(String message, int duration, boolean isError) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, duration);
        if (isError) {
            SnackbarColors.applyAlertColor(snackbar, this);
        } else {
            SnackbarColors.applyActiveColor(snackbar, this);
        }
        // A shown snackbar can push the comment box up; the callback sets its translation back to
        // 0 once the snackbar is dismissed.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar dismissedSnackbar, int event) {
                super.onDismissed(dismissedSnackbar, event);
                // Move the comment box back after the snackbar pushed it up
                commentLayout.setTranslationY(0.0F);
            }
        });
        snackbar.show();
    }

    private void loadNextCommentsPage() {
        // Set here as well as in setLoadingState, so further scroll events are ignored as soon as
        // paging starts.
        loading = true;
        pageNumber ++;
        loadComments(getEventId(), maxPageSize);
    }

    /**
     * pageNumber, the last-page flag and the footer are reset before the request, and the list is
     * cleared right after the asynchronous call is queued. The page 1 that arrives later is
     * appended to an empty list.
     */
    private void reloadComments() {
        pageNumber = 1;
        noMoreComments = false;
        commentsAdapter.setShowFooter(true);
        loadComments(getEventId(), maxPageSize);
        comments.clear();
    }

    /**
     * The eventId parameter is the server id from getEventId, not the eventIndex field.
     * Both callback overloads clear loading and hide the progress bar.
     */
    private void loadComments(int eventId, int pageSize) {
        setLoadingState(true);
        EventMessageApi service = ApiFactory.createService(EventMessageApi.class, this);
        Call<PaginationEventMessage> callGetEventMessages = service.getEventMessages(
                eventId, pageNumber, pageSize);
        callGetEventMessages.enqueue(new Callback<PaginationEventMessage>() {
            @Override
            public void onResponse(Call<PaginationEventMessage> call,
                          Response<PaginationEventMessage> response) {
                setLoadingState(false);
                if (response.isSuccessful()) {
                    noCommentsText.setVisibility(View.GONE);
                    PaginationEventMessage messages = response.body();
                    if (messages != null) {
                        // A null next-page URL marks the last page: paging stops, the adapter
                        // footer is turned off, and the list gets bottom padding for the floating
                        // button.
                        if (messages.getNextPageUrl() == null) {
                            noMoreComments = true;
                            commentsAdapter.setShowFooter(false);
                            // Update list padding
                            updateListPadding();
                        }
                        ArrayList<EventMessage> newComments = response.body().getComments();
                        if (newComments != null) {
                            // After an edit the first page to arrive replaces the old list; the
                            // flag is cleared so later pages are appended again.
                            if (resetComments) {
                                resetComments = false;
                                comments.clear();
                            }
                            // New pages are always appended at the end, so page 2 follows page 1
                            // in the order the server sends them.
                            comments.addAll(newComments);
                            commentsAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // When response.isSuccessful() is false and there is no body, the event is treated as
                    // having no comments: the empty text shows and paging stops.
                    if (response.body() == null) {
                        noCommentsText.setVisibility(View.VISIBLE);
                        noMoreComments = true;
                        commentsAdapter.setShowFooter(false);
                        commentsAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<PaginationEventMessage> call, Throwable t) {
                // The Throwable overload also clears loading, so the next downward scroll can ask
                // again. pageNumber keeps the value loadNextCommentsPage gave it.
                setLoadingState(false);
                showSnackbar(getString(R.string.snackbar_message_no_comments),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The last child is the scroll content. Its bottom edge minus the visible height and
            // the scroll offset is the content still below the viewport. Example: bottom 3000,
            // height 1500, scrollY 900 gives 600, which is within a 640 threshold.
            View view = v.getChildAt(v.getChildCount() - 1);
            int diff = (view.getBottom() - (v.getHeight() + v
                    .getScrollY()));
            // Only scrolling downwards can trigger a load, and only when no load is running and
            // the last page has not been reached.
            if (scrollY > oldScrollY) { // If scrolling down
                if (!loading && !noMoreComments && diff <= scrollThreshold) {
                    loadNextCommentsPage();
                }
            }
        }
    };

    private void hideCommentBox() {
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                actionButton.show();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The text is cleared and the box hidden only when the slide-down ends, so the box
                // stays visible while it animates out.
                commentEditText.getText().clear();
                commentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        commentLayout.startAnimation(slideDown);
    }

    private void showCommentBox() {
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                actionButton.hide();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The box becomes visible and takes focus only after the slide-up animation ends.
                commentLayout.setVisibility(View.VISIBLE);
                commentEditText.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        commentLayout.startAnimation(slideUp);
    }

    @Subscribe
    public void newCommentArrived(NewCommentEvent event) {
        if (invitation != null && invitation.getId() == event.getInvitationId()) {
            if (!loading) {
                reloadComments();
            }
        }
    }

    private void loadEventFromCache() {
        try {
            // -1 picks the single invitation that loadInvitationAndRelaunch stores before it
            // starts this screen again. -2 picks the single stored public event.
            if (eventIndex == -1) {
                invitation = EventInvitationState.getInstance().getInvitation();
            } else if (eventIndex == -2) {
                publicEvent = EventInvitationState.getInstance().getEvent();
            } else if (fromProfile) {
                // Any other id is an index into a cached list. Profile screens use the declined
                // list, type 1 the invitations list, type 2 the accepted list, and any other type
                // the public events list.
                invitation = EventInvitationState.getInstance().getDeclinedInvitations().get(eventIndex);
            } else {
                if (eventType == 1) {
                    invitation = EventInvitationState.getInstance().getInvitations().get(eventIndex);
                } else if (eventType == 2) {
                    invitation = EventInvitationState.getInstance().getAcceptedInvitations().get(eventIndex);
                } else {
                    publicEvent = EventInvitationState.getInstance().getEvents().get(eventIndex);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // An index past the end of the list closes the screen instead of throwing.
            // onActivityResult for 1008 calls this again to pick up changes other screens wrote
            // into the cache.
            finish();
        }
    }

    /**
     * Draws every invitation field, then builds a new participants adapter on the accepted list of
     * the event now held by invitation.
     */
    private void refreshParticipants() {
        bindInvitationDetails();
        setupParticipantsAdapter(invitation.getEvent().getInvitationsAccepted());
    }

    private void setupParticipantsAdapter(List<InvitationUser> acceptedInvitations) {
        // Setup participants adapter
        participantsAdapter = new InvitationUserAdapter(this, acceptedInvitations);
        // Horizontal, so accepted participants appear as one row that scrolls sideways.
        participantsLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        participantsRecycler.setLayoutManager(participantsLayoutManager);
        participantsRecycler.setAdapter(participantsAdapter);
    }

    /**
     * Status 1 adds the canceled banner and fades the header, sport description and text to half
     * opacity. Nothing here puts them back if a later refresh brings a different status.
     */
    private void bindInvitationDetails() {
        // Set labels and images with values coming from selected event object in the list
        if (invitation.getEvent().getStatus() == 1) {
            canceledLayout.setVisibility(View.VISIBLE);
            sportInfoHeaderLayout.setAlpha(0.5f);
            sportInfoDescriptionLayout.setAlpha(0.5f);
            descriptionText.setAlpha(0.5f);
        }
        String sportLabel = SportNames.getSportLabel(this, invitation.getEvent().getSport());
        // A sport with no known label falls back to the raw sport string from the server.
        titleText.setText((sportLabel.equals(getString(R.string.text_label_unknown)) ?
                invitation.getEvent().getSport() : sportLabel));
        // The photo is loaded only while the activity is not finishing; with no photo URL a large
        // sport icon (size argument 2) is shown instead.
        if (invitation.getEvent().getPhotoUrl() != null && !isFinishing()) {
            Glide.with(this)
                    .load(invitation.getEvent().getPhotoUrl())
                    .bitmapTransform(new Transformation[]{new CenterCrop(this), new RoundedCornersTransformation(this, 20, 0)})
                    .into(eventImage);
        } else {
            eventImage.setImageResource(
                    SportIcons.getSportDrawable(invitation.getEvent().getSport(), 2));
        }
        // The host label compares the creator id with the stored user id, separately from isOwner.
        boolean currentUserIsHost = invitation.getEvent().getUser().getId() == Prefs.getUserId(this);
        setHostedByText(currentUserIsHost, invitation.getEvent().getPrivacyStatus(), invitation.getEvent().getUser().getFullName());
        String timeFormat = is24HourFormat ? "HH:mm" : "hh:mm aaa";
        // Both time and date are formatted from the same UTC date-time string through
        // DateFormatter.
        timeText.setText(DateFormatter.formatUtcDate(invitation.getEvent().getDateTime(),
                timeFormat));
        dateText.setText(DateFormatter.formatUtcDate(invitation.getEvent().getDateTime(),
                "dd MMM yyyy"));
        // Insert html for price
        priceText.setText(Html.fromHtml(getString(R.string.text_label_price_per_person,
                invitation.getEvent().getPrice())));
        // Insert html for participants
        bindParticipantsText();
        // Pitch name and address come straight from the event, without formatting.
        venueText.setText(invitation.getEvent().getPitch());
        addressText.setText(invitation.getEvent().getAddress());

        // Show description when present
        if (!invitation.getEvent().getDescription().isEmpty()) {
            // The description block is shown only for non-empty text and collapsed otherwise.
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(invitation.getEvent().getDescription());
        } else {
            descriptionContainer.setVisibility(View.GONE);
        }

        // Set participants summary data
        goingDescriptionText.setText(getString(R.string.text_label_going,
                invitation.getEvent().getInvitationsAccepted().size()));
        // markAsGoing and markAsSkipped split these three labels on spaces and read the first word
        // as an integer, so their strings must begin with the count.
        skipDescriptionText.setText(getString(R.string.text_label_skip,
                invitation.getEvent().getInvitationsDeclined().size()));
        waitingDescriptionText.setText(getString(R.string.text_label_waiting,
                invitation.getEvent().getInvitationsPending().size()));
        // The requests badge appears only for owners of events with privacy status 1 that have at
        // least one pending pre-invitation, and it shows that count.
        if ((invitation.getEvent().getPrivacyStatus() == 1)
            && isOwner
            && invitation.getEvent().getPreInvitationsPending().size() > 0) {
            requestsNotificationLayout.setVisibility(View.VISIBLE);
            requestsText.setText(String.valueOf(invitation.getEvent().getPreInvitationsPending().size()));
        } else {
            requestsNotificationLayout.setVisibility(View.GONE);
        }

        // The empty-participants text follows the accepted list, which is also the list the
        // participants adapter shows.
        if (invitation.getEvent().getInvitationsAccepted().size() == 0) {
            noParticipantsText.setVisibility(View.VISIBLE);
        } else {
            noParticipantsText.setVisibility(View.GONE);
        }

        // The full banner shows when accepted invitations reach the number of participants needed.
        // Example: 10 accepted of 10 shows it, 9 of 10 hides it.
        setVisibilityIfAtLeast(descriptionFullLayout, invitation.getEvent().getInvitationsAccepted().size(),
                invitation.getEvent().getNumberOfParticipants());

        // The day label uses the same date-time string as the time and date labels.
        updateDayLabel(invitation.getEvent().getDateTime());

        // Update accepted and rejected buttons based on status
        if (invitation.getEvent().getStatus() == 1) {
            // A canceled event disables both buttons, so no status change can be sent.
            goingLayout.setEnabled(false);
            skipLayout.setEnabled(false);
        } else {
            // Status "1" highlights going and disables it, leaving only skip active; status "2"
            // does the opposite. Status "0" calls neither, so both buttons keep the state they
            // already had.
            if (invitation.getStatus().equals(String.valueOf(1))) {
                setGoingSkipButtons(R.drawable.going_active, R.drawable.skip_inactive,
                        getResources().getColor(R.color.textActive),
                        getResources().getColor(R.color.textInactive), false, true);
            } else {
                if (invitation.getStatus().equals(String.valueOf(2))) {
                    setGoingSkipButtons(R.drawable.going_inactive, R.drawable.skip_active,
                            getResources().getColor(R.color.textInactive),
                            getResources().getColor(R.color.textActive), true, false);
                }
            }
        }
        // venueLocation is set only when both coordinates are present, and is kept from an earlier
        // call when they are missing.
        if (invitation.getEvent().getLatitude() != null
            && invitation.getEvent().getLongitude() != null) {
            venueLocation = new LatLng(invitation.getEvent().getLatitude(), invitation.getEvent().getLongitude());
        }
        // Redrawn here only once onMapReady has stored the map; before that, onMapReady draws the
        // marker itself.
        if (googleMap != null && mapFragment.getView() != null) {
            if (invitation.getEvent().getLatitude() != null
                && invitation.getEvent().getLongitude() != null) {
                mapFragment.getView().setVisibility(View.VISIBLE);
                showVenueOnMap(venueLocation, invitation.getEvent().getPitch());
            } else {
                mapFragment.getView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors bindInvitationDetails for a public event, then hides the invitation-only sections
     * and sets the join area from userStatus.
     */
    private void bindPublicEventDetails() {
        if (publicEvent.getStatus() == 1) {
            canceledLayout.setVisibility(View.VISIBLE);
            sportInfoHeaderLayout.setAlpha(0.5f);
            sportInfoDescriptionLayout.setAlpha(0.5f);
            descriptionText.setAlpha(0.5f);
        }
        String sportLabel = SportNames.getSportLabel(this, publicEvent.getSport());
        titleText.setText((sportLabel.equals(getString(R.string.text_label_unknown)) ?
                publicEvent.getSport() : sportLabel));
        // Same photo rule as for invitations, with a different second number passed to the
        // transform.
        if (publicEvent.getPhotoUrl() != null && !isFinishing()) {
            Glide.with(this)
                    .load(publicEvent.getPhotoUrl())
                    .bitmapTransform(new Transformation[]{new CenterCrop(this), new RoundedCornersTransformation(this, 25, 0)})
                    .into(eventImage);
        } else {
            eventImage.setImageResource(
                    SportIcons.getSportDrawable(publicEvent.getSport(), 2));
        }
        // Drives only the host label; isOwner stays false for public events.
        boolean currentUserIsHost = publicEvent.getUser().getId() == Prefs.getUserId(this);
        setHostedByText(currentUserIsHost, publicEvent.getPrivacyStatus(), publicEvent.getUser().getFullName());
        String timeFormat = is24HourFormat ? "HH:mm" : "hh:mm aaa";
        timeText.setText(DateFormatter.formatUtcDate(publicEvent.getDateTime(), timeFormat));
        dateText.setText(DateFormatter.formatUtcDate(publicEvent.getDateTime(), "dd MMM yyyy"));
        // Insert html for price
        priceText.setText(Html.fromHtml(getString(R.string.text_label_price_per_person, publicEvent.getPrice())));
        // Insert html for participants
        bindPublicParticipantsText();
        venueText.setText(publicEvent.getPitch());
        addressText.setText(publicEvent.getAddress());

        // Show description when present
        if (!publicEvent.getDescription().isEmpty()) {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(publicEvent.getDescription());
        } else {
            descriptionContainer.setVisibility(View.GONE);
        }

        updateDayLabel(publicEvent.getDateTime());

        // Public events carry an accepted count instead of invitation lists, so both numbers come
        // from the event itself.
        goingNumberText.setText(getString(R.string.text_label_going, publicEvent.getAcceptedInvitationsNumber()));
        int missingNumber = publicEvent.getNumberOfParticipants() - publicEvent.getAcceptedInvitationsNumber();
        // Filled spots are clamped at zero. Example: 8 needed and 10 accepted gives -2, shown as
        // 0.
        missingNumberText.setText(getString(R.string.text_label_missing, (missingNumber <= 0) ? 0 : missingNumber));

        // Mutual contacts are wrapped in InvitationUser objects so the participants adapter can
        // show them. With none, the whole participants section is hidden.
        if (publicEvent.getMutualContacts().size() > 0) {
            mutualFriendsText.setVisibility(View.VISIBLE);
            mutualFriendsText.setText(getString(R.string.text_label_mutual, publicEvent.getMutualContacts().size()));
            List<InvitationUser> mutualUsers = new ArrayList<>();
            for (User mutualContact : publicEvent.getMutualContacts()) {
                InvitationUser mutualUser = new InvitationUser();
                mutualUser.setUser(mutualContact);
                mutualUsers.add(mutualUser);
            }
            setupParticipantsAdapter(mutualUsers);
        } else {
            participantsLayout.setVisibility(View.GONE);
        }

        // Privacy 1 hides comments and the floating comment button; 2 shows them. Any other value
        // leaves them as they were.
        switch (publicEvent.getPrivacyStatus()) {
            case 1:
                commentsLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                break;
            case 2:
                commentsLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The invitation description, going/skip row and related parts are hidden, and the public
        // status area and description are shown.
        descriptionLayout.setVisibility(View.GONE);
        skipGoingLayout.setVisibility(View.GONE);
        publicStatusContainer.setVisibility(View.VISIBLE);
        publicDescriptionLayout.setVisibility(View.VISIBLE);

        // userStatus 0 shows an enabled "join". 1 (pending), 2 (rejected) and 3 (participant) show
        // their labels with the layout disabled, so only status 0 can be tapped.
        switch (publicEvent.getUserStatus()) {
            case 0:
                setPublicStatusUi(R.drawable.going_inactive, getString(R.string.text_label_event_join),
                        getResources().getColor(R.color.textInactive), true, true);
                break;
            case 1:
                setPublicStatusUi(R.drawable.pending_inactive, getString(R.string.text_label_event_pending),
                        getResources().getColor(R.color.textInactive), true, false);
                break;
            case 2:
                setPublicStatusUi(R.drawable.rejected_active, getString(R.string.text_label_event_rejected),
                        getResources().getColor(R.color.textAlert), true, false);
                break;
            case 3:
                setPublicStatusUi(R.drawable.going_active, getString(R.string.text_label_event_participant),
                        getResources().getColor(R.color.textActive), true, false);
                break;
            default:
                break;
        }

        // A canceled event (status 1) overrides the status label with "join", disabled, whatever
        // the user's status.
        if (publicEvent.getStatus() == 1) {
            setPublicStatusUi(R.drawable.going_inactive, getString(R.string.text_label_event_join),
                    getResources().getColor(R.color.textInactive), true, false);
        }

        // Unlike bindInvitationDetails, this draws no marker; a refresh that changes the
        // coordinates is drawn only by the next onMapReady.
        if (publicEvent.getLatitude() != null
                && publicEvent.getLongitude() != null) {
            venueLocation = new LatLng(publicEvent.getLatitude(), publicEvent.getLongitude());
        }
    }

    private void bindParticipantsText() {
        // The participants string holds HTML and takes two numbers: accepted invitations, then the
        // number of participants needed.
        participantsText.setText(Html.fromHtml(getString(R.string.text_label_participants,
                invitation.getEvent().getInvitationsAccepted().size(), invitation.getEvent().getNumberOfParticipants())));
    }

    private void bindPublicParticipantsText() {
        // Same string as bindParticipantsText, fed from the public event's counters.
        participantsText.setText(Html.fromHtml(getString(R.string.text_label_participants,
                publicEvent.getAcceptedInvitationsNumber(), publicEvent.getNumberOfParticipants())));
    }

    private void updateDayLabel(String eventDate) {
        try {
            // Both calendars use UTC with a UK locale, and the incoming string is parsed as
            // "yyyy-MM-dd HH:mm:ss" in UTC, the format postComment also writes.
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);
            Calendar eventDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);
            DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
            dbFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            eventDateTime.setTime(dbFormat.parse(eventDate));

            // Formatting both instants to "yyyy-MM-dd" and parsing them back drops the time of
            // day, so only whole days are compared.
            DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
            String todayString = dayFormat.format(today.getTime());
            String eventDateString = dayFormat.format(eventDateTime.getTime());
            Date formattedToday = dayFormat.parse(todayString);
            Date formattedEventDate = dayFormat.parse(eventDateString);
            long diffInMillis = formattedEventDate.getTime() - formattedToday.getTime();
            // The conversion truncates toward zero and the absolute value drops the sign. Example:
            // 172800000 ms gives 2 days, and an event two days in the past also gives 2.
            long diffInDays = Math.abs(TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS));
            // Because the sign is gone, the wording comes from eventType. Types 1 and 3 read as
            // future (today, tomorrow, in N days); the rest read as past (today, yesterday, N days
            // ago).
            if (eventType == 1 || eventType == 3) {
                if (diffInDays == 0) {
                    dayText.setText(getString(R.string.text_label_today));
                } else if (diffInDays == 1) {
                    dayText.setText(getString(R.string.text_label_tomorrow));
                } else {
                    // The N-days strings also get the event's weekday as an upper-case "EEE"
                    // abbreviation from DateFormatter.
                    dayText.setText(getString(R.string.text_label_in_days, diffInDays, DateFormatter.formatUtcDate(eventDate,
                            "EEE").toUpperCase()));
                }
            } else {
                if (diffInDays == 0) {
                    dayText.setText(getString(R.string.text_label_today));
                } else if (diffInDays == 1) {
                    dayText.setText(getString(R.string.text_label_yesterday));
                } else {
                    dayText.setText(getString(R.string.text_label_days_ago, diffInDays, DateFormatter.formatUtcDate(eventDate,
                            "EEE").toUpperCase()));
                }
            }
        } catch (ParseException e) {
            // A date that cannot be parsed leaves the day label unchanged and only prints the
            // stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Confirms leaving. On confirmation, owners must first choose a new owner in
     * TransferOwnershipActivity (request 1009); everyone else leaves at once.
     */
    private void showLeaveEventDialog() {
        MaterialDialog leaveDialog = new MaterialDialog.Builder(this)
            .theme(Theme.LIGHT)
            .titleColorRes(R.color.textActive)
            .title(R.string.dialog_title_leave_event)
            .contentColorRes(R.color.textInactive)
            .content(R.string.dialog_content_leave_event)
            .negativeColorRes(R.color.textActive)
            .negativeText(R.string.dialog_button_cancel)
            .positiveColorRes(R.color.textActive)
            .positiveText(R.string.dialog_button_ok)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (isOwner) {
                        Intent intent = new Intent(EventDetailActivity.this, TransferOwnershipActivity.class);
                        // Sends the participants list built by countParticipants when the options
                        // menu was created.
                        intent.putExtra("participants", Parcels.wrap(participants));
                        startActivityForResult(intent, 1009);
                    } else {
                        // The progress dialog goes into the progressDialog field, which
                        // leaveEvent's callbacks dismiss.
                        showProgressDialog(false,
                                getString(R.string.dialog_title_leaving));
                        leaveEvent();
                    }
                }
            })
            .canceledOnTouchOutside(false)
            .contentGravity(GravityEnum.START)
            .build();
        if (leaveDialog != null) {
            leaveDialog.show();
        }
    }

    /**
     * Confirms deleting, then shows a progress dialog that deleteEvent's callbacks dismiss.
     */
    private void showDeleteEventDialog() {
        MaterialDialog deleteDialog = new MaterialDialog.Builder(this)
            .theme(Theme.LIGHT)
            .titleColorRes(R.color.textActive)
            .title(R.string.dialog_title_delete_event)
            .contentColorRes(R.color.textInactive)
            .content(R.string.dialog_content_delete_event)
            .negativeColorRes(R.color.textActive)
            .negativeText(R.string.dialog_button_cancel)
            .positiveColorRes(R.color.textAlert)
            .positiveText(R.string.dialog_button_delete)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    showProgressDialog(false,
                            getString(R.string.dialog_title_deleting));
                    deleteEvent();
                }
            })
            .canceledOnTouchOutside(false)
            .contentGravity(GravityEnum.START)
            .build();
        if (deleteDialog != null) {
            deleteDialog.show();
        }
    }

    /**
     * Confirms canceling, then shows a progress dialog that cancelEvent's callbacks dismiss.
     */
    private void showCancelEventDialog() {
        MaterialDialog cancelDialog = new MaterialDialog.Builder(this)
            .theme(Theme.LIGHT)
            .titleColorRes(R.color.textActive)
            .title(R.string.dialog_title_cancel_event)
            .contentColorRes(R.color.textInactive)
            .content(R.string.dialog_content_cancel_event)
            .negativeColorRes(R.color.textActive)
            .negativeText(R.string.dialog_button_cancel)
            .positiveColorRes(R.color.textActive)
            .positiveText(R.string.dialog_button_ok)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    showProgressDialog(false,
                            getString(R.string.dialog_title_canceling));
                    cancelEvent();
                }
            })
            .canceledOnTouchOutside(false)
            .contentGravity(GravityEnum.START)
            .build();
        if (cancelDialog != null) {
            cancelDialog.show();
        }
    }

    /**
     * publicStatus 1 uses the make-public texts and anything else the make-private texts; the same
     * value is passed unchanged to updatePublicStatus.
     */
    private void showMakePublicDialog(final int publicStatus) {
        MaterialDialog publicDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title((publicStatus == 1) ?
                        R.string.dialog_title_make_public_event :
                        R.string.dialog_title_make_private_event)
                .contentColorRes(R.color.textInactive)
                .content((publicStatus == 1) ?
                        R.string.dialog_content_make_public_event :
                        R.string.dialog_content_make_private_event)
                .negativeColorRes(R.color.textActive)
                .negativeText(R.string.dialog_button_cancel)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showProgressDialog(false,
                                getString(R.string.dialog_title_updating));
                        updatePublicStatus(publicStatus);
                    }
                })
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();
        if (publicDialog != null) {
            publicDialog.show();
        }
    }

    /**
     * Builds the one-time hint pointing at the toolbar menu. The click listener reads
     * showcaseView, which is assigned before any click can happen.
     */
    private void showShowcase(String showcaseTitle, String showcaseContent) {
        View.OnClickListener eventOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
            }
        };

        showcaseView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(new Target() {
                    @Override
                    public android.graphics.Point getPoint() {
                        // The point is 36 pixels in from the toolbar's right edge at its bottom.
                        // Example: a 1080 by 168 toolbar gives (1044, 168).
                        return new android.graphics.Point(toolbar.getWidth() - 36, toolbar.getHeight());
                    }
                })
                .setContentTitle(showcaseTitle)
                .setContentText(showcaseContent)
                .setOnClickListener(eventOnClickListener)
                .hideOnTouchOutside()
                .build();
        showcaseView.setButtonText(getString(R.string.button_label_got_it));
    }

    /**
     * The boolean parameter hides the publicEvent field inside this method, so reportEvent gets
     * the flag and not the model.
     */
    private void showReportDialog(final boolean publicEvent) {
        MaterialDialog publicDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_report_event)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_report_event)
                .negativeColorRes(R.color.textActive)
                .negativeText(R.string.dialog_button_cancel)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showProgressDialog(false,
                                getString(R.string.dialog_title_reporting));
                        reportEvent(publicEvent);
                    }
                })
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();
        if (publicDialog != null) {
            publicDialog.show();
        }
    }

    /**
     * Replaces the progressDialog reference each time. The API callbacks dismiss whichever dialog
     * was assigned last, so only one progress dialog should be open at a time.
     */
    private void showProgressDialog(boolean cancellable, String title) {
        progressDialog = new MaterialDialog.Builder(this)
            .theme(Theme.LIGHT)
            .titleColorRes(R.color.textActive)
            .title(title)
            .contentColorRes(R.color.textInactive)
            .content(R.string.dialog_content_please_wait)
            .widgetColorRes(R.color.colorPrimary)
            .progress(true, 0)
            .canceledOnTouchOutside(false)
            .cancelable(cancellable)
            .show();
    }

    /**
     * Leaves the invitation's event. When response.isSuccessful() is true the screen closes through
     * finishWithEventLeft, which also removes the calendar entry.
     */
    private void leaveEvent() {
        EventApi service = ApiFactory.createService(EventApi.class, this);
        Call<ResponseBody> callLeaveEvent = service.leaveEvent(invitation.getEvent().getId());
        callLeaveEvent.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                          Response<ResponseBody> response) {
                // Both callback overloads dismiss the progress dialog shown by
                // showLeaveEventDialog or onActivityResult before anything else.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    finishWithEventLeft();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * Deletes by the event's server id; only when response.isSuccessful() is true does it log the deletion
     * and close with result 2000.
     */
    private void deleteEvent() {
        EventApi service = ApiFactory.createService(EventApi.class, this);
        Call<Event> callDeleteEvent = service.deleteEvent(invitation.getEvent().getId());
        callDeleteEvent.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call,
                          Response<Event> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    AnalyticsLogger.logDeleteEvent(AppEventsLogger.newLogger(EventDetailActivity.this));
                    finishWithEventDeleted();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                progressDialog.dismiss();
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * When response.isSuccessful() is true, the returned event is stored on the invitation before closing
     * with 2002, so the caller's cached object holds the canceled state.
     */
    private void cancelEvent() {
        EventApi service = ApiFactory.createService(EventApi.class, this);
        Call<Event> callCancelEvent = service.cancelEvent(invitation.getEvent().getId());
        callCancelEvent.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call,
                          Response<Event> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    AnalyticsLogger.logCancelEvent(AppEventsLogger.newLogger(EventDetailActivity.this));
                    invitation.setEvent(response.body());
                    finishWithEventCanceled();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                progressDialog.dismiss();
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * Called after TransferOwnershipActivity returns 2001. Sends the phone numbers of participants
     * together with the chosen participantId, then closes with result 2004.
     */
    private void addParticipants(int participantId) {
        ArrayList<String> numbersString = new ArrayList<>();
        // Uses participants as countParticipants last built it, which leaves out the current user
        // and inactive users.
        for (User participant : participants) {
            numbersString.add(participant.getPhone());
        }
        EventApi service = ApiFactory.createService(EventApi.class, this);
        Call<Event> callUpdateParticipants = service.updateEventParticipant(
                invitation.getEvent().getId(), numbersString, participantId);
        callUpdateParticipants.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call,
                          Response<Event> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    finishWithEventLeft();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                progressDialog.dismiss();
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * Puts the screen back after a going request does not go through. The user's entry leaves the
     * accepted list for pending (old status 0) or declined (any other), the status string is
     * restored, then the screen is redrawn and the cache updated.
     */
    private void moveAcceptedInvitation(int invitationStatus, final ImageView goingOrSkipImage, final TextView goingOrSkipLabel,
                                        final LinearLayout goingOrSkipLayout) {
        InvitationUser invitationUser = findCurrentUserInvitation(this.invitation.getEvent().getInvitationsAccepted());
        int position = this.invitation.getEvent().getInvitationsAccepted().indexOf(invitationUser);
        this.invitation.getEvent().getInvitationsAccepted().remove(invitationUser);
        if (invitationStatus == 0) {
            this.invitation.getEvent().getInvitationsPending().add(invitationUser);
            this.invitation.setStatus(String.valueOf(0));
            participantsAdapter.refreshItem(position);
            if (this.invitation.getEvent().getInvitationsAccepted().size() == 0) {
                noParticipantsText.setVisibility(View.VISIBLE);
            }
        } else {
            this.invitation.getEvent().getInvitationsDeclined().add(invitationUser);
            this.invitation.setStatus(String.valueOf(2));
            participantsAdapter.refreshItem(position);
            if (this.invitation.getEvent().getInvitationsAccepted().size() == 0) {
                noParticipantsText.setVisibility(View.VISIBLE);
            }
        }
        // Sets the going button back to its inactive drawable and colour and enables it, before
        // bindInvitationDetails redraws the rest.
        goingOrSkipImage.setImageResource(R.drawable.going_inactive);
        goingOrSkipLabel.setTextColor(getResources().getColor(R.color.textInactive));
        goingOrSkipLayout.setEnabled(true);
        // A full redraw brings the count labels back in line with the list sizes, replacing the
        // counts markAsGoing wrote by hand.
        bindInvitationDetails();
        updateCachedInvitation(invitation);
    }

    /**
     * Counterpart for a skip request that does not go through. The entry leaves the declined list
     * for pending (old status 0) or accepted (any other), the status is restored, and the screen
     * is redrawn and cached.
     */
    private void moveDeclinedInvitation(int invitationStatus, ImageView goingOrSkipImage, final TextView goingOrSkipLabel,
                                        final LinearLayout goingOrSkipLayout) {
        InvitationUser invitationUser = findCurrentUserInvitation(this.invitation.getEvent().getInvitationsDeclined());
        this.invitation.getEvent().getInvitationsDeclined().remove(invitationUser);
        if (invitationStatus == 0) {
            this.invitation.getEvent().getInvitationsPending().add(invitationUser);
            this.invitation.setStatus(String.valueOf(0));
            if (this.invitation.getEvent().getInvitationsAccepted().size() == 0) {
                noParticipantsText.setVisibility(View.VISIBLE);
            }
        } else {
            // Inserted at index 0, as markAsGoing does, where the adapter is told of it.
            this.invitation.getEvent().getInvitationsAccepted().add(0, invitationUser);
            this.invitation.setStatus(String.valueOf(1));
            participantsAdapter.scrollToPosition(0, participantsLayoutManager);
            if (this.invitation.getEvent().getInvitationsAccepted().size() > 0) {
                noParticipantsText.setVisibility(View.GONE);
            }
        }
        goingOrSkipImage.setImageResource(R.drawable.skip_inactive);
        goingOrSkipLabel.setTextColor(getResources().getColor(R.color.textInactive));
        goingOrSkipLayout.setEnabled(true);
        bindInvitationDetails();
        updateCachedInvitation(invitation);
    }

    /**
     * Phone numbers from all three invitation lists, the current user included. updatePublicStatus
     * sends them with a privacy change.
     */
    private ArrayList<String> collectPhoneNumbers() {
        ArrayList<String> finalList = new ArrayList<>();
        for (InvitationUser invitationUser : invitation.getEvent().getInvitationsAccepted()) {
            finalList.add(invitationUser.getUser().getPhone());
        }
        for (InvitationUser invitationUser : invitation.getEvent().getInvitationsDeclined()) {
            finalList.add(invitationUser.getUser().getPhone());
        }
        for (InvitationUser invitationUser : invitation.getEvent().getInvitationsPending()) {
            finalList.add(invitationUser.getUser().getPhone());
        }
        return finalList;
    }

    /**
     * Returns the first non-null entry whose user id equals the stored user id, or null when the
     * user is not in the list.
     */
    private InvitationUser findCurrentUserInvitation(ArrayList<InvitationUser> invitationList) {
        InvitationUser invitationUser = null;
        for (InvitationUser invitation : invitationList) {
            if (invitation != null) {
                if (invitation.getUser().getId() == Prefs.getUserId(this)) {
                    invitationUser = invitation;
                    break;
                }
            }
        }
        return invitationUser;
    }

    /**
     * Server id of the displayed event from whichever model is loaded, unlike the eventIndex field,
     * which is a list index or sentinel.
     */
    private int getEventId() {
        return invitation != null ? invitation.getEvent().getId() : publicEvent.getId();
    }

    /**
     * Sets image, text, colour and caps of the public status area in one call; layoutEnabled
     * decides whether tapping it does anything.
     */
    private void setPublicStatusUi(int statusImage, String statusText, int textColor, boolean capitalized, boolean layoutEnabled) {
        publicStatusImage.setImageResource(statusImage);
        publicStatusText.setText(statusText);
        publicStatusText.setTextColor(textColor);
        publicStatusText.setAllCaps(capitalized);
        eventPublicStatusLayout.setEnabled(layoutEnabled);
    }

    /**
     * The side already chosen is passed false so tapping it again does nothing; only the other
     * side stays enabled.
     */
    private void setGoingSkipButtons(int goingImageDrawable, int skipImageDrawable, int goingTextColor,
                                     int skipTextColor, boolean goingEnabled, boolean skipEnabled) {
        goingImage.setImageResource(goingImageDrawable);
        skipImage.setImageResource(skipImageDrawable);
        goingLabel.setTextColor(goingTextColor);
        skipLabel.setTextColor(skipTextColor);
        goingLayout.setEnabled(goingEnabled);
        skipLayout.setEnabled(skipEnabled);
    }

    /**
     * Sets the toolbar as the action bar and configures it when one is present. Type 2 screens
     * also get recoloured bars.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_event_detail);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        if (eventType == 2) {
            // Colouring the status bar needs the system-bar-background flag and an API level from
            // Lollipop up; older devices only get the toolbar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.textActiveDark));
            }
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.textActive)));
        }
    }

    /**
     * Privacy 0, 1 and 2 each have a self and an other-host string, the others taking the host's
     * full name. Any other value leaves the label unchanged.
     */
    private void setHostedByText(boolean currentUserIsHost, int privacyStatus, String fullName) {
        switch (privacyStatus) {
            case 0:
                if (currentUserIsHost) {
                    creatorText.setText(getString(R.string.text_label_hosted_by_you));
                } else {
                    creatorText.setText(getString(R.string.text_label_hosted_by, fullName));
                }
                break;
            case 1:
                if (currentUserIsHost) {
                    creatorText.setText(getString(R.string.text_label_hosted_by_you_public));
                } else {
                    creatorText.setText(getString(R.string.text_label_hosted_by_public, fullName));
                }
                break;
            case 2:
                if (currentUserIsHost) {
                    creatorText.setText(getString(R.string.text_label_hosted_by_you_public_instant_join));
                } else {
                    creatorText.setText(getString(R.string.text_label_hosted_by_public_instant_join, fullName));
                }
                break;
        }
    }

    private void setVisibilityIfAtLeast(LinearLayout participantsFullLayout, int participantSize, int totalNumberOfParticipants) {
        // The comparison is inclusive. Example: 0 accepted of 0 needed shows the layout.
        if (participantSize >= totalNumberOfParticipants) {
            participantsFullLayout.setVisibility(View.VISIBLE);
        } else {
            participantsFullLayout.setVisibility(View.GONE);
        }
    }

    private void updateListPadding() {
        int buttonHeight = actionButton.getHeight();
        // Bottom padding is one and a half button heights. Example: a 168 pixel button gives 252.
        // Before layout the height is 0, so no padding is added.
        commentsRecycler.setPadding(0, 0, 0, buttonHeight + (buttonHeight / 2));
    }

    /**
     * Posted to a Handler so it runs after the current layout pass, when detailLayout has a width
     * for the padding below.
     */
    private void showVenueOnMap(final LatLng venue, final String venueLabel) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions()
                        .position(venue)
                        .title(venueLabel));
                // Left padding is the detail panel width divided by 1.25 and rounded. Example:
                // 1000 pixels gives 800. The map then centres the venue in the area to the right
                // of that padding.
                googleMap.setPadding((int) Math.round(detailLayout.getWidth() / 1.25), 0, 0, 0);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(venue).zoom(15.0F).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
    }

    /**
     * Shows the comment at once as a local EventMessage with a random id, the stored user's
     * details and a UTC timestamp. It is then sent, and either given the server id or removed
     * again.
     */
    private void postComment() {
        // Hide no comments text
        noCommentsText.setVisibility(View.GONE);
        // Date formatting in UTC
        DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Timestamps are written in UTC as "yyyy-MM-dd HH:mm:ss", the same format updateDayLabel
        // parses.
        dbFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        // Create dummy comment
        final EventMessage commentMessage =
                new EventMessage(new Random().nextInt(),
                        String.valueOf(Prefs.getUserId(this)),
                        String.valueOf(getEventId()),
                        commentEditText.getText().toString().trim(),
                        dbFormat.format(c.getTime()),
                        new User(Prefs.getUserId(this),
                                Prefs.getFirstName(this),
                                Prefs.getLastName(this),
                                Prefs.getEmail(this),
                                Prefs.getPhoneNumber(this),
                                Prefs.getUserPhotoUrl(this),
                                1));
        // Send comment to api
        final int requestInvitationId = getEventId();
        // User id and text are captured now, because hideCommentBox clears the edit box when its
        // animation ends, before the delayed send runs.
        final int requestUserId = Prefs.getUserId(this);
        final String messageString = commentEditText.getText().toString().trim();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms the comment goes in at index 0, the top of the vertical list, and
                // only then is the request built and sent.
                commentsAdapter.insertComment(commentMessage, 0);
                EventMessageApi service = ApiFactory.createService(EventMessageApi.class, EventDetailActivity.this);
                Call<EventMessage> callPostComment = service.postEventMessage(
                        requestInvitationId,
                        requestUserId,
                        messageString);
                callPostComment.enqueue(new Callback<EventMessage>() {
                    @Override
                    public void onResponse(Call<EventMessage> call, Response<EventMessage> response) {
                        // Both callback overloads hide the progress bar shown by the send button.
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // When response.isSuccessful() is true, the random id is replaced with the id
                            // from the returned message, so later changes can find the comment by
                            // its real id.
                            commentMessage.setId(response.body().getId());
                        } else {
                            showSnackbar(getString(R.string.snackbar_message_error_occurred),
                                    Snackbar.LENGTH_SHORT, true);
                            // On the other branch, and in the Throwable overload, the local
                            // comment is taken back out of the adapter after the snackbar.
                            commentsAdapter.removeComment(commentMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<EventMessage> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        showSnackbar(getString(R.string.snackbar_message_error_occurred),
                                Snackbar.LENGTH_SHORT, true);
                        commentsAdapter.removeComment(commentMessage);
                    }
                });
            }
        }, 500);
        // Update list padding
        updateListPadding();
    }

    /**
     * Fetches the invitation by id and copies status, mute flag and event into the existing object
     * instead of replacing it, so the cached entry, which is the same object, changes too.
     */
    private void refreshInvitation() {
        EventInvitationApi service = ApiFactory.createService(EventInvitationApi.class, this);
        Call<Invitation> callGetInvitation = service.getInvitationDetails(invitation.getId());
        callGetInvitation.enqueue(new Callback<Invitation>() {
            @Override
            public void onResponse(Call<Invitation> call,
                          Response<Invitation> response) {
                // Both overloads stop the swipe-refresh indicator, whether the refresh came from a
                // swipe or from onCreate.
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    invitation.setStatus(response.body().getStatus());
                    invitation.setMuteNotifications(response.body().getMuteNotifications());
                    invitation.setEvent(response.body().getEvent());
                    // Redraws everything and builds a new participants adapter from the copied
                    // event.
                    refreshParticipants();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<Invitation> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * Fetches the public event and redraws from it when response.isSuccessful() is true. Unlike
     * refreshInvitation, it swaps in the new object and then replaces the cache entry.
     */
    private void refreshPublicEvent() {
        EventApi service = ApiFactory.createService(EventApi.class, this);
        Call<EventPublic> callGetPublicEvent = service.getPublicEvent(publicEvent.getId());
        callGetPublicEvent.enqueue(new Callback<EventPublic>() {
            @Override
            public void onResponse(Call<EventPublic> call,
                          Response<EventPublic> response) {
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    EventPublic refreshedEvent = response.body();
                    // A change from privacy 1 to 2 needs a comments adapter that onCreate never
                    // built for this event, so comments are set up before the new object is
                    // stored.
                    if (publicEvent.getPrivacyStatus() == 1
                        && refreshedEvent.getPrivacyStatus() == 2) {
                        setupAndLoadComments();
                    }
                    publicEvent = refreshedEvent;
                    bindPublicEventDetails();
                    replaceCachedPublicEvent(refreshedEvent);
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<EventPublic> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * Writes the invitation into the declined list and into the list for the current type. Type 3
     * has no list here, and an entry absent from a list is skipped.
     */
    private void updateCachedInvitation(Invitation updatedInvitation) {
        // Replace updated invitation in cache
        // Update declined invitation list
        replaceInvitationInList(EventInvitationState.getInstance().getDeclinedInvitations(), updatedInvitation);
        // Update type specific invitations list
        if (eventType == 1) {
            replaceInvitationInList(EventInvitationState.getInstance().getInvitations(), updatedInvitation);
        } else if (eventType == 2) {
            replaceInvitationInList(EventInvitationState.getInstance().getAcceptedInvitations(), updatedInvitation);
        }
    }

    private void replaceInvitationInList(List<Invitation> invitations, Invitation updatedInvitation) {
        // The match uses equals, not identity, so a changed copy replaces the cached entry that
        // equals it; only the first match is replaced.
        for (Invitation cachedInvitation : invitations) {
            if (cachedInvitation.equals(updatedInvitation)) {
                int index = invitations.indexOf(cachedInvitation);
                invitations.set(index, updatedInvitation);
                break;
            }
        }
    }

    /**
     * Same equals-based replacement in the cached public events list, stopping at the first match.
     */
    private void replaceCachedPublicEvent(EventPublic eventPublic) {
        for (EventPublic cachedEvent : EventInvitationState.getInstance().getEvents()) {
            if (cachedEvent.equals(eventPublic)) {
                int index = EventInvitationState.getInstance().getEvents().indexOf(cachedEvent);
                EventInvitationState.getInstance().getEvents().set(index, eventPublic);
                break;
            }
        }
    }

    private void showAddToCalendarDialog() {
        MaterialDialog calendarDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_calendar_add_event)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_calendar_add_event)
                .negativeColorRes(R.color.textActive)
                .negativeText(R.string.dialog_button_no)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.dialog_button_yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The calendar gets a minimal Event built only from the public event's id,
                        // sport, address and date-time.
                        Event event = new Event(publicEvent.getId(),
                                publicEvent.getSport(),
                                publicEvent.getAddress(),
                                publicEvent.getDateTime());
                        CalendarHelper.getInstance().addEvent(event, EventDetailActivity.this);
                        // Both answers end in onJoinedPublicEvent, so declining the calendar entry
                        // still joins.
                        onJoinedPublicEvent();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onJoinedPublicEvent();
                    }
                })
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();
        if (calendarDialog != null) {
            calendarDialog.show();
        }
    }

    /**
     * Sends the join request first, then opens a joining dialog stored in progressDialog and shows
     * the participant state, with userStatus 3, before the server answers.
     */
    private void onJoinedPublicEvent() {
        requestPublicJoin(publicStatusImage, publicStatusText, eventPublicStatusLayout);
        // The dialog is dismissed in the callbacks of openMyInvitation and
        // loadInvitationAndRelaunch, which run only for privacy 2 events, or by resetJoinButton
        // when the join request does not go through.
        progressDialog = DialogUtils.showMessageDialog(this,
                getString(R.string.dialog_title_joining),
                getString(R.string.dialog_content_please_wait));
        setPublicStatusUi(R.drawable.going_active, getString(R.string.text_label_event_participant),
                getResources().getColor(R.color.textActive), true, false);
        publicEvent.setUserStatus(3);
    }

    private void requestPublicJoin(final ImageView statusImage, final TextView statusText, final LinearLayout layout) {
        PreInvitationApi service = ApiFactory.createService(PreInvitationApi.class, this);
        // Creates a pre-invitation for the stored user on this event, always passing 0 as the
        // third argument.
        Call<PreInvitation> callCreatePreInvitation = service.createPreInvitation(
                Prefs.getUserId(this),
                publicEvent.getId(),
                0);
        callCreatePreInvitation.enqueue(new Callback<PreInvitation>() {
            @Override
            public void onResponse(Call<PreInvitation> call, Response<PreInvitation> response) {
                if (response.isSuccessful()) {
                    // On an instant-join event (privacy 2) joining goes on to find the user's new
                    // invitation and reopen the screen as a private event. For privacy 1 the
                    // screen stays on "pending".
                    if (publicEvent.getPrivacyStatus() == 2) {
                        openMyInvitation(publicEvent.getId());
                    }
                    AnalyticsLogger.logJoinedPublicEvent(AppEventsLogger.newLogger(EventDetailActivity.this));
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                    // On the other branch, and in the Throwable overload, the screen goes back to
                    // the join state through resetJoinButton.
                    resetJoinButton(statusImage, statusText, layout);
                }
            }

            @Override
            public void onFailure(Call<PreInvitation> call, Throwable t) {
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
                resetJoinButton(statusImage, statusText, layout);
            }
        });
    }

    /**
     * Closes the joining dialog, sets userStatus back to 0 and makes the join area tappable again,
     * using the going drawable and active colour.
     */
    private void resetJoinButton(ImageView statusImage, TextView statusText, LinearLayout layout) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        publicEvent.setUserStatus(0);
        statusImage.setImageResource(R.drawable.going_active);
        statusText.setTextColor(getResources().getColor(R.color.textActive));
        statusText.setAllCaps(true);
        statusText.setText(getString(R.string.text_label_event_join));
        layout.setEnabled(true);
    }

    /**
     * Confirmation used when the current status is not "0". 1 runs the going path with the
     * calendar prompt; anything else runs the skip path with calendar removal.
     */
    private void showStatusChangeDialog(final int invitationStatus) {
        MaterialDialog statusChangeDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_changing_status)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_changing_status)
                .negativeColorRes(R.color.textActive)
                .negativeText(R.string.dialog_button_cancel)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (invitationStatus == 1) {
                            markAsGoing();
                            CalendarHelper.getInstance().promptToAddEvent(invitation.getEvent(), EventDetailActivity.this);
                        } else {
                            markAsSkipped();
                            CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), EventDetailActivity.this);
                        }
                    }
                })
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();
        if (statusChangeDialog != null) {
            statusChangeDialog.show();
        }
    }

    /**
     * Sends the request with the old status parsed from the status string, which must therefore be
     * numeric. It then moves the user's entry locally before any answer arrives, and
     * changeRsvpStatus undoes the move if the request does not go through.
     */
    private void markAsGoing() {
        changeRsvpStatus(invitation.getId(), 1, Integer.parseInt(invitation.getStatus()),
                goingImage, goingLabel, goingLayout);
        // Reads the counts shown on screen by splitting the labels on spaces and parsing the first
        // word, not from the list sizes.
        String[] goingText = goingDescriptionText.getText().toString().split(" ");
        String[] skippedText = skipDescriptionText.getText().toString().split(" ");
        String[] waitingText = waitingDescriptionText.getText().toString().split(" ");
        // Coming from pending, the user's entry moves from the pending list to the front of the
        // accepted list; otherwise it moves from the declined list.
        if (invitation.getStatus().equals(String.valueOf(0))) {
            InvitationUser invitationUser =
                    findCurrentUserInvitation(invitation.getEvent().getInvitationsPending());
            invitation.getEvent().getInvitationsPending().remove(invitationUser);
            invitation.getEvent().getInvitationsAccepted().add(0, invitationUser);
            participantsAdapter.scrollToPosition(0, participantsLayoutManager);
        } else {
            InvitationUser invitationUser =
                    findCurrentUserInvitation(invitation.getEvent().getInvitationsDeclined());
            invitation.getEvent().getInvitationsDeclined().remove(invitationUser);
            invitation.getEvent().getInvitationsAccepted().add(0, invitationUser);
            participantsAdapter.scrollToPosition(0, participantsLayoutManager);
        }
        // The status becomes "1" only after the entry has moved, because the branch above depends
        // on the old status.
        invitation.setStatus(String.valueOf(1));
        bindParticipantsText();
        // The earlier state is read from button state. A disabled skip means the user had skipped.
        // Example: "2 going" and "1 skip" become "3 going" and "0 skip"; from waiting, one moves
        // from waiting to going.
        if (!skipLayout.isEnabled()) {
            skipDescriptionText.setText((Integer.valueOf(skippedText[0])-1) +
                    " " + getString(R.string.fragment_participants_skip));
            goingDescriptionText.setText((Integer.valueOf(goingText[0])+1) +
                    " " + getString(R.string.fragment_participants_going));
        } else {
            waitingDescriptionText.setText((Integer.valueOf(waitingText[0])-1) +
                    " " + getString(R.string.fragment_participants_waiting));
            goingDescriptionText.setText((Integer.valueOf(goingText[0])+1) +
                    " " + getString(R.string.fragment_participants_going));
        }
        if (invitation.getEvent().getInvitationsAccepted().size() > 0) {
            noParticipantsText.setVisibility(View.GONE);
        }
        // Going may fill the event, so the full banner is checked again against the new accepted
        // count.
        setVisibilityIfAtLeast(descriptionFullLayout, invitation.getEvent().getInvitationsAccepted().size(),
                invitation.getEvent().getNumberOfParticipants());
        // Marks going as chosen: going active and disabled, skip inactive and enabled.
        setGoingSkipButtons(R.drawable.going_active, R.drawable.skip_inactive,
                getResources().getColor(R.color.textActive),
                getResources().getColor(R.color.textInactive), false, true);
        // Writes the changed invitation back into the cached lists so the caller sees the new
        // status.
        updateCachedInvitation(invitation);
    }

    /**
     * Mirror of markAsGoing for skipping: the request is sent with the old status, the entry moves
     * to the end of the declined list, and the labels are adjusted by one.
     */
    private void markAsSkipped() {
        changeRsvpStatus(invitation.getId(), 2, Integer.parseInt(invitation.getStatus()),
                skipImage, skipLabel, skipLayout);
        String[] goingText = goingDescriptionText.getText().toString().split(" ");
        String[] skippedText = skipDescriptionText.getText().toString().split(" ");
        String[] waitingText = waitingDescriptionText.getText().toString().split(" ");
        if (invitation.getStatus().equals(String.valueOf(0))) {
            InvitationUser invitationUser =
                    findCurrentUserInvitation(invitation.getEvent().getInvitationsPending());
            invitation.getEvent().getInvitationsPending().remove(invitationUser);
            invitation.getEvent().getInvitationsDeclined().add(invitationUser);
        } else {
            InvitationUser invitationUser =
                    findCurrentUserInvitation(invitation.getEvent().getInvitationsAccepted());
            // The adapter item is refreshed using the index taken before the entry leaves the
            // accepted list.
            participantsAdapter.refreshItem(invitation.getEvent().getInvitationsAccepted().indexOf(invitationUser));
            invitation.getEvent().getInvitationsAccepted().remove(invitationUser);
            invitation.getEvent().getInvitationsDeclined().add(invitationUser);
        }
        invitation.setStatus(String.valueOf(2));
        bindParticipantsText();
        // A disabled going button means the user had been going, so one moves from going to skip;
        // otherwise one moves from waiting to skip. Example: "3 going" and "1 skip" become "2
        // going" and "2 skip".
        if (!goingLayout.isEnabled()) {
            goingDescriptionText.setText((Integer.valueOf(goingText[0])-1) +
                    " " + getString(R.string.fragment_participants_going));
            skipDescriptionText.setText((Integer.valueOf(skippedText[0])+1) +
                    " " + getString(R.string.fragment_participants_skip));
        } else {
            waitingDescriptionText.setText((Integer.valueOf(waitingText[0])-1) +
                    " " + getString(R.string.fragment_participants_waiting));
            skipDescriptionText.setText((Integer.valueOf(skippedText[0])+1) +
                    " " + getString(R.string.fragment_participants_skip));
        }
        // The empty-participants check is delayed 250 ms, giving the adapter's item change time to
        // be drawn before the text appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (invitation.getEvent().getInvitationsAccepted().size() == 0) {
                    noParticipantsText.setVisibility(View.VISIBLE);
                }
            }
        }, 250);
        setVisibilityIfAtLeast(descriptionFullLayout, invitation.getEvent().getInvitationsAccepted().size(),
                invitation.getEvent().getNumberOfParticipants());
        setGoingSkipButtons(R.drawable.going_inactive, R.drawable.skip_active,
                getResources().getColor(R.color.textInactive),
                getResources().getColor(R.color.textActive), true, false);
        updateCachedInvitation(invitation);
    }

    /**
     * Sends the new status. When response.isSuccessful() is true the mute flag is set from the new status and
     * the analytics event logged. When it is false, or the call throws, the move is undone with
     * the button views passed in.
     */
    private void changeRsvpStatus(int invitationId, final int invitationStatus, final int oldInvitationStatus,
                                  final ImageView goingOrSkipImage, final TextView goingOrSkipLabel,
                                  final LinearLayout goingOrSkipLayout) {
        EventInvitationApi service = ApiFactory.createService(EventInvitationApi.class, this);
        Call<Invitation> callUpdateInvitationStatus = service.updateInvitationStatus(
                invitationId, invitationStatus);
        callUpdateInvitationStatus.enqueue(new Callback<Invitation>() {
            @Override
            public void onResponse(Call<Invitation>
                                  call, Response<Invitation> response) {
                if (response.isSuccessful()) {
                    // Going sets the stored mute flag to 0 and skipping to 1, without asking the
                    // server for its value.
                    invitation.setMuteNotifications((invitationStatus == 1) ? 0 : 1);
                    supportInvalidateOptionsMenu();
                    // Analytics gets the privacy status of the returned event, not the cached one.
                    int privacyStatus = response.body().getEvent().getPrivacyStatus();
                    if (invitationStatus == 1) {
                        AnalyticsLogger.logAcceptedInvitation(AppEventsLogger.newLogger(EventDetailActivity.this), privacyStatus);
                    } else {
                        AnalyticsLogger.logDeclinedInvitation(AppEventsLogger.newLogger(EventDetailActivity.this), privacyStatus);
                    }
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                    // The undo path follows the requested status: a going request undoes through
                    // moveAcceptedInvitation, a skip request through moveDeclinedInvitation, each
                    // given the old status.
                    if (invitationStatus == 1) {
                        moveAcceptedInvitation(oldInvitationStatus, goingOrSkipImage, goingOrSkipLabel, goingOrSkipLayout);
                    } else {
                        moveDeclinedInvitation(oldInvitationStatus, goingOrSkipImage, goingOrSkipLabel, goingOrSkipLayout);
                    }
                }
            }

            @Override
            public void onFailure(Call<Invitation> call, Throwable t) {
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
                if (invitationStatus == 1) {
                    moveAcceptedInvitation(oldInvitationStatus, goingOrSkipImage, goingOrSkipLabel, goingOrSkipLayout);
                } else {
                    moveDeclinedInvitation(oldInvitationStatus, goingOrSkipImage, goingOrSkipLabel, goingOrSkipLayout);
                }
            }
        });
    }

    /**
     * Sends the new privacy status with every participant's phone number. When response.isSuccessful() is
     * true it stores the returned event and closes with 2003.
     */
    private void updatePublicStatus(final int privacyStatus) {
        EventApi service = ApiFactory.createService(EventApi.class, this);
        Call<Event> callPutEvent = service.updateEventPrivacy(
                invitation.getEvent().getId(),
                collectPhoneNumbers(),
                privacyStatus);
        callPutEvent.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call,
                          Response<Event> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Only a change to privacy 1 is logged to analytics; making an event private
                    // is not.
                    if (privacyStatus == 1) {
                        AnalyticsLogger.logMakePrivateEventPublic(AppEventsLogger.newLogger(EventDetailActivity.this));
                    }
                    invitation.setEvent(response.body());
                    supportInvalidateOptionsMenu();
                    finishWithPrivacyChanged();
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                progressDialog.dismiss();
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    private void reportEvent(final boolean isPublicEvent) {
        EventApi service = ApiFactory.createService(EventApi.class, this);
        // The flag from showReportDialog picks the public event's id or the invitation's event id.
        Call<Report> callPostReport = service.reportEvent((isPublicEvent)
                ? publicEvent.getId() : invitation.getEvent().getId());
        callPostReport.enqueue(new Callback<Report>() {
            @Override
            public void onResponse(Call<Report> call,
                          Response<Report> response) {
                progressDialog.dismiss();
                // Success and failure both show a snackbar and keep the screen open.
                if (response.isSuccessful()) {
                    showSnackbar(getString(R.string.snackbar_message_event_reported),
                            Snackbar.LENGTH_SHORT, false);
                } else {
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<Report> call, Throwable t) {
                progressDialog.dismiss();
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * Sends true when the stored flag is 0, asking for the opposite of the current state.
     */
    private void toggleMuteNotifications(final MenuItem item) {
        EventInvitationApi service = ApiFactory.createService(EventInvitationApi.class, this);
        Call<MuteNotification> putMuteNotification = service.updateMuteNotification(
                invitation.getId(),
                invitation.getMuteNotifications() == 0);
        putMuteNotification.enqueue(new Callback<MuteNotification>() {
            @Override
            public void onResponse(Call<MuteNotification> call, Response<MuteNotification> response) {
                if (response.isSuccessful()) {
                    // The stored flag is taken from the server's answer, as 1 or 0, not from what
                    // was asked, and is then written back to the cache.
                    invitation.setMuteNotifications(
                            response.body().isMuteNotifications() ? 1 : 0);
                    updateCachedInvitation(invitation);
                } else {
                    // On the other branch the item is reset from the unchanged stored flag, so the
                    // label shown before the request comes back.
                    updateMuteMenuItem(item);
                    showSnackbar(getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(Call<MuteNotification> call, Throwable t) {
                updateMuteMenuItem(item);
                showSnackbar(getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    /**
     * Sets the mute item's title and icon from the stored flag; toggleMuteNotifications calls it
     * when its request does not go through.
     */
    private void updateMuteMenuItem(MenuItem item) {
        // Update the menu item title
        if (invitation.getMuteNotifications() == 0) {
            item.setTitle(getString(R.string.menu_mute_label));
            item.setIcon(getResources().getDrawable(R.drawable.ic_notifications_white_24dp));
        } else {
            item.setTitle(getString(R.string.menu_unmute_label));
            item.setIcon(getResources().getDrawable(R.drawable.ic_notifications_off_white_24dp));
        }
    }

    /**
     * Finds this user's invitation for an event just joined. The event is fetched, and each
     * invitation whose user id equals the stored id is loaded and the screen relaunched.
     */
    private void openMyInvitation(int eventId) {
        EventApi eventService = ApiFactory.createService(EventApi.class, this);
        Call<Event> callGetEvent = eventService.getEvent(eventId);
        callGetEvent.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call,
                          Response<Event> response) {
                if (response.isSuccessful()) {
                    for (InvitationDetails invitation : response.body().getEventInvitations()) {
                        if (invitation.getUserId() == Prefs.getUserId(EventDetailActivity.this)) {
                            loadInvitationAndRelaunch(invitation.getId());
                        }
                    }
                } else {
                    // When response.isSuccessful() is false, or the call throws, only the joining dialog is
                    // dismissed and the screen stays.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the full invitation, closes this screen with result 2005 and starts a new detail
     * screen for it under request 1002.
     */
    private void loadInvitationAndRelaunch(int invitationId) {
        EventInvitationApi invitationService = ApiFactory.createService(EventInvitationApi.class, this);
        Call<Invitation> callGetInvitation = invitationService.getInvitationDetails(invitationId);
        callGetInvitation.enqueue(new Callback<Invitation>() {
            @Override
            public void onResponse(Call<Invitation> call,
                          Response<Invitation> response) {
                if (response.isSuccessful()) {
                    finishWithEventUpdated();
                    Intent detailIntent = new Intent(EventDetailActivity.this, EventDetailActivity.class);
                    // The -1 sentinel makes the new screen's loadEventFromCache read the single
                    // invitation stored on the next line, which is set before the activity starts.
                    detailIntent.putExtra("eventDetailsId", -1);
                    EventInvitationState.getInstance().setInvitation(response.body());
                    startActivityForResult(detailIntent, 1002);
                } else {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Invitation> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Used after a successful recreate (request 1006): RESULT_CANCELED with an empty intent.
     */
    private void finishWithCancel() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Result 2004 after leaving or transferring ownership. The calendar entry is removed and the
     * invitation is returned under "eventDetails".
     */
    private void finishWithEventLeft() {
        CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), this);
        Intent intent = new Intent();
        intent.putExtra("eventDetails", Parcels.wrap(invitation));
        setResult(2004, intent);
        finish();
    }

    /**
     * Result 2005 with no data, used just before the screen is relaunched for a newly joined
     * public event.
     */
    private void finishWithEventUpdated() {
        setResult(2005, new Intent());
        finish();
    }

    /**
     * Result 2000 after deletion. The calendar entry is removed and the deleted invitation
     * returned under "eventDetails".
     */
    private void finishWithEventDeleted() {
        CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), this);
        Intent intent = new Intent();
        intent.putExtra("eventDetails", Parcels.wrap(invitation));
        setResult(2000, intent);
        finish();
    }

    /**
     * Result 2002 after canceling; the calendar entry is removed and no data is attached.
     */
    private void finishWithEventCanceled() {
        CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), this);
        setResult(2002, new Intent());
        finish();
    }

    /**
     * Result 2003 after a privacy change, with no data.
     */
    private void finishWithPrivacyChanged() {
        setResult(2003, new Intent());
        finish();
    }

    /**
     * 1005 is the edit screen, 1006 the recreate screen, 1008 the participants and add-participant
     * screens, and 1009 ownership transfer; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1005:
                if (resultCode == RESULT_OK) {
                    // Broadcast event change
                    EventBus.getDefault().post(new EventChangedEvent());
                    // Update event details
                    Invitation updatedInvitation = Parcels.unwrap(
                            data.getParcelableExtra("eventDetails"));
                    // The edited invitation comes back in "eventDetails" and its event replaces the
                    // invitation's event before anything is redrawn.
                    invitation.setEvent(updatedInvitation.getEvent());
                    // Makes the next comment page replace the list instead of being appended to
                    // the comments already loaded.
                    resetComments = true;
                    refreshParticipants();
                    // Builds a new adapter and loads the page held in pageNumber, with
                    // resetComments set so the old comments are dropped when it arrives.
                    setupAndLoadComments();
                    // The server copy is fetched after the local redraw, so any further changes
                    // from the edit show up when it answers.
                    refreshInvitation();
                    supportInvalidateOptionsMenu();
                }
                // A 2001 result from the edit screen is passed straight on to this screen's
                // caller, and the screen closes.
                if (resultCode == 2001) {
                    setResult(2001, new Intent());
                    finish();
                }
                break;
            case 1006:
                if (resultCode == RESULT_OK) {
                    // Broadcast event change
                    EventBus.getDefault().post(new EventChangedEvent());
                    finishWithCancel();
                }
                break;
            case 1008:
                if (resultCode == RESULT_OK) {
                    // The participants and add-participant screens write into the cached lists, so
                    // the model is read again from the cache before it is redrawn.
                    loadEventFromCache();
                    refreshParticipants();
                    supportInvalidateOptionsMenu();
                }
                break;
            case 1009:
                // 2001 from the transfer screen carries "participantId" (0 when missing); the
                // leave then finishes through addParticipants with a progress dialog showing.
                if (resultCode == 2001) {
                    showProgressDialog(false, getString(R.string.dialog_title_leaving));
                    addParticipants(data.getIntExtra("participantId", 0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
