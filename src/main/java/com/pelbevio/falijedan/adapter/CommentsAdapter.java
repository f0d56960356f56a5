/*
 * Lists an event's comments in a RecyclerView, optionally followed by one loading footer row, and
 * handles the report and delete actions on them. A long press on a comment leads through an
 * options dialog and a confirm dialog to a progress dialog, which stays up while reportComment or
 * deleteComment runs. Their callbacks dismiss that progress dialog and report the outcome through
 * showSnackbar. A deletion, whether it comes from the server result or from removeComment, shows
 * noCommentsNoticeView once the list is empty. Tapping an author's avatar or name opens
 * ProfileActivity when the device is online and the author's activation status is 1.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventMessageApi;
import com.pelbevio.falijedan.model.EventMessage;
import com.pelbevio.falijedan.model.Report;
import com.pelbevio.falijedan.model.SuccessMessage;
import com.pelbevio.falijedan.ui.ProfileActivity;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.RelativeTimeFormatter;
import com.pelbevio.falijedan.util.SnackbarColors;

import org.parceler.Parcels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and changed in place by deletion, removeComment and insertComment, so the
     * caller's list sees the same changes.
     */
    private List<EventMessage> comments;
    private Context context;
    /**
     * The progress dialog now open. showProgressDialog sets it and the report and delete callbacks
     * dismiss it, so it must be shown before either request starts.
     */
    private MaterialDialog materialDialog;
    private RelativeLayout contentLayout;
    private CoordinatorLayout coordinatorLayout;
    private TextView noCommentsNoticeView;
    /**
     * When true, getItemCount reports one extra row, at index comments.size(), for the loading
     * footer.
     */
    private boolean showFooter = true;
    private RelativeTimeFormatter timeFormatter;

    public CommentsAdapter(Context context, List<EventMessage> comments, RelativeLayout contentLayout, CoordinatorLayout coordinatorLayout, TextView noCommentsNoticeView) {
        this.context = context;
        this.comments = comments;
        this.contentLayout = contentLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.noCommentsNoticeView = noCommentsNoticeView;
        timeFormatter = new RelativeTimeFormatter(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        // View type 1 is a comment row and 2 the footer, matching getItemViewType; any other type
        // yields a null holder.
        switch (viewType) {
            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_row, parent, false);
                viewHolder = new CommentViewHolder(view);
                break;
            }

            case 2: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagination_list_footer, parent, false);
                viewHolder = new FooterViewHolder(view);
                break;
            }

            default: {
                viewHolder = null;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a CommentViewHolder is taken as the footer, which only shows its
        // loading text.
        if (holder instanceof CommentViewHolder) {
            EventMessage comment = comments.get(position);
            ((CommentViewHolder) holder).bindComment(comment);
        } else {
            ((FooterViewHolder) holder).showLoading();
        }
    }

    /**
     * optionsRes is the array resource of option labels, and action is 1 for report or 2 for delete. Both
     * are passed on to showConfirmDialog along with the position captured at the long press.
     */
    private void showOptionsDialog(final int position, int optionsRes, final int action) {
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(context.getString(R.string.dialog_title_comment_options))
                .items(optionsRes)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        showConfirmDialog(position, which, action);
                    }
                })
                .canceledOnTouchOutside(true)
                .show();
    }

    private void showSnackbar(String message, int duration, boolean errorColor) {
        // errorColor selects the alert colors over the active ones. When the snackbar is
        // dismissed, contentLayout is put back at translation 0.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, duration);
        if (errorColor) {
            SnackbarColors.applyAlertColor(snackbar, context);
        } else {
            SnackbarColors.applyActiveColor(snackbar, context);
        }
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                contentLayout.setTranslationY(0);
            }
        });
        snackbar.show();
    }

    private void showProgressDialog(String title, boolean cancelable) {
        // Stored in materialDialog so the request callbacks can dismiss it; both report and delete
        // pass cancelable as false.
        materialDialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(title)
                .contentColorRes(R.color.textInactive)
                .content(R.string.dialog_content_please_wait)
                .widgetColorRes(R.color.colorPrimary)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(cancelable)
                .show();
    }

    private void deleteComment(int commentId, final int position) {
        retrofit2.Call<SuccessMessage> call = ApiFactory.createService(EventMessageApi.class, context).deleteEventMessage(commentId);
        call.enqueue(new retrofit2.Callback<SuccessMessage>() {
            @Override
            public void onResponse(retrofit2.Call<SuccessMessage> call, retrofit2.Response<SuccessMessage> response) {
                // On success the comment at the position captured when the dialog opened is
                // removed, and noCommentsNoticeView appears if it was the last one. A response
                // where isSuccessful() is false and a Throwable both end with the alert-colored error
                // snackbar, after the progress dialog is dismissed.
                materialDialog.dismiss();
                if (response.isSuccessful()) {
                    comments.remove(position);
                    notifyItemRemoved(position);
                    CommentsAdapter.this.notifyItemRangeChanged(position, comments.size());
                    if (comments.size() == 0) {
                        noCommentsNoticeView.setVisibility(View.VISIBLE);
                    }
                    showSnackbar(context.getString(R.string.snackbar_message_comment_deleted), Snackbar.LENGTH_SHORT, false);
                } else {
                    showSnackbar(context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SuccessMessage> call, Throwable t) {
                materialDialog.dismiss();
                showSnackbar(context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    private void showConfirmDialog(final int position, int which, final int action) {
        // Title and message stay empty strings for an action other than 1 or 2, and OK then does
        // nothing.
        String title = "";
        String confirmActionMessage = "";
        switch (action) {
            case 1: {
                title = context.getString(R.string.dialog_title_report_comment);
                confirmActionMessage = context.getString(R.string.dialog_content_report_comment);
                break;
            }

            case 2: {
                title = context.getString(R.string.dialog_title_delete_comment);
                confirmActionMessage = context.getString(R.string.dialog_content_delete_comment);
                break;
            }

            default:
                break;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .titleColorRes(R.color.textActive)
                .title(title)
                .contentColorRes(R.color.textInactive)
                .content(confirmActionMessage)
                .negativeColorRes(R.color.textActive)
                .negativeText(R.string.dialog_button_cancel)
                .positiveColorRes(R.color.textActive)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // OK shows the matching progress dialog before the request, because the
                        // report and delete callbacks dismiss materialDialog. The comment id is
                        // read when OK is pressed, using the position captured at the long press.
                        switch (action) {
                            case 1:
                                showProgressDialog(context.getString(R.string.dialog_title_reporting), false);
                                reportComment(comments.get(position).getId());
                                break;

                            case 2:
                                showProgressDialog(context.getString(R.string.dialog_title_deleting), false);
                                deleteComment(comments.get(position).getId(), position);
                                break;

                            default:
                                break;
                        }
                    }
                })
                .canceledOnTouchOutside(false)
                .contentGravity(GravityEnum.START)
                .build();
        // The built dialog is shown only when the builder returned one.
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * True for the index one past the last comment, where the footer sits when showFooter is set;
     * with 3 comments that is position 3.
     */
    private boolean isFooterPosition(int position) {
        return position == comments.size();
    }

    private void reportComment(int commentId) {
        retrofit2.Call<Report> call = ApiFactory.createService(EventMessageApi.class, context).reportEventMessage(commentId);
        call.enqueue(new retrofit2.Callback<Report>() {
            @Override
            public void onResponse(retrofit2.Call<Report> call, retrofit2.Response<Report> response) {
                materialDialog.dismiss();
                if (response.isSuccessful()) {
                    showSnackbar(context.getString(R.string.snackbar_message_comment_reported), Snackbar.LENGTH_SHORT, false);
                } else {
                    showSnackbar(context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT, true);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Report> call, Throwable t) {
                materialDialog.dismiss();
                showSnackbar(context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 5 comments with showFooter give 6 rows, rows 0 to 4 of type 1 and row 5 of type
        // 2.
        return showFooter ? comments.size() + 1 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showFooter && isFooterPosition(position) ? 2 : 1;
    }

    public void removeComment(EventMessage comment) {
        // The index is read before removal because afterwards indexOf could no longer find the
        // comment. It is then passed to notifyItemRemoved, and to notifyItemRangeChanged together
        // with getItemCount(), which counts the footer when it is shown.
        int position = comments.indexOf(comment);
        comments.remove(comment);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
        if (comments.size() == 0) {
            noCommentsNoticeView.setVisibility(View.VISIBLE);
        }
    }

    public void insertComment(EventMessage comment, int position) {
        // Inserts at the given index and shifts later comments along by one. position must lie
        // within 0 to comments.size() under the List contract.
        comments.add(position, comment);
        notifyItemInserted(position);
    }

    public void setShowFooter(boolean showFooter) {
        // Only the flag changes here; getItemCount and getItemViewType read it on their next call.
        this.showFooter = showFooter;
    }

    /*View Holders*/

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView initialsView;
        TextView nameView;
        TextView timeView;
        TextView commentText;
        ImageView avatarView;
        RelativeLayout containerView;

        CommentViewHolder(View view) {
            super(view);
            initialsView = view.findViewById(R.id.imageParticipantInitials);
            nameView = view.findViewById(R.id.textParticipantName);
            timeView = view.findViewById(R.id.textCommentTime);
            commentText = view.findViewById(R.id.textComment);
            avatarView = view.findViewById(R.id.imageParticipant);
            containerView = view.findViewById(R.id.imageParticipantContainer);
            // A long press anywhere on the row opens the options; taps on the avatar container or
            // the name go to the profile check in onClick.
            view.setOnLongClickListener(this);
            containerView.setOnClickListener(this);
            nameView.setOnClickListener(this);
        }

        private void bindComment(EventMessage comment) {
            initialsView.setText(comment.getUser().getInitials());
            nameView.setText(comment.getUser().getFullName());
            com.bumptech.glide.Glide.with(context)
                    .load(comment.getUser().getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{
                            new jp.wasabeef.glide.transformations.CropCircleTransformation(context)
                    })
                    .into(avatarView);
            // createdAt is parsed as a UTC "yyyy-MM-dd HH:mm:ss" timestamp. If parsing fails, date
            // keeps the current time from new Date(), so the row is formatted as if posted now.
            SimpleDateFormat parseFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            parseFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date();
            try {
                date = parseFormatter.parse(comment.getCreatedAt());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeView.setText(timeFormatter.formatTimeAgo(date.getTime()));
            commentText.setText(comment.getMessage());
        }

        @Override
        public void onClick(View view) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Offline shows the alert snackbar. Online, only an author with activation status
                // 1 opens ProfileActivity, with the User wrapped by Parcels under "userDetails".
                if ((view.getId() == containerView.getId() || view.getId() == nameView.getId()) && comments.get(getAdapterPosition()).getUser().getActivationStatus() == 1) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("userDetails", Parcels.wrap(comments.get(getAdapterPosition()).getUser()));
                    context.startActivity(intent);
                }
            } else {
                showSnackbar(context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT, true);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A comment whose author id differs from the id stored in Prefs gets the regular
            // options with action 1 (report), and the user's own comment gets the owner options
            // with action 2 (delete). Both cases return true to consume the press.
            if (comments.get(getAdapterPosition()).getUser().getId() != Prefs.getUserId(context)) {
                showOptionsDialog(getAdapterPosition(), R.array.commentRegularUserOptions, 1);
                return true;
            } else if (comments.get(getAdapterPosition()).getUser().getId() == Prefs.getUserId(context)) {
                showOptionsDialog(getAdapterPosition(), R.array.commentOwnerUserOptions, 2);
                return true;
            }
            return false;
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView loadingText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingText = itemView.findViewById(R.id.textFooter);
        }

        private void showLoading() {
            // Runs on every footer bind, so the footer always reads the loading label.
            loadingText.setText(context.getString(R.string.text_label_loading));
        }
    }
}
