/*
 * Runs the logged-in home screen: five tabbed fragments in a ViewPager, a floating button for
 * creating events, and a toolbar whose title, icons and menu follow the selected tab. onCreate
 * first sends users with an empty stored token to CheckPhoneActivity, handles any
 * push-notification extras, then builds the views and starts a permission chain (contacts, read
 * calendar, write calendar) that ends with a one-time tutorial overlay. The chain moves forward
 * either directly or through onRequestPermissionsResult, so every branch must call the next step.
 * Results from child activities and EventBus events refresh the fragments, which are looked up by
 * their fixed position in the pager adapter.
 */
package com.pelbevio.falijedan.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.adapter.EventListAdapter;
import com.pelbevio.falijedan.adapter.PublicEventListAdapter;
import com.pelbevio.falijedan.adapter.TabPagerAdapter;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.UserDetails;
import com.pelbevio.falijedan.service.RegistrationIntentService;
import com.pelbevio.falijedan.ui.home.NotificationsFragment;
import com.pelbevio.falijedan.ui.home.PastEventsFragment;
import com.pelbevio.falijedan.ui.home.ProfileFragment;
import com.pelbevio.falijedan.ui.home.PublicEventsFragment;
import com.pelbevio.falijedan.ui.home.EventListFragment;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.UserApi;
import com.pelbevio.falijedan.util.ContactUtils;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.events.EventChangedEvent;
import com.pelbevio.falijedan.util.events.RefreshEventsEvent;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class MainActivity extends AppCompatActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    private CoordinatorLayout coordinatorLayout;

    private Toolbar toolbar;
    private ActionBar actionBar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton fab;

    private TabPagerAdapter pagerAdapter;

    /**
     * The one overlay currently on screen, shared by both showcase methods and their click
     * listeners; each call to a showcase method replaces it.
     */
    private ShowcaseView showcase;

    /**
     * The push fields default to 0 or null when the launching intent has no such extras; the int
     * ids are handed to TabPagerAdapter in setupViewPager, so they must be read before initViews
     * runs.
     */
    private int pushEventId;
    private int pushInvitationId;
    private int pushEventTypeKey;
    private int notificationId;

    private String notificationType;
    private String surveyKey;

    /**
     * Indexed by tab position. Only entry 0 is an active icon because the pager starts on page 0;
     * after that the tab listener swaps icons, and this array is only used once, in setupTabIcons.
     */
    private int[] tabIcons = {
            R.drawable.explore_active,
            R.drawable.upcoming_inactive,
            R.drawable.past_inactive,
            R.drawable.notif_inactive,
            R.drawable.profile_inactive
    };

    private UserDetails userDetails;

    /**
     * Counts clicks inside the current overlay: at step 0 a click either moves the overlay to a
     * second target or closes it, at step 1 it closes. Only showUpcomingShowcase resets it to 0,
     * so the public overlay relies on the field's starting value.
     */
    private int showcaseStep = 0;

    /**
     * The order of addFragment calls fixes the positions 0 to 4 (public, upcoming, past,
     * notifications, profile). onActivityResult and the EventBus subscribers cast
     * getFragments().get(n) to these types, so reordering breaks those casts.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(
                getSupportFragmentManager(),
                pushEventId,
                pushInvitationId,
                pushEventTypeKey,
                notificationType);
        pagerAdapter.addFragment(new PublicEventsFragment(), getString(R.string.fragment_public_events));
        pagerAdapter.addFragment(new EventListFragment(), getString(R.string.fragment_upcoming_events));
        pagerAdapter.addFragment(new PastEventsFragment(), getString(R.string.fragment_past_events));
        pagerAdapter.addFragment(new NotificationsFragment(), getString(R.string.fragment_notifications));
        pagerAdapter.addFragment(new ProfileFragment(), getString(R.string.fragment_profile));
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * A null value is skipped, so the JSON already in Prefs survives a response with an empty
     * body.
     */
    private void saveUserDetails(UserDetails userDetails) {
        if (userDetails != null)
            Prefs.setUserDetails(this, new Gson().toJson(userDetails, UserDetails.class));
    }

    private void saveContactsPermission(boolean granted) {
        Prefs.setContactsPermissionAllowed(this, granted);
    }

    private void saveWriteCalendarPermission(boolean granted) {
        Prefs.setCalendarWritePermissionAllowed(this, granted);
    }

    private void saveReadCalendarPermission(boolean granted) {
        Prefs.setCalendarReadPermissionAllowed(this, granted);
    }

    /**
     * Starts the permission chain. Every branch either asks the system (request code 1100,
     * answered in onRequestPermissionsResult) or moves straight on to
     * requestReadCalendarPermission, so the calendar steps and the showcase are always reached.
     * Below API 23 permissions are granted at install, so only the stored flag is updated.
     */
    private void requestContactsPermission() {

        // Check for Contacts permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // The flag is written as false before any request; onRequestPermissionsResult sets
                // it to true if the user grants.
                saveContactsPermission(false);

                // The explanation dialog appears on the first launch. Later it appears only when
                // the system says a rationale should be shown. After a permanent denial that check
                // returns false, so the contacts step is silently skipped.
                if (!Prefs.isContactsPermissionAsked(this)) {

                    // Show Dialog only if user hasn't been asked before
                    showPermissionDialog();

                } else {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        showPermissionDialog();
                    } else {
                        requestReadCalendarPermission();
                    }

                }

            } else {

                // Permission already granted
                saveContactsPermission(true);
                requestReadCalendarPermission();

            }
        } else {

            // Permission automatically granted
            saveContactsPermission(true);
            requestReadCalendarPermission();

        }

    }

    /**
     * Unlike contacts, there is no explanation dialog: a missing permission is requested directly
     * with code 1101. Granted or not, the chain continues to the write-calendar step, here or from
     * the result callback.
     */
    private void requestReadCalendarPermission() {

        // Check for Read Calendar permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {

                saveReadCalendarPermission(false);

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_CALENDAR},
                        1101
                );
            } else {

                // Permission already granted
                saveReadCalendarPermission(true);
                requestWriteCalendarPermission();

            }
        } else {

            // Permission automatically granted
            saveReadCalendarPermission(true);
            requestWriteCalendarPermission();

        }

    }

    /**
     * The last link of the chain. Every outcome, whether granted, already granted, old platform or
     * denied in the 1102 callback, ends with the same check of the public-showcase flag, so the
     * tutorial only appears after all permission prompts are settled.
     */
    private void requestWriteCalendarPermission() {

        // Check for Write Calendar permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {

                saveWriteCalendarPermission(false);

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        1102
                );
            } else {

                // Permission already granted
                saveWriteCalendarPermission(true);

                // Show Showcase if user hasn't seen it before
                if (!Prefs.isShowcasePublicShowed(this)) showPublicShowcase();

            }
        } else {

            // Permission automatically granted
            saveWriteCalendarPermission(true);

            // Show Showcase if user hasn't seen it before
            if (!Prefs.isShowcasePublicShowed(this)) showPublicShowcase();

        }

    }

    /**
     * A full-screen explanation shown before the system contacts prompt. Continue asks for
     * READ_CONTACTS with code 1100, and the chain then continues from onRequestPermissionsResult.
     * Not now skips straight to the calendar step.
     */
    private void showPermissionDialog() {

        // Initialize Dialog views
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_permission);

        final Button continueButton = (Button) dialog.findViewById(R.id.continueButton);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        final TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        final TextView descriptionTextView = (TextView) dialog.findViewById(R.id.descriptionTextView);
        final TextView notNowTextView = (TextView) dialog.findViewById(R.id.notNowTextView);

        // Set texts and icons
        imageView.setImageResource(R.drawable.contact_perm);
        titleTextView.setText(R.string.dialog_title_contact_perm);
        descriptionTextView.setText(R.string.dialog_content_contact_perm);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed first so it does not stay behind the system permission
                // prompt.
                dialog.dismiss();

                // Request Contacts permission
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1100
                );

            }
        });

        notNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Continue with Calendar permissions
                requestReadCalendarPermission();

            }
        });

        // Not cancelable, because dismissing it with Back would call neither button handler and
        // the calendar requests and showcase would never run.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initViews() {

        // Set Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(R.string.fragment_public_events);

        // Set Viewpager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(4); // We have 5 fragments in total, so keep 4 loaded if not in use
        setupViewPager(viewPager);

        // Set Tabs
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per adapter page using the adapter titles. The icon
        // and listener setup below depends on those tabs existing, so this call must come first.
        tabLayout.setupWithViewPager(viewPager);
        setupTabListener();
        setupTabIcons();

    }

    /**
     * Assumes exactly five tabs. getTabAt would return null, and setIcon would throw, if fewer
     * pages were added in setupViewPager.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
        tabLayout.getTabAt(4).setIcon(tabIcons[4]);

    }

    private void setupTabListener() {

        // The listener moves the pager itself with setCurrentItem, then updates the floating
        // button (shown on tabs 0 and 1, hidden on 2 to 4), the title and the active icon.
        // invalidateOptionsMenu triggers onPrepareOptionsMenu, which shows the profile menu only
        // on tab 4.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Refresh options menu
                invalidateOptionsMenu();

                switch (tab.getPosition()) {
                    case 0:
                        viewPager.setCurrentItem(0, true);
                        fab.show();
                        actionBar.setTitle(R.string.fragment_public_events);
                        tabLayout.getTabAt(0).setIcon(R.drawable.explore_active);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1, true);
                        fab.show();
                        actionBar.setTitle(R.string.fragment_upcoming_events);
                        tabLayout.getTabAt(1).setIcon(R.drawable.upcoming_active);

                        // The upcoming showcase is marked as seen only when it finishes. Each
                        // selection of tab 1 before that posts a new overlay after 125 ms.
                        if (!Prefs.isShowcaseUpcomingShowed(MainActivity.this)) {

                            // Show the showcase after a short delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showUpcomingShowcase();
                                }
                            }, 125);

                        }

                        break;
                    case 2:
                        viewPager.setCurrentItem(2, true);
                        fab.hide();
                        actionBar.setTitle(R.string.fragment_past_events);
                        tabLayout.getTabAt(2).setIcon(R.drawable.past_active);
                        break;
                    case 3:
                        viewPager.setCurrentItem(3, true);
                        fab.hide();
                        actionBar.setTitle(R.string.fragment_notifications);
                        tabLayout.getTabAt(3).setIcon(R.drawable.notif_active);
                        break;
                    case 4:
                        viewPager.setCurrentItem(4, true);
                        fab.hide();
                        actionBar.setTitle(R.string.fragment_profile);
                        tabLayout.getTabAt(4).setIcon(R.drawable.profile_active);
                        break;
                    default:
                        break;
                }

                // Check network connection
                checkNetworkConnection();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the inactive icon of the tab being left. Together with onTabSelected
                // this keeps exactly one active icon.
                switch (tab.getPosition()) {
                    case 0:
                        tabLayout.getTabAt(0).setIcon(R.drawable.explore_inactive);
                        break;
                    case 1:
                        tabLayout.getTabAt(1).setIcon(R.drawable.upcoming_inactive);
                        break;
                    case 2:
                        tabLayout.getTabAt(2).setIcon(R.drawable.past_inactive);
                        break;
                    case 3:
                        tabLayout.getTabAt(3).setIcon(R.drawable.notif_inactive);
                        break;
                    case 4:
                        tabLayout.getTabAt(4).setIcon(R.drawable.profile_inactive);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Only informs the user: nothing is retried or blocked when the network is down. This is
     * called at start-up and after every tab selection.
     */
    private void checkNetworkConnection() {

        // Check network connection
        if (!NetworkUtils.isNetworkAvailable(this))
            DialogUtils.showSnackbar(coordinatorLayout,
                    MainActivity.this,
                    getString(R.string.snackbar_message_network_unavailable),
                    Snackbar.LENGTH_SHORT);

    }

    /**
     * First points at the Explore tab. On the first click, if PublicEventListAdapter has recorded
     * a join-button id (nonzero), the overlay moves to that button. Otherwise it closes and the
     * seen flag is stored. A second click closes it and stores the flag. showcaseStep advances
     * after every click, so any further clicks fall into the default branch.
     */
    private void showPublicShowcase() {

        View.OnClickListener showcaseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (showcaseStep) {
                    case 0:

                        if (PublicEventListAdapter.firstJoinButtonId != 0) {

                            // The texts are blanked while the overlay moves, and the join-button
                            // texts are set 500 ms later, so the tab texts are not shown at the
                            // new target.
                            showcase.setContentTitle("");
                            showcase.setContentText("");

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showcase.setContentTitle(getString(R.string.text_label_showcase_title_public_join));
                                    showcase.setContentText(getString(R.string.text_label_showcase_content_public_join));
                                }
                            }, 500);

                            showcase.forceTextPosition(1);
                            showcase.setShowcase(new ViewTarget(PublicEventListAdapter.firstJoinButtonId, MainActivity.this), true);
                            showcase.setButtonText(getString(R.string.button_label_got_it));

                        } else {

                            showcase.hide();

                            Prefs.setShowcasePublicShowed(MainActivity.this, true);

                        }

                        break;
                    case 1:

                        showcase.hide();

                        Prefs.setShowcasePublicShowed(MainActivity.this, true);

                        break;
                    default:
                        break;
                }

                showcaseStep++;

            }
        };

        // Initialize showcase
        showcase = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(new ViewTarget(((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0)))
                .setContentTitle(R.string.text_label_showcase_title_public_tab)
                .setContentText(R.string.text_label_showcase_content_public_tab)
                .setOnClickListener(showcaseListener)
                .hideOnTouchOutside()
                .build();

    }

    /**
     * Resets showcaseStep because the public showcase may already have advanced it. The first
     * target is the first "going" layout when EventListAdapter has one (nonzero id), otherwise the
     * floating button with the create-event text. In the second case there is nothing left to
     * show, so the first click closes the overlay and stores the flag.
     */
    private void showUpcomingShowcase() {

        showcaseStep = 0;

        View.OnClickListener showcaseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (showcaseStep) {
                    case 0:

                        if (EventListAdapter.firstGoingLayoutId != 0) {

                            showcase.setContentTitle("");
                            showcase.setContentText("");

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showcase.setContentTitle(getString(R.string.text_label_showcase_title_create_event));
                                    showcase.setContentText(getString(R.string.text_label_showcase_content_create_event));
                                }
                            }, 500);

                            showcase.setShowcase(new ViewTarget(fab), true);
                            showcase.setButtonText(getString(R.string.button_label_got_it));

                        } else {

                            showcase.hide();

                            Prefs.setShowcaseUpcomingShowed(MainActivity.this, true);

                        }

                        break;
                    case 1:

                        showcase.hide();

                        Prefs.setShowcaseUpcomingShowed(MainActivity.this, true);

                        break;
                    default:
                        break;
                }

                showcaseStep++;

            }
        };

        // Initialize showcase
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Converts 16 dp to pixels and truncates, for example density 1.5 gives 24 px and density
        // 2.625 gives 42 px. The button sits at the bottom-left with that margin on all sides.
        int margin = Float.valueOf(getResources().getDisplayMetrics().density * 16).intValue();
        lps.setMargins(margin, margin, margin, margin);

        // The same nonzero-id test picks the target, title and text here and in the listener's
        // step 0. If one changes and the others do not, a click would re-point the overlay at the
        // button it is already on.
        showcase = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget((EventListAdapter.firstGoingLayoutId != 0)
                        ? new ViewTarget(EventListAdapter.firstGoingLayoutId, this)
                        : new ViewTarget(fab))
                .setContentTitle((EventListAdapter.firstGoingLayoutId != 0)
                        ? getString(R.string.text_label_showcase_title_upcoming_going)
                        : getString(R.string.text_label_showcase_title_create_event))
                .setContentText((EventListAdapter.firstGoingLayoutId != 0)
                        ? getString(R.string.text_label_showcase_content_upcoming_going)
                        : getString(R.string.text_label_showcase_content_create_event))
                .setOnClickListener(showcaseListener)
                .hideOnTouchOutside()
                .build();
        showcase.setButtonPosition(lps);
        showcase.forceTextPosition(1);

    }

    /**
     * EventBus subscriber, active only between onStart and onStop. Position 1 of the adapter is
     * the EventListFragment.
     */
    @Subscribe
    public void eventIsEdited(EventChangedEvent eventChangedEvent) {
        ((EventListFragment) pagerAdapter.getFragments().get(1)).refresh();
    }

    /**
     * Inner, non-static task holding the activity. doInBackground reads every phone number off the
     * main thread through ContactUtils, and onPostExecute, on the main thread, starts
     * PhoneCacheCleanupTask only for a non-null, non-empty list.
     */
    public class ContactsLoadTask extends AsyncTask<Void, Void, List<String>> {

        protected List<String> loadContacts(Void... params) {

            // Load phone numbers in background
            return ContactUtils.loadAllPhoneNumbers(MainActivity.this);

        }

        protected void cleanPhoneCache(List<String> phoneNumbers) {

            if (phoneNumbers != null && !phoneNumbers.isEmpty()) {

                new PhoneCacheCleanupTask(phoneNumbers).execute();

            }

        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(List<String> result) {
            cleanPhoneCache(result);
        }

    }

    /**
     * Runs ContactUtils.removeStalePhoneNumbers with the loaded list in the background. The result
     * is always null and there is no onPostExecute, so nothing on screen changes afterwards.
     */
    public class PhoneCacheCleanupTask extends AsyncTask<Void, Void, Void> {

        private List<String> phoneNumbers;

        PhoneCacheCleanupTask(List<String> phoneNumbers) {
            this.phoneNumbers = phoneNumbers;
        }

        protected Void cleanPhoneCache(Void... params) {

            ContactUtils.removeStalePhoneNumbers(MainActivity.this, phoneNumbers);

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return cleanPhoneCache(params);
        }

    }

    /**
     * Fills userDetails at once from the JSON cached in Prefs, then asks UserApi for fresh details
     * by the stored user id. Only when response.isSuccessful() is true and the body is non-null are the field
     * and the cache replaced. The failure callback is empty, so on error the cached value stays.
     */
    private void loadUserDetails() {

        userDetails = new Gson()
                .fromJson(Prefs.getUserDetails(this), UserDetails.class);

        UserApi userApi = ApiFactory.createService(UserApi.class, this);
        userApi.getUserDetails(Prefs.getUserId(this)).enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {

                if (response.isSuccessful()) {

                    UserDetails userDetailsResponse = response.body();

                    // Save user details
                    saveUserDetails(userDetailsResponse);

                    if (userDetailsResponse != null) {
                        userDetails = userDetailsResponse;
                    }

                }

            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {

            }
        });

    }

    /**
     * Dispatches on the request code first (1001 comes from the floating button, 1003 from the
     * edit-profile menu item), then on the result code. In 1002 the result checks are separate
     * ifs, but the codes differ from one another and from RESULT_OK, so at most one branch runs.
     * refresh, reload and refreshList are fragment methods chosen per outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:

                if (resultCode == Activity.RESULT_OK) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);
                    ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragments().get(4);

                    // Refresh Events user has just created
                    publicEventsFragment.refresh();
                    eventListFragment.refresh();
                    profileFragment.refresh();

                }

                break;
            case 1002:

                if (resultCode == Activity.RESULT_OK) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);
                    ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragments().get(4);

                    publicEventsFragment.refresh();
                    eventListFragment.reload();
                    profileFragment.refresh();

                }

                if (resultCode == 2000
                        || resultCode == 2004) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);

                    // Only these result codes read the "eventDetails" extra, so data must be
                    // non-null for them.
                    Invitation invitation = Parcels.unwrap(data.getParcelableExtra("eventDetails"));

                    // Remove the Invitation from EventInvitationState
                    if (EventInvitationState.getInstance().getInvitations().size() > 1
                            && EventInvitationState.getInstance().getInvitations().remove(invitation)) {

                        eventListFragment.refreshList();

                    } else {

                        eventListFragment.setFullRefresh(true);
                        eventListFragment.restoreEventsState(eventListFragment.getEventsState());
                        eventListFragment.refresh();

                    }

                    ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragments().get(4);

                    profileFragment.refresh();
                    publicEventsFragment.refresh();

                }

                if (resultCode == 2002) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);
                    ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragments().get(4);

                    publicEventsFragment.refresh();
                    eventListFragment.reload();
                    profileFragment.refresh();

                }

                if (resultCode == 2001) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);
                    NotificationsFragment notificationsFragment = (NotificationsFragment) pagerAdapter.getFragments().get(3);
                    ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragments().get(4);

                    publicEventsFragment.refresh();
                    eventListFragment.refresh();
                    notificationsFragment.reload();
                    profileFragment.refresh();

                }

                if (resultCode == 2003) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);
                    ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragments().get(4);

                    publicEventsFragment.refresh();
                    eventListFragment.refresh();
                    profileFragment.refresh();

                }

                if (resultCode == 2005) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);

                    publicEventsFragment.refresh();
                    eventListFragment.refresh();

                }

                break;
            case 1003:

                if (resultCode == Activity.RESULT_OK) {

                    // This local variable shadows the field. The field is overwritten only when
                    // the returned details are non-null, while saveUserDetails performs its own
                    // null check.
                    UserDetails userDetails = Parcels.unwrap(data.getParcelableExtra("userDetails"));

                    // Save user details
                    saveUserDetails(userDetails);

                    if (userDetails != null) {
                        this.userDetails = userDetails;
                    }

                    // Refresh ProfileFragment so user can see changes
                    ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragments().get(4);
                    profileFragment.showCachedUserDetails();

                }

                break;
            case 1006:

                if (resultCode == Activity.RESULT_OK) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);
                    ProfileFragment profileFragment = (ProfileFragment) pagerAdapter.getFragments().get(4);

                    // Refresh Public/Upcoming Events and Profile
                    publicEventsFragment.refresh();
                    eventListFragment.refresh();
                    profileFragment.refresh();

                }

                break;
            case 1008:
                if (resultCode == Activity.RESULT_OK) {

                    PublicEventsFragment publicEventsFragment = (PublicEventsFragment) pagerAdapter.getFragments().get(0);
                    EventListFragment eventListFragment = (EventListFragment) pagerAdapter.getFragments().get(1);

                    // Refresh Public and Upcoming Events
                    publicEventsFragment.refresh();
                    eventListFragment.reload();

                }
                break;
            default:
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            // Restart activity when restored from saved state
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            return;
        }

        // Check if user is logged in
        if (Prefs.getToken(this).equals("")) {

            // Clear user preferences
            Prefs.clearKeepingFlags(this);

            // Launch CheckPhoneActivity
            Intent intent = new Intent(MainActivity.this, CheckPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;

        }

        // Read push notification extras
        pushEventId = getIntent().getIntExtra("pushNotificationEventId", 0);
        pushInvitationId = getIntent().getIntExtra("pushNotificationInvitationId", 0);
        pushEventTypeKey = getIntent().getIntExtra("pushNotificationEventTypeKey", 0);
        notificationId = getIntent().getIntExtra("pushNotificationId", 0);
        notificationType = getIntent().getStringExtra("pushNotificationType");
        surveyKey = getIntent().getStringExtra("pushNotificationSurveyKey");

        // Handle push notification
        if (notificationType != null) {

            // Only three types trigger an action here. Any other non-null type is used only
            // through the adapter.
            if (notificationType.equals("FEEDBACK_REMINDER")) {

                // Start FeedbackActivity
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));

            } else if (notificationType.equals("SURVEY_REMINDER") && surveyKey != null) {

                try {

                    // Launch survey link with any possible app
                    Intent surveyIntent = new Intent(Intent.ACTION_VIEW);
                    surveyIntent.setData(Uri.parse(surveyKey));
                    startActivity(surveyIntent);

                } catch (ActivityNotFoundException e) {
                    // No app can open the survey link
                }

            } else if (notificationType.equals("RECREATE_REMINDER")) {

                // Cancel Recreate notification
                if (getIntent().getAction().equals("actionRecreateReminder")) {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
                }

            }

        }

        // Start registration intent service
        startService(new Intent(this, RegistrationIntentService.class));

        // The floating button is looked up after initViews. The tab listener uses fab only when a
        // tab is selected later, once the field has been set.
        initViews();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        fab = (FloatingActionButton) findViewById(R.id.btnFloatingAction);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launch CreateEventActivity
                Intent intent = new Intent(MainActivity.this, CreateEventActivity.class);
                startActivityForResult(intent, 1001);

            }
        });

        // Check for network connection
        checkNetworkConnection();

        // Load user details
        loadUserDetails();

        // Check Contacts permission
        requestContactsPermission();
        new ContactsLoadTask().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // These items exist only while the Profile tab is selected, because onPrepareOptionsMenu
        // inflates the menu only there.
        int id = item.getItemId();

        if (id == R.id.action_edit_profile) {

            Intent intent = new Intent(MainActivity.this, EditProfileActivity.class);
            intent.putExtra("userDetails", Parcels.wrap(userDetails));
            startActivityForResult(intent, 1003);
            return true;

        } else if (id == R.id.action_settings) {

            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // On tabs other than 4 the toolbar menu is emptied, so the edit and settings actions
        // disappear. invalidateOptionsMenu in the tab listener re-runs this check on every tab
        // change.
        if (tabLayout.getSelectedTabPosition() == 4) getMenuInflater().inflate(R.menu.menu_main, menu);
        else toolbar.getMenu().clear();

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Continues the permission chain: 1100 leads to read calendar, 1101 to write calendar, and
     * 1102 to the public showcase. An empty grantResults, as when the request is interrupted, is
     * treated as a denial, and the chain still continues.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1100:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted
                    saveContactsPermission(true);
                    requestReadCalendarPermission();
                    new ContactsLoadTask().execute();

                } else {

                    // Permission denied
                    saveContactsPermission(false);
                    requestReadCalendarPermission();

                }

                // Set after either outcome, so from now on requestContactsPermission uses the
                // system rationale check instead of always showing the dialog.
                Prefs.setContactsPermissionAsked(this, true);

                break;
            case 1101:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted
                    saveReadCalendarPermission(true);
                    requestWriteCalendarPermission();

                } else {

                    // Permission denied
                    saveReadCalendarPermission(false);
                    requestWriteCalendarPermission();

                }

                break;

            case 1102:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted
                    saveWriteCalendarPermission(true);

                    // Show Showcase if user hasn't seen it before
                    if (!Prefs.isShowcasePublicShowed(this)) showPublicShowcase();

                } else {

                    // Permission denied
                    saveWriteCalendarPermission(false);

                    // Show Showcase if user hasn't seen it before
                    if (!Prefs.isShowcasePublicShowed(this)) showPublicShowcase();

                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register for EventBus events
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {

        // Unregister from EventBus events
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Same refresh as eventIsEdited, triggered by a different event type.
     */
    @Subscribe
    public void refreshUpcomingEventsFragment(RefreshEventsEvent refreshEventsEvent) {
        ((EventListFragment) pagerAdapter.getFragments().get(1)).refresh();
    }

}
