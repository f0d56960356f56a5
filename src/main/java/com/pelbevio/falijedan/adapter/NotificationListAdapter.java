/*
 * Lists notifications, with an optional loading footer row after the last one, and turns a tap on
 * a notification into navigation to the screen it concerns. Each row shows the sender's avatar or
 * a default icon, a message picked by the notification type id and filled with the sender name,
 * sport and event date, and a relative time computed from the creation timestamp. Clicks are
 * dispatched again by type id, then by whether the notification carries an event invitation or a
 * public event. The detail screen receives either an index into the cached lists of the
 * EventInvitationState singleton, or the invitation or event stored on that singleton. The footer
 * shows while showFooter is true, which setShowFooter changes.
 */
package com.pelbevio.falijedan.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.Notification;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.FeedbackActivity;
import com.pelbevio.falijedan.util.DateFormatter;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.RelativeTimeFormatter;
import com.pelbevio.falijedan.util.SportNames;

import org.parceler.Parcels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Notification> notifications;
    private RelativeTimeFormatter relativeTimeFormatter;
    private RecyclerView recyclerView;
    /**
     * Starts true, so a new adapter shows the footer row until setShowFooter(false) is called.
     */
    private boolean showFooter = true;

    public NotificationListAdapter(Context context, List<Notification> notifications, RecyclerView recyclerView) {
        this.context = context;
        this.notifications = notifications;
        this.relativeTimeFormatter = new RelativeTimeFormatter(context);
        this.recyclerView = recyclerView;
    }

    /**
     * The footer sits one past the last notification. With 3 notifications, positions 0 to 2 are
     * rows and position 3 is the footer.
     */
    private boolean isFooterPosition(int position) {
        return position == notifications.size();
    }

    @Override
    public int getItemCount() {
        // The extra row exists only while showFooter is true. getItemViewType checks the same
        // flag, so the count and the view types always agree.
        return showFooter ? notifications.size() + 1 : notifications.size();
    }

    // 1: notification row, 2: loading footer
    @Override
    public int getItemViewType(int position) {
        return showFooter && isFooterPosition(position) ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notification_list_row, parent, false);
                return new NotificationViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pagination_list_footer, parent, false);
                return new FooterViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The view type decided which holder class was created, so the holder's class tells which
        // kind of row this is. Footer rows have no notification to read, which is why the list is
        // indexed only in the first branch.
        if (viewHolder instanceof NotificationViewHolder) {
            final Notification notification = notifications.get(position);
            final NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
            holder.bind(notification);
        } else {
            ((FooterViewHolder) viewHolder).showLoading();
        }
    }

    /**
     * Only stores the flag. getItemCount and getItemViewType read it, so the footer appears or
     * disappears the next time the RecyclerView queries them.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView initialsView;
        TextView messageView;
        TextView timeView;
        ImageView photoView;
        ImageView statusView;

        NotificationViewHolder(View itemView) {
            super(itemView);

            initialsView = (TextView) itemView.findViewById(R.id.imageParticipantInitials);
            messageView = (TextView) itemView.findViewById(R.id.textNotification);
            timeView = (TextView) itemView.findViewById(R.id.textNotificationTime);
            photoView = (ImageView) itemView.findViewById(R.id.imageParticipant);
            statusView = (ImageView) itemView.findViewById(R.id.imageParticipantStatus);

            itemView.setOnClickListener(this);
        }

        private void bind(final Notification notification) {
            // With no owner user, the app's own initials label and the default notification icon
            // placeholder are shown in place of a person's avatar.
            if (notification.getOwnerUser() != null) {
                initialsView.setText(notification.getOwnerUser().getInitials());
                com.bumptech.glide.Glide.with(context).load(notification.getOwnerUser().getPhotoUrl())
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(photoView);
            } else {
                initialsView.setText(context.getString(R.string.text_label_falijedan_initials));
                com.bumptech.glide.Glide.with(context).load("")
                        .placeholder(R.drawable.notification_default_icon)
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(photoView);
            }

            // Creation timestamps are parsed in UTC with this pattern, which is also the input
            // pattern used for the event date below.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            String datetime = "";
            String sport = "";

            // An event invitation's event takes precedence over a public event. With neither, date
            // and sport stay empty strings for the message.
            if (notification.getEventInvitation() != null) {
                datetime = notification.getEventInvitation().getEvent().getDateTime();
                sport = notification.getEventInvitation().getEvent().getSport();
            } else if (notification.getPublicEvent() != null) {
                datetime = notification.getPublicEvent().getDateTime();
                sport = notification.getPublicEvent().getSport();
            }

            // Rewrites the event's stored timestamp as day, full month name and year for use in
            // the message text.
            String date = DateFormatter.reformatDate(datetime,
                    "yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", true);
            // Each message below compares this label to the unknown label. On a match it shows the
            // raw sport value instead, so a sport SportNames does not list appears as stored
            // rather than as the unknown text.
            String sportLabel = SportNames.getSportLabel(context, sport);

            // Most types fill a resource string with sender name, sport and date and render it as
            // HTML. Types 9, 10, 15, 16, 19 and 23 leave out the sender name, 17 and 18 use fixed
            // text, and 20 shows the notification's own message. Every type that uses the name
            // needs a non-null owner user.
            switch (notification.getNotificationType().getId()) {
                case 1:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_invitation, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 2:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_invitation_accepted, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    // Only types 2 and 3 show a status icon. Every other handled type hides
                    // statusView, because a recycled holder may still show the icon from an
                    // earlier binding.
                    statusView.setImageResource(R.drawable.going_notif);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_invitation_declined, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setImageResource(R.drawable.skip_notif);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_edited, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 5:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_deleted, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 6:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_new_message, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 7:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_ownership_changed, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 8:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_reinvite, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 9:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_populated,
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 10:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_not_populated,
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 11:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_canceled, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 12:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_join_request, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 13:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_approved_request, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 14:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_rejected_request, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 15:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_set_back_to_private,
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 16:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_set_back_to_public,
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 17:
                    messageView.setText(context.getString(R.string.text_label_notification_feedback_reminder));
                    statusView.setVisibility(View.GONE);
                    break;
                case 18:
                    messageView.setText(context.getString(R.string.text_label_notification_survey_reminder));
                    statusView.setVisibility(View.GONE);
                    break;
                case 19:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_recreate_reminder,
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 20:
                    messageView.setText(notification.getMessage());
                    statusView.setVisibility(View.GONE);
                    break;
                case 21:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_event_left, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 22:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_contact_created_public_event, notification.getOwnerUser().getFullName(),
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
                case 23:
                    messageView.setText(Html.fromHtml(context.getString(R.string.text_label_notification_user_joined_public_event_with_instant_join,
                            sportLabel.equals(context.getString(R.string.text_label_unknown)) ? sport : sportLabel, date)));
                    statusView.setVisibility(View.GONE);
                    break;
            }

            // If createdAt fails to parse, the current time is kept, so the row's relative time is
            // measured from now.
            Date datetimeParsed = new Date();
            try {
                datetimeParsed = formatter.parse(notification.getCreatedAt());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The parsed instant goes to relativeTimeFormatter as epoch milliseconds.
            timeView.setText(relativeTimeFormatter.formatTimeAgo(datetimeParsed.getTime()));
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the notification list directly, because the only extra
            // row is the footer, which comes after every notification and uses another holder
            // class.
            Notification notification = notifications.get(getAdapterPosition());

            // type 20 is a plain message and opens nothing
            if (notification.getNotificationType().getId() != 20) {
                // Type 17 opens feedback, 18 opens the survey link, and 19 with an invitation
                // opens the create screen. All other types, and 19 without an invitation, fall
                // through to the invitation or public event handling.
                if (notification.getNotificationType().getId() == 17) {
                    Intent intent = new Intent(context, FeedbackActivity.class);
                    context.startActivity(intent);
                } else if (notification.getNotificationType().getId() == 18) {
                    Intent browserIntent;
                    try {
                        // The survey string is parsed as a URI and opened with ACTION_VIEW. If no
                        // app can handle it, the tap does nothing.
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getSurvey()));
                        context.startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        return;
                    }
                } else if (notification.getNotificationType().getId() == 19 && notification.getEventInvitation() != null) {
                    // The invitation is passed as eventDetails with eventType 2, and the result
                    // returns to the hosting Activity under request code 1006. Here and in the
                    // other startActivityForResult calls, context must be an Activity.
                    Intent intent = new Intent(context, CreateEventActivity.class);
                    intent.putExtra("eventDetails", Parcels.wrap(notification.getEventInvitation()));
                    intent.putExtra("eventType", 2);
                    ((Activity) context).startActivityForResult(intent, 1006);
                } else {
                    // A notification with neither an invitation nor a public event does nothing
                    // when tapped.
                    if (notification.getEventInvitation() != null) {
                        // 1: upcoming invitation, 2: past event
                        int invitationEventType = 1;
                        int invitationIndex = -1;
                        // A live invitation opens the detail screen. A deleted one shows a
                        // snackbar whose text depends on whether its event was deleted too.
                        if (notification.getEventInvitation().getDeletedAt() == null) {
                            Invitation invitation = notification.getEventInvitation();

                            try {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date eventDatetime = formatter.parse(invitation.getEvent().getDateTime());
                                // Formatting the current time and parsing it back drops the
                                // milliseconds, so both times are compared at whole-second
                                // precision in UTC.
                                Date deviceDatetime = formatter.parse(formatter.format(new Date()));

                                // Past events are looked up among accepted invitations and
                                // upcoming ones among all cached invitations, matched by id. The
                                // index found becomes eventDetailsId for the detail screen.
                                if (deviceDatetime.after(eventDatetime)) {
                                    invitationEventType = 2;
                                    for (int i = 0; i < EventInvitationState.getInstance().getAcceptedInvitations().size(); i++) {
                                        if (EventInvitationState.getInstance().getAcceptedInvitations().get(i).getId() == invitation.getId()) {
                                            invitationIndex = i;
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < EventInvitationState.getInstance().getInvitations().size(); i++) {
                                        if (EventInvitationState.getInstance().getInvitations().get(i).getId() == invitation.getId()) {
                                            invitationIndex = i;
                                            invitationEventType = 1;
                                            break;
                                        }
                                    }
                                }
                            } catch (ParseException e) {
                                // On a parse failure the type stays 1 and the index stays -1, so
                                // the invitation is handed over directly below.
                                e.printStackTrace();
                            }

                            Intent intent = new Intent(context, EventDetailActivity.class);
                            intent.putExtra("eventDetailsId", invitationIndex);
                            intent.putExtra("eventType", invitationEventType);

                            // The join-request extra is added only when the event is still
                            // upcoming. A join request for a past event opens the plain detail
                            // view.
                            if (notification.getNotificationType().getId() == 12 &&
                                    invitationEventType == 1) {
                                intent.putExtra("pushNotificationType", "PUBLIC_EVENT_JOIN_REQUEST");
                            }

                            // invitation not in the cached lists, hand it over directly
                            if (invitationIndex == -1) {
                                EventInvitationState.getInstance().setInvitation(invitation);
                            }

                            ((Activity) context).startActivityForResult(intent, 1002);
                        } else if (notification.getEventInvitation().getEvent().getDeletedAt() == null) {
                            DialogUtils.showErrorSnackbar(recyclerView, context,
                                    context.getString(R.string.snackbar_message_invitation_unavailable), Snackbar.LENGTH_SHORT);
                        } else {
                            DialogUtils.showErrorSnackbar(recyclerView, context,
                                    context.getString(R.string.snackbar_message_event_deleted), Snackbar.LENGTH_SHORT);
                        }
                    } else if (notification.getPublicEvent() != null) {
                        // Privacy status 1 or 2 opens the event and 0 shows the not-public
                        // message. A deleted event, or any other status value, shows the deleted
                        // message.
                        if (notification.getPublicEvent().getDeletedAt() == null && (notification.getPublicEvent().getPrivacyStatus() == 1
                                || notification.getPublicEvent().getPrivacyStatus() == 2)) {
                            Intent intent = new Intent(context, EventDetailActivity.class);
                            // The index -2 and eventType 3 mark a public event. The event itself
                            // is passed through EventInvitationState.setEvent rather than looked
                            // up in a cached list.
                            intent.putExtra("eventDetailsId", -2);
                            intent.putExtra("eventType", 3);
                            EventInvitationState.getInstance().setEvent(notification.getPublicEvent());

                            ((Activity) context).startActivityForResult(intent, 1002);
                        } else if (notification.getPublicEvent().getDeletedAt() == null && notification.getPublicEvent().getPrivacyStatus() == 0) {
                            DialogUtils.showErrorSnackbar(recyclerView, context,
                                    context.getString(R.string.snackbar_message_not_public), Snackbar.LENGTH_SHORT);
                        } else {
                            DialogUtils.showErrorSnackbar(recyclerView, context,
                                    context.getString(R.string.snackbar_message_event_deleted), Snackbar.LENGTH_SHORT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder for the trailing footer row, created for view type 2.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);

            loadingView = (TextView) itemView.findViewById(R.id.textFooter);
        }

        /**
         * The loading text is set again each time the footer is bound, rather than once when the
         * holder is created.
         */
        private void showLoading() {
            loadingView.setText(context.getString(R.string.text_label_loading));
        }
    }
}
