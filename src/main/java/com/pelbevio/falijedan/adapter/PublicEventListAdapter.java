/*
 * Shows a list of public events in a RecyclerView in up to three sections: this week, next week,
 * and later. countSections sorts each event into one of three counters by its UTC year and week
 * number, and every section, header and row lookup reads those counters. bindRow turns a row's
 * position inside its section into an index in the events list, so the list has to be ordered
 * this-week first, then next-week, then later. A tap on a row either sends a join request and
 * updates the button before the server replies, or opens the detail screen. Opening may first
 * fetch the invitation or event from the API.
 */
package com.pelbevio.falijedan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.api.ApiFactory;
import com.pelbevio.falijedan.api.service.EventApi;
import com.pelbevio.falijedan.api.service.EventInvitationApi;
import com.pelbevio.falijedan.api.service.PreInvitationApi;
import com.pelbevio.falijedan.model.Event;
import com.pelbevio.falijedan.model.EventPublic;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.model.InvitationDetails;
import com.pelbevio.falijedan.model.PreInvitation;
import com.pelbevio.falijedan.model.User;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.home.PublicEventsFragment;
import com.pelbevio.falijedan.util.AnalyticsLogger;
import com.pelbevio.falijedan.util.CalendarHelper;
import com.pelbevio.falijedan.util.DateFormatter;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.EventInvitationState;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.Prefs;
import com.pelbevio.falijedan.util.SportIcons;
import com.pelbevio.falijedan.util.SportNames;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PublicEventListAdapter extends com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter {

    public static final String TAG = PublicEventListAdapter.class.getSimpleName();
    /**
     * Cast to Activity whenever a detail screen is started, so it has to be an Activity context.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * The list that rows are read from by flat index, and that join state is written back to.
     */
    private List<EventPublic> events;
    /**
     * Shared between onClick, which shows the dialog, and the fetchInvitationAndOpen callbacks,
     * which dismiss it.
     */
    private com.afollestad.materialdialogs.MaterialDialog progressDialog;
    /**
     * Read once in the constructor, so a change to the device setting shows only when a new
     * adapter is built.
     */
    private boolean is24HourFormat = false;
    /**
     * When false, hasFooterInSection returns false for every section, so the loading footer goes
     * away.
     */
    private boolean paginationEnabled = true;

    /**
     * Number of non-empty groups, from 0 to 3. countSections rebuilds it from the three counters
     * below.
     */
    private int sectionCount;
    /**
     * Running totals per group. countSections only adds to them, so they must be zeroed through
     * resetCounts before a recount.
     */
    private int thisWeekCount;
    private int nextWeekCount;
    private int soonCount;
    /**
     * Static, so every instance shares one value. bindEvent sets it from the join area of the row
     * bound at flat index 0.
     */
    public static int firstJoinButtonId = 0;

    /**
     * Told to refresh after a join request succeeds.
     */
    private PublicEventsFragment listener;

    public PublicEventListAdapter(Context context, List<EventPublic> events, RecyclerView recyclerView, PublicEventsFragment listener) {
        this.context = context;
        this.events = events;
        this.recyclerView = recyclerView;
        is24HourFormat = DateFormat.is24HourFormat(context);
        this.listener = listener;
        // The counters start at zero here, so this first count needs no reset.
        countSections(events);
    }

    protected EventViewHolder createRowViewHolder(ViewGroup parent, int viewType) {
        // All three create methods inflate without attaching to the parent and leave the attaching
        // to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_row_public, parent, false);
        return new EventViewHolder(view);
    }

    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_header, parent, false);
        return new HeaderViewHolder(view);
    }

    protected FooterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pagination_list_footer, parent, false);
        return new FooterViewHolder(view);
    }

    /**
     * A disabled join area still gets clicks routed to onClick by the listener, but a disabled
     * view does not fire them.
     */
    private void setJoinButton(EventViewHolder viewHolder, int image, int color, String text, boolean enabled) {
        viewHolder.joinImage.setImageResource(image);
        viewHolder.joinText.setTextColor(color);
        viewHolder.joinText.setText(text);
        viewHolder.joinLayout.setEnabled(enabled);
    }

    /**
     * Turns a section-relative row into an index in events. Example with thisWeek=2, nextWeek=1,
     * soon=4: section 2, row 0 maps to 2+1+0 = index 3.
     */
    protected void bindRow(EventViewHolder viewHolder, int section, int row) {
        switch (section) {
            case 0:
                bindEvent(viewHolder, events.get(row), row);
                break;
            case 1:
                // If this week has events, section 1 starts right after them, whether it holds
                // next-week or later events, because an empty next week adds 0. Otherwise section
                // 0 was next week and section 1 is later. Example with thisWeek=0, nextWeek=2,
                // soon=3: row 1 maps to 0+2+1 = 3.
                row = (thisWeekCount > 0) ? thisWeekCount + row : thisWeekCount + nextWeekCount + row;
                bindEvent(viewHolder, events.get(row), row);
                break;
            case 2:
                // Section 2 exists only when all three groups are non-empty, so both earlier
                // groups are skipped over.
                row = thisWeekCount + nextWeekCount + row;
                bindEvent(viewHolder, events.get(row), row);
                break;
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        // The library hands in positions relative to the section. bindRow maps them onto the flat
        // list.
        bindRow((EventViewHolder) holder, section, position);
    }

    /**
     * Every view state is set in both branches or reset first, because holders are recycled and
     * would otherwise keep another event's look.
     */
    private void bindEvent(EventViewHolder viewHolder, EventPublic event, int row) {

        // Status 1 marks a cancelled event: an overlay is shown and the info and description are
        // dimmed to half opacity.
        if (event.getStatus() == 1) {
            viewHolder.canceledLayout.setVisibility(View.VISIBLE);
            viewHolder.infoLayout.setAlpha(0.5f);
            viewHolder.descriptionLayout.setAlpha(0.5f);
        } else {
            viewHolder.canceledLayout.setVisibility(View.GONE);
            viewHolder.infoLayout.setAlpha(1f);
            viewHolder.descriptionLayout.setAlpha(1f);
        }

        // The pattern is picked from the 24-hour setting. With it, 14:05 shows as "14:05". Without
        // it, it shows as "02:05" followed by the AM/PM marker.
        String dateFormat = is24HourFormat ? "EEEE, d MMM yyyy; HH:mm" : "EEEE, d MMM yyyy; hh:mm aaa";
        String formattedDate = DateFormatter.formatUtcDate(event.getDateTime(), dateFormat);

        String sport = SportNames.getSportLabel(context, event.getSport());
        // When SportNames gives back the unknown label, the raw sport value from the event is
        // shown as the title.
        viewHolder.title.setText(sport.equals(context.getString(R.string.text_label_unknown)) ? event.getSport() : sport);
        if (formattedDate != null) {
            viewHolder.dateTime.setText(formattedDate);
        }
        viewHolder.address.setText(event.getPitch() + ", " + event.getAddress());
        // The price string resource is parsed as HTML, so any markup it holds is shown as styled
        // text.
        viewHolder.price.setText(Html.fromHtml(context.getString(R.string.text_label_price_per_person, event.getPrice())));

        if (event.getPhotoUrl() != null) {
            // The photo is centre-cropped and then given rounded corners of radius 30 with no
            // margin. Without a photo, the sport's own drawable is used.
            com.bumptech.glide.Glide.with(context).load(event.getPhotoUrl())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new jp.wasabeef.glide.transformations.RoundedCornersTransformation(context, 30, 0)})
                    .into(viewHolder.image);
        } else {
            viewHolder.image.setImageResource(SportIcons.getSportDrawable(event.getSport(), 1));
        }

        viewHolder.goingCount.setText(context.getString(R.string.text_label_going, event.getAcceptedInvitationsNumber()));
        // Clamped at zero when more people accepted than the participant limit. Example: a limit
        // of 10 with 12 accepted gives -2, which shows as 0.
        int missing = event.getNumberOfParticipants() - event.getAcceptedInvitationsNumber();
        viewHolder.missingCount.setText(context.getString(R.string.text_label_missing, missing > 0 ? missing : 0));

        // Stores the flat index so that onClick and the join callbacks can find this event in
        // events.
        viewHolder.setPosition(row);

        // JOIN STATUS
        switch (event.getUserStatus()) {
            // Status 0 leaves the join area tappable. Statuses 1 (pending), 2 (rejected) and 3
            // (participant) disable it. Any other value matches no case and leaves the button as
            // it was last bound.
            case 0:
                setJoinButton(viewHolder, R.drawable.going_inactive, context.getResources().getColor(R.color.textInactive), context.getString(R.string.text_label_event_join), true);
                break;
            case 1:
                setJoinButton(viewHolder, R.drawable.pending_inactive, context.getResources().getColor(R.color.textInactive), context.getString(R.string.text_label_event_pending), false);
                break;
            case 2:
                setJoinButton(viewHolder, R.drawable.rejected_active, context.getResources().getColor(R.color.textAlert), context.getString(R.string.text_label_event_rejected), false);
                break;
            case 3:
                setJoinButton(viewHolder, R.drawable.going_active, context.getResources().getColor(R.color.textActive), context.getString(R.string.text_label_event_participant), false);
                break;
        }

        // CANCELED EVENT JOIN STATUS
        if (event.getStatus() == 1) {
            // Runs after the status switch, so a cancelled event always shows a disabled Join
            // button, whatever the user's status.
            setJoinButton(viewHolder, R.drawable.going_inactive, context.getResources().getColor(R.color.textInactive), context.getString(R.string.text_label_event_join), false);
        }

        //MUTUALS
        if (event.getMutualContacts() != null && event.getMutualContacts().size() > 0) {
            // The label shows the full mutual count, even when fewer avatars fit.
            viewHolder.mutualLayout.setVisibility(View.VISIBLE);
            viewHolder.mutualText.setText(context.getString(R.string.text_label_mutual, event.getMutualContacts().size()));
            // Every slot is hidden first so that avatars from a recycled row can't stay visible.
            // Only filled slots are shown again.
            for (RelativeLayout layout : viewHolder.mutualContainers) {
                layout.setVisibility(View.GONE);
            }
            int i = 0;
            // At most as many avatars as the holder has slots (ten). Example: 12 mutual contacts
            // show "12" in the text but only 10 avatars.
            int limit = viewHolder.mutualImages.length;
            for (User mutual : event.getMutualContacts()) {
                if (i < limit) {
                    if (mutual.getPhotoUrl() != null) {
                        com.bumptech.glide.Glide.with(context).load(mutual.getPhotoUrl()).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(viewHolder.mutualImages[i]);
                    } else {
                        // The image is cleared so a recycled slot doesn't keep an old photo. The
                        // initials set below stay visible.
                        viewHolder.mutualImages[i].setImageDrawable(null);
                    }
                    viewHolder.participantInitials[i].setText(mutual.getInitials());
                    viewHolder.mutualContainers[i].setVisibility(View.VISIBLE);
                    i++;
                } else {
                    break;
                }
            }
        } else {
            viewHolder.mutualLayout.setVisibility(View.GONE);
        }

        // Checks the flat position stored above, not the adapter position, so only the event at
        // index 0 of events sets the id.
        if (events.size() > 0 && viewHolder.getBoundPosition() == 0) {
            firstJoinButtonId = viewHolder.joinLayout.getId();
        }
    }

    /**
     * Header text follows the same skip-empty-group rule as getItemCountForSection(int), so each title lines up with
     * its rows.
     */
    protected void bindHeader(HeaderViewHolder headerViewHolder, int section) {
        switch (section) {
            case 0:
                if (thisWeekCount > 0) {
                    headerViewHolder.title.setText(R.string.section_label_this_week);
                } else if (nextWeekCount > 0) {
                    headerViewHolder.title.setText(R.string.section_label_next_week);
                } else if (soonCount > 0) {
                    headerViewHolder.title.setText(R.string.section_label_soon);
                }
                break;
            case 1:
                // Next week is section 1 only when this week took section 0. Otherwise next week,
                // if any, was shown in section 0, and section 1 is the later group.
                if (nextWeekCount > 0 && thisWeekCount > 0) {
                    headerViewHolder.title.setText(R.string.section_label_next_week);
                } else if (soonCount > 0) {
                    headerViewHolder.title.setText(R.string.section_label_soon);
                }
                break;
            case 2:
                if (soonCount > 0) {
                    headerViewHolder.title.setText(R.string.section_label_soon);
                }
                break;
        }
    }

    protected void bindFooter(FooterViewHolder footerViewHolder, int section) {
        // Every footer shows the loading label. Which sections get a footer is decided in
        // hasFooterInSection.
        footerViewHolder.showLoading();
    }

    /**
     * The given list is only counted. Rows are still read from the list passed to the constructor.
     * The new counts are added to the current totals without a reset here.
     */
    public void setEvents(List<EventPublic> events) {
        countSections(events);
        notifyDataSetChanged();
    }

    public void setPaginationEnabled(boolean enabled) {
        this.paginationEnabled = enabled;
    }

    public void refresh () {
        // The reset has to come first, because countSections adds to the counters and would double
        // every group otherwise.
        resetCounts();
        countSections(events);
    }

    /**
     * Leaves sectionCount alone. The next countSections call sets it to zero again.
     */
    public void resetCounts() {
        thisWeekCount = 0;
        nextWeekCount = 0;
        soonCount = 0;
    }

    @Override
    protected int getSectionCount() {
        return sectionCount;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Same skip-empty-group rule as bindHeader and bindRow. Example with thisWeek=0,
        // nextWeek=2, soon=3: section 0 returns 2, section 1 returns 3, and sectionCount is 2, so
        // section 2 is never asked for.
        switch (section) {
            case 0:
                if (thisWeekCount > 0) {
                    return thisWeekCount;
                } else if (nextWeekCount > 0) {
                    return nextWeekCount;
                } else if (soonCount > 0) {
                    return soonCount;
                }
                break;
            case 1:
                if (nextWeekCount > 0 && thisWeekCount > 0) {
                    return nextWeekCount;
                } else if (soonCount > 0) {
                    return soonCount;
                }
                break;
            case 2:
                if (soonCount > 0) {
                    return soonCount;
                }
                break;
        }
        // Reached only when the chosen group is empty, for example when every counter is 0 and
        // sectionCount is 0.
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        // There is a single row layout, so the view type is ignored.
        return createRowViewHolder(parent, type);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int type) {
        return createHeaderViewHolder(parent, type);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int type) {
        return createFooterViewHolder(parent, type);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        bindHeader((HeaderViewHolder) holder, section);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
        bindFooter((FooterViewHolder) holder, section);
    }

    /**
     * Returns true only for the last populated section index: 0 when there is one section, 1 when
     * there are two, 2 when there are three. It always returns false once pagination is disabled.
     */
    @Override
    protected boolean hasFooterInSection(int section) {
        if (!paginationEnabled) {
            return false;
        }
        switch (section) {
            case 0:
                return sectionCount == 1;
            case 1:
                return sectionCount == 2;
            case 2:
                return sectionCount == 3;
            default:
                return false;
        }
    }

    /**
     * Holds one row's views and handles its taps. position is the flat index set in bindEvent, and
     * every click handler uses it to find the event in events.
     */
    class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, dateTime, address, price, mutualText, joinText, goingCount, missingCount;
        ImageView image, joinImage;
        RelativeLayout canceledLayout, infoLayout, mutualLayout;
        LinearLayout descriptionLayout, joinLayout;
        /**
         * Flat index into events, not the adapter position. Headers and footers take adapter
         * positions but are never counted here.
         */
        private int position;

        /**
         * Field initializers run after super(itemView) inside the constructor, so itemView is
         * already set when these lookups run. The three arrays have matching slots for up to ten
         * mutual contacts.
         */
        TextView[] participantInitials = {
                (TextView) itemView.findViewById(R.id.imageParticipant1Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant2Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant3Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant4Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant5Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant6Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant7Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant8Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant9Initials),
                (TextView) itemView.findViewById(R.id.imageParticipant10Initials)
        };

        RelativeLayout[] mutualContainers = {
                (RelativeLayout) itemView.findViewById(R.id.mutual1ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual2ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual3ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual4ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual5ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual6ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual7ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual8ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual9ImageContainer),
                (RelativeLayout) itemView.findViewById(R.id.mutual10ImageContainer)
        };

        ImageView[] mutualImages = {
                (ImageView) itemView.findViewById(R.id.mutual1Image),
                (ImageView) itemView.findViewById(R.id.mutual2Image),
                (ImageView) itemView.findViewById(R.id.mutual3Image),
                (ImageView) itemView.findViewById(R.id.mutual4Image),
                (ImageView) itemView.findViewById(R.id.mutual5Image),
                (ImageView) itemView.findViewById(R.id.mutual6Image),
                (ImageView) itemView.findViewById(R.id.mutual7Image),
                (ImageView) itemView.findViewById(R.id.mutual8Image),
                (ImageView) itemView.findViewById(R.id.mutual9Image),
                (ImageView) itemView.findViewById(R.id.mutual10Image)

        };

        EventViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.eventTitle);
            dateTime = (TextView) itemView.findViewById(R.id.eventDateTime);
            address = (TextView) itemView.findViewById(R.id.eventAddress);
            price = (TextView) itemView.findViewById(R.id.eventPrice);

            goingCount = (TextView) itemView.findViewById(R.id.goingNumber);
            missingCount = (TextView) itemView.findViewById(R.id.missingNumber);
            joinText = (TextView) itemView.findViewById(R.id.eventJoinText);
            mutualText = (TextView) itemView.findViewById(R.id.textMutual);

            image = (ImageView) itemView.findViewById(R.id.eventImage);
            joinImage = (ImageView) itemView.findViewById(R.id.eventJoinImage);

            descriptionLayout = (LinearLayout) itemView.findViewById(R.id.eventDescriptionLayout);
            joinLayout = (LinearLayout) itemView.findViewById(R.id.eventJoinLayout);

            canceledLayout = (RelativeLayout) itemView.findViewById(R.id.canceledLayout);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.eventInfoLayout);
            mutualLayout = (RelativeLayout) itemView.findViewById(R.id.eventMutualLayout);

            // The whole row, the description and the join area all go to onClick. The view id
            // tells a join tap apart from any other tap.
            itemView.setOnClickListener(this);
            descriptionLayout.setOnClickListener(this);
            joinLayout.setOnClickListener(this);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Without a network, no request or navigation happens and only a short snackbar is
            // shown.
            if (NetworkUtils.isNetworkAvailable(context)) {
                EventPublic event = events.get(getBoundPosition());
                if (v.getId() == joinLayout.getId()) {
                    updateJoinState(event);
                } else {
                    // An event that already has an invitation id opens through its invitation.
                    if (event.getInvitationId() > 0) {
                        openEvent(event);
                    } else if (event.getPrivacyStatus() == 2 && event.getUserStatus() == 3) {
                        progressDialog = DialogUtils.showMessageDialog(context,
                                context.getString(R.string.dialog_title_opening),
                                context.getString(R.string.dialog_content_please_wait));
                        fetchInvitationAndOpen(event.getId(), event);
                    } else {
                        // Otherwise the detail screen gets the flat index of the event, with type
                        // 3. Result code 1002 is shared with the other detail launches in this
                        // adapter.
                        Intent intent = new Intent(context, EventDetailActivity.class);
                        intent.putExtra("eventDetailsId", getBoundPosition());
                        intent.putExtra("eventType", 3);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ((Activity) context).startActivityForResult(intent, 1002);
                    }
                }
            } else {
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }

        public int getBoundPosition() {
            return position;
        }

        private void requestJoin(int eventId, final int privacyStatus, final int row, final ImageView joinImage, final TextView joinText, final LinearLayout joinLayout) {
            // Sends a pre-invitation for the stored user id. On success it logs the join and asks
            // the fragment to reload. On an error status or a failed call, the row is put back to
            // joinable.
            ApiFactory.createService(PreInvitationApi.class, context)
                    .createPreInvitation(Prefs.getUserId(context), eventId, privacyStatus)
                    .enqueue(new retrofit2.Callback<PreInvitation>() {
                        @Override
                        public void onResponse(retrofit2.Call<PreInvitation> call, retrofit2.Response<PreInvitation> response) {
                            if (response.isSuccessful()) {
                                AnalyticsLogger.logJoinedPublicEvent(com.facebook.appevents.AppEventsLogger.newLogger(context));
                                listener.postRefreshEvent();
                            } else {
                                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                                // The views and row were captured when the request was made, so
                                // the callback updates those objects even if the holder has since
                                // been rebound.
                                resetJoin(row, joinImage, joinText, joinLayout);
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<PreInvitation> call, Throwable t) {
                            DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                            resetJoin(row, joinImage, joinText, joinLayout);
                        }
                    });
        }

        private void resetJoin(int row, ImageView joinImage, TextView joinText, LinearLayout joinLayout) {
            // Writes status 0 back into events so that a later rebind also shows the event as
            // joinable.
            events.get(row).setUserStatus(0);
            joinImage.setImageResource(R.drawable.going_active);
            joinText.setTextColor(context.getResources().getColor(R.color.textActive));
            joinText.setAllCaps(true);
            joinText.setText(context.getString(R.string.text_label_event_join));
            joinLayout.setEnabled(true);
        }

        private void updateJoinState(EventPublic event) {
            // The request always goes out with privacy status 0, and the button below changes
            // before any reply. A failure later undoes the change through resetJoin.
            requestJoin(event.getId(), 0, getBoundPosition(), joinImage, joinText, joinLayout);

            // Public events (privacy 2) offer to add the event to the calendar and mark the user
            // as a participant (3). Privacy 1 marks the user as pending (1). Any other value
            // leaves the button as it is until a refresh.
            switch (event.getPrivacyStatus()) {
                case 2:
                    Event calendarEvent = new Event(event.getId(), event.getSport(), event.getAddress(), event.getDateTime());
                    CalendarHelper.getInstance().promptToAddEvent(calendarEvent, context);

                    events.get(getBoundPosition()).setUserStatus(3);
                    joinImage.setImageResource(R.drawable.going_active);
                    joinText.setTextColor(context.getResources().getColor(R.color.textActive));
                    joinText.setText(context.getString(R.string.text_label_event_participant));
                    joinLayout.setEnabled(false);
                    break;
                case 1:
                    events.get(getBoundPosition()).setUserStatus(1);
                    joinImage.setImageResource(R.drawable.pending_inactive);
                    joinText.setTextColor(context.getResources().getColor(R.color.textInactive));
                    joinText.setText(context.getString(R.string.text_label_event_pending));
                    joinLayout.setEnabled(false);
                    break;
            }
        }
    }

    private void openEvent(EventPublic event) {
        // If the invitation is already in the shared EventInvitationState list, its index is
        // passed to the detail screen. Otherwise it is fetched first.
        int index = indexOfInvitation(event.getInvitationId());
        if (index != -1) {
            Intent intent = new Intent(context, EventDetailActivity.class);
            intent.putExtra("eventDetailsId", index);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) context).startActivityForResult(intent, 1002);
        } else {
            // Not cached locally, so the invitation is loaded from the API by id.
            openInvitation(event.getInvitationId());
        }
    }

    private void openInvitation(int invitationId) {
        EventInvitationApi service = ApiFactory.createService(EventInvitationApi.class, context);
        retrofit2.Call<Invitation> call = service.getInvitationDetails(invitationId);
        call.enqueue(new retrofit2.Callback<Invitation>() {

            @Override
            public void onResponse(retrofit2.Call<Invitation> call, retrofit2.Response<Invitation> response) {
                if (response.isSuccessful()) {
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("eventDetailsId", -1);
                    // The index -1 goes with the fetched invitation, which is stored in
                    // EventInvitationState before the activity starts.
                    EventInvitationState.getInstance().setInvitation(response.body());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    ((Activity) context).startActivityForResult(intent, 1002);
                } else {
                    DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
                }
            }

            // A failed fetch shows the error, as an unsuccessful answer does.
            @Override
            public void onFailure(retrofit2.Call<Invitation> call, Throwable t) {
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_error_occurred), Snackbar.LENGTH_SHORT);
            }
        });
    }

    /**
     * Finds the invitation by id and returns the index indexOf gives for that element, or -1 when
     * no id matches.
     */
    private int indexOfInvitation(int id) {
        try {
            for (Invitation invitation : EventInvitationState.getInstance().getInvitations()) {
                if (invitation.getId() == id) {
                    return EventInvitationState.getInstance().getInvitations().indexOf(invitation);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
        return -1;
    }

    /**
     * The progress dialog shown in onClick is dismissed in both callbacks. Only a successful reply
     * goes on to open anything.
     */
    private void fetchInvitationAndOpen(final int eventId, final EventPublic event) {
        EventApi eventApi = ApiFactory.createService(EventApi.class, context);
        retrofit2.Call<Event> callEvent = eventApi.getEvent(eventId);
        callEvent.enqueue(new retrofit2.Callback<Event>() {

            @Override
            public void onResponse(retrofit2.Call<Event> call, retrofit2.Response<Event> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    // Each invitation whose user id matches the stored user sets the event's
                    // invitation id and calls openEvent. If none match, nothing opens after the
                    // dialog closes.
                    for (InvitationDetails details : response.body().getEventInvitations()) {
                        if (details.getUserId() == Prefs.getUserId(context)) {
                            event.setInvitationId(details.getId());
                            openEvent(event);
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Event> call, Throwable t) {
                // A failed call only closes the dialog and shows no message.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only the title text changes between bindings. bindHeader sets it.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.sectionTitle);
        }
    }

    /**
     * Its label is filled by showLoading, which reads the outer adapter's context.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        FooterViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.textFooter);
        }

        private void showLoading() {
            label.setText(context.getString(R.string.text_label_loading));
        }
    }

    /**
     * Puts each event into this week, next week or later by comparing UTC year and WEEK_OF_YEAR
     * with the current time. It then counts the non-empty groups. Locale.UK gives weeks that start
     * on Monday.
     */
    private void countSections (List<EventPublic> events) {
        try {
            // current date
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);
            // date to be checked
            Calendar eventDateTimeCheck = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);

            // Read once, so every event in the loop is compared with the same week.
            int currentYear = today.get(Calendar.YEAR);
            int currentWeek = today.get(Calendar.WEEK_OF_YEAR);

            // Event times are parsed as UTC in this fixed pattern. The result is compared with the
            // UTC "today" above.
            java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Only sectionCount is zeroed here. The three group counters keep adding onto their
            // current values.
            sectionCount = 0;
            for (EventPublic event : events) {

                // Reuses one Calendar instance and just moves it to each event's time.
                eventDateTimeCheck.setTime(format.parse(event.getDateTime()));

                int yearToBeChecked = eventDateTimeCheck.get(Calendar.YEAR);
                int weekToBeChecked = eventDateTimeCheck.get(Calendar.WEEK_OF_YEAR);

                // A match needs both the year and the week number to be the same. Example: today
                // in week 52 and an event in week 1 of the following year differ in year, so that
                // event counts as later.
                if ((currentYear == yearToBeChecked) && (currentWeek == weekToBeChecked)) { // it's in the current week
                    thisWeekCount++;
                } else if ((currentYear == yearToBeChecked) && ((currentWeek + 1) == weekToBeChecked)) { // it's next week
                    nextWeekCount++;
                } else { // it goes beyond the next week
                    soonCount++;
                }
            }

            // Each non-empty group adds one section, giving a value from 0 to 3 that matches what
            // getItemCountForSection can fill.
            if (thisWeekCount > 0) {
                sectionCount++;
            }
            if (nextWeekCount > 0) {
                sectionCount++;
            }
            if (soonCount > 0) {
                sectionCount++;
            }

        } catch (ParseException e) {
            // A parse error stops the loop before this count runs, so sectionCount stays 0 and no
            // sections appear. Events tallied before the error stay in the counters.
            e.printStackTrace();
        }

    }
}
