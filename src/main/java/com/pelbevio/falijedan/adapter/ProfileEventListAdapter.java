/*
 * Feeds a sectioned RecyclerView with event invitations, split into an upcoming section and a past
 * section. computeSectionCounts compares each event's UTC start time with the current time to
 * tally both groups. Those tallies decide how many sections exist, how many rows each holds, which
 * row layout is used and what each header says. Rows index straight into the shared invitations
 * list, which must hold every upcoming invitation before any past one. Upcoming rows let the
 * current user answer going or skip: the row's lists, counts and buttons change at once, the new
 * status is sent to the server, and a failed reply reverts the local lists and redraws.
 */
package com.pelbevio.falijedan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.ParticipantsActivity;
import com.pelbevio.falijedan.ui.home.ProfileFragment;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.CalendarHelper;
import com.pelbevio.falijedan.util.DateFormatter;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.SportIcons;
import com.pelbevio.falijedan.util.SportNames;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The base class asks the overrides below for the section, row and footer counts and for the
 * holders that fill them.
 */
public class ProfileEventListAdapter extends com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter {

    public static final String TAG = ProfileEventListAdapter.class.getSimpleName();

    /**
     * Invitation statuses as the code keeps them in Invitation's status string: "0" pending, "1"
     * going, "2" skipped. Comparisons are made against String.valueOf of these values.
     */
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_ACCEPTED = 1;
    private static final int STATUS_DECLINED = 2;

    /**
     * Used for strings, colours and inflating, and cast to Activity to start screens for a result,
     * so it must be an Activity.
     */
    private Context context;
    /**
     * Anchor view for every snackbar the adapter shows.
     */
    private DrawerLayout drawerLayout;

    /**
     * Shared with the caller and read by index from every holder; the server callback writes fresh
     * answer lists and status back into its entries.
     */
    private List<Invitation> invitations;
    /**
     * Read once in the constructor from the device setting, so a later change of the setting takes
     * effect only in a new adapter; picks the 24-hour or am/pm date pattern in both bind methods.
     */
    private boolean use24HourFormat = false;

    /**
     * Tallies filled by computeSectionCounts, which only adds to them; refreshSectionCounts clears
     * them first. upcomingCount also serves as the list offset of the first past invitation.
     */
    private int upcomingCount;
    private int pastCount;
    /**
     * Holds 0, 1 or 2: one for each group that has at least one invitation.
     */
    private int sectionCount;

    /**
     * When true, a loading footer follows the last section; the setter does not redraw.
     */
    private boolean paginationEnabled = true;

    /**
     * Fragment that finds an invitation's index by id and receives the server's updated
     * invitation.
     */
    private ProfileFragment listener;

    /**
     * Holds the title view of a section header, filled by bindHeader.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        HeaderViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.sectionTitle);
        }
    }

    /**
     * Holds the text of the pagination footer, which only ever shows the loading label.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        public FooterViewHolder(View view) {
            super(view);

            text = (TextView) view.findViewById(R.id.textFooter);
        }

        private void showLoading() {
            text.setText(context.getString(R.string.text_label_loading));
        }

    }

    /**
     * Row for an upcoming event, with going and skip buttons. The enabled state of goingLayout and
     * skipLayout doubles as the record of the current answer: a disabled button is the chosen one,
     * except on canceled events, where both are disabled. markAsDeclined and markAsAccepted read
     * isEnabled to know which count to lower.
     */
    class UpcomingEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView dateTime;
        TextView address;
        TextView goingCount;
        TextView skipCount;
        TextView waitingCount;

        TextView skipText;
        TextView goingText;

        ImageView image;
        ImageView skipImage;
        ImageView goingImage;

        LinearLayout skipLayout;
        LinearLayout goingLayout;

        LinearLayout fullDescriptionLayout;
        LinearLayout descriptionLayout;
        RelativeLayout canceledLayout;

        RelativeLayout infoLayout;

        /**
         * Index into invitations, set by setPosition on every bind; all click handlers read the
         * invitation at this index.
         */
        private int position;

        UpcomingEventViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.eventTitle);
            dateTime = (TextView) view.findViewById(R.id.eventDateTime);
            address = (TextView) view.findViewById(R.id.eventAddress);

            goingCount = (TextView) view.findViewById(R.id.eventDescriptionGoing);
            skipCount = (TextView) view.findViewById(R.id.eventDescriptionSkip);
            waitingCount = (TextView) view.findViewById(R.id.eventDescriptionWaiting);

            skipText = (TextView) view.findViewById(R.id.eventSkipText);
            goingText = (TextView) view.findViewById(R.id.eventGoingText);

            image = (ImageView) view.findViewById(R.id.eventImage);

            skipImage = (ImageView) view.findViewById(R.id.eventSkipImage);
            goingImage = (ImageView) view.findViewById(R.id.eventGoingImage);

            skipLayout = (LinearLayout) view.findViewById(R.id.eventSkipLayout);
            goingLayout = (LinearLayout) view.findViewById(R.id.eventGoingLayout);

            descriptionLayout = (LinearLayout) view.findViewById(R.id.eventDescriptionLayout);
            fullDescriptionLayout = (LinearLayout) view.findViewById(R.id.eventDescriptionFullLayout);

            infoLayout = (RelativeLayout) view.findViewById(R.id.eventInfoLayout);
            canceledLayout = (RelativeLayout) view.findViewById(R.id.canceledLayout);

            // The row and its three tappable areas share onClick, which tells them apart by view
            // id.
            view.setOnClickListener(this);
            descriptionLayout.setOnClickListener(this);
            skipLayout.setOnClickListener(this);
            goingLayout.setOnClickListener(this);
        }

        /**
         * Asks for confirmation before changing an answer the user has already given. Only the
         * positive button acts: status 1 accepts and adds the event to the calendar, and any other
         * value declines and removes it. Cancel leaves everything as is, and tapping outside does
         * not dismiss the dialog.
         */
        private void showStatusChangeDialog(final int status, final Invitation invitation) {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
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
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            if (status == 1) {
                                markAsAccepted(invitation);
                                CalendarHelper.getInstance().addEvent(invitation.getEvent(), context);
                            } else {
                                markAsDeclined(invitation);
                                CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), context);
                            }
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .contentGravity(GravityEnum.START)
                    .build();
            if (dialog != null) {
                dialog.show();
            }
        }

        /**
         * Switches the current user to skip on the bound invitation. The request is sent first.
         * Then the local event lists, status, mute flag, count texts and buttons are changed
         * straight away, without waiting for the reply. A failed reply is undone by
         * moveFromDeclined.
         */
        private void markAsDeclined(Invitation invitation) {
            // The previous status and mute flag are read here, before the status is set to 2
            // below, so the rollback can restore them.
            updateInvitationStatus(invitation.getId(), STATUS_DECLINED,
                    Integer.parseInt(invitations.get(getBoundPosition()).getStatus()),
                    invitations.get(getBoundPosition()).getMuteNotifications(),
                    skipImage, skipText, skipLayout);
            // Each count text is "<number> <label>" as written by bindUpcomingViewHolder, so the
            // first space-separated part is the number. Changing that text format breaks these
            // parses.
            String[] goingParts = goingCount.getText().toString().split(" ");
            String[] skipParts = skipCount.getText().toString().split(" ");
            String[] waitingParts = waitingCount.getText().toString().split(" ");
            // A pending user moves from the pending list to the declined list. Any other status is
            // taken as going, so the user moves from accepted to declined.
            if (invitations.get(getBoundPosition()).getStatus().equals(String.valueOf(0))) {
                InvitationUser user = findUser(invitations.get(getBoundPosition()).getEvent().getInvitationsPending());
                invitations.get(getBoundPosition()).getEvent().getInvitationsPending().remove(user);
                invitations.get(getBoundPosition()).getEvent().getInvitationsDeclined().add(user);
            } else {
                InvitationUser user = findUser(invitations.get(getBoundPosition()).getEvent().getInvitationsAccepted());
                invitations.get(getBoundPosition()).getEvent().getInvitationsAccepted().remove(user);
                invitations.get(getBoundPosition()).getEvent().getInvitationsDeclined().add(user);
            }
            // Skipping sets the mute flag to 1, while accepting sets it to 0.
            invitations.get(getBoundPosition()).setStatus(String.valueOf(2));
            invitations.get(getBoundPosition()).setMuteNotifications(1);
            // A disabled going button means the user was going, so going drops by one; otherwise
            // the user was waiting and that count drops. Example: going 4 and skip 1 become going
            // 3 and skip 2.
            if (!goingLayout.isEnabled()) {
                goingCount.setText(Integer.valueOf(goingParts[0]) - 1 + " " + context.getString(R.string.fragment_participants_going));
                skipCount.setText(Integer.valueOf(skipParts[0]) + 1 + " " + context.getString(R.string.fragment_participants_skip));
            } else {
                waitingCount.setText(Integer.valueOf(waitingParts[0]) - 1 + " " + context.getString(R.string.fragment_participants_waiting));
                skipCount.setText(Integer.valueOf(skipParts[0]) + 1 + " " + context.getString(R.string.fragment_participants_skip));
            }

            // The full marker follows the accepted list above, so the going count drops only when
            // the user was going.
            setVisibilityIfFull(fullDescriptionLayout, invitation.getEvent().getInvitationsAccepted().size(),
                    invitation.getEvent().getNumberOfParticipants());

            // Shows skip as the chosen answer and going as open.
            skipImage.setImageResource(R.drawable.skip_active);
            skipText.setTextColor(context.getResources().getColor(R.color.textActive));

            goingImage.setImageResource(R.drawable.going_inactive);
            goingText.setTextColor(context.getResources().getColor(R.color.textInactive));

            // Disabling skip blocks a second decline and records the answer for the next tap;
            // enabling going lets the user switch back.
            skipLayout.setEnabled(false);
            goingLayout.setEnabled(true);
        }

        /**
         * Mirror of markAsDeclined for going. It sends status 1, moves the user into the accepted
         * list, clears the mute flag, raises the going count and restyles the buttons. A failed
         * reply is undone by moveFromAccepted.
         */
        private void markAsAccepted(Invitation invitation) {
            updateInvitationStatus(invitation.getId(), STATUS_ACCEPTED,
                    Integer.parseInt(invitations.get(getBoundPosition()).getStatus()),
                    invitations.get(getBoundPosition()).getMuteNotifications(),
                    goingImage, goingText, goingLayout);
            String[] goingParts = goingCount.getText().toString().split(" ");
            String[] skipParts = skipCount.getText().toString().split(" ");
            String[] waitingParts = waitingCount.getText().toString().split(" ");
            if (invitations.get(getBoundPosition()).getStatus().equals(String.valueOf(0))) {
                InvitationUser user = findUser(invitations.get(getBoundPosition()).getEvent().getInvitationsPending());
                invitations.get(getBoundPosition()).getEvent().getInvitationsPending().remove(user);
                invitations.get(getBoundPosition()).getEvent().getInvitationsAccepted().add(user);
            } else {
                InvitationUser user = findUser(invitations.get(getBoundPosition()).getEvent().getInvitationsDeclined());
                invitations.get(getBoundPosition()).getEvent().getInvitationsDeclined().remove(user);
                invitations.get(getBoundPosition()).getEvent().getInvitationsAccepted().add(user);
            }
            invitations.get(getBoundPosition()).setStatus(String.valueOf(1));
            invitations.get(getBoundPosition()).setMuteNotifications(0);
            // A disabled skip button means the user had skipped, so skip drops by one; otherwise
            // the waiting count drops.
            if (!skipLayout.isEnabled()) {
                skipCount.setText(Integer.valueOf(skipParts[0]) - 1 + " " + context.getString(R.string.fragment_participants_skip));
                goingCount.setText(Integer.valueOf(goingParts[0]) + 1 + " " + context.getString(R.string.fragment_participants_going));
            } else {
                waitingCount.setText(Integer.valueOf(waitingParts[0]) - 1 + " " + context.getString(R.string.fragment_participants_waiting));
                goingCount.setText(Integer.valueOf(goingParts[0]) + 1 + " " + context.getString(R.string.fragment_participants_going));
            }

            // Uses the going count from before the change plus one. Example: 9 going with 10
            // places gives 10, so the full marker shows.
            setVisibilityIfFull(fullDescriptionLayout, Integer.valueOf(goingParts[0]) + 1,
                    invitation.getEvent().getNumberOfParticipants());

            goingImage.setImageResource(R.drawable.going_active);
            goingText.setTextColor(context.getResources().getColor(R.color.textActive));

            skipImage.setImageResource(R.drawable.skip_inactive);
            skipText.setTextColor(context.getResources().getColor(R.color.textInactive));

            // Going is now the chosen answer and blocked; skip stays open for a change of mind.
            goingLayout.setEnabled(false);
            skipLayout.setEnabled(true);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Every action needs the network; without it only a snackbar is shown. Extras pass the
         * list index, eventType 1 for the upcoming group and a flag marking the profile as the
         * source. Results for request codes 1008 and 1002 return to the host activity.
         */
        @Override
        public void onClick(View view) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (view.getId() == descriptionLayout.getId()) {
                    Intent intent = new Intent(context, ParticipantsActivity.class);
                    intent.putExtra("eventDetailsId", getBoundPosition());
                    intent.putExtra("eventType", 1);
                    intent.putExtra("eventTypeFromProfile", true);
                    ((Activity) context).startActivityForResult(intent, 1008);
                } else if (view.getId() == skipLayout.getId()) {
                    // A pending invitation is declined at once; an answered one goes through the
                    // confirm dialog first. The calendar entry is removed right away, before the
                    // server replies.
                    Invitation invitation = invitations.get(getBoundPosition());
                    if (invitation.getStatus().equals(String.valueOf(0))) {   //PENDING
                        markAsDeclined(invitation);
                        CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), context);
                    } else {
                        showStatusChangeDialog(2, invitation);
                    }
                } else if (view.getId() == goingLayout.getId()) {
                    // A pending invitation is accepted at once and added to the calendar; an
                    // answered one goes through the confirm dialog.
                    Invitation invitation = invitations.get(getBoundPosition());
                    if (invitation.getStatus().equals(String.valueOf(0))) { //PENDING
                        markAsAccepted(invitation);
                        CalendarHelper.getInstance().addEvent(invitation.getEvent(), context);
                    } else {
                        showStatusChangeDialog(1, invitation);
                    }
                } else {
                    // Any other tap on the row opens the event details.
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("eventDetailsId", getBoundPosition());
                    intent.putExtra("eventType", 1);
                    intent.putExtra("eventTypeFromProfile", true);
                    ((Activity) context).startActivityForResult(intent, 1002);
                }
            } else {
                DialogUtils.showSnackbar(drawerLayout, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }

        /**
         * Returns the list index stored at the last bind, not the adapter position.
         */
        public int getBoundPosition() {
            return position;
        }
    }

    /**
     * Row for a past event. It has no answer buttons, but it can open the participants, the
     * details, or a new event prefilled from this invitation.
     */
    class PastEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView dateTime;
        TextView address;
        TextView goingCount;
        TextView skipCount;
        TextView waitingCount;

        ImageView image;

        LinearLayout recreateLayout;
        LinearLayout descriptionLayout;
        RelativeLayout canceledLayout;

        RelativeLayout infoLayout;

        private int position;

        PastEventViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.eventTitle);
            dateTime = (TextView) view.findViewById(R.id.eventDateTime);
            address = (TextView) view.findViewById(R.id.eventAddress);

            goingCount = (TextView) view.findViewById(R.id.eventDescriptionGoing);
            skipCount = (TextView) view.findViewById(R.id.eventDescriptionSkip);
            waitingCount = (TextView) view.findViewById(R.id.eventDescriptionWaiting);

            image = (ImageView) view.findViewById(R.id.eventImage);

            recreateLayout = (LinearLayout) view.findViewById(R.id.eventRecreateLayout);
            descriptionLayout = (LinearLayout) view.findViewById(R.id.eventDescriptionLayout);

            infoLayout = (RelativeLayout) view.findViewById(R.id.eventInfoLayout);
            canceledLayout = (RelativeLayout) view.findViewById(R.id.canceledLayout);

            view.setOnClickListener(this);
            descriptionLayout.setOnClickListener(this);
            recreateLayout.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Uses the same network gate and extras as the upcoming row, with eventType 2 for the past
         * group.
         */
        @Override
        public void onClick(View view) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (view.getId() == descriptionLayout.getId()) {
                    Intent intent = new Intent(context, ParticipantsActivity.class);
                    intent.putExtra("eventDetailsId", getBoundPosition());
                    intent.putExtra("eventTypeFromProfile", true);
                    intent.putExtra("eventType", 2);
                    ((Activity) context).startActivityForResult(intent, 1008);
                } else if (view.getId() == recreateLayout.getId()) {
                    // Passes the whole invitation wrapped by Parceler, not its index, and uses
                    // request code 1006.
                    Invitation invitation = invitations.get(getBoundPosition());
                    Intent intent = new Intent(context, CreateEventActivity.class);
                    intent.putExtra("eventDetails", org.parceler.Parcels.wrap(invitation));
                    intent.putExtra("eventType", 2);
                    ((Activity) context).startActivityForResult(intent, 1006);
                } else {
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("eventDetailsId", getBoundPosition());
                    intent.putExtra("eventTypeFromProfile", true);
                    intent.putExtra("eventType", 2);
                    ((Activity) context).startActivityForResult(intent, 1002);
                }
            } else {
                DialogUtils.showSnackbar(drawerLayout, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }

        public int getBoundPosition() {
            return position;
        }
    }

    /**
     * Counts are computed here so the section layout is ready before the first bind.
     */
    public ProfileEventListAdapter(Context context, List<Invitation> invitations, DrawerLayout drawerLayout, ProfileFragment listener) {
        this.context = context;
        this.invitations = invitations;
        this.drawerLayout = drawerLayout;
        this.use24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
        this.listener = listener;

        computeSectionCounts(invitations);
    }

    /**
     * Finds the current user's entry in one of an event's answer lists by comparing user ids with
     * the id stored in Prefs. Returns null when the user is not in the list.
     */
    private InvitationUser findUser(ArrayList<InvitationUser> usersList) {
        int userId = Prefs.getUserId(context);
        for (InvitationUser user : usersList) {
            if (user.getUser().getId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Sends the new status for one invitation in the background. previousStatus,
     * previousMuteNotifications and the three views are kept for the rollback. The rollback
     * restores the invitation's former lists, status and mute flag and greys the tapped button
     * again.
     */
    private void updateInvitationStatus(final int invitationId, final int status, final int previousStatus, final int previousMuteNotifications, final ImageView imageView, final TextView textView, final LinearLayout linearLayout) {
        EventInvitationApi eventInvitationApi = ApiFactory.createService(EventInvitationApi.class, context);

        // The invitation is looked up by id when the reply arrives, since the list may have
        // changed since the request was sent; one no longer listed is left alone.
        eventInvitationApi.updateInvitationStatus(invitationId, status).enqueue(new retrofit2.Callback<Invitation>() {
            @Override
            public void onResponse(retrofit2.Call<Invitation> call, retrofit2.Response<Invitation> response) {
                int position = listener.indexOfInvitation(invitations, invitationId);
                if (position == -1) {
                    return;
                }
                // On success the server's invitation is forwarded to the fragment, and its answer
                // lists, mute flag and status replace the locally edited ones.
                if (response.isSuccessful()) {
                    Invitation invitation = response.body();
                    listener.postInvitationUpdate(invitation);
                    invitations.get(position).getEvent().setInvitationsAccepted(invitation.getEvent().getInvitationsAccepted());
                    invitations.get(position).getEvent().setInvitationsDeclined(invitation.getEvent().getInvitationsDeclined());
                    invitations.get(position).getEvent().setInvitationsPending(invitation.getEvent().getInvitationsPending());
                    invitations.get(position).setMuteNotifications(invitation.getMuteNotifications());
                    invitations.get(position).setStatus(invitation.getStatus());
                    // The event's privacy status is logged with the answer; any status other than
                    // accepted is logged as a decline.
                    int eventVisibility = invitations.get(position).getEvent().getPrivacyStatus();
                    if (status == STATUS_ACCEPTED) {
                        AnalyticsLogger.logAcceptedInvitation(com.facebook.appevents.AppEventsLogger.newLogger(context), eventVisibility);
                    } else {
                        AnalyticsLogger.logDeclinedInvitation(com.facebook.appevents.AppEventsLogger.newLogger(context), eventVisibility);
                    }
                } else {
                    // A non-success HTTP reply is handled like a network failure: the optimistic
                    // change is rolled back.
                    DialogUtils.showSnackbar(drawerLayout, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);

                    if (status == STATUS_ACCEPTED) {
                        moveFromAccepted(previousMuteNotifications, position, previousStatus, imageView, textView, linearLayout);
                    } else {
                        moveFromDeclined(previousMuteNotifications, position, previousStatus, imageView, textView, linearLayout);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Invitation> call, Throwable t) {
                // The error snackbar shows even when the invitation is no longer listed and
                // nothing is rolled back.
                DialogUtils.showSnackbar(drawerLayout, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                int position = listener.indexOfInvitation(invitations, invitationId);
                if (position == -1) {
                    return;
                }

                if (status == STATUS_ACCEPTED) {
                    moveFromAccepted(previousMuteNotifications, position, previousStatus, imageView, textView, linearLayout);
                } else {
                    moveFromDeclined(previousMuteNotifications, position, previousStatus, imageView, textView, linearLayout);
                }
            }
        });
    }

    /**
     * Undoes a failed decline at list index position. The user leaves the declined list and
     * returns to pending when previousStatus was pending, otherwise to accepted; the status string
     * and mute flag are restored to match. Example: previousStatus 0 puts the user back in pending
     * with status "0".
     */
    private void moveFromDeclined(int previousMuteNotifications, int position, int previousStatus, ImageView imageView, TextView textView, LinearLayout linearLayout) {
        InvitationUser user = findUser(invitations.get(position).getEvent().getInvitationsDeclined());
        invitations.get(position).getEvent().getInvitationsDeclined().remove(user);
        if (previousStatus == STATUS_PENDING) {
            invitations.get(position).getEvent().getInvitationsPending().add(user);
            invitations.get(position).setStatus(String.valueOf(STATUS_PENDING));
        } else {
            invitations.get(position).getEvent().getInvitationsAccepted().add(user);
            invitations.get(position).setStatus(String.valueOf(STATUS_ACCEPTED));
        }
        invitations.get(position).setMuteNotifications(previousMuteNotifications);

        // imageView and textView are the skip button's views passed from markAsDeclined;
        // re-enabling its layout lets the user try again.
        imageView.setImageResource(R.drawable.skip_inactive);
        textView.setTextColor(context.getResources().getColor(R.color.textInactive));

        linearLayout.setEnabled(true);

        // Redraws every row so counts, full marker and button states are rebuilt from the restored
        // lists rather than from the edited texts.
        notifyDataSetChanged();
    }

    /**
     * Undoes a failed accept. The user leaves the accepted list and goes back to pending, or to
     * declined for any other previous status, with status and mute flag restored. Then the going
     * button is greyed, re-enabled, and all rows are redrawn.
     */
    private void moveFromAccepted(int previousMuteNotifications, int position, int previousStatus, ImageView imageView, TextView textView, LinearLayout linearLayout) {
        InvitationUser user = findUser(invitations.get(position).getEvent().getInvitationsAccepted());
        invitations.get(position).getEvent().getInvitationsAccepted().remove(user);
        if (previousStatus == STATUS_PENDING) {
            invitations.get(position).getEvent().getInvitationsPending().add(user);
            invitations.get(position).setStatus(String.valueOf(STATUS_PENDING));
        } else {
            invitations.get(position).getEvent().getInvitationsDeclined().add(user);
            invitations.get(position).setStatus(String.valueOf(STATUS_DECLINED));
        }
        invitations.get(position).setMuteNotifications(previousMuteNotifications);

        imageView.setImageResource(R.drawable.going_inactive);
        textView.setTextColor(context.getResources().getColor(R.color.textInactive));

        linearLayout.setEnabled(true);

        notifyDataSetChanged();
    }

    /**
     * Shows the full marker when participants reach or pass the maximum and hides it otherwise.
     * Example: 10 of 10 shows it and 9 of 10 hides it; a maximum of 0 shows it for any count.
     */
    private void setVisibilityIfFull(LinearLayout linearLayout, int participants, int maximumParticipants) {
        if (participants >= maximumParticipants) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills an upcoming row. Holders are recycled, so overlay, alpha, full marker, button images
     * and enabled flags are set for every case, not only when they change.
     */
    private void bindUpcomingViewHolder(UpcomingEventViewHolder holder, final Invitation invitation, int position) {
        // Event status 1 marks a canceled event: the canceled overlay shows and the details are
        // dimmed to half opacity.
        if (invitation.getEvent().getStatus() == 1) {
            holder.canceledLayout.setVisibility(View.VISIBLE);

            holder.fullDescriptionLayout.setAlpha(0.5f);
            holder.goingCount.setAlpha(0.5f);
            holder.skipCount.setAlpha(0.5f);
            holder.waitingCount.setAlpha(0.5f);

            holder.infoLayout.setAlpha(0.5f);
        } else {
            holder.canceledLayout.setVisibility(View.GONE);

            holder.fullDescriptionLayout.setAlpha(1f);
            holder.goingCount.setAlpha(1f);
            holder.skipCount.setAlpha(1f);
            holder.waitingCount.setAlpha(1f);

            holder.infoLayout.setAlpha(1f);
        }

        String format;
        // Both patterns start with the weekday, day, month and year. Only the time part differs:
        // 24-hour HH:mm or 12-hour hh:mm with the am/pm marker.
        if (use24HourFormat) {
            format = "EEEE, d MMM yyyy; HH:mm";
        } else {
            format = "EEEE, d MMM yyyy; hh:mm aaa";
        }
        // When formatting gives null, the date text is left as it was.
        String formatted = DateFormatter.formatUtcDate(invitation.getEvent().getDateTime(), format);
        String sportLabel = SportNames.getSportLabel(context, invitation.getEvent().getSport());
        // Falls back to the raw sport value when the label lookup returns the unknown label.
        holder.title.setText(sportLabel.equals(context.getString(R.string.text_label_unknown))
                ? invitation.getEvent().getSport()
                : sportLabel);
        if (formatted != null) {
            holder.dateTime.setText(formatted);
        }
        holder.address.setText(invitation.getEvent().getPitch() + " " + invitation.getEvent().getAddress());
        // These texts must stay "<number> <label>" with the number first, because markAsDeclined
        // and markAsAccepted parse the number back out of them.
        holder.goingCount.setText(invitation.getEvent().getInvitationsAccepted().size() +
                " " + context.getString(R.string.fragment_participants_going));
        holder.skipCount.setText(invitation.getEvent().getInvitationsDeclined().size() +
                " " + context.getString(R.string.fragment_participants_skip));
        holder.waitingCount.setText(invitation.getEvent().getInvitationsPending().size() +
                " " + context.getString(R.string.fragment_participants_waiting));

        // A photo URL is loaded by Glide, center-cropped with corners rounded to radius 30 and no
        // margin; without one the sport's icon is shown.
        if (invitation.getEvent().getPhotoUrl() != null) {
            com.bumptech.glide.Glide
                    .with(context)
                    .load(invitation.getEvent().getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new jp.wasabeef.glide.transformations.RoundedCornersTransformation(context, 30, 0)})
                    .into(holder.image);
        } else {
            holder.image.setImageResource(SportIcons.getSportDrawable(invitation.getEvent().getSport(), 1));
        }
        // Stores the list index the click handlers will use.
        holder.setPosition(position);

        // The full marker compares the size of the going list with the event's participant limit.
        setVisibilityIfFull(holder.fullDescriptionLayout, invitation.getEvent().getInvitationsAccepted().size(),
                invitation.getEvent().getNumberOfParticipants());

        // Sets both buttons from the answer. Canceled events get both greyed and disabled. Going
        // or skip gets its button highlighted and disabled, with the other left open. Pending
        // leaves both greyed and enabled. These enabled flags are what markAsDeclined and
        // markAsAccepted read later.
        if (invitation.getEvent().getStatus() == 1) {
            holder.skipImage.setImageResource(R.drawable.skip_inactive);
            holder.skipText.setTextColor(context.getResources().getColor(R.color.textInactive));

            holder.skipLayout.setEnabled(false);

            holder.goingImage.setImageResource(R.drawable.going_inactive);
            holder.goingText.setTextColor(context.getResources().getColor(R.color.textInactive));

            holder.goingLayout.setEnabled(false);
        } else if (invitation.getStatus().equals(String.valueOf(STATUS_ACCEPTED))) {
            holder.goingImage.setImageResource(R.drawable.going_active);
            holder.goingText.setTextColor(context.getResources().getColor(R.color.textActive));

            holder.goingLayout.setEnabled(false);

            holder.skipImage.setImageResource(R.drawable.skip_inactive);
            holder.skipText.setTextColor(context.getResources().getColor(R.color.textInactive));

            holder.skipLayout.setEnabled(true);
        } else if (invitation.getStatus().equals(String.valueOf(STATUS_DECLINED))) {
            holder.skipImage.setImageResource(R.drawable.skip_active);
            holder.skipText.setTextColor(context.getResources().getColor(R.color.textActive));

            holder.skipLayout.setEnabled(false);

            holder.goingImage.setImageResource(R.drawable.going_inactive);
            holder.goingText.setTextColor(context.getResources().getColor(R.color.textInactive));

            holder.goingLayout.setEnabled(true);
        } else {
            holder.skipImage.setImageResource(R.drawable.skip_inactive);
            holder.skipText.setTextColor(context.getResources().getColor(R.color.textInactive));

            holder.skipLayout.setEnabled(true);

            holder.goingImage.setImageResource(R.drawable.going_inactive);
            holder.goingText.setTextColor(context.getResources().getColor(R.color.textInactive));

            holder.goingLayout.setEnabled(true);
        }
    }

    /**
     * Fills a past row the same way bindUpcomingViewHolder fills overlay, date, title, address,
     * counts and image, but without buttons or a full marker.
     */
    private void bindPastViewHolder(PastEventViewHolder holder, Invitation invitation, int position) {
        if (invitation.getEvent().getStatus() == 1) {
            holder.canceledLayout.setVisibility(View.VISIBLE);

            holder.infoLayout.setAlpha(0.5f);
            holder.goingCount.setAlpha(0.5f);
            holder.skipCount.setAlpha(0.5f);
            holder.waitingCount.setAlpha(0.5f);
        } else {
            holder.canceledLayout.setVisibility(View.GONE);

            holder.infoLayout.setAlpha(1f);
            holder.goingCount.setAlpha(1f);
            holder.skipCount.setAlpha(1f);
            holder.waitingCount.setAlpha(1f);
        }

        String format;
        if (use24HourFormat) {
            format = "EEEE, d MMM yyyy; HH:mm";
        } else {
            format = "EEEE, d MMM yyyy; hh:mm aaa";
        }
        String formatted = DateFormatter.formatUtcDate(invitation.getEvent().getDateTime(), format);
        String sportLabel = SportNames.getSportLabel(context, invitation.getEvent().getSport());
        holder.title.setText(sportLabel.equals(context.getString(R.string.text_label_unknown))
                ? invitation.getEvent().getSport()
                : sportLabel);
        if (formatted != null) {
            holder.dateTime.setText(formatted);
        }
        holder.address.setText(invitation.getEvent().getPitch() + " " + invitation.getEvent().getAddress());
        holder.goingCount.setText(invitation.getEvent().getInvitationsAccepted().size() +
                " " + context.getString(R.string.fragment_participants_going));
        holder.skipCount.setText(invitation.getEvent().getInvitationsDeclined().size() +
                " " + context.getString(R.string.fragment_participants_skip));
        holder.waitingCount.setText(invitation.getEvent().getInvitationsPending().size() +
                " " + context.getString(R.string.fragment_participants_waiting));

        if (invitation.getEvent().getPhotoUrl() != null) {
            com.bumptech.glide.Glide
                    .with(context)
                    .load(invitation.getEvent().getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new jp.wasabeef.glide.transformations.RoundedCornersTransformation(context, 30, 0)})
                    .into(holder.image);
        } else {
            holder.image.setImageResource(SportIcons.getSportDrawable(invitation.getEvent().getSport(), 1));
        }
        holder.setPosition(position);
    }

    /**
     * View type 1 builds an upcoming row and 2 a past row; any other value falls back to the
     * upcoming row.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_row, parent, false);
                viewHolder = new UpcomingEventViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_row_past, parent, false);
                viewHolder = new PastEventViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_row, parent, false);
                viewHolder = new UpcomingEventViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Reflects the last computeSectionCounts; 0 leaves the list empty.
     */
    @Override
    protected int getSectionCount() {
        return sectionCount;
    }

    /**
     * Section 0 holds the upcoming invitations when there are any, otherwise the past ones;
     * section 1 exists only when both groups do, and it holds the past ones. Example: 3 upcoming
     * and 4 past give 3 rows, then 4; 0 upcoming and 4 past give a single section of 4.
     */
    @Override
    protected int getItemCountForSection(int section) {
        int itemCount = 0;
        switch (section) {
            case 0:
                if (upcomingCount > 0) {
                    itemCount = upcomingCount;
                } else if (pastCount > 0) {
                    itemCount = pastCount;
                }

                break;
            case 1:
                if (pastCount > 0) {
                    itemCount = pastCount;
                }

                break;
        }
        return itemCount;
    }

    /**
     * Puts the loading footer under the last section only: section 0 when there is one section,
     * section 1 when there are two. There is none when pagination is off or no section exists.
     */
    @Override
    protected boolean hasFooterInSection(int section) {
        boolean hasFooter = false;
        if (paginationEnabled) {
            switch (section) {
                case 0:
                    if (sectionCount == 1) {
                        hasFooter = true;
                    }
                    break;
                case 1:
                    if (sectionCount == 2) {
                        hasFooter = true;
                    }
                    break;
            }

        }
        return hasFooter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return createFooterViewHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    /**
     * Matches getItemCountForSection: section 0 uses type 1 while upcoming invitations exist and
     * type 2 otherwise; section 1 uses type 2.
     */
    @Override
    protected int getSectionItemViewType(int section, int position) {
        int viewType = 1;
        switch (section) {
            case 0:
                if (upcomingCount > 0) {
                    viewType = 1;
                } else {
                    viewType = 2;
                }
                break;
            case 1:
                viewType = 2;
                break;
        }

        return viewType;
    }

    /**
     * Inflates the section header layout; viewType is not used.
     */
    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_header, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * Inflates the pagination footer layout; viewType is not used.
     */
    protected FooterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagination_list_footer, parent, false);
        return new FooterViewHolder(view);
    }

    /**
     * Maps a row to its invitation. Section 0 starts at list index 0 and section 1 starts after
     * the upcoming ones, which is why the list must hold all upcoming invitations before the past
     * ones. The index handed to the holder is the list index, not the position within the section.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int itemPosition) {
        Invitation invitation;
        switch (section) {
            case 0:
                invitation = invitations.get(itemPosition);
                if (upcomingCount > 0) {
                    bindUpcomingViewHolder((UpcomingEventViewHolder) holder, invitation, itemPosition);
                } else {
                    bindPastViewHolder((PastEventViewHolder) holder, invitation, itemPosition);
                }
                break;
            case 1:
                // Example: with 3 upcoming invitations, the first row of the past section reads
                // list index 3.
                itemPosition += upcomingCount;
                invitation = invitations.get(itemPosition);
                bindPastViewHolder((PastEventViewHolder) holder, invitation, itemPosition);
                break;
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFooter((FooterViewHolder) holder, position);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        bindHeader((HeaderViewHolder) holder, section);
    }

    /**
     * Section 0 is titled upcoming unless there are none, in which case it holds the past events
     * and is titled past. Titles are shown in upper case.
     */
    protected void bindHeader(HeaderViewHolder holder, int section) {
        switch (section) {
            case 0:
                if (upcomingCount > 0) {
                    holder.title.setText(context.getString(R.string.fragment_upcoming_events).toUpperCase());
                } else {
                    holder.title.setText(context.getString(R.string.fragment_past_events).toUpperCase());
                }

                break;
            case 1:
                holder.title.setText(context.getString(R.string.fragment_past_events).toUpperCase());
                break;
        }
    }

    /**
     * The position is not used; every footer shows the loading text.
     */
    protected void bindFooter(FooterViewHolder holder, int position) {
        holder.showLoading();
    }

    /**
     * Clears both tallies but not sectionCount, which computeSectionCounts resets itself.
     */
    public void resetSectionCounts() {
        upcomingCount = 0;
        pastCount = 0;
    }

    /**
     * Recounts from the stored list but does not redraw, so callers must notify the adapter
     * afterwards.
     */
    public void refreshSectionCounts() {
        resetSectionCounts();
        computeSectionCounts(invitations);
    }

    /**
     * Adds the tallies of the given list to the current counts, then redraws every row.
     */
    public void setInvitations(List<Invitation> invitations) {
        computeSectionCounts(invitations);
        notifyDataSetChanged();
    }

    /**
     * Tallies upcoming and past invitations and derives sectionCount. Each event time is parsed as
     * "yyyy-MM-dd HH:mm:ss" in UTC. It counts as upcoming only when it lies strictly after the
     * current moment; an event starting now or earlier counts as past.
     */
    private void computeSectionCounts(List<Invitation> list) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date now = new Date();
            // sectionCount restarts at 0 but the tallies do not, so refreshSectionCounts clears
            // them first.
            sectionCount = 0;
            for (Invitation invitation : list) {
                if (now.before(format.parse(invitation.getEvent().getDateTime()))) {
                    upcomingCount++;
                } else {
                    pastCount++;
                }
            }
            // Example: 2 upcoming and 0 past give one section; 2 upcoming and 5 past give two.
            if (upcomingCount > 0) {
                sectionCount++;
            }
            if (pastCount > 0) {
                sectionCount++;
            }
        } catch (ParseException e) {
            // A date that fails to parse ends the loop. Tallies from earlier entries stay, while
            // sectionCount remains 0 because it is only raised after the loop.
            e.printStackTrace();
        }
    }

    /**
     * Only stores the flag; hasFooterInSection reads it on the next layout, so callers must notify
     * the adapter to see the change.
     */
    public void setPaginationEnabled(boolean enabled) {
        paginationEnabled = enabled;
    }

}
