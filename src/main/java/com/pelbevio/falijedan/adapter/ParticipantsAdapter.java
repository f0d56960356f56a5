/*
 * Shows one section of event participants in a sectioned RecyclerView: a header with a count and,
 * for waiting participants of a type-1 event you host, a reinvite-all button, then one row per
 * participant sorted by lowercase full name. Taps on a row or the header check connectivity first,
 * then open a profile or start a reinvite. A reinvite marks participants as reinvited before the
 * request goes out, and the request callbacks clear those marks when the call fails or returns an
 * unsuccessful response. The participant list is shared mutable state: the constructor sorts it in
 * place, the holders index into it by stored position, and the reinvite flows flip its reinvited
 * flags and call notifyDataSetChanged.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.ProfileActivity;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.KeyboardUtils;
import com.pelbevio.falijedan.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParticipantsAdapter extends com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * The same list object the constructor receives, sorted in place, so row positions index
     * straight into it.
     */
    private List<InvitationUser> participants;
    /**
     * Compared against "participantsGoing", "participantsSkip" and "participantsWaiting"; only the
     * waiting value turns on the reinvite label, the reinvite-all button and the dimming of
     * inactive users.
     */
    private String participantsType;
    /**
     * Only the value 1 enables reinvite options, and only together with eventHostedByYou.
     */
    private int eventType;
    private int eventId;
    private boolean eventHostedByYou;
    private Context context;
    private RecyclerView recyclerView;
    private Invitation invitation;

    public ParticipantsAdapter(Context context, List<InvitationUser> participants, String participantsType, int eventType, int eventId, boolean eventHostedByYou, RecyclerView recyclerView, Invitation invitation) {
        this.context = context;
        this.participants = participants;
        this.participantsType = participantsType;
        this.eventType = eventType;
        this.eventId = eventId;
        this.eventHostedByYou = eventHostedByYou;
        this.recyclerView = recyclerView;
        this.invitation = invitation;
        // Sorting happens once, here; the adapter never re-sorts afterwards.
        sortByName(this.participants);
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView sectionTitle;
        private TextView nameView;
        private TextView reinviteView;
        private TextView initialsView;
        private RelativeLayout photoHolder;
        private ImageView photoView;
        /**
         * Absolute row position saved by bind; onClick uses it to find the participant behind the
         * tapped row.
         */
        private int position;

        ParticipantViewHolder(View view) {
            super(view);
            sectionTitle = (TextView) view.findViewById(R.id.sectionTitle);
            nameView = (TextView) view.findViewById(R.id.textParticipantName);
            reinviteView = (TextView) view.findViewById(R.id.textParticipantReinvite);
            initialsView = (TextView) view.findViewById(R.id.imageParticipantInitials);
            photoView = (ImageView) view.findViewById(R.id.imageParticipant);
            photoHolder = (RelativeLayout) view.findViewById(R.id.imageParticipantHolder);
            reinviteView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            photoHolder.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getBoundPosition() {
            return this.position;
        }

        /**
         * The reinvite label's text, colour and enabled state follow the participant's reinvited
         * flag, so a recycled row shows that participant's state rather than the previous one's.
         */
        private void bind(InvitationUser participant, int position) {
            nameView.setText(participant.getUser().getFullName());
            if ("participantsWaiting".equals(participantsType)) {
                // Display reinvite option for events of type 1 that you host.
                if (eventType == 1 && eventHostedByYou) {
                    reinviteView.setVisibility(View.VISIBLE);
                    if (participant.isReinvited()) {
                        reinviteView.setTextColor(context.getResources().getColor(R.color.textInactive));
                        reinviteView.setText(context.getString(R.string.text_label_reinvited));
                        reinviteView.setEnabled(false);
                    } else {
                        reinviteView.setTextColor(context.getResources().getColor(R.color.textAlert));
                        reinviteView.setText(context.getString(R.string.text_label_reinvite));
                        reinviteView.setEnabled(true);
                    }
                }
                // Dim name text and profile photo for users that haven't activated their account.
                if (participant.getUser().getActivationStatus() == 0) {
                    nameView.setAlpha(0.5f);
                    photoHolder.setAlpha(0.5f);
                } else {
                    nameView.setAlpha(1.0f);
                    photoHolder.setAlpha(1.0f);
                }
            }
            initialsView.setText(participant.getUser().getInitials());
            // Display not available label instead of initials for unregistered users without a last name.
            if (participant.getUser().getFirstName().equals(context.getString(R.string.unregistered)) &&
                    participant.getUser().getLastName().equals("")) {
                initialsView.setText(context.getString(R.string.unregistered_not_available));
            }
            // Saving the position before loading the photo means a tap resolves to this
            // participant even while the image is still loading.
            this.setPosition(position);
            // Glide crops the photo to a circle in photoView; the initials sit in their own view.
            com.bumptech.glide.Glide.with(context).load(participant.getUser().getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(photoView);
        }

        @Override
        public void onClick(View v) {
            // When offline, any tap only shows a snackbar.
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Open profile page of current user.
                if ((v.getId() == photoHolder.getId() || v.getId() == nameView.getId()) &&
                        participants.get(getBoundPosition()).getUser().getActivationStatus() == 1) {
                    // The profile opens only for activation status 1; a tap on the name or photo
                    // of a user with another status matches neither branch, so nothing happens.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    // The User is wrapped with Parceler under the "userDetails" extra.
                    intent.putExtra("userDetails", org.parceler.Parcels.wrap(participants.get(getBoundPosition()).getUser()));
                    context.startActivity(intent);
                // Reinvite participant.
                } else if (v.getId() == reinviteView.getId()) {
                    // The clicked view is the reinvite TextView; sendReinvite later casts it back
                    // to restyle it.
                    reinviteParticipant(v, getBoundPosition());
                }
            } else {
                DialogUtils.showSnackbar(recyclerView, context,
                        context.getString(R.string.snackbar_message_network_unavailable),
                        Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * Header row of the single section, holding the count title and the reinvite-all button.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView sectionTitle;
        TextView reinviteAllButton;

        HeaderViewHolder(View view) {
            super(view);
            sectionTitle = (TextView) view.findViewById(R.id.sectionTitle);
            reinviteAllButton = (TextView) view.findViewById(R.id.textReinviteAll);
            reinviteAllButton.setOnClickListener(this);
        }

        /**
         * The title is the list size followed by a localized label; for example, 3 pending
         * participants give "3 " plus the waiting string. Any other type, such as
         * "participantsRequests", matches no case and keeps the layout's text.
         */
        private void updateTitle() {
            switch (participantsType) {
                case "participantsGoing": {
                    sectionTitle.setText(participants.size() + " " +
                            context.getString(R.string.fragment_participants_going));
                    break;
                }
                case "participantsSkip": {
                    sectionTitle.setText(participants.size() + " " +
                            context.getString(R.string.fragment_participants_skip));
                    break;
                }
                case "participantsWaiting": {
                    sectionTitle.setText(participants.size() + " " +
                            context.getString(R.string.fragment_participants_waiting));
                    // Display reinvite all option for events of type 1 that you host.
                    if ("participantsWaiting".equals(participantsType) && eventType == 1 && eventHostedByYou) {
                        // The button is only ever made visible here and never hidden again.
                        reinviteAllButton.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Reinvite all participants.
            if (v.getId() == reinviteAllButton.getId()) {
                // The same connectivity gate as the row taps, applied only to the reinvite-all
                // button.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    reinviteAll(v);
                } else {
                    DialogUtils.showSnackbar(recyclerView, context,
                            context.getString(R.string.snackbar_message_network_unavailable),
                            Snackbar.LENGTH_SHORT);
                }
            }
        }
    }

    // Reset reinvite state for one or all participants in case of error; for all, only those this
    // request reinvited.
    private void resetReinvited(int index, boolean all, TextView reinviteAllButton, List<Integer> userIds) {
        // The all branch clears only the ids sent in the failed request, so participants reinvited
        // earlier stay marked, and it re-enables the button. The single branch clears one
        // participant by index.
        if (all && reinviteAllButton != null) {
            for (InvitationUser participant : participants) {
                if (userIds.contains(participant.getUser().getId())) {
                    participant.setReinvited(false);
                }
            }
            reinviteAllButton.setTextColor(context.getResources().getColor(R.color.textAlert));
            reinviteAllButton.setText(context.getString(R.string.text_label_reinvite_all));
            reinviteAllButton.setEnabled(true);
        } else {
            participants.get(index).setReinvited(false);
        }
        // Rebinding every row turns the reverted reinvite labels back to their enabled state.
        notifyDataSetChanged();
    }

    // Re-invite all participants that are waiting for a response.
    private void reinviteAll(final View v) {
        // Despite its name, this list holds every participant's user; the check below decides
        // whether a message dialog is needed.
        List<User> unregisteredUsers = new ArrayList<>();
        for (InvitationUser participant : participants) {
            unregisteredUsers.add(participant.getUser());
        }
        // Display dialog for personalized invitation message if one or more unregistered users are added.
        if (KeyboardUtils.hasInactiveUser(unregisteredUsers)) {
            // The positive-button callback reads the trimmed text from messageEditText and sends
            // it. If the dialog is null, nothing is sent and the button stays enabled.
            com.afollestad.materialdialogs.MaterialDialog dialog = DialogUtils.showCustomMessageDialog(context,
                    invitation.getEvent().getSport(), invitation.getEvent().getPitch());
            if (dialog != null) {
                dialog.getBuilder().onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                        EditText messageText = (EditText) dialog.getCustomView().findViewById(R.id.messageEditText);
                        String message = messageText.getText().toString().trim();
                        sendReinviteAll(v, message);
                    }
                });
            }
        } else {
            // An empty message is sent when no personalized text is needed.
            sendReinviteAll(v, "");
        }
    }

    // Re-invite current participant.
    private void reinviteParticipant(final View v, final int position) {
        // An inactive user (status 0) gets the message dialog first; anyone else is reinvited
        // right away with an empty message.
        if (participants.get(position).getUser().getActivationStatus() == 0) {
            com.afollestad.materialdialogs.MaterialDialog dialog = DialogUtils.showCustomMessageDialog(context,
                    invitation.getEvent().getSport(), invitation.getEvent().getPitch());
            if (dialog != null) {
                dialog.getBuilder().onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                        EditText messageText = (EditText) dialog.getCustomView().findViewById(R.id.messageEditText);
                        String message = messageText.getText().toString().trim();
                        sendReinvite(v, position, message);
                    }
                });
            }
        } else {
            sendReinvite(v, position, "");
        }
    }

    // Send reinvite for current participant.
    private void sendReinvite(View v, int position, String message) {
        // The label is restyled and the flag set before the request, so the row shows "reinvited"
        // at once; a failure reverts both through resetReinvited.
        TextView reinviteView = (TextView) v;
        reinviteView.setTextColor(context.getResources().getColor(R.color.textInactive));
        reinviteView.setText(context.getString(R.string.text_label_reinvited));
        reinviteView.setEnabled(false);
        participants.get(position).setReinvited(true);
        ArrayList<Integer> userIds = new ArrayList<>();
        userIds.add(participants.get(position).getUser().getId());
        // The position is passed so that a failure resets just this participant; no button is
        // involved.
        postReinvite(userIds, position, false, null, message);
    }

    // Send reinvite for all participants not yet reinvited.
    private void sendReinviteAll(View v, String message) {
        TextView reinviteAllButton = (TextView) v;
        reinviteAllButton.setTextColor(context.getResources().getColor(R.color.textInactive));
        reinviteAllButton.setText(context.getString(R.string.text_label_reinvited_all));
        reinviteAllButton.setEnabled(false);
        // Only participants not yet reinvited are collected. For example, with 5 waiting and 2
        // already reinvited, 3 ids are sent and 3 flags set.
        ArrayList<Integer> userIds = new ArrayList<>();
        for (InvitationUser participant : participants) {
            if (!participant.isReinvited()) {
                userIds.add(participant.getUser().getId());
                participant.setReinvited(true);
            }
        }
        notifyDataSetChanged();
        // If everyone was already reinvited, no request is sent, but the button still stays
        // disabled as "reinvited all".
        if (userIds.size() > 0) {
            // Position 0 matters only if the button is null; here it is the cast view, so
            // resetReinvited takes the all branch.
            postReinvite(userIds, 0, true, reinviteAllButton, message);
        }
    }

    // Send reinvite request to the API.
    private void postReinvite(final ArrayList<Integer> userIds, final int position, final boolean all,
                              final TextView reinviteAllButton, String message) {
        // A new service instance is created for each request.
        EventInvitationApi eventInvitationApi = ApiFactory.createService(EventInvitationApi.class, context);
        eventInvitationApi.reinviteUsers(eventId, userIds, message).enqueue(new retrofit2.Callback<List<Invitation>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Invitation>> call, retrofit2.Response<List<Invitation>> response) {
                // A successful response body is ignored; only an unsuccessful status triggers the
                // snackbar and the rollback.
                if (!response.isSuccessful()) {
                    DialogUtils.showSnackbar(recyclerView, context,
                            context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                    resetReinvited(position, all, reinviteAllButton, userIds);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<Invitation>> call, Throwable t) {
                // Network or conversion failures roll back exactly as an unsuccessful response
                // does.
                DialogUtils.showSnackbar(recyclerView, context,
                        context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                resetReinvited(position, all, reinviteAllButton, userIds);
            }
        });
    }

    // Sort participants alphabetically by full name.
    private void sortByName(List participants) {
        Collections.sort(participants, new Comparator<InvitationUser>() {
            public int compare(InvitationUser participant1, InvitationUser participant2) {
                String name1 = String.valueOf(participant1.getUser().getFullName().toLowerCase());
                String name2 = String.valueOf(participant2.getUser().getFullName().toLowerCase());
                return name1.compareTo(name2);
            }
        });
    }

    @Override
    public int getSectionCount() {
        // There is a single section, so exactly one header sits above all participant rows.
        return 1;
    }

    @Override
    public int getItemCount(int section) {
        return participants.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view type inflates the header layout; every other type inflates the row
        // layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == VIEW_TYPE_HEADER ?
                R.layout.participant_list_header : R.layout.participant_list_row, parent, false);
        RecyclerView.ViewHolder vh = null;
        // A view type other than header or item returns a null holder.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                vh = new HeaderViewHolder(view);
                break;
            case VIEW_TYPE_ITEM:
                vh = new ParticipantViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        ((HeaderViewHolder) holder).updateTitle();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absoluteRowPosition) {
        // The participant is looked up by absoluteRowPosition, and bind stores that same number
        // for later click handling.
        InvitationUser participant = participants.get(absoluteRowPosition);
        ((ParticipantViewHolder) holder).bind(participant, absoluteRowPosition);
    }
}
