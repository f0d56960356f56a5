/*
 * Lists pending join requests in a single section, below a header that shows how many there are,
 * sorted by the requester's full name. Each row shows the requester's name, initials and photo,
 * accept and reject buttons styled by request status (1 accepted, 2 rejected), and an expandable
 * panel holding up to ten mutual contacts. Accept or reject first restyles the buttons and sets
 * the local flags, then sends the status through PreInvitationApi. On success the event counts are
 * copied into the shared Invitation, the new pending list goes to
 * ParticipantsFragment.postParticipants and an analytics event is logged. On failure a snackbar
 * appears and the buttons are reset. When no network is available, clicks only show a snackbar.
 */
package com.pelbevio.falijedan.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.PreInvitationApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.PreInvitation;
import com.pelbevio.falijedan.model.PreInvitationRequest;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.ProfileActivity;
import com.pelbevio.falijedan.ui.participants.ParticipantsFragment;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParticipantRequestAdapter extends com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    public static final String TAG = ParticipantRequestAdapter.class.getSimpleName();

    private List<PreInvitationRequest> requests;
    private Context context;
    private Invitation invitation;
    private RecyclerView recyclerView;
    private ParticipantsFragment listener;

    public ParticipantRequestAdapter(Context context, List<PreInvitationRequest> requests,
                                     Invitation invitation, RecyclerView recyclerView, ParticipantsFragment listener) {

        this.context = context;
        this.requests = requests;
        this.invitation = invitation;
        this.recyclerView = recyclerView;
        this.listener = listener;
        // Sorts the caller's list in place; later changes to the list are not re-sorted.
        sortByName(this.requests);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null, and is returned as null, for any viewType other than header or item.
        RecyclerView.ViewHolder holder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == VIEW_TYPE_HEADER ? R.layout.participant_list_header : R.layout.participant_request_list_row, parent, false);

        switch (viewType) {
            case VIEW_TYPE_HEADER: // header
                holder = new SectionHeaderViewHolder(view);
                break;
            case VIEW_TYPE_ITEM: // regular item
                holder = new ParticipantRequestViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        ((SectionHeaderViewHolder) holder).bindTitle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // The request is taken from requests by absolutePosition. The same value is stored in the
        // holder and later indexes requests in the click handlers.
        PreInvitationRequest request = requests.get(absolutePosition);
        ((ParticipantRequestViewHolder) holder).bind(request, absolutePosition);
    }

    @Override
    public int getSectionCount() {
        // A single section means one header followed by every request.
        return 1;
    }

    @Override
    public int getItemCount(int section) {
        return requests.size();
    }

    /**
     * Undoes the optimistic state that handleResponse set: both buttons are re-enabled in the
     * active colour and both local flags are cleared. notifyDataSetChanged then rebinds every row,
     * and bind styles the buttons from getStatus(), not from these flags.
     */
    private void resetResponse(final PreInvitationRequest request, final TextView acceptView, final TextView rejectView) {

        //Reset buttons status
        acceptView.setTextColor(context.getResources().getColor(R.color.textActive));
        rejectView.setTextColor(context.getResources().getColor(R.color.textActive));
        acceptView.setEnabled(true);
        rejectView.setEnabled(true);

        request.setRejected(false);
        request.setAccepted(false);

        notifyDataSetChanged();
    }

    private void sendResponse(final PreInvitationRequest request, final TextView acceptView, final TextView rejectView,
                              final int status) {

        // A new service instance is created for each response sent.
        final PreInvitationApi api = ApiFactory.createService(PreInvitationApi.class, context);

        // Status 1 accepts and 2 rejects. The callback runs after the click has returned, using
        // the button views captured at click time.
        api.updatePreInvitationStatus(request.getId(), status).enqueue(new retrofit2.Callback<PreInvitation>() {
            @Override
            public void onResponse(retrofit2.Call<PreInvitation> call, retrofit2.Response<PreInvitation> response) {

                // An HTTP error response is treated like a network failure.
                if (!response.isSuccessful()) {
                    DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred),
                            Snackbar.LENGTH_SHORT);
                    resetResponse(request, acceptView, rejectView);

                } else {

                    // update statistics for event we use locally
                    invitation.getEvent().setInvitationsAccepted(response.body().getEvent().getInvitationsAccepted());
                    // These counts replace the local ones wholesale rather than being adjusted by
                    // one.
                    invitation.getEvent().setInvitationsDeclined(response.body().getEvent().getInvitationsDeclined());
                    invitation.getEvent().setInvitationsPending(response.body().getEvent().getInvitationsPending());

                    // populate participants with new ones
                    listener.postParticipants(response.body().getEvent().getPreInvitationsPending());

                    // Status 1 logs an approval; any other status, which here can only be 2, logs
                    // a decline.
                    if (status == 1) {
                        AnalyticsLogger.logApprovedReqToJoin(com.facebook.appevents.AppEventsLogger.newLogger(context));
                    } else {
                        AnalyticsLogger.logDeclinedReqToJoin(com.facebook.appevents.AppEventsLogger.newLogger(context));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<PreInvitation> call, Throwable t) {
                // Reached on network errors or when the call cannot be completed.
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred),
                        Snackbar.LENGTH_SHORT);
                resetResponse(request, acceptView, rejectView);
            }
        });
    }

    /**
     * Uses the same lowercase full-name ordering as the participant list. getUserDetails and its
     * full name must be non-null here, even though bind copes with missing user details.
     */
    private void sortByName(List requests) {
        Collections.sort(requests, new Comparator<PreInvitationRequest>() {
            @Override
            public int compare(PreInvitationRequest request1, PreInvitationRequest request2) {
                String name1 = String.valueOf(request1.getUserDetails().getFullName().toLowerCase());
                String name2 = String.valueOf(request2.getUserDetails().getFullName().toLowerCase());
                return name1.compareTo(name2);
            }
        });
    }

    class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        SectionHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.sectionTitle);
        }

        private void bindTitle() {
            // Shows the request count followed by a label; for 3 requests the text is "3 " plus
            // the label string.
            titleView.setText(requests.size() + " " + context.getString(R.string.fragment_participants_requests));
        }
    }

    class ParticipantRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView, initialsView, acceptView, rejectView, mutualContactsView, organizedView, participatedView;
        ImageView photoView, arrowView;
        RelativeLayout photoHolder;
        LinearLayout mutualContactsLayout, nameLayout, mutualNumberLayout;

        /**
         * These arrays are field initializers. They run after super(itemView) has set itemView and
         * before the constructor body runs. The three arrays are parallel, so index i is the i-th
         * mutual contact slot in each.
         */
        TextView[] initialsViews = {
                (TextView) itemView.findViewById(R.id.imageParticipant1Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant2Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant3Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant4Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant5Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant6Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant7Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant8Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant9Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant10Initials)
        };

        RelativeLayout[] mutualContainers = {
                (RelativeLayout) itemView.findViewById(R.id.mutual1ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual2ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual3ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual4ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual5ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual6ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual7ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual8ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual9ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual10ImageContainer)
        };

        ImageView[] mutualImages = {
                (ImageView) itemView.findViewById(R.id.mutual1Image),
                (ImageView) itemView.findViewById(R.id.mutual2Image),
                (ImageView) itemView.findViewById(R.id.mutual3Image),
                (ImageView) itemView.findViewById(R.id.mutual4Image),
                (ImageView) itemView.findViewById(R.id.mutual5Image),
                (ImageView) itemView.findViewById(R.id.mutual6Image),
                (ImageView) itemView.findViewById(R.id.mutual7Image),
                (ImageView) itemView.findViewById(R.id.mutual8Image),
                (ImageView) itemView.findViewById(R.id.mutual9Image),
                (ImageView) itemView.findViewById(R.id.mutual10Image)
        };

        /**
         * The position is captured in bind and used by onClick instead of asking RecyclerView for
         * the current adapter position.
         */
        private int position;

        ParticipantRequestViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textParticipantName);
            initialsView = (TextView) itemView.findViewById(R.id.imageParticipantInitials);
            acceptView = (TextView) itemView.findViewById(R.id.textAccept);
            rejectView = (TextView) itemView.findViewById(R.id.textReject);
            mutualContactsView = (TextView) itemView.findViewById(R.id.textMutualContacts);
            organizedView = (TextView) itemView.findViewById(R.id.textOrganizedNumber);
            participatedView = (TextView) itemView.findViewById(R.id.textParticipatedNumber);
            photoView = (ImageView) itemView.findViewById(R.id.imageParticipant);
            arrowView = (ImageView) itemView.findViewById(R.id.imageArrow);
            photoHolder = (RelativeLayout) itemView.findViewById(R.id.imageParticipantHolder);
            mutualContactsLayout = (LinearLayout) itemView.findViewById(R.id.mutualContactsLayout);
            nameLayout = (LinearLayout) itemView.findViewById(R.id.participantNameLayout);
            mutualNumberLayout = (LinearLayout) itemView.findViewById(R.id.mutualNumberLayout);

            acceptView.setOnClickListener(this);
            rejectView.setOnClickListener(this);
            nameLayout.setOnClickListener(this);
            photoHolder.setOnClickListener(this);
        }

        private void bind(PreInvitationRequest request, int position) {
            // The position is stored first, so every click handler indexes the request this row is
            // showing.
            setPosition(position);

            nameView.setText(request.getUserDetails() != null ?
                    request.getUserDetails().getFullName() : "");

            // status 1 = accepted, 2 = rejected, otherwise still pending
            if (request.getStatus() == 1) {
                // Accepted: both buttons disabled, accept in the primary colour, reject greyed.
                setButtonsEnabled(false, context.getResources().getColor(R.color.colorPrimary), context.getResources().getColor(R.color.textInactive));
            } else if (request.getStatus() == 2) {
                // Rejected: both buttons disabled, reject in the alert colour.
                setButtonsEnabled(false, context.getResources().getColor(R.color.textInactive), context.getResources().getColor(R.color.textAlert));
            } else {
                // Pending: both buttons enabled and greyed.
                setButtonsEnabled(true, context.getResources().getColor(R.color.textInactive), context.getResources().getColor(R.color.textInactive));
            }

            initialsView.setText(request.getUserDetails() != null ?
                    request.getUserDetails().getInitials() : "");

            // A requester whose first name equals the unregistered label and whose last name is
            // empty gets the not-available text in place of initials.
            if (request.getUserDetails() != null &&
                    request.getUserDetails().getFirstName().equals(context.getString(R.string.unregistered)) &&
                    request.getUserDetails().getLastName().equals("")) {

                initialsView.setText(context.getString(R.string.unregistered_not_available));
            }

            // When there are no user details an empty string is loaded, so the image view still
            // gets a request.
            com.bumptech.glide.Glide.with(context).load(request.getUserDetails() != null ?
                    request.getUserDetails().getPhotoUrl() : "")
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                    .into(photoView);

            // Rows with no mutual contacts, whether null or empty, hide both the count and the
            // panel.
            if (request.getMutualContacts() != null && request.getMutualContacts().size() > 0) {

                mutualNumberLayout.setVisibility(View.VISIBLE);

                //Set arrow drawable depending on the visibility
                if (request.isMutualContactsVisible()) {
                    // A collapse on this recycled view leaves its height at 0; the panel gets its
                    // 48 dp back.
                    mutualContactsLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            48, context.getResources().getDisplayMetrics());
                    mutualContactsLayout.setVisibility(View.VISIBLE);
                    arrowView.setImageResource(R.drawable.dd_arrow_up);
                } else {
                    mutualContactsLayout.setVisibility(View.GONE);
                    arrowView.setImageResource(R.drawable.dd_arrow_down);
                }

                mutualContactsView.setText(context.getString(R.string.text_label_mutual_small, request.getMutualContacts().size()));
                // User details are assumed non-null from here on for rows that have mutual
                // contacts.
                organizedView.setText(context.getString(R.string.text_label_organized_mutual, request.getUserDetails().getNumberOfOrganizedEvents()));
                participatedView.setText(context.getString(R.string.text_label_participated_mutual, request.getUserDetails().getNumberOfParticipatedEvents()));


                // reset visibility
                for (RelativeLayout container : mutualContainers) {
                    // Recycled holders may still show slots from a row with more contacts, so
                    // every slot is hidden before the current contacts are filled in.
                    container.setVisibility(View.GONE);
                }

                // set visibility, image and text
                int index = 0;
                // showing only max 10 mutual contacts
                int maxImages = mutualImages.length;

                // Fills slots in order and stops at the array length; with 13 contacts, slots 0 to
                // 9 are filled and the loop breaks at the eleventh contact.
                for (User user : request.getMutualContacts()) {
                    if (index < maxImages) {
                        if (user.getPhotoUrl() != null) {
                            com.bumptech.glide.Glide.with(context).load(user.getPhotoUrl())
                                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                                    .into(mutualImages[index]);
                        } else {
                            // Clearing the drawable keeps a recycled slot from showing an earlier
                            // contact's picture.
                            mutualImages[index].setImageDrawable(null);
                        }

                        initialsViews[index].setText(user.getInitials());
                        mutualContainers[index].setVisibility(View.VISIBLE);

                        index++;
                    } else {
                        break;
                    }
                }
            } else {
                mutualNumberLayout.setVisibility(View.GONE);
                mutualContactsLayout.setVisibility(View.GONE);
                // The stored flag is cleared so that the request is recorded as collapsed.
                request.setMutualContactsVisible(false);
                arrowView.setImageResource(R.drawable.dd_arrow_down);
            }
        }

        /**
         * Enables or disables both buttons together and applies their colours; bind,
         * handleResponse and resetResponse all style the buttons through this method or the same
         * calls.
         */
        private void setButtonsEnabled(boolean enabled, int acceptTextColor, int rejectTextColor) {
            acceptView.setEnabled(enabled);
            rejectView.setEnabled(enabled);

            acceptView.setTextColor(acceptTextColor);
            rejectView.setTextColor(rejectTextColor);
        }

        /**
         * Restyles the row before the request is sent, so the buttons look final right away;
         * resetResponse undoes this if sending fails. Statuses other than 1 and 2 are ignored.
         */
        private void handleResponse(int adapterPosition, int status) {
            if (status == 1) {
                setButtonsEnabled(false, context.getResources().getColor(R.color.colorPrimary), context.getResources().getColor(R.color.textInactive));
                requests.get(adapterPosition).setAccepted(true);
                sendResponse(requests.get(adapterPosition), acceptView, rejectView, 1);
            } else if (status == 2) {
                setButtonsEnabled(false, context.getResources().getColor(R.color.textInactive), context.getResources().getColor(R.color.textAlert));
                requests.get(adapterPosition).setRejected(true);
                sendResponse(requests.get(adapterPosition), acceptView, rejectView, 2);
            }
        }

        /**
         * The expanded state is stored on the request so that bind restores it when the row is
         * recycled. Both animations last 250 ms.
         */
        private void toggleMutualContacts(int adapterPosition) {
            if (requests.get(adapterPosition).isMutualContactsVisible()) {
                requests.get(adapterPosition).setMutualContactsVisible(false);
                arrowView.setImageResource(R.drawable.dd_arrow_down);
                collapse(mutualContactsLayout, 250, 0);
            } else {
                requests.get(adapterPosition).setMutualContactsVisible(true);
                arrowView.setImageResource(R.drawable.dd_arrow_up);
                expand(mutualContactsLayout, 250, 48);
            }
        }

        /**
         * Animates the view's layout height from its current height to targetHeight, converted
         * from dp to pixels; at density 2.0, 48 dp becomes 96 px. The view is made visible first
         * so the growing height can be seen.
         */
        private void expand(final View v, int duration, int targetHeight) {

            int prevHeight = v.getHeight();
            final int newHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    targetHeight, context.getResources().getDisplayMetrics());
            v.setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, newHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated height into the layout params, and
                    // requestLayout applies it.
                    v.getLayoutParams().height = (int) animation.getAnimatedValue();
                    v.requestLayout();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }

        /**
         * Here targetHeight is used directly as pixels. The view stays VISIBLE at height 0, which
         * is why bind resets the height when it shows the panel again.
         */
        private void collapse(final View v, int duration, int targetHeight) {
            int prevHeight = v.getHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    v.getLayoutParams().height = (int) animation.getAnimatedValue();
                    v.requestLayout();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getBoundPosition() {
            // Returns the position stored by the last bind, not a position queried from
            // RecyclerView.
            return position;
        }

        @Override
        public void onClick(View v) {
            // With no network, every click (accept, reject, expand or open profile) is refused
            // with a snackbar.
            if (NetworkUtils.isNetworkAvailable(context)) {

                if (v.getId() == acceptView.getId()) {
                    handleResponse(getBoundPosition(), 1);

                } else if (v.getId() == rejectView.getId()) {
                    handleResponse(getBoundPosition(), 2);

                } else if (v.getId() == nameLayout.getId()) {

                    // The panel only toggles when this request has at least one mutual contact.
                    if (requests.get(getBoundPosition()).getMutualContacts() != null &&
                            requests.get(getBoundPosition()).getMutualContacts().size() > 0) {

                        toggleMutualContacts(getBoundPosition());
                    }
                } else if (v.getId() == photoHolder.getId()) {

                    // open participant details
                    if (requests.get(getBoundPosition()).getUserDetails().getActivationStatus() == 1) {
                        // Only users with activation status 1 open a profile. A new User is built
                        // from seven of the request's user fields and passed to ProfileActivity,
                        // wrapped with Parceler under "userDetails".
                        User userDetails = new User(requests.get(getBoundPosition()).getUserDetails().getId(),
                                requests.get(getBoundPosition()).getUserDetails().getFirstName(),
                                requests.get(getBoundPosition()).getUserDetails().getLastName(),
                                requests.get(getBoundPosition()).getUserDetails().getEmail(),
                                requests.get(getBoundPosition()).getUserDetails().getPhone(),
                                requests.get(getBoundPosition()).getUserDetails().getPhotoUrl(),
                                requests.get(getBoundPosition()).getUserDetails().getActivationStatus());

                        Intent detailsIntent = new Intent(context, ProfileActivity.class);
                        detailsIntent.putExtra("userDetails", org.parceler.Parcels.wrap(userDetails));
                        context.startActivity(detailsIntent);
                    }
                }
            } else {
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }
    }
}
