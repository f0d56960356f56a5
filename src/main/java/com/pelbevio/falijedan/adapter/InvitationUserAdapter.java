/*
 * Shows invitation users in a grid, each row with the user's initials and a circle-cropped photo
 * loaded by Glide. The adapter keeps the list object the caller passes in. The caller changes that
 * list itself, then calls scrollToPosition after an insert or refreshItem after a removal to tell
 * the RecyclerView.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.InvitationUser;

import java.util.ArrayList;
import java.util.List;

public class InvitationUserAdapter extends RecyclerView.Adapter<InvitationUserAdapter.InvitationUserViewHolder> {

    private Context context;
    private List<InvitationUser> invitationUsers = new ArrayList<>();

    public InvitationUserAdapter(Context context, List<InvitationUser> users) {
        this.context = context;
        // The caller's list is kept rather than copied, replacing the empty default list.
        this.invitationUsers = users;
    }

    @Override
    public int getItemCount() {
        return invitationUsers.size();
    }

    @Override
    public InvitationUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Calls the adapter's own notifyItemInserted with the position before asking the layout
     * manager to scroll there.
     */
    public void scrollToPosition(int position, LinearLayoutManager manager) {
        // The item must already be in the list at this position, otherwise the count the
        // RecyclerView expects won't match getItemCount.
        notifyItemInserted(position);
        manager.scrollToPosition(position);
    }

    @Override
    public void onBindViewHolder(InvitationUserViewHolder holder, int position) {
        bindUser(holder, position);
    }

    public void bindUser(InvitationUserViewHolder holder, int position) {

        InvitationUser invitationUser = invitationUsers.get(position);
        holder.bind(invitationUser);
    }

    public InvitationUserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.participant_details_grid_row, parent, false);
        return new InvitationUserViewHolder(itemView);
    }

    /**
     * Tells the adapter that the row at this position was removed.
     */
    public void refreshItem(int position) {
        // Only notifies: the caller must already have removed the item from its list, or the row
        // count won't match.
        notifyItemRemoved(position);
    }

    class InvitationUserViewHolder extends RecyclerView.ViewHolder {

        TextView initialsView;
        ImageView photoView;

        InvitationUserViewHolder(View itemView) {
            super(itemView);
            initialsView = (TextView) itemView.findViewById(R.id.imageParticipantInitials);
            photoView = (ImageView) itemView.findViewById(R.id.imageParticipant);
        }

        private void bind(InvitationUser invitationUser) {

            initialsView.setText(invitationUser.getUser().getInitials());
            // Initials and photo go into separate views. The photo is circle-cropped by
            // CropCircleTransformation before Glide puts it into photoView.
            com.bumptech.glide.Glide.with(context).load(invitationUser.getUser().getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                    .into(photoView);

        }
    }
}
