/*
 * Shows the chosen participants of an event or group as a grid of initials and round photos, held
 * in the adapter's own list. Users arrive through the add and append methods, or from a picked
 * group, which is merged by phone number. A tap removes the participant and tells whichever host
 * applies: WhoEventFragment, CreateGroupActivity or AddNewParticipantActivity. A long press shows
 * a tooltip with the full name that closes when the finger lifts. With excludeCurrentUser set, the
 * signed-in user, found by Prefs.getUserId, has no remove icon and is skipped on tap in the
 * fragment case.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.AddNewParticipantActivity;
import com.pelbevio.falijedan.ui.CreateGroupActivity;
import com.pelbevio.falijedan.ui.event.create.WhoEventFragment;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.events.GroupSelectedEvent;
import com.pelbevio.falijedan.util.events.UserAddedEvent;

import java.util.ArrayList;
import java.util.List;

public class ParticipantGridAdapter extends RecyclerView.Adapter<ParticipantGridAdapter.ParticipantGridViewHolder> {

    private List<User> users = new ArrayList<>();
    private Context context;
    private boolean excludeCurrentUser;
    /**
     * When set, taps are reported to this fragment; when null, the context's type picks which host
     * to tell.
     */
    private WhoEventFragment removeListener;
    private com.nhaarman.supertooltips.ToolTipManager tooltipHelper;

    public ParticipantGridAdapter(Context context, WhoEventFragment fragment, com.nhaarman.supertooltips.ToolTipManager tooltipHelper, boolean excludeCurrentUser) {
        this.context = context;
        this.removeListener = fragment;
        this.tooltipHelper = tooltipHelper;
        this.excludeCurrentUser = excludeCurrentUser;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public ParticipantGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ParticipantGridViewHolder holder, int position) {
        bindUser(holder, position);
    }

    public void bindUser(ParticipantGridViewHolder holder, int position) {

        User user = users.get(position);
        holder.bindUser(user);
    }

    /**
     * Notifies the insert at the new item's index, the last one.
     */
    public void addUser(User user){

        users.add(user);
        // The new item is the last one, so adding to a list of 3 makes its size 4 and notifies
        // index 3.
        notifyItemInserted(users.size() - 1);
    }

    public void addUserFromResult(UserAddedEvent e) {

        users.add(e.getUser());
        notifyItemInserted(users.size() - 1);
    }

    public void addParticipantsFromEvent(GroupSelectedEvent event) {

        if(users.isEmpty()){
            // An empty grid takes all of the group's participants as they are, without checking
            // phones.
            users.addAll(event.getGroup().getParticipants());
        } else {
            List<User> allUsers = event.getGroup().getParticipants();

            for (User user : allUsers)
            {
                boolean isPresent = false;

                for (User u : users)
                {
                    // Users are matched by phone, not by id: with A in the grid and a group
                    // holding A and B, only B is added.
                    if(user.getPhone().equals(u.getPhone())){
                        isPresent = true;
                    }
                }

                if(!isPresent){
                    users.add(user);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void addUsers(List<User> newUsers){

        users.addAll(newUsers);
        // The range starts at the old size: 3 users plus 2 new gives size 5, so the start is 5 - 2
        // = 3 and the count is 2.
        notifyItemRangeInserted(users.size() - newUsers.size(), newUsers.size());
    }

    public void appendUser(User user){

        users.add(user);
        notifyItemInserted(users.size() - 1);
    }

    public void appendUsers(List<User> newUsers) {

        users.addAll(newUsers);
        notifyItemRangeInserted(users.size() - newUsers.size(), newUsers.size());
    }

    public ParticipantGridViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.participant_grid_row, parent, false);
        return new ParticipantGridViewHolder(itemView);
    }

    public void clearUsers() {

        if(!users.isEmpty()){
            users.clear();
            notifyDataSetChanged();
        }
    }

    public void keepOnlyCurrentUser() {

        // Looks for the user whose id equals the stored user id. If none is found the list stays
        // as it is; otherwise it shrinks to that single user.
        if(!users.isEmpty()){

            User currentUser = null;

            for(User user : users){

                if(user.getId() == Prefs.getUserId(context)){
                    currentUser = user;
                    break;
                }
            }

            if(currentUser != null){
                users.clear();
                users.add(currentUser);
                notifyDataSetChanged();
            }
        }
    }

    class ParticipantGridViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        TextView initialsView;
        ImageView photoView, removeIcon;

        ParticipantGridViewHolder(View itemView) {

            super(itemView);
            initialsView = (TextView) itemView.findViewById(R.id.imageParticipantInitials);
            photoView = (ImageView) itemView.findViewById(R.id.imageParticipant);
            removeIcon = (ImageView) itemView.findViewById(R.id.imageRemove);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(this);
        }

        private void bindUser(User user) {

            initialsView.setText(user.getInitials());
            com.bumptech.glide.Glide.with(context).load(user.getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                    .into(photoView);

            // The remove icon is hidden only for the signed-in user and only when
            // excludeCurrentUser is set. It is set both ways on each bind because holders are
            // recycled.
            if(excludeCurrentUser && user.getId() == Prefs.getUserId(context)) {
                removeIcon.setVisibility(View.GONE);
            } else {
                removeIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {

            int adapterPosition = getAdapterPosition();

            // NO_POSITION means the row is being removed or isn't laid out yet, so there is no
            // user to read.
            if(adapterPosition != RecyclerView.NO_POSITION){

                User user = users.get(adapterPosition);

                if(removeListener != null){

                    // Only this fragment branch protects the signed-in user; the activity branches
                    // remove any tapped user.
                    if(excludeCurrentUser && user.getId() == Prefs.getUserId(context)){
                        // Current user cannot be removed.
                    } else {
                        // The user is taken out of the list before the host is told, so the list
                        // handed to CreateGroupActivity below already excludes them.
                        users.remove(adapterPosition);
                        notifyDataSetChanged();
                        removeListener.removeParticipant(user);
                    }

                } else if(context instanceof CreateGroupActivity){

                    users.remove(adapterPosition);
                    notifyDataSetChanged();
                    ((CreateGroupActivity) context).removeParticipant(user, users);

                } else if(context instanceof AddNewParticipantActivity){

                    users.remove(adapterPosition);
                    notifyDataSetChanged();
                    ((AddNewParticipantActivity) context).removeParticipant(user);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {

            int adapterPosition = getAdapterPosition();

            if(adapterPosition != RecyclerView.NO_POSITION){

                User user = users.get(adapterPosition);

                com.nhaarman.supertooltips.ToolTip tooltipItem = new com.nhaarman.supertooltips.ToolTip()
                        .withText(user.getFullName())
                        .withTextColor(context.getResources().getColor(R.color.white))
                        .withColor(context.getResources().getColor(R.color.textActive))
                        .withAnimationType(com.nhaarman.supertooltips.ToolTip.AnimationType.FROM_MASTER_VIEW);

                tooltipHelper.showToolTip(tooltipItem, v);
            }

            // Returning true consumes the long press, so lifting the finger doesn't also fire
            // onClick and remove the participant.
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL){
                tooltipHelper.closeActiveToolTip();
            }

            // Returns false so the click and long-click listeners still get the touch. This
            // listener only closes the tooltip when the finger lifts or the gesture is cancelled.
            return false;
        }
    }
}
