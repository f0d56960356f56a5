/*
 * Shows the user's groups in a recycler for editing and deleting. A row tap opens
 * CreateGroupActivity with the group, while the edit icon opens a popup menu whose entries lead to
 * the same edit screen or to a delete confirmation. Confirming a delete checks the network, shows
 * a progress dialog stored in progressDialog, and sends a Retrofit delete request. The request's
 * callbacks dismiss that dialog and either drop the group from the list or show an error snackbar.
 * Every click first checks the network and only shows a snackbar when it is unavailable.
 */
package com.pelbevio.falijedan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.GroupApi;
import com.pelbevio.falijedan.model.Group;
import com.pelbevio.falijedan.ui.CreateGroupActivity;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class GroupManageAdapter extends RecyclerView.Adapter<GroupManageAdapter.GroupManageViewHolder> {

    private List<Group> groups;
    private Context context;
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyView;
    /**
     * Set by the confirm callback just before deleteGroup runs, and dismissed in both request
     * callbacks, so deleteGroup relies on it being assigned first.
     */
    private MaterialDialog progressDialog;

    public GroupManageAdapter(Context context, List<Group> groups, CoordinatorLayout coordinatorLayout, TextView emptyView) {
        this.context = context;
        this.groups = groups;
        this.coordinatorLayout = coordinatorLayout;
        this.emptyView = emptyView;
    }

    /**
     * Sends the delete for the group's id asynchronously. The result arrives in one of the two
     * callbacks below, after the confirmation dialog has already closed.
     */
    private void deleteGroup(final Group group) {

        GroupApi groupApi = ApiFactory.createService(GroupApi.class, context);

        retrofit2.Call<Group> deleteGroupRequest = groupApi.deleteGroup(group.getGroupId());

        deleteGroupRequest.enqueue(new retrofit2.Callback<Group>() {
            @Override
            public void onResponse(retrofit2.Call<Group> call, retrofit2.Response<Group> response) {

                // Dismissed before the result is checked, so the progress dialog closes on success
                // and on a server error alike.
                progressDialog.dismiss();

                if (response.isSuccessful()) {

                    notifyDataSetChanged();
                    // Removes by object rather than by position, so the right group is taken out
                    // even if rows moved while the request was in flight.
                    groups.remove(group);

                    // When the last group is deleted the list has zero rows and the empty view is
                    // shown instead.
                    if (groups.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A response where isSuccessful is false keeps the group in the list and only
                    // shows the general error.
                    DialogUtils.showSnackbar(coordinatorLayout, context, context.getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Group> call, Throwable t) {

                // A network or conversion failure gets the same handling as a server error, and
                // the list is left alone.
                progressDialog.dismiss();
                DialogUtils.showSnackbar(coordinatorLayout, context, context.getString(R.string.snackbar_message_general_error), Snackbar.LENGTH_LONG);
            }
        });
    }

    private void openEditGroup(int position) {

        Group group = groups.get(position);

        Intent editGroupIntent = new Intent(context, CreateGroupActivity.class);
        // The group goes to the edit screen wrapped with Parceler under the key "group".
        editGroupIntent.putExtra("group", Parcels.wrap(group));
        ((Activity) context).startActivityForResult(editGroupIntent, 1004);
    }

    /**
     * The group is taken when the dialog opens, so a list that changes meanwhile doesn't change
     * which group is deleted on confirm.
     */
    private void confirmDelete(final int position) {

        final Group group = groups.get(position);

        MaterialDialog.Builder dialogBuilder;

        dialogBuilder = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(R.string.dialog_title_delete_group)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_delete_group, groups.get(position).getName())
                .negativeColorRes(R.color.textActive)
                .negativeText(R.string.dialog_button_cancel)
                .positiveColorRes(R.color.textAlert)
                .positiveText(R.string.dialog_button_delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {

                        // The network is checked again when the user confirms, since the dialog
                        // may have stayed open for a while after the check made on the click.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            progressDialog = DialogUtils.showMessageDialog(context,
                                    context.getString(R.string.dialog_title_deleting),
                                    context.getString(R.string.dialog_content_please_wait));
                            deleteGroup(group);
                        } else {
                            DialogUtils.showSnackbar(coordinatorLayout, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
                        }
                    }
                })
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START);

        MaterialDialog dialog = dialogBuilder.build();

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GroupManageViewHolder holder, int position) {
        bindGroup(holder, position);
    }

    public void bindGroup(GroupManageViewHolder holder, int position) {

        Group group = groups.get(position);
        holder.showGroup(group);
    }

    public void setGroups(List<Group> list) {

        // Copies the given items into a new list, so removals made by deleteGroup don't change the
        // caller's list, and the caller's later changes don't reach the rows.
        groups = new ArrayList<>();
        groups.addAll(list);
        notifyDataSetChanged();
    }

    public GroupManageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_list_row, parent, false);
        return new GroupManageViewHolder(itemView);
    }

    class GroupManageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        ImageView editIcon;

        GroupManageViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textGroupName);
            editIcon = (ImageView) itemView.findViewById(R.id.imageGroupEdit);
            itemView.setOnClickListener(this);
            // The row and the icon share this listener; onClick tells them apart by view id.
            editIcon.setOnClickListener(this);
        }

        private void showGroup(Group group) {

            nameView.setText(group.getName());
            editIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {

            if (NetworkUtils.isNetworkAvailable(context)) {

                if (view.getId() == editIcon.getId()) {

                    PopupMenu popupMenu = new PopupMenu(context, editIcon, android.view.Gravity.END);
                    popupMenu.inflate(R.menu.menu_group_item);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.action_delete_group: {
                                    // getAdapterPosition is read when a menu entry is picked, not
                                    // when the popup opens, so it gives the row's position at that
                                    // moment.
                                    confirmDelete(getAdapterPosition());
                                    break;
                                }
                                case R.id.action_edit_group: {
                                    openEditGroup(getAdapterPosition());
                                    break;
                                }
                            }

                            return true;
                        }
                    });

                    popupMenu.show();

                } else {
                    // A tap anywhere else on the row goes straight to the edit screen.
                    openEditGroup(getAdapterPosition());
                }

            } else {
                DialogUtils.showSnackbar(coordinatorLayout, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }
    }
}
