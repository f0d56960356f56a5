/*
 * Shows a list of User contacts in a RecyclerView and lets the person open the profile of a
 * contact whose activation status is 1, or invite any other contact. Each row is a
 * ParticipantViewHolder inflated from participant_list_row. bindUser draws the row from its User,
 * and the holder's onClick chooses between opening ProfileActivity and starting an invite. An
 * invite first asks in a MaterialDialog which phone number or address to use and marks the row and
 * the User as invited. sendInvitation then sends it by mail or SMS, and resetInviteButton undoes
 * the invited mark if the send fails. Because the invited flag lives on the User, a recycled row
 * that is bound again shows the current state.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.InviteApi;
import com.pelbevio.falijedan.model.TellAFriend;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.ProfileActivity;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<User> users;
    /**
     * Used only as the anchor for snackbars from invite results and the offline notice.
     */
    private RecyclerView recyclerView;

    /**
     * Keeps the given list itself, so outside changes to it show up here until setParticipants
     * replaces it.
     */
    public ContactsAdapter(Context context, List<User> users, RecyclerView recyclerView) {
        this.context = context;
        this.users = users;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createParticipantViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder comes from createParticipantViewHolder, whatever the
        // viewType.
        ParticipantViewHolder participantHolder = (ParticipantViewHolder) viewHolder;
        bindParticipant(participantHolder, position);
    }

    public void bindParticipant(ParticipantViewHolder holder, int position) {
        User user = users.get(position);
        holder.bindUser(user);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Copies the elements into a fresh ArrayList, so a later add or remove on the caller's list
     * leaves the adapter unchanged, then redraws every row.
     */
    public void setParticipants(List<User> participants) {
        users = new ArrayList<>();
        users.addAll(participants);
        notifyDataSetChanged();
    }

    public ParticipantViewHolder createParticipantViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participant_list_row, parent, false);
        return new ParticipantViewHolder(view);
    }

    /**
     * Undoes the invited state that was set when a number or address was chosen: the label reads
     * invite again, the view is clickable again, and the User's flag is cleared so a later rebind
     * matches.
     */
    private void resetInviteButton(User user, TextView inviteView) {
        inviteView.setText(context.getString(R.string.text_label_invite));
        inviteView.setClickable(true);
        user.setInvited(false);
    }

    /**
     * Both requests send the tell_a_friend string. For mail the language argument is "rs" when the
     * device language is "sr" and "en" for every other language.
     */
    private void sendInvitation(String phoneOrMail, User user, TextView inviteView, boolean mail) {
        retrofit2.Call<TellAFriend> call;
        if (mail) {
            //send invitation by mail
            call = ApiFactory.createService(InviteApi.class, context).inviteByMail(context.getString(R.string.text_label_tell_a_friend), phoneOrMail, Locale.getDefault().getLanguage().equals("sr") ? "rs" : "en");
        } else {
            //send invitation by sms
            call = ApiFactory.createService(InviteApi.class, context).inviteBySms(context.getString(R.string.text_label_tell_a_friend), phoneOrMail);
        }

        call.enqueue(new retrofit2.Callback<TellAFriend>() {
            @Override
            public void onResponse(retrofit2.Call<TellAFriend> call, retrofit2.Response<TellAFriend> response) {
                // When response.isSuccessful() is false, the button is reset and response.code() picks the
                // message: 409 shows the already-registered text, 422 the invalid-phone text, and
                // any other value a generic error. Otherwise the invite is logged through
                // AnalyticsLogger and the button keeps its invited state.
                if (!response.isSuccessful()) {
                    resetInviteButton(user, inviteView);
                    switch (response.code()) {
                        case 409: {
                            DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_already_registered), Snackbar.LENGTH_LONG);
                            break;
                        }

                        case 422: {
                            DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.error_phone_number_invalid), Snackbar.LENGTH_LONG);
                            break;
                        }

                        default: {
                            DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                            break;
                        }
                    }
                } else {
                    AnalyticsLogger.logTellAFriend(com.facebook.appevents.AppEventsLogger.newLogger(context));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<TellAFriend> call, Throwable t) {
                // This callback, which receives a Throwable, also resets the button and shows the
                // generic error.
                resetInviteButton(user, inviteView);
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
            }
        });
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView initialsView;
        TextView inviteView;
        ImageView photoView;
        ImageView inAppView;
        RelativeLayout holderView;

        ParticipantViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.textParticipantName);
            initialsView = view.findViewById(R.id.imageParticipantInitials);
            inviteView = view.findViewById(R.id.textParticipantInvite);
            photoView = view.findViewById(R.id.imageParticipant);
            inAppView = view.findViewById(R.id.imageInApp);
            holderView = view.findViewById(R.id.imageParticipantHolder);
            inviteView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            holderView.setOnClickListener(this);
        }

        /**
         * Activation status 1 shows the in-app icon and hides the invite label. Any other status
         * shows the label, which reads invited and is unclickable when user.isInvited() is set.
         * Each branch sets every view it touches, because holders are reused for other users.
         */
        private void bindUser(User user) {
            nameView.setText(user.getFullName());
            initialsView.setText(user.getInitials());
            if (user.getActivationStatus() == 1) {
                inAppView.setVisibility(View.VISIBLE);
                inviteView.setVisibility(View.GONE);
            } else {
                inAppView.setVisibility(View.GONE);
                inviteView.setVisibility(View.VISIBLE);
                if (user.isInvited()) {
                    inviteView.setText(context.getString(R.string.text_label_invited));
                    inviteView.setClickable(false);
                } else {
                    inviteView.setText(context.getString(R.string.text_label_invite));
                    inviteView.setClickable(true);
                }
            }
            com.bumptech.glide.Glide.with(context)
                    .load(user.getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{
                            new jp.wasabeef.glide.transformations.CropCircleTransformation(context)
                    })
                    .into(photoView);
        }


        @Override
        public void onClick(View view) {
            // Offline, any tap only shows the network-unavailable snackbar. Online, a tap on the
            // photo holder or the name opens the profile only for activation status 1, and a tap
            // on the invite label starts an invite. A tap on a row that is being removed or
            // rebound (no adapter position) does nothing.
            if (NetworkUtils.isNetworkAvailable(context)) {
                if ((view.getId() == holderView.getId() || view.getId() == nameView.getId()) && getAdapterPosition() != RecyclerView.NO_POSITION && users.get(getAdapterPosition()).getActivationStatus() == 1) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    // The whole User is wrapped with Parcels under the "userDetails" key for
                    // ProfileActivity.
                    intent.putExtra("userDetails", Parcels.wrap(users.get(getAdapterPosition())));
                    context.startActivity(intent);
                } else if (view.getId() == inviteView.getId()) {
                    final TextView inviteButton = (TextView) view;
                    int position = getAdapterPosition();
                    // The value from getAdapterPosition() is compared with NO_POSITION before it is used to index
                    // users.
                    if (position != RecyclerView.NO_POSITION) {
                        final User user = users.get(position);
                        String title;
                        // Title: only phones asks for a number, only addresses asks for a mail,
                        // and both or neither use the combined prompt.
                        if (user.getEmails().isEmpty() && !user.getPhones().isEmpty()) {
                            title = context.getString(R.string.dialog_title_choose_phone_number);
                        } else if (!user.getEmails().isEmpty() && user.getPhones().isEmpty()) {
                            title = context.getString(R.string.dialog_title_choose_mail);
                        } else {
                            title = context.getString(R.string.dialog_title_choose_phone_or_mail);
                        }
                        new MaterialDialog.Builder(context)
                                .title(title)
                                .items(user.getPhonesAndEmails())
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        // The row and the User are marked invited before the
                                        // request goes out, so the label can't be tapped again
                                        // while the request is pending; resetInviteButton reverts
                                        // this if the send fails.
                                        inviteButton.setText(context.getString(R.string.text_label_invited));
                                        inviteButton.setClickable(false);
                                        user.setInvited(true);
                                        // i indexes user.getPhonesAndEmails(), the same list the
                                        // dialog was given. An entry matching
                                        // Patterns.EMAIL_ADDRESS is sent by mail and anything else
                                        // by SMS.
                                        if (Patterns.EMAIL_ADDRESS.matcher(user.getPhonesAndEmails().get(i)).matches()) {
                                            sendInvitation(user.getPhonesAndEmails().get(i), user, inviteButton, true);
                                        } else {
                                            sendInvitation(user.getPhonesAndEmails().get(i), user, inviteButton, false);
                                        }
                                    }
                                })
                                .show();
                    }
                }
            } else {
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }
    }
}
