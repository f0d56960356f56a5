/*
 * Shows the user's contacts as pickable participants, with a name filter. displayedUsers is the
 * list the rows show: first the caller's list, later a filter result. allUsers is the adapter's
 * own copy, which every filter searches. filterText keeps the last query so updateUsers can apply
 * it again to new data. Picking a user reports it to WhoFriendsFragment, or to CreateGroupActivity
 * when there is none, and drops it from both lists so it can't be picked twice. A tap on the photo
 * of a user with status 1 opens the profile instead when the network is up.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.CreateGroupActivity;
import com.pelbevio.falijedan.ui.ProfileActivity;
import com.pelbevio.falijedan.ui.event.create.WhoFriendsFragment;
import com.pelbevio.falijedan.util.NetworkUtils;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class ParticipantListAdapter extends RecyclerView.Adapter<ParticipantListAdapter.ParticipantListViewHolder>
        implements Filterable {

    private List<User> displayedUsers;
    /**
     * Every filter searches this list, never displayedUsers, so narrowing the query and widening
     * it again both work from the full set.
     */
    private List<User> allUsers = new ArrayList<>();
    private Context context;
    private WhoFriendsFragment selectionListener;
    /**
     * Empty means no filter. Set by performFiltering and read by updateUsers and selectUser.
     */
    private String filterText = "";

    public ParticipantListAdapter(Context context, List<User> users, WhoFriendsFragment listener) {
        this.context = context;
        this.displayedUsers = users;
        this.selectionListener = listener;
        cacheUsers(users);
    }

    private void filterByName(String filterText, List<User> users) {

        if (allUsers != null && allUsers.size() > 0) {

            for (User user : allUsers) {

                // Only the name is lowercased, so the query has to be lowercase to match: "ann"
                // matches "Anna Lee" but "Ann" does not.
                if (user.getFullName().toLowerCase().contains(filterText)) {
                    users.add(user);
                }
            }
        }
    }

    private void cacheUsers(List<User> users){

        if(users != null){
            allUsers.addAll(users);
        }
    }

    @Override
    public int getItemCount() {
        return displayedUsers.size();
    }

    @Override
    public ParticipantListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ParticipantListViewHolder holder, int position) {
        bindUser(holder, position);
    }

    public void bindUser(ParticipantListViewHolder holder, int position) {

        User user = displayedUsers.get(position);
        holder.bind(user);
    }

    public void updateUsers(List<User> users){

        // Refills the current displayed list in place. With a filter active only the matches among
        // the new users are shown, e.g. filter "jo" over Jo, Ann and John shows Jo and John.
        displayedUsers.clear();
        allUsers.clear();
        allUsers.addAll(users);

        if(filterText.length() > 0){
            ArrayList<User> filteredUsers = new ArrayList<>();
            filterByName(filterText, filteredUsers);
            displayedUsers.addAll(filteredUsers);
        } else {
            displayedUsers.addAll(users);
        }

        notifyDataSetChanged();
    }

    public ParticipantListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.participant_list_row, parent, false);
        return new ParticipantListViewHolder(itemView);
    }

    public List<User> getUsers() {
        return displayedUsers;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<User> queryResults = new ArrayList<>();

                if (constraint != null) {

                    // Stored here so later updates and selections know a filter is active. An
                    // empty query counts as no filter and matches every name.
                    filterText = constraint.toString();
                    filterByName(filterText, queryResults);
                    results.values = queryResults;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the list object rather than filling it, so getUsers afterwards returns
                // the filter result.
                displayedUsers = (ArrayList<User>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ParticipantListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView, initialsView;
        ImageView photoView, inAppIcon;
        RelativeLayout holderView;

        ParticipantListViewHolder(View itemView) {

            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textParticipantName);
            initialsView = (TextView) itemView.findViewById(R.id.imageParticipantInitials);
            photoView = (ImageView) itemView.findViewById(R.id.imageParticipant);
            inAppIcon = (ImageView) itemView.findViewById(R.id.imageInApp);
            holderView = (RelativeLayout) itemView.findViewById(R.id.imageParticipantHolder);
            itemView.setOnClickListener(this);
            holderView.setOnClickListener(this);
        }

        private void bind(User user) {

            nameView.setText(user.getFullName());
            initialsView.setText(user.getInitials());

            // Status 1 shows the in-app icon; the same value decides in onClick whether a photo
            // tap opens the profile.
            if(user.getActivationStatus() == 1){
                inAppIcon.setVisibility(View.VISIBLE);
            } else {
                inAppIcon.setVisibility(View.GONE);
            }

            com.bumptech.glide.Glide.with(context).load(user.getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                    .into(photoView);
        }

        private void selectUser(User user, final int position) {

            if(selectionListener != null){
                selectionListener.selectFriend(user);
            } else {
                ((CreateGroupActivity) context).addParticipant(user);
            }

            // The position indexes displayedUsers, the list the tapped row came from.
            displayedUsers.remove(position);

            // With no filter both lists hold the same users in the same order, so one index works:
            // tapping B in A, B, C removes index 1 from each. With filter "b" the shown list is
            // just B at index 0, and removing index 0 from allUsers would drop A, so the user is
            // removed by object instead.
            if(filterText.length() > 0){
                allUsers.remove(user);
            } else {
                allUsers.remove(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(final View v) {

            // Captured now as a final value so the phone dialog callback, which runs later,
            // selects the row that was tapped.
            final int adapterPosition = getAdapterPosition();

            if (adapterPosition != RecyclerView.NO_POSITION) {

                final User user = displayedUsers.get(adapterPosition);

                // A photo tap on a user without status 1, or with no network, falls through to
                // selecting the user like a row tap.
                if(v.getId() == holderView.getId()
                        && NetworkUtils.isNetworkAvailable(context)
                        && user.getActivationStatus() == 1)
                {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("userDetails", Parcels.wrap(user));
                    context.startActivity(intent);
                } else if(user.getPhones().size() > 1) {

                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                            .title(R.string.dialog_title_choose_phone_number)
                            .items(user.getPhones())
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // The chosen number is written into the user before selection,
                                    // so the listener gets the user with that phone.
                                    user.setPhone(user.getPhones().get(which));
                                    selectUser(user, adapterPosition);
                                }
                            });

                    dialogBuilder.show();
                } else {
                    selectUser(user, adapterPosition);
                }
            }
        }
    }
}
