/*
 * Lists groups sorted by name in a recycler and lets the user pick groups for an event, reporting
 * each pick to WhoGroupsFragment through selectGroup. Binding reads the current groups list and
 * marks a row when its group is in selectedGroups. A tap picks the group at the position the
 * holder stored at bind time. The first pick happens at once; once any row is marked, later taps
 * go through a confirmation dialog first. Filtering swaps groups for a filtered list drawn from
 * allGroups, and clearMarks resets both selection lists.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.Group;
import com.pelbevio.falijedan.ui.event.create.WhoGroupsFragment;
import com.pelbevio.falijedan.util.events.GroupsClearedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupListViewHolder> implements Filterable {

    /**
     * groups is what the rows show and can be replaced by filter results. allGroups stays null
     * until the first filter run, then holds the list shown at that moment as the source for every
     * later query.
     */
    private List<Group> groups, allGroups;
    private Context context;
    private WhoGroupsFragment selectListener;
    /**
     * Row views marked as selected; since rows are recycled, a marked view may later show another
     * group, so each bind sets the mark from selectedGroups.
     */
    private List<View> selectedViews = new ArrayList<>();
    private List<Group> selectedGroups = new ArrayList<>();

    public GroupListAdapter(Context context, List<Group> groups, WhoGroupsFragment listener) {

        this.context = context;
        this.groups = groups;
        this.selectListener = listener;
        // Sorts the caller's list in place, since the adapter keeps that same list object as
        // groups.
        sortByName(groups);
    }

    private void sortByName(List<Group> list) {
        Collections.sort(list, new Comparator<Group>() {
            @Override
            public int compare(Group g1, Group g2) {
                // Both names are lowercased before comparing, so "alpha" comes before "Beta". A
                // plain compareTo would put "Beta" first, because uppercase letters sort before
                // lowercase ones.
                return String.valueOf(g1.getName().toLowerCase()).compareTo(String.valueOf(g2.getName()).toLowerCase());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GroupListViewHolder holder, int position) {
        bindGroup(holder, position);
    }

    public void bindGroup(GroupListViewHolder holder, int position) {

        Group group = groups.get(position);
        holder.showGroupName(group);
        // Set on every bind, whether shown or hidden, because a recycled holder may still carry
        // the mark of the group it showed before.
        holder.markView.setVisibility(selectedGroups.contains(group) ? View.VISIBLE : View.GONE);
        // Stored so a later tap can find the group without asking the RecyclerView for the
        // position.
        holder.setPosition(position);
    }

    /**
     * Hides the mark on every remembered view and forgets them and the chosen groups, then rebinds
     * the rows; the event argument isn't read.
     */
    public void clearMarks(GroupsClearedEvent e) {

        for(View view : selectedViews){
            view.findViewById(R.id.imageGroupMark).setVisibility(View.GONE);
        }

        selectedViews.clear();
        selectedGroups.clear();
        notifyDataSetChanged();
    }

    public GroupListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_list_row, parent, false);
        return new GroupListViewHolder(itemView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<Group> queryResults = new ArrayList<>();

                if(allGroups == null){
                    // Taken on the first run only, so later queries always search the list as it
                    // was before any filtering, not the previous result.
                    allGroups = groups;
                }

                if (constraint != null) {

                    if (allGroups != null && allGroups.size() > 0) {

                        for (final Group group : allGroups) {

                            // Only the name is lowercased, not the query: "team" matches a group
                            // called "Team A", but "Te" matches nothing because it holds an
                            // uppercase letter. A null constraint leaves results.values unset.
                            if (group.getName().toLowerCase()
                                    .contains(constraint.toString())) {
                                queryResults.add(group);
                            }
                        }
                    }

                    results.values = queryResults;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread after performFiltering finishes, so
                // groups is swapped here just before the rows are rebound.
                groups = (ArrayList<Group>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class GroupListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int position;
        TextView nameView;
        ImageView markView;

        GroupListViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textGroupName);
            markView = (ImageView) itemView.findViewById(R.id.imageGroupMark);
            itemView.setOnClickListener(this);
        }

        private void onGroupSelected(View view){

            // Uses the position saved at bind time, an index into the groups list that was current
            // when the row was bound.
            Group group = groups.get(getBoundPosition());
            selectListener.selectGroup(group);
            markView.setVisibility(View.VISIBLE);
            // Remembers the row view so clearMarks can hide its mark directly, and the group so
            // later binds keep the mark on it.
            selectedViews.add(view);
            selectedGroups.add(group);
        }

        private void showGroupName(Group group) {
            nameView.setText(group.getName());
        }

        private void confirmDuplicate(final View view) {

            MaterialDialog.Builder dialogBuilder;

            // The dialog can't be closed by a touch outside it. Only the positive button goes on
            // to select the group; cancelling leaves the selection as it was.
            dialogBuilder = new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .titleColorRes(R.color.textActive)
                    .title(R.string.dialog_title_already_added)
                    .contentColorRes(R.color.textInactive)
                    .content(R.string.dialog_content_already_added)
                    .negativeColorRes(R.color.textActive)
                    .negativeText(R.string.dialog_button_cancel)
                    .positiveColorRes(R.color.colorPrimary)
                    .positiveText(R.string.dialog_button_merge)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction action) {
                            onGroupSelected(view);
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .contentGravity(GravityEnum.START);

            MaterialDialog dialog = dialogBuilder.build();

            if (dialog != null) {
                dialog.show();
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // Any earlier pick, remembered until clearMarks runs, turns the next tap into a
            // confirm step instead of an immediate selection.
            if(!selectedViews.isEmpty()){
                confirmDuplicate(view);
            } else {
                onGroupSelected(view);
            }

        }

        public int getBoundPosition() {
            return position;
        }
    }
}
