/*
 * Shows a list of users, each row with full name, initials and a circle-cropped photo loaded by
 * Glide. The constructor sorts the caller's list in place, so the caller sees the new order too.
 * Tapping a row opens a confirmation dialog. Confirming it sets result code 2001 with the chosen
 * user's id under "participantId" on the hosting activity and finishes that activity, so the
 * Context passed in must be an Activity. onCreateViewHolder and onBindViewHolder only delegate to
 * createHolder and bindHolder.
 */
package com.pelbevio.falijedan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParticipantAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<User> users;

    public ParticipantAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;

        // The list is sorted only once, here, so items added to it later stay unsorted. Positions
        // used by bindHolder and onClick index this sorted order.
        sortByName(this.users);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a ParticipantViewHolder from
        // createHolder.
        bindHolder((ParticipantViewHolder) holder, position);
    }

    public void bindHolder(ParticipantViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    public ParticipantViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participant_list_row, parent, false);
        return new ParticipantViewHolder(view);
    }

    /**
     * Orders users case-insensitively by lowercasing both full names before String.compareTo, so
     * "bob" sorts before "Carl". getFullName must not return null, since toLowerCase is called on
     * it directly.
     */
    private void sortByName(List users) {
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                String name1 = String.valueOf(user1.getFullName().toLowerCase());
                String name2 = String.valueOf(user2.getFullName().toLowerCase());
                return name1.compareTo(name2);
            }
        });
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView, initialsView;
        ImageView photoView;

        ParticipantViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textParticipantName);
            initialsView = (TextView) itemView.findViewById(R.id.imageParticipantInitials);
            photoView = (ImageView) itemView.findViewById(R.id.imageParticipant);

            // The whole row is the click target, handled by onClick below.
            itemView.setOnClickListener(this);
        }

        private void bind(User user) {
            nameView.setText(user.getFullName());
            initialsView.setText(user.getInitials());

            com.bumptech.glide.Glide.with(context).load(user.getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                    .into(photoView);
        }

        /**
         * Builds a light-themed, left-aligned confirmation dialog with the user's name inserted
         * into the content string. Touching outside the dialog does not dismiss it; Cancel only
         * closes it.
         */
        private void showTransferDialog(final String name, final int participantId) {

            com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                    .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                    .titleColorRes(R.color.textActive)
                    .title(R.string.dialog_title_transfer_ownership_confirmation)
                    .contentColorRes(R.color.textInactive)
                    .content(R.string.dialog_content_transfer_ownership_confirmation, new Object[]{name})
                    .negativeColorRes(R.color.textActive)
                    .negativeText(R.string.dialog_button_cancel)
                    .positiveColorRes(R.color.textActive)
                    .positiveText(R.string.ok).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog,
                                      com.afollestad.materialdialogs.DialogAction dialogAction) {

                            Intent data = new Intent();
                            // The id is read back by whatever started the hosting activity for a
                            // result.
                            data.putExtra("participantId", participantId);
                            // result code for an ownership transfer
                            ((Activity) context).setResult(2001, data);
                            ((Activity) context).finish();
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .contentGravity(com.afollestad.materialdialogs.GravityEnum.START)
                    .build();
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition returns NO_POSITION while the row is being removed or no layout
            // has run yet. Skipping that case avoids calling users.get(-1).
            int position = getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                User user = users.get(position);
                showTransferDialog(user.getFullName(), user.getId());
            }
        }
    }
}
