/*
 * Shows a list of users, sorted by full name ignoring case, under a single header whose title
 * carries the user count, and opens a profile when a row's photo or name is tapped. The
 * constructor sorts the given list in place before any row is bound, so the caller's list is
 * reordered too. Each row holder stores its list index when it is bound and reads it back on click
 * to find its user. The click checks network access first and opens the profile only for users
 * whose activation status is 1.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.ProfileActivity;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;

import org.parceler.Parcels;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MutualContactsAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<User> users;
    private RecyclerView recyclerView;

    public MutualContactsAdapter(Context context, List<User> users, RecyclerView recyclerView) {
        this.context = context;
        this.users = users;
        this.recyclerView = recyclerView;

        // The sort runs once, here, so items the caller adds to the list later are not re-sorted
        // by this adapter.
        sortByName(this.users);
    }

    /**
     * Sorts in place with Collections.sort. Lowercasing both names makes the order
     * case-insensitive: "anna" sorts before "Bob", although plain string order would put 'B' (66)
     * before 'a' (97).
     */
    private void sortByName(List list) {
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                return String.valueOf(user1.getFullName().toLowerCase())
                        .compareTo(String.valueOf(user2.getFullName().toLowerCase()));
            }
        });
    }

    @Override
    public int getSectionCount() {
        // There is always exactly one section, so the absolute item position (the library leaves
        // the header rows out of it) equals the relative one.
        return 1;
    }

    @Override
    public int getItemCount(int section) {
        // One row per user in the single section, read from the shared list on every call, so size
        // changes show on the next refresh.
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Header rows get the title layout and item rows get the participant layout.
        // onBindViewHolder and onBindHeaderViewHolder cast to these two holder classes, so the
        // pairs must stay matched.
        switch (viewType) {
            case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.participant_list_header, parent, false);
                return new ParticipantHeaderViewHolder(view);
            case SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.participant_list_row, parent, false);
                return new ParticipantViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int section, int relativePosition, int absolutePosition) {
        // The item is read with absolutePosition, the position less the header rows before it.
        // With one section this equals relativePosition.
        final User user = users.get(absolutePosition);
        final ParticipantViewHolder holder = (ParticipantViewHolder) viewHolder;
        holder.bind(user, absolutePosition);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int section) {
        ParticipantHeaderViewHolder holder = (ParticipantHeaderViewHolder) viewHolder;
        holder.updateTitle();
    }

    class ParticipantHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ParticipantHeaderViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.sectionTitle);
        }

        private void updateTitle() {
            // The resource string is formatted with the current list size, so the count in the
            // title follows the list whenever the header is rebound.
            String title = context.getString(R.string.text_label_mutual, users.size());
            titleView.setText(title);
        }
    }

    class ParticipantViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView initialsView;
        TextView nameView;
        ImageView photoView;
        RelativeLayout holderView;
        /**
         * List index of the bound user, set in bind. The click handler reads this instead of the
         * holder's adapter position, which would also count the header row.
         */
        int position;

        ParticipantViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textParticipantName);
            initialsView = (TextView) itemView.findViewById(R.id.imageParticipantInitials);
            photoView = (ImageView) itemView.findViewById(R.id.imageParticipant);
            holderView = (RelativeLayout) itemView.findViewById(R.id.imageParticipantHolder);

            // Only the photo holder and the name react to taps, and both go to onClick below; the
            // rest of the row does not.
            holderView.setOnClickListener(this);
            nameView.setOnClickListener(this);
        }

        private void bind(User user, int position) {
            nameView.setText(user.getFullName());
            initialsView.setText(user.getInitials());
            // Loads the user's photo cropped to a circle into photoView.
            com.bumptech.glide.Glide.with(context).load(user.getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(photoView);
            this.setPosition(position);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {

            // Network is checked before anything else, so an offline tap on either view only shows
            // a short snackbar anchored on the RecyclerView.
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (v.getId() == holderView.getId() || v.getId() == nameView.getId()) {
                    // Users whose activation status is not 1 are ignored without feedback. Others
                    // are wrapped with Parcels and sent to ProfileActivity under the "userDetails"
                    // key.
                    if (users.get(getBoundPosition()).getActivationStatus() == 1) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("userDetails", Parcels.wrap(users.get(getBoundPosition())));
                        context.startActivity(intent);
                    }
                }
            } else {
                DialogUtils.showSnackbar(recyclerView, context,
                        context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }

        public int getBoundPosition() {
            return this.position;
        }
    }
}
