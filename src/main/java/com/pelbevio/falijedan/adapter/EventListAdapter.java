/*
 * Shows the user's event invitations in a RecyclerView grouped under up to three date headers
 * (this week, next week, later), with a paging footer and Going/Skip buttons on each row.
 * computeSections counts how many invitations fall in each week bucket, and the section callbacks
 * turn those counts into section sizes, titles and list indices. A Going or Skip tap first sends
 * the new status to the server, then updates the row, the participant lists and the counters at
 * once. The server reply either copies the server's data in or puts the old state back. Filtering
 * between all events and going-only events runs through the section-0 header, which edits the
 * shared list in place or asks the fragment to reload.
 */
package com.pelbevio.falijedan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.ParticipantsActivity;
import com.pelbevio.falijedan.ui.home.EventListFragment;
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
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sectioned list adapter for events that the user is invited to
 */
public class EventListAdapter extends com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter {

    public static final String TAG = EventListAdapter.class.getSimpleName();
    /**
     * Static, so code holding no adapter instance can read it; bindEvent writes it each time the
     * row at list index 0 is bound.
     */
    public static int firstGoingLayoutId = 0;

    /**
     * Must be an Activity: onClick casts it to Activity to start the detail and participants
     * screens.
     */
    private Context context;
    /**
     * Read once in the constructor; a later change to the device's clock setting only shows up in
     * a new adapter.
     */
    private boolean is24HourFormat = false;
    /**
     * The list the rows, sections and position lookups all index into; it is edited in place by
     * skip/accept, by the server reply and by the "my events" filter, so counts must be recomputed
     * after removals.
     */
    private List<Invitation> invitations;
    /**
     * Owns the filter flags, paging state and reloads; it is also asked to find an invitation's
     * current index by id.
     */
    private EventListFragment listener;
    // RecyclerView showing this adapter
    private RecyclerView recyclerView;

    // For section headers:
    private int thisWeekCount;
    /**
     * Together with thisWeekCount and soonCount, these are the sizes of the three date buckets.
     * Section numbers are packed, so an empty bucket takes no section index.
     */
    private int nextWeekCount;
    /**
     * Invitations whose week is neither the current week nor the next one, including past weeks,
     * are counted here.
     */
    private int soonCount;
    /**
     * Between 0 and 3: one for each non-empty bucket.
     */
    private int sectionCount; // number of sections

    private boolean paginationEnabled = true; // flag if the loading footer should be displayed

    /**
     * Counts start at zero here, so computeSections can run without resetSectionCounts first.
     */
    public EventListAdapter(Context context, List<Invitation> invitations, RecyclerView recyclerView, EventListFragment fragment) {
        this.context = context;
        this.invitations = invitations;
        this.recyclerView = recyclerView;
        is24HourFormat = DateFormat.is24HourFormat(context);
        listener = fragment;
        computeSections(invitations); // determine how many sections and for each section, how many items
    }


    /**
     * Scans the list in order and returns the first entry whose user id equals the signed-in user
     * id from Prefs, or null when the user is not in it.
     */
    private InvitationUser findCurrentUser(ArrayList<InvitationUser> userArrayList) {
        InvitationUser user = null;
        int currentUserId = Prefs.getUserId(context);
        for (InvitationUser invitationUser : userArrayList) {
            if (invitationUser.getUser().getId() == currentUserId) {
                user = invitationUser;
                break;
            }
        }
        return user;
    }

    /**
     * Sends the new status (1 going, 2 skipped) and keeps the pre-tap status and mute flag so a
     * failed call can put them back. The caller has already updated the row, so nothing here waits
     * for the reply. The three views passed in are the ones restoreFromGoing or restoreFromSkipped
     * reset on failure.
     */
    private void syncInvitationStatus(final int invitationId, final int status, final int oldInvitationStatus, final int oldMuteNotifications, final ImageView imageView, final TextView textView, final LinearLayout linearLayout) {

        EventInvitationApi invitationApi = ApiFactory.createService(EventInvitationApi.class, context);
        // enqueue runs the call off the main thread, and Retrofit delivers both callbacks on the
        // Android main thread, so they can touch views and the list directly.
        retrofit2.Call<Invitation> statusRequest = invitationApi.updateInvitationStatus(invitationId, status);
        statusRequest.enqueue(new retrofit2.Callback<Invitation>() {
            @Override
            public void onResponse(retrofit2.Call<Invitation> call, retrofit2.Response<Invitation> response) {
                // The invitation is looked up by id when the reply arrives, since the list may
                // have changed since the request was sent; one no longer listed is left alone.
                int position = listener.indexOfInvitation(invitations, invitationId);
                if (position == -1) {
                    return;
                }
                // A non-2xx reply counts as a failure and is rolled back below, the same way a
                // network failure is.
                if (response.isSuccessful()) {
                    Invitation updatedInvitation = response.body();
                    listener.updateInvitation(updatedInvitation); // update the invitation in the fragment
                    // The server's participant lists and status overwrite the ones edited locally,
                    // so the row matches the server after the next rebind.
                    invitations.get(position).getEvent().setInvitationsAccepted(updatedInvitation.getEvent().getInvitationsAccepted());
                    invitations.get(position).getEvent().setInvitationsDeclined(updatedInvitation.getEvent().getInvitationsDeclined());
                    invitations.get(position).getEvent().setInvitationsPending(updatedInvitation.getEvent().getInvitationsPending());
                    invitations.get(position).setStatus(updatedInvitation.getStatus());
                    invitations.get(position).setMuteNotifications(updatedInvitation.getMuteNotifications());

                    // Log event for Analytics
                    int privacyLevel = invitations.get(position).getEvent().getPrivacyStatus();
                    // Status 1 is logged as an acceptance; every other status this method is
                    // called with (only 2 here) is logged as a decline.
                    if (status == 1) {
                        AnalyticsLogger.logAcceptedInvitation(com.facebook.appevents.AppEventsLogger.newLogger(context), privacyLevel);
                    } else {
                        AnalyticsLogger.logDeclinedInvitation(com.facebook.appevents.AppEventsLogger.newLogger(context), privacyLevel);
                    }

                    // If the filtering is set to "my events" and user has skipped the event, remove the event from the list
                    if ((!listener.isShowingAllEvents() && status == 2)) {

                        // Last event in the list: switch back to all events and reload
                        if (invitations.size() == 1) {

                            // Turn the filter off before reloading, so the reload fetches every
                            // event and not just the going ones.
                            listener.setShowingAllEvents(true);

                            // Setting the same adapter again makes the RecyclerView drop its
                            // current views and bind every row from scratch.
                            recyclerView.setAdapter(recyclerView.getAdapter());

                            // The list is refilled from the server, since the filter has already
                            // removed the other invitations from it.
                            listener.refreshEvents();
                        } else {
                            // Remove event from adapter and update UI
                            invitations.remove(position);
                            refresh(); // update sections
                            notifyDataSetChanged(); // update UI
                        }
                    }
                } else {
                    // On an error reply the position is already known to be valid, so the rollback
                    // uses it directly.
                    DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                    // status says which button was tapped, and so which restore path undoes the
                    // local changes made by acceptEvent or skipEvent.
                    if (status == 1) {
                        restoreFromGoing(oldMuteNotifications, position, oldInvitationStatus, imageView, textView, linearLayout);
                    } else {
                        restoreFromSkipped(oldMuteNotifications, position, oldInvitationStatus, imageView, textView, linearLayout);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Invitation> call, Throwable t) {
                // Unlike onResponse, the error snackbar appears even when the invitation is no
                // longer in the list and no rollback follows.
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                int position = listener.indexOfInvitation(invitations, invitationId);
                if (position == -1) {
                    return;
                }
                if (status == 1) {
                    restoreFromGoing(oldMuteNotifications, position, oldInvitationStatus, imageView, textView, linearLayout);
                } else {
                    restoreFromSkipped(oldMuteNotifications, position, oldInvitationStatus, imageView, textView, linearLayout);
                }
            }
        });
    }

    /**
     * Undoes skipEvent's local changes: it moves the user out of the declined list back to where
     * they were and puts back the old mute flag. Only the skip button's look is set here;
     * notifyDataSetChanged rebinds the row, which redraws both buttons from the restored status.
     */
    private void restoreFromSkipped(int oldMuteNotifications, int position, int oldInvitationStatus, ImageView skipImageView, TextView skipTextView, LinearLayout skipLayout) {
        // Restore the previous notifications, status, text and color
        InvitationUser invitationUser = findCurrentUser(invitations.get(position).getEvent().getInvitationsDeclined());
        // The user is moved back by looking them up in the declined list, since skipEvent placed
        // them there.
        invitations.get(position).getEvent().getInvitationsDeclined().remove(invitationUser);
        // Any earlier status other than pending (0) is treated as going (1), because skip can only
        // start from one of these two.
        if (oldInvitationStatus == 0) {
            invitations.get(position).getEvent().getInvitationsPending().add(invitationUser);
            invitations.get(position).setStatus(String.valueOf(0));
        } else {
            invitations.get(position).getEvent().getInvitationsAccepted().add(invitationUser);
            invitations.get(position).setStatus(String.valueOf(1));
        }
        invitations.get(position).setMuteNotifications(oldMuteNotifications);
        // Re-enabling the skip layout lets the user tap Skip again.
        skipImageView.setImageResource(R.drawable.skip_inactive);
        skipTextView.setTextColor(context.getResources().getColor(R.color.textInactive));

        // Re-enable the element
        skipLayout.setEnabled(true);

        // Refresh the adapter
        notifyDataSetChanged();
    }

    /**
     * Shows the "full" layout once the going count reaches the event's participant limit; for
     * example, 10 going out of 10 shows it and 9 out of 10 hides it.
     */
    private void updateVisibility(LinearLayout descriptionFullLayout, int currentCount, int totalCount) {
        if (currentCount >= totalCount) {
            descriptionFullLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionFullLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A row's views and click handling. The Going and Skip taps change state both locally and on
     * the server. Which button is disabled marks the current status: disabled Going means going
     * and disabled Skip means skipped, as applyButtonStates sets them.
     */
    class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, dateTime, address, goingCount, skipCount, waitingCount, requestsCount, skipLabel, goingLabel;
        ImageView image, skipIcon, goingIcon;
        LinearLayout skipLayout, goingLayout, descriptionLayout, descriptionFullLayout;
        RelativeLayout canceledLayout, infoLayout, requestsLayout;
        /**
         * An index into invitations, not an adapter position: section headers and footers also
         * take adapter positions, so the two differ.
         */
        private int position;
        EventViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.eventTitle);
            dateTime = (TextView) itemView.findViewById(R.id.eventDateTime);
            address = (TextView) itemView.findViewById(R.id.eventAddress);
            goingCount = (TextView) itemView.findViewById(R.id.eventDescriptionGoing);
            skipCount = (TextView) itemView.findViewById(R.id.eventDescriptionSkip);
            waitingCount = (TextView) itemView.findViewById(R.id.eventDescriptionWaiting);
            requestsCount = (TextView) itemView.findViewById(R.id.eventDescriptionRequests);
            skipLabel = (TextView) itemView.findViewById(R.id.eventSkipText);
            goingLabel = (TextView) itemView.findViewById(R.id.eventGoingText);
            image = (ImageView) itemView.findViewById(R.id.eventImage);
            skipIcon = (ImageView) itemView.findViewById(R.id.eventSkipImage);
            goingIcon = (ImageView) itemView.findViewById(R.id.eventGoingImage);
            skipLayout = (LinearLayout) itemView.findViewById(R.id.eventSkipLayout);
            goingLayout = (LinearLayout) itemView.findViewById(R.id.eventGoingLayout);
            descriptionLayout = (LinearLayout) itemView.findViewById(R.id.eventDescriptionLayout);
            descriptionFullLayout = (LinearLayout) itemView.findViewById(R.id.eventDescriptionFullLayout);
            canceledLayout = (RelativeLayout) itemView.findViewById(R.id.canceledLayout);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.eventInfoLayout);
            requestsLayout = (RelativeLayout) itemView.findViewById(R.id.requestsNotificationLayout);

            // One listener serves the whole row and three of its parts; onClick tells them apart
            // by view id, and a tap anywhere else on the row opens the details.
            itemView.setOnClickListener(this);
            descriptionLayout.setOnClickListener(this);
            skipLayout.setOnClickListener(this);
            goingLayout.setOnClickListener(this);
        }

        /**
         * Asks for confirmation before switching between going and skipped. Cancel or the back key
         * does nothing, and tapping outside cannot dismiss it.
         */
        private void showStatusDialog(final int status, final Invitation invitation) {
            MaterialDialog eventDialog = new MaterialDialog.Builder(context)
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
                            // Confirmed acceptance also offers to add the event to the device
                            // calendar, and a confirmed skip removes it from there.
                            if (status == 1) {
                                acceptEvent(invitation);
                                CalendarHelper.getInstance().promptToAddEvent(invitation.getEvent(), context);
                            } else {
                                skipEvent(invitation);
                                CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), context);
                            }
                        }
                    }).canceledOnTouchOutside(false)
                    .contentGravity(GravityEnum.START).build();
            // build() is only shown when it returned a dialog.
            if (eventDialog != null) {
                eventDialog.show();
            }
        }

        /**
         * Marks the invitation as skipped both on the server and locally.
         */
        private void skipEvent(Invitation invitation) {

            // Called first: the arguments read the status and mute flag before the lines below
            // change them, so the rollback gets the pre-tap values.
            syncInvitationStatus(invitation.getId(), 2, Integer.parseInt(invitations.get(getBoundPosition()).getStatus()), invitations.get(getBoundPosition()).getMuteNotifications(), skipIcon, skipLabel, skipLayout);

            // Update UI
            String[] goingParts = goingCount.getText().toString().split(" ");
            // Each counter text looks like "N label", so the first space-separated token is the
            // number; "3 going" gives "3".
            String[] skipParts = skipCount.getText().toString().split(" ");
            String[] waitingParts = waitingCount.getText().toString().split(" ");

            // Update to skip status
            if (invitations.get(getBoundPosition()).getStatus().equals(String.valueOf(0))) {
                // Pending (0) users come out of the pending list; any other status is treated as
                // going, so the user comes out of the accepted list.
                InvitationUser invitationUser = findCurrentUser(invitations.get(getBoundPosition()).getEvent().getInvitationsPending());
                invitations.get(getBoundPosition()).getEvent().getInvitationsPending().remove(invitationUser);
                invitations.get(getBoundPosition()).getEvent().getInvitationsDeclined().add(invitationUser);
            } else {
                InvitationUser invitationUser = findCurrentUser(invitations.get(getBoundPosition()).getEvent().getInvitationsAccepted());
                invitations.get(getBoundPosition()).getEvent().getInvitationsAccepted().remove(invitationUser);
                invitations.get(getBoundPosition()).getEvent().getInvitationsDeclined().add(invitationUser);
            }
            invitations.get(getBoundPosition()).setStatus(String.valueOf(2));
            // A skipped invitation is muted (1), while acceptEvent sets 0.
            invitations.get(getBoundPosition()).setMuteNotifications(1);

            // Update the "Number of Participants Going" and "Number of Participants not Going" views
            if (!goingLayout.isEnabled()) { // Was previously in "going" state
                // A disabled Going layout means the user was going; for example "3 going" and "1
                // skip" become "2 going" and "2 skip".
                goingCount.setText((Integer.valueOf(goingParts[0]) - 1) + " " + context.getString(R.string.fragment_participants_going));
                skipCount.setText((Integer.valueOf(skipParts[0]) + 1) + " " + context.getString(R.string.fragment_participants_skip));
            } else { // Was previously in pending state
                waitingCount.setText((Integer.valueOf(waitingParts[0]) - 1) + " " + context.getString(R.string.fragment_participants_waiting));
                skipCount.setText((Integer.valueOf(skipParts[0]) + 1) + " " + context.getString(R.string.fragment_participants_skip));
            }

            // Handle the visibility of the description layout; the going count drops only when
            // the user was going, as the accepted list above shows
            updateVisibility(descriptionFullLayout, invitation.getEvent().getInvitationsAccepted().size(), invitation.getEvent().getNumberOfParticipants());

            // Update the status text view & status image
            skipIcon.setImageResource(R.drawable.skip_active);
            skipLabel.setTextColor(context.getResources().getColor(R.color.textActive));
            goingIcon.setImageResource(R.drawable.going_inactive);
            goingLabel.setTextColor(context.getResources().getColor(R.color.textInactive));

            // Disable the element
            skipLayout.setEnabled(false);

            // Re-enable going layout
            goingLayout.setEnabled(true);
        }

        /**
         * The going counterpart of skipEvent: it sends status 1, moves the user into the accepted
         * list, unmutes, and bumps the counters.
         */
        private void acceptEvent(Invitation invitation) {

            // As in skipEvent, this comes before the local changes, so the old status and mute
            // flag are passed as they were before the tap.
            syncInvitationStatus(invitation.getId(), 1, Integer.parseInt(invitations.get(getBoundPosition()).getStatus()), invitations.get(getBoundPosition()).getMuteNotifications(), goingIcon, goingLabel, goingLayout);

            // Update UI
            String[] goingParts = goingCount.getText().toString().split(" ");
            String[] skipParts = skipCount.getText().toString().split(" ");
            String[] waitingParts = waitingCount.getText().toString().split(" ");

            // Update to going status
            if (invitations.get(getBoundPosition()).getStatus().equals(String.valueOf(0))) {
                // Pending users come from the pending list, and anyone else is taken to be skipped
                // and comes from the declined list.
                InvitationUser invitationUser = findCurrentUser(invitations.get(getBoundPosition()).getEvent().getInvitationsPending());
                invitations.get(getBoundPosition()).getEvent().getInvitationsPending().remove(invitationUser);
                invitations.get(getBoundPosition()).getEvent().getInvitationsAccepted().add(invitationUser);
            } else {
                InvitationUser invitationUser = findCurrentUser(invitations.get(getBoundPosition()).getEvent().getInvitationsDeclined());
                invitations.get(getBoundPosition()).getEvent().getInvitationsDeclined().remove(invitationUser);
                invitations.get(getBoundPosition()).getEvent().getInvitationsAccepted().add(invitationUser);
            }
            invitations.get(getBoundPosition()).setStatus(String.valueOf(1));
            invitations.get(getBoundPosition()).setMuteNotifications(0);

            // Update the "Number of Participants Going" and "Number of Participants not Going" views
            if (!skipLayout.isEnabled()) { // Was previously in "skip" (not going) state
                // A disabled Skip layout means the user had skipped; for example "2 skip" and "4
                // going" become "1 skip" and "5 going".
                skipCount.setText((Integer.valueOf(skipParts[0]) - 1) + " " + context.getString(R.string.fragment_participants_skip));
                goingCount.setText((Integer.valueOf(goingParts[0]) + 1) + " " + context.getString(R.string.fragment_participants_going));
            } else { // Was previously in pending state
                waitingCount.setText((Integer.valueOf(waitingParts[0]) - 1) + " " + context.getString(R.string.fragment_participants_waiting));
                // The new going count is the parsed number plus one, and the visibility check
                // below uses it; "9 going" with a limit of 10 becomes 10, which shows the full
                // layout.
                goingCount.setText((Integer.valueOf(goingParts[0]) + 1) + " " + context.getString(R.string.fragment_participants_going));
            }

            // Handle the visibility of the description layout
            updateVisibility(descriptionFullLayout, (Integer.valueOf(goingParts[0]) + 1), invitation.getEvent().getNumberOfParticipants());

            // Update the status text view & status image
            goingIcon.setImageResource(R.drawable.going_active);
            goingLabel.setTextColor(context.getResources().getColor(R.color.textActive));
            skipIcon.setImageResource(R.drawable.skip_inactive);
            skipLabel.setTextColor(context.getResources().getColor(R.color.textInactive));

            // Disable the element
            goingLayout.setEnabled(false);

            // Re-enable skipped layout
            skipLayout.setEnabled(true);
        }

        /**
         * Called by bindEvent with the invitation's list index every time this holder is reused
         * for a new row.
         */
        public void setBoundPosition(int position) {
            this.position = position;
        }

        /**
         * Every action needs the network; without it only a snackbar is shown.
         */
        @Override
        public void onClick(View v) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (v.getId() == descriptionLayout.getId()) { // Clicked only participants view
                    Intent intent = new Intent(context, ParticipantsActivity.class);
                    // The extra carries the list index from getBoundPosition, not an event id, so
                    // the receiving screen must read the same list.
                    intent.putExtra("eventDetailsId", getBoundPosition());
                    ((Activity) context).startActivityForResult(intent, 1008);
                } else if (v.getId() == skipLayout.getId()) { // Clicked "skip" status change
                    Invitation invitation = invitations.get(getBoundPosition());
                    // A pending invitation switches to skipped at once; from going the dialog asks
                    // first. Skip is disabled while skipped, so those are the only cases.
                    if (invitation.getStatus().equals(String.valueOf(0))) {
                        skipEvent(invitation);
                        CalendarHelper.getInstance().removeEvent(invitation.getEvent().getId(), context);
                    } else {
                        showStatusDialog(2, invitation);
                    }
                } else if (v.getId() == goingLayout.getId()) { // Clicked "going" status change
                    Invitation invitation = invitations.get(getBoundPosition());
                    // Same rule for Going: from pending the switch is immediate, and from skipped
                    // it needs the dialog.
                    if (invitation.getStatus().equals(String.valueOf(0))) {
                        acceptEvent(invitation);
                        CalendarHelper.getInstance().promptToAddEvent(invitation.getEvent(), context);

                    } else {
                        showStatusDialog(1, invitation);
                    }
                } else {
                    // Any other click on the row opens the event details for this list index.
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("eventDetailsId", getBoundPosition());
                    ((Activity) context).startActivityForResult(intent, 1002);
                }
            } else {
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }

        /**
         * Returns the list index last set by setBoundPosition; it is 0 until the first bind.
         */
        public int getBoundPosition() {
            return position;
        }
    }


    /**
     * Holds the paging footer's text view; the footer only ever shows the loading label.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);

            footerText = (TextView) itemView.findViewById(R.id.textFooter);
        }

        /**
         * Called on every footer bind.
         */
        private void showLoading() {
            footerText.setText(context.getString(R.string.text_label_loading));
        }
    }

    /**
     * Holds a section title and the filter control; the filter is only shown on the section-0
     * header.
     */
    class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView sectionTitle, filterText;
        LinearLayout filterLayout;
        ImageView filterIcon;

        SectionHeaderViewHolder(View itemView) {
            super(itemView);

            sectionTitle = (TextView) itemView.findViewById(R.id.sectionTitle);
            filterText = (TextView) itemView.findViewById(R.id.filterText);
            filterLayout = (LinearLayout) itemView.findViewById(R.id.filterLayout);
            filterIcon = (ImageView) itemView.findViewById(R.id.filterImage);

            filterLayout.setOnClickListener(this);
        }

        /**
         * Takes a View visibility constant such as View.VISIBLE or View.GONE.
         */
        private void setFilterVisibility(int visibility) {
            filterLayout.setVisibility(visibility);
        }

        /**
         * Sets the label and icon from the fragment's current filter flag, so each header bind
         * matches the filter.
         */
        private void updateFilterLabel() {
            if (listener.isShowingAllEvents()) {
                filterText.setText(context.getString(R.string.text_label_filter_all_events));
                filterIcon.setImageResource(R.drawable.filter);
            } else {
                filterText.setText(context.getString(R.string.text_label_filter_my_events));
                filterIcon.setImageResource(R.drawable.filter_g);
            }
        }

        @Override
        public void onClick(View v) {
            // The menu opens anchored to the filter control and aligned to its end edge.
            PopupMenu popupMenu = new PopupMenu(context, v, Gravity.END, R.attr.actionOverflowMenuStyle, 0);
            popupMenu.inflate(R.menu.menu_filter_events);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A menu choice needs the network, since both filters may load events from the
                    // server.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        switch (item.getItemId()) {
                            case R.id.action_my_events:
                                // show only the events the user is going to
                                if (!listener.isLoading && listener.isAllEventsListed()) {

                                    // determine if the user has any "going" events... if not, display error message
                                    boolean hasGoingEvents = false;
                                    // Stops at the first invitation with status 1; if none is
                                    // found, the filter stays on all events and an error snackbar
                                    // is shown.
                                    for (Invitation i : invitations) {
                                        if (i.getStatus().equals(String.valueOf(1))) {
                                            hasGoingEvents = true;
                                            break;
                                        }
                                    }

                                    // if user has at least one "going" event then switch the filter text
                                    if (hasGoingEvents) {
                                        listener.setShowingAllEvents(false);

                                        updateFilterLabel();

                                        // Non-going invitations are removed through the iterator,
                                        // because removing from the list while a for-each loop
                                        // runs over it would throw
                                        // ConcurrentModificationException.
                                        Iterator<Invitation> invitationIterator = invitations.iterator();
                                        while (invitationIterator.hasNext()) {
                                            Invitation i = invitationIterator.next();

                                            if (!i.getStatus().equals(String.valueOf(1))) { // not going
                                                invitationIterator.remove();
                                            }
                                        }
                                        refresh(); // update section data
                                        notifyDataSetChanged(); // update UI

                                        // Load more events unless the fragment reports otherwise
                                        if (!(listener.isLastPage) && !(listener.isLoadingMore)) {
                                            // After the list shrinks, more pages are requested
                                            // unless the fragment is on its last page or already
                                            // loading one, so the list can fill with going events
                                            // from later pages.
                                            listener.loadMoreEvents();
                                        }
                                    } else {
                                        DialogUtils.showErrorSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_no_going_events), Snackbar.LENGTH_SHORT);
                                    }
                                }
                                break;

                            // Switching back is only possible when not loading and not already
                            // showing all events; the removed invitations return only through the
                            // reload.
                            case R.id.action_all_events:
                                // show all events
                                if (!listener.isLoading && !(listener.isAllEventsListed())) {

                                    // Switch back to all events
                                    listener.setShowingAllEvents(true);

                                    updateFilterLabel();

                                    // Reload the events
                                    listener.refreshEvents();
                                }
                                break;
                        }
                    } else {
                        DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
                    }
                    // Returning true marks every menu click as handled, even one that changed
                    // nothing.
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Adds the given list's events to the current section counts, without resetting them first,
     * then redraws every row.
     */
    public void setInvitations(List<Invitation> invitations) {
        computeSections(invitations);
        notifyDataSetChanged();
    }


    /**
     * When set to false, the last section shows no loading footer,
     * as when there are no more pages to load.
     */
    public void setPaginationEnabled(boolean paginationEnabled) {
        // Takes effect on the next layout pass, because hasFooterInSection reads the flag each
        // time.
        this.paginationEnabled = paginationEnabled;
    }

    /**
     * Every item view in this adapter is created by onCreateItemViewHolder as an EventViewHolder,
     * which makes this cast hold.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionPosition, int itemPosition) {

        bindItemByType((EventViewHolder) holder, sectionPosition, itemPosition);
    }

    /**
     * Binds the item in the section
     *
     * @param holder          Item View Holder
     * @param sectionPosition The number (index) of the section.
     * @param itemPosition    The number (index) of the item in the section
     */
    protected void bindItemByType(EventViewHolder holder, int sectionPosition,
                                  int itemPosition) {

        // Turns a section number and an item offset into a list index. This relies on the list
        // being sorted by date, so each bucket is one block in this-week, next-week, later order.
        switch (sectionPosition) {
            case 0:
                // Position of item in the first "section" is the same as the relative position of the item in the Arraylist of invitations
                bindEvent(holder, invitations.get(itemPosition), itemPosition);
                break;
            // Items for the second section are located after the items for the first section
            case 1:

                // When there is no "this week" bucket, section 1 is "Soon"; for example thisWeek
                // 0, nextWeek 2, soon 3 makes item 0 of section 1 list index 2.
                int secondSectionIndex = -1;

                // If "This Week" label present the items for the second section (Next week) are in a different order
                if (thisWeekCount > 0) {
                    // With thisWeek 2 present, section 1 starts right after it: item 1 maps to
                    // list index 3.
                    secondSectionIndex = thisWeekCount + itemPosition;
                } else {
                    // Since the first section is absent, the order is "Next Week" followed by "Soon"
                    secondSectionIndex = thisWeekCount + nextWeekCount + itemPosition;
                }

                bindEvent(holder, invitations.get(secondSectionIndex), secondSectionIndex);
                break;

            case 2:
                // Section 2 exists only when all three buckets are non-empty; with 2, 1 and 4,
                // item 0 is list index 3.
                int thirdSectionIndex = thisWeekCount + nextWeekCount + itemPosition;
                bindEvent(holder, invitations.get(thirdSectionIndex), thirdSectionIndex);
                break;
        }
    }

    /**
     * Only FooterViewHolders are created for footers, so the cast holds.
     */
    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int sectionPosition) {
        bindFooter((FooterViewHolder) holder, sectionPosition);
    }

    /**
     * Every footer shows the same loading text, whatever section it is in.
     */
    protected void bindFooter(FooterViewHolder holder, int sectionPosition) {
        holder.showLoading();
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionPosition) {
        bindHeader((SectionHeaderViewHolder) holder, sectionPosition);
    }

    protected void bindHeader(SectionHeaderViewHolder holder,
                              int sectionPosition) {

        // Titles follow the same packing as getItemCountForSection, so a header always names the
        // bucket its items come from.
        switch (sectionPosition) {
            case 0:
                // Update style and existence of filter
                holder.updateFilterLabel();
                holder.setFilterVisibility(View.VISIBLE);

                if (thisWeekCount > 0) {
                    holder.sectionTitle.setText(R.string.section_label_this_week);
                } else if (nextWeekCount > 0) {
                    holder.sectionTitle.setText(R.string.section_label_next_week);
                } else if (soonCount > 0) {
                    holder.sectionTitle.setText(R.string.section_label_soon);
                }
                break;

            case 1:
                // Don't give the user the option to filter now
                holder.setFilterVisibility(View.GONE);

                // Section 1 is "Next week" only when a "this week" section is ahead of it;
                // otherwise it can only be "Soon".
                if (nextWeekCount > 0 && thisWeekCount > 0) {
                    holder.sectionTitle.setText(R.string.section_label_next_week);
                } else if (soonCount > 0) {
                    holder.sectionTitle.setText(R.string.section_label_soon);
                }
                break;

            case 2:
                // Don't give the user the option to filter
                holder.setFilterVisibility(View.GONE);

                // Section 2 is always "Soon", because it exists only when all three buckets are
                // non-empty.
                if (soonCount > 0) {
                    holder.sectionTitle.setText(R.string.section_label_soon);
                }
                break;
        }
    }

    /**
     * Each holder is inflated with its parent but not attached (false), which RecyclerView needs,
     * since it adds the view itself.
     */
    protected FooterViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pagination_list_footer, parent, false);
        return new FooterViewHolder(view);
    }

    protected SectionHeaderViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_header, parent, false);
        return new SectionHeaderViewHolder(view);
    }

    protected EventViewHolder createEventHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_row, parent, false);
        return new EventViewHolder(view);
    }

    /**
     * Resets the section counts
     */
    public void resetSectionCounts() {
        // Does not touch sectionCount, which computeSections resets on its own.
        thisWeekCount = 0;
        nextWeekCount = 0;
        soonCount = 0;
    }

    /**
     * Refresh the adapter data
     * Determine how many sections and update the counts regarding how many items in each section
     */
    public void refresh() {
        // Resetting first matters, because computeSections adds to the bucket counts and does not
        // zero them.
        resetSectionCounts();
        computeSections(invitations);
    }

    /**
     * Determine how many sections there are;
     * Count the number of events that take place on this, next and later weeks
     *
     * @param invitationList user's event invitations
     */
    private void computeSections(List<Invitation> invitationList) {

        // Sorts each invitation's UTC date into a bucket by year and week number, then counts the
        // non-empty buckets. Only sectionCount is zeroed here, so callers recounting the same list
        // call resetSectionCounts first, as refresh does.
        try {
            // Both calendars use UTC and Locale.UK, so week numbers follow the same week rules
            // whatever the device locale is.
            Calendar realCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);
            Calendar eventCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);

            // Week numbers only compare within a year: if this is week 10, week 10 is this week,
            // week 11 is next week, and week 9 or 12 is soon. An event in the first week of next
            // year, seen from the last week of this one, lands in soon because the years differ.
            int currentYear = realCal.get(Calendar.YEAR);
            int currentWeekOfYear = realCal.get(Calendar.WEEK_OF_YEAR);
            Log.d(TAG, " Current year: " + currentYear + " Current week of year: " + currentWeekOfYear);

            // Set the events calendar time
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Event times are parsed as UTC, to match the UTC calendars.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Loop through invitations and see which section the event belongs to
            sectionCount = 0; // reset section count -> invitations were updated

            // If any date fails to parse, the loop stops with sectionCount still 0, and the list
            // shows no sections until the next recount.
            for (Invitation invitation : invitationList) {
                eventCal.setTime(dateFormat.parse(invitation.getEvent().getDateTime()));
                int eventYear = eventCal.get(Calendar.YEAR);
                int eventWeekOfYear = eventCal.get(Calendar.WEEK_OF_YEAR);
                Log.d(TAG, "Event year: " + eventYear + " Event week of year: " + eventWeekOfYear);
                if ((currentYear == eventYear) && (currentWeekOfYear == eventWeekOfYear)) {
                    // This week section
                    thisWeekCount++;
                } else if ((currentYear == eventYear) && ((currentWeekOfYear + 1) == eventWeekOfYear)) {
                    nextWeekCount++;
                } else {
                    soonCount++;
                }
            }

            // Handle section count
            if (thisWeekCount > 0) sectionCount++;
            if (nextWeekCount > 0) sectionCount++;
            if (soonCount > 0) sectionCount++;

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getSectionCount() {
        // With no sections, no headers, items or footers are shown.
        return sectionCount;
    }

    @Override
    protected int getItemCountForSection(int section) {
        int itemsInSection = 0;
        // Sections are packed: section 0 is the first non-empty bucket, and so on. For example,
        // with thisWeek 0, nextWeek 2 and soon 3 there are two sections, of 2 and 3 items.
        switch (section) {
            case 0:
                if (thisWeekCount > 0) {
                    itemsInSection = thisWeekCount;
                } else if (nextWeekCount > 0) {
                    itemsInSection = nextWeekCount;
                } else if (soonCount > 0) {
                    itemsInSection = soonCount;
                }
                break;
            case 1:
                // This matches bindHeader: section 1 holds the next-week items only when a
                // this-week section is ahead of it.
                if ((nextWeekCount > 0) && (thisWeekCount > 0)) {
                    itemsInSection = nextWeekCount;
                } else if (soonCount > 0) {
                    itemsInSection = soonCount;
                }
                break;
            case 2:
                if (soonCount > 0) {
                    itemsInSection = soonCount;
                }
                break;
            default:
                itemsInSection = 0;
        }
        return itemsInSection;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // Only the last section gets the loading footer; with sectionCount 2, section 1 gets it
        // and section 0 does not.
        boolean hasFooter = true;

        // With paging off, no section has a footer, as when no more pages are left to load.
        if (!paginationEnabled) {
            hasFooter = false;
        } else {
            switch (section) {
                case 0:
                    if (sectionCount != 1) {
                        hasFooter = false;
                    }
                    break;
                case 1:
                    if (sectionCount != 2) {
                        hasFooter = false;
                    }
                    break;
                case 2:
                    if (sectionCount != 3) {
                        hasFooter = false;
                    }
                    break;
                default:
                    hasFooter = false;
            }
        }

        return hasFooter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every item row in this adapter uses the same layout and holder.
        return createEventHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return createFooterHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    /**
     * Binding the UI elements for the event view holder
     *
     * @param invitation   the invitation that the user is invited to
     * @param relativePosition the position of the invitation in the list
     */
    private void bindEvent(EventViewHolder holder, Invitation invitation, int relativePosition) {

        // "Cancel" layout
        if (invitation.getEvent().getStatus() == 1) {
            // A canceled event (event status 1) shows the canceled banner and is dimmed to half
            // opacity. The else branch must restore full opacity, because the holder may be reused
            // from a canceled row.
            holder.canceledLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setAlpha(0.5f);
            holder.goingCount.setAlpha(0.5f);
            holder.skipCount.setAlpha(0.5f);
            holder.waitingCount.setAlpha(0.5f);
            holder.descriptionFullLayout.setAlpha(0.5f);

        } else {
            holder.canceledLayout.setVisibility(View.GONE);
            holder.infoLayout.setAlpha(1f);
            holder.goingCount.setAlpha(1f);
            holder.skipCount.setAlpha(1f);
            holder.waitingCount.setAlpha(1f);
            holder.descriptionFullLayout.setAlpha(1f);
        }

        // Define the date format
        String DATE_FORMAT = "EEEE, d MMM yyyy; HH:mm";
        // The 12-hour pattern swaps HH for hh with an am/pm marker, following the device's
        // setting.
        if (!is24HourFormat) {
            DATE_FORMAT = "EEEE, d MMM yyyy; hh:mm aaa";
        }

        // Format the date according to date pattern
        final String dateTime = DateFormatter.formatUtcDate(invitation.getEvent().getDateTime(), DATE_FORMAT);

        // Populate the rest of the fields
        // Handle unknown sport
        String sport = SportNames.getSportLabel(context, invitation.getEvent().getSport());
        // SportNames returns its "unknown" label for sports it can't map, and then the raw sport
        // string is shown instead.
        holder.title.setText(sport.equals(context.getString(R.string.text_label_unknown)) ? invitation.getEvent().getSport() : sport);

        if (dateTime != null) {
            holder.dateTime.setText(dateTime);
        }
        holder.address.setText(invitation.getEvent().getPitch() + " " + invitation.getEvent().getAddress());
        // The counters are written as "N label". skipEvent and acceptEvent later split them on a
        // space and parse the first token.
        holder.goingCount.setText(invitation.getEvent().getInvitationsAccepted().size() + " " + context.getString(R.string.fragment_participants_going));
        holder.skipCount.setText(invitation.getEvent().getInvitationsDeclined().size() + " " + context.getString(R.string.fragment_participants_skip));
        holder.waitingCount.setText(invitation.getEvent().getInvitationsPending().size() + " " + context.getString(R.string.fragment_participants_waiting));

        // Update the requests indicator (if an event is private and the indicator has something to display)
        if ((invitation.getEvent().getPrivacyStatus() == 1) && (invitation.getEvent().getUser().getId() == Prefs.getUserId(context)) && (invitation.getEvent().getPreInvitationsPending().size() > 0)) {
            // The requests badge only appears on private events (privacy 1) that the signed-in
            // user owns and that have pending join requests.
            holder.requestsLayout.setVisibility(View.VISIBLE);
            holder.requestsCount.setText(String.valueOf(invitation.getEvent().getPreInvitationsPending().size()));
        } else {
            holder.requestsLayout.setVisibility(View.GONE);
        }

        // Load event image, if present
        if (invitation.getEvent().getPhotoUrl() != null) {
            // Center-crop runs before the corners are rounded, with a radius of 30 and a margin of
            // 0, so the rounding applies to the cropped image.
            com.bumptech.glide.Glide
                    .with(context)
                    .load(invitation.getEvent().getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new jp.wasabeef.glide.transformations.RoundedCornersTransformation(context, 30, 0)})
                    .into(holder.image);
        } else {
            // Without a photo, the sport's icon is shown; this also clears any image left from a
            // reused holder.
            holder.image.setImageResource(SportIcons.getSportDrawable(invitation.getEvent().getSport(), 1));
        }

        // Stores the list index, not the adapter position, for onClick and the status changes.
        holder.setBoundPosition(relativePosition);

        // If number of going participants is equal to or more than the maximum, show whole layout
        updateVisibility(holder.descriptionFullLayout, invitation.getEvent().getInvitationsAccepted().size(), invitation.getEvent().getNumberOfParticipants());

        // If event has status of "canceled", disable the layouts
        if (invitation.getEvent().getStatus() == 1) {
            // A canceled event disables both buttons, so its status cannot be changed from the
            // list.
            applyButtonStates(holder, R.drawable.going_inactive, R.drawable.skip_inactive,
                    context.getResources().getColor(R.color.textInactive), context.getResources().getColor(R.color.textInactive),
                    false, false);

            // Else, populate the fields according to the invitation's status (pending / going / skip)
        } else if (invitation.getStatus().equals(String.valueOf(1))) {
            // Going (1) disables Going and enables Skip; skipped (2) does the reverse; pending or
            // any other status enables both.
            applyButtonStates(holder, R.drawable.going_active, R.drawable.skip_inactive,
                    context.getResources().getColor(R.color.textActive), context.getResources().getColor(R.color.textInactive),
                    false, true);
        } else if (invitation.getStatus().equals(String.valueOf(2))) {
            applyButtonStates(holder, R.drawable.going_inactive, R.drawable.skip_active,
                    context.getResources().getColor(R.color.textInactive), context.getResources().getColor(R.color.textActive),
                    true, false);
        } else {
            applyButtonStates(holder, R.drawable.going_inactive, R.drawable.skip_inactive,
                    context.getResources().getColor(R.color.textInactive), context.getResources().getColor(R.color.textInactive),
                    true, true);
        }

        // Remember the id of the first row's going button
        if (invitations.size() > 0 && holder.getBoundPosition() == 0) {
            // Only the row bound at list index 0 writes the static field.
            firstGoingLayoutId = holder.goingLayout.getId();
        }

    }

    /**
     * Sets both buttons' icons, label colors and enabled flags at once. The enabled flags are the
     * state that skipEvent, acceptEvent and onClick read later.
     */
    private void applyButtonStates(EventViewHolder holder, int goingIcon, int skipIcon, int goingColor, int skipColor, boolean isGoingEnabled, boolean isSkipEnabled) {
        holder.goingIcon.setImageResource(goingIcon);
        holder.skipIcon.setImageResource(skipIcon);
        holder.goingLabel.setTextColor(goingColor);
        holder.skipLabel.setTextColor(skipColor);
        holder.goingLayout.setEnabled(isGoingEnabled);
        holder.skipLayout.setEnabled(isSkipEnabled);
    }


    /**
     * Undoes acceptEvent's local changes: it moves the user out of the accepted list back to
     * pending or skipped and restores the mute flag. An earlier status other than 0 is treated as
     * skipped (2).
     */
    private void restoreFromGoing(int oldMuteNotifications, int position, int oldInvitationStatus, ImageView goingImageView, TextView goingTextView, LinearLayout goingLayout) {
        // Restore the previous notifications, status, text and color
        InvitationUser invitationUser = findCurrentUser(invitations.get(position).getEvent().getInvitationsAccepted());
        invitations.get(position).getEvent().getInvitationsAccepted().remove(invitationUser);
        if (oldInvitationStatus == 0) {
            invitations.get(position).getEvent().getInvitationsPending().add(invitationUser);
            invitations.get(position).setStatus(String.valueOf(0));
        } else {
            invitations.get(position).getEvent().getInvitationsDeclined().add(invitationUser);
            invitations.get(position).setStatus(String.valueOf(2));
        }
        invitations.get(position).setMuteNotifications(oldMuteNotifications);
        // Only the Going button's look is reset here; the rebind below redraws the Skip button and
        // counters from the restored data.
        goingImageView.setImageResource(R.drawable.going_inactive);
        goingTextView.setTextColor(context.getResources().getColor(R.color.textInactive));

        // Re-enable the element
        goingLayout.setEnabled(true);

        // Refresh the adapter
        notifyDataSetChanged();
    }
}
