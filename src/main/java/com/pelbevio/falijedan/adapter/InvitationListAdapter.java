/*
 * Shows past event invitations in a sectioned list grouped as this week, last week and before,
 * using the section adapter's header, item and footer callbacks. classifyInvitations counts each
 * group from the event date in UTC and sets sectionCount to the number of non-empty groups.
 * getItemCountForSection, bindHeader and bindEventRow then map each section to the first, second
 * or third non-empty group and turn a section index into an index in the flat invitations list.
 * Row clicks open the participants, details or recreate screen using that flat index. The first
 * header's filter menu switches between all events and the user's own events through the owning
 * fragment. Counts are cleared only by resetCounts, so refresh calls it before reclassifying.
 */
package com.pelbevio.falijedan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.ui.CreateEventActivity;
import com.pelbevio.falijedan.ui.EventDetailActivity;
import com.pelbevio.falijedan.ui.ParticipantsActivity;
import com.pelbevio.falijedan.ui.home.PastEventsFragment;
import com.pelbevio.falijedan.util.DateFormatter;
import com.pelbevio.falijedan.util.DialogUtils;
import com.pelbevio.falijedan.util.NetworkUtils;
import com.pelbevio.falijedan.util.SportIcons;
import com.pelbevio.falijedan.util.SportNames;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class InvitationListAdapter extends com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter {

    public static final String TAG = InvitationListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Supplies the filter state and paging flags that the header menu reads and changes.
     */
    private PastEventsFragment fragment;
    /**
     * Flat list read by position in bindEventRow and the click handlers; the my-events filter
     * removes items from it in place.
     */
    private List<Invitation> invitations;
    private RecyclerView recyclerView;
    /**
     * Number of non-empty groups, from 0 to 3, set by classifyInvitations and read by the section
     * and footer callbacks.
     */
    private int sectionCount;
    /**
     * Group sizes that only grow in classifyInvitations and go back to zero only through
     * resetCounts.
     */
    private int thisWeekCount, lastWeekCount, beforeCount;
    /**
     * Read once in the constructor, so a later change to the device clock setting shows only in a
     * new adapter.
     */
    private boolean is24HourFormat = false;
    /**
     * Starts true, so the last section has a footer until setPaginationEnabled(false) is called.
     */
    private boolean paginationEnabled = true;

    public InvitationListAdapter(Context context, List<Invitation> invitations, RecyclerView recyclerView, PastEventsFragment fragment) {
        this.context = context;
        this.invitations = invitations;
        this.recyclerView = recyclerView;
        this.is24HourFormat = DateFormat.is24HourFormat(context);
        this.fragment = fragment;
        // The int fields start at zero, so no resetCounts call is needed before this first
        // classification.
        classifyInvitations(invitations);
    }

    /**
     * Fills one row from the invitation's event and records the flat index so that clicks can find
     * the same invitation again.
     */
    private void bindEvent(EventViewHolder holder, Invitation invitation, int position) {
        // Status 1 shows the canceled overlay and dims the row to half opacity; the else branch
        // restores both, because a recycled holder keeps the previous row's state.
        if (invitation.getEvent().getStatus() == 1) {
            holder.canceledLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setAlpha(0.5F);
            holder.goingText.setAlpha(0.5F);
            holder.skipText.setAlpha(0.5F);
            holder.waitingText.setAlpha(0.5F);
        } else {
            holder.canceledLayout.setVisibility(View.GONE);
            holder.infoLayout.setAlpha(1.0F);
            holder.goingText.setAlpha(1.0F);
            holder.skipText.setAlpha(1.0F);
            holder.waitingText.setAlpha(1.0F);
        }

        // The pattern follows the device clock setting: the 24-hour form ends in HH:mm, and the
        // 12-hour form uses hh:mm with the AM/PM marker.
        String requiredFormat = is24HourFormat ? "EEEE, d MMM yyyy; HH:mm" : "EEEE, d MMM yyyy; hh:mm aaa";
        String formattedDate = DateFormatter.formatUtcDate(invitation.getEvent().getDateTime(), requiredFormat);

        //Set sport title
        String sportLabel = SportNames.getSportLabel(context, invitation.getEvent().getSport());
        // When SportNames returns the unknown label, the raw sport value from the event is shown
        // instead.
        holder.title.setText(sportLabel.equals(context.getString(R.string.text_label_unknown)) ? invitation.getEvent().getSport() : sportLabel);
        if (formattedDate != null)
            holder.dateTime.setText(formattedDate);

        // The pitch and the address are joined with a single space.
        holder.address.setText(invitation.getEvent().getPitch() + " " + invitation.getEvent().getAddress());

        // Each of the three counts is the size of the event's accepted, declined or pending
        // invitation list, followed by its label.
        holder.goingText.setText(invitation.getEvent().getInvitationsAccepted().size() + " " + context.getString(R.string.fragment_participants_going));
        holder.skipText.setText(invitation.getEvent().getInvitationsDeclined().size() + " " + context.getString(R.string.fragment_participants_skip));
        holder.waitingText.setText(invitation.getEvent().getInvitationsPending().size() + " " + context.getString(R.string.fragment_participants_waiting));

        if (invitation.getEvent().getPhotoUrl() != null) {
            // When there is a photo URL, Glide loads it with a center crop and rounded corners of
            // radius 30 and no margin; otherwise the drawable from SportIcons for the sport is
            // used.
            com.bumptech.glide.Glide.with(context).load(invitation.getEvent().getPhotoUrl()).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new jp.wasabeef.glide.transformations.RoundedCornersTransformation(context, 30, 0)}).into(holder.image);
        } else {
            holder.image.setImageResource(SportIcons.getSportDrawable(invitation.getEvent().getSport(), 1));
        }

        // The click handlers later get this flat index, not the RecyclerView position, from
        // getBoundPosition.
        holder.setPosition(position);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int index) {
        bindEventRow((EventViewHolder) holder, section, index);
    }

    /**
     * Turns (section, index) into a flat list index by skipping the groups before it, so it lines
     * up only while the list holds this-week items first, then last-week items, then earlier ones.
     * Example with counts 2, 3 and 4: section 1 index 0 maps to 2, and section 2 index 1 maps to 2
     * + 3 + 1 = 6.
     */
    protected void bindEventRow(EventViewHolder eventViewHolder, int section, int index) {
        switch (section) {
            case 0:
                // Section 0 is the first non-empty group, which starts at flat index 0.
                bindEvent(eventViewHolder, invitations.get(index), index);
                break;
            case 1:
                int pos = 0;
                // With this-week items, section 1 starts right after them, whether it is last week
                // or before (lastWeekCount is 0 in the second case). Without them, section 0 was
                // last week, so section 1 is before and starts after both earlier groups.
                if (thisWeekCount > 0) {
                    pos += thisWeekCount + index;
                } else {
                    pos += thisWeekCount + lastWeekCount + index;
                }
                bindEvent(eventViewHolder, invitations.get(pos), pos);
                break;
            case 2:
                // Section 2 exists only when all three groups are non-empty, so it starts after
                // both earlier groups.
                pos = thisWeekCount + lastWeekCount + index;
                bindEvent(eventViewHolder, invitations.get(pos), pos);
                break;
        }
    }

    protected void bindFooter(FooterViewHolder holder, int position) {
        // Every footer shows the same loading label; position is not used.
        holder.showLoading();
    }

    /**
     * Header titles follow the same group order as bindEventRow and getItemCountForSection(int). The filter control
     * shows only on the first header.
     */
    protected void bindHeader(HeaderViewHolder headerHolder, int section) {
        switch (section) {
            case 0:
                headerHolder.updateFilterLabel();
                headerHolder.setFilterVisibility(View.VISIBLE);
                if (thisWeekCount > 0) {
                    headerHolder.sectionTitle.setText(R.string.section_label_this_week);
                } else if (lastWeekCount > 0) {
                    headerHolder.sectionTitle.setText(R.string.section_label_last_week);
                } else if (beforeCount > 0) {
                    headerHolder.sectionTitle.setText(R.string.section_label_before);
                }
                break;
            case 1:
                headerHolder.setFilterVisibility(View.GONE);
                if (lastWeekCount > 0 && thisWeekCount > 0) {
                    headerHolder.sectionTitle.setText(R.string.section_label_last_week);
                } else if (beforeCount > 0) {
                    headerHolder.sectionTitle.setText(R.string.section_label_before);
                }
                break;
            case 2:
                headerHolder.setFilterVisibility(View.GONE);
                if (beforeCount > 0) {
                    headerHolder.sectionTitle.setText(R.string.section_label_before);
                }
                break;
        }
    }

    /**
     * Adds the group sizes of newInvitations to the existing counts without calling resetCounts,
     * then redraws every section.
     */
    public void updateInvitations(List<Invitation> newInvitations) {
        classifyInvitations(newInvitations);
        notifyDataSetChanged();
    }

    /**
     * Takes effect the next time hasFooterInSection is queried; this method triggers no redraw
     * itself.
     */
    public void setPaginationEnabled(boolean flag) {
        this.paginationEnabled = flag;
    }

    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFooter((FooterViewHolder) holder, position);
    }

    protected FooterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagination_list_footer, parent, false);
        return new FooterViewHolder(view);
    }

    /**
     * Must run before classifyInvitations whenever the counts should describe one list alone,
     * since classification only increments them.
     */
    public void resetCounts() {
        thisWeekCount = 0;
        lastWeekCount = 0;
        beforeCount = 0;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((HeaderViewHolder) holder, position);
    }

    protected EventViewHolder createEventViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_row_past, parent, false);
        return new EventViewHolder(view);
    }

    /**
     * Recounts the held list from zero but does not redraw; the my-events filter follows it with
     * notifyDataSetChanged.
     */
    public void refresh() {
        resetCounts();
        classifyInvitations(invitations);
    }

    @Override
    protected int getSectionCount() {
        return sectionCount;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Uses the same group order as bindHeader. With counts 0, 3 and 4, section 0 has 3 items
        // (last week) and section 1 has 4 (before). A section with no matching group gets 0.
        int itemCount = 0;
        switch (section) {
            case 0:
                if (thisWeekCount > 0) {
                    itemCount = thisWeekCount;
                } else if (lastWeekCount > 0) {
                    itemCount = lastWeekCount;
                } else {
                    if (beforeCount > 0) {
                        itemCount = beforeCount;
                    }
                }
                break;
            case 1:
                if (lastWeekCount > 0 && thisWeekCount > 0) {
                    itemCount = lastWeekCount;
                } else {
                    if (beforeCount > 0) {
                        itemCount = beforeCount;
                    }
                }
                break;
            case 2:
                if (beforeCount > 0) {
                    itemCount = beforeCount;
                }
                break;
        }
        return itemCount;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createEventViewHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return createFooterViewHolder(parent, viewType);
    }

    /**
     * A footer is shown only on the last section (section == sectionCount - 1), so only the final
     * group gets a footer. Footers can be turned off entirely with setPaginationEnabled.
     */
    @Override
    protected boolean hasFooterInSection(int section) {
        boolean hasFooter = false;
        if (!paginationEnabled) {
            hasFooter = false;
        } else {
            switch (section) {
                case 0:
                    if (this.sectionCount == 1)
                        hasFooter = true;
                    break;
                case 1:
                    if (this.sectionCount == 2)
                        hasFooter = true;
                    break;
                case 2:
                    if (this.sectionCount == 3)
                        hasFooter = true;
                    break;
            }
        }

        return hasFooter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    /**
     * Parses each event date as yyyy-MM-dd HH:mm:ss in UTC and compares its year and week of year
     * with the current UTC date, using UK week numbering. Only the counters and sectionCount
     * change; the list and its order are left as they are.
     */
    private void classifyInvitations(List<Invitation> invitationList) {
        try {
            Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);
            Calendar eventDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.UK);

            int currentYear = currentDate.get(Calendar.YEAR);
            int currentWeekOfYear = currentDate.get(Calendar.WEEK_OF_YEAR);

            Log.d(TAG, " Current year: " + currentYear + " Current week of year: " + currentWeekOfYear);


            java.text.DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            int eventYear, eventWeekOfYear;

            // sectionCount is reset so that it reflects only the final totals, while the three
            // counters are not reset here.
            sectionCount = 0;

            Date eventDateTime;
            for (Invitation invitation : invitationList) {
                // A date that fails to parse throws ParseException and ends the loop, so
                // sectionCount stays 0 and any counts already added remain.
                eventDateTime = formatter.parse(invitation.getEvent().getDateTime());
                eventDate.setTime(eventDateTime);
                eventYear = eventDate.get(Calendar.YEAR);
                eventWeekOfYear = eventDate.get(Calendar.WEEK_OF_YEAR);

                Log.d(TAG, "Event year: " + eventYear + " Event week of year: " + eventWeekOfYear);

                if (currentYear == eventYear && currentWeekOfYear == eventWeekOfYear) {
                    thisWeekCount++;
                } else {
                    // Last week also needs the same year, so when today is in week 1 an event in
                    // the previous year's final week counts as before.
                    if (currentYear == eventYear && (currentWeekOfYear - 1) == eventWeekOfYear) {
                        lastWeekCount++;
                    } else {
                        beforeCount++;
                    }
                }
            }

            // Each non-empty group adds one section; for example, counts 0, 3 and 4 give two
            // sections.
            if (thisWeekCount > 0)
                sectionCount++;

            if (lastWeekCount > 0)
                sectionCount++;

            if (beforeCount > 0)
                sectionCount++;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row holder whose click target picks the screen to open: participants, recreate, or event
     * details.
     */
    class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        TextView title, dateTime, address, goingText, skipText, waitingText;
        ImageView image;
        LinearLayout descriptionLayout, recreateLayout;
        RelativeLayout canceledLayout, infoLayout;

        EventViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.eventTitle);
            dateTime = (TextView) itemView.findViewById(R.id.eventDateTime);
            address = (TextView) itemView.findViewById(R.id.eventAddress);
            goingText = (TextView) itemView.findViewById(R.id.eventDescriptionGoing);
            skipText = (TextView) itemView.findViewById(R.id.eventDescriptionSkip);
            waitingText = (TextView) itemView.findViewById(R.id.eventDescriptionWaiting);
            image = (ImageView) itemView.findViewById(R.id.eventImage);
            recreateLayout = (LinearLayout) itemView.findViewById(R.id.eventRecreateLayout);
            descriptionLayout = (LinearLayout) itemView.findViewById(R.id.eventDescriptionLayout);
            canceledLayout = (RelativeLayout) itemView.findViewById(R.id.canceledLayout);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.eventInfoLayout);
            // The row and two inner layouts share this listener, and onClick tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            descriptionLayout.setOnClickListener(this);
            recreateLayout.setOnClickListener(this);
        }

        /**
         * Holds the flat list index from bindEvent; getBoundPosition returns this value, not the
         * RecyclerView adapter position.
         */
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // When the network is unavailable nothing opens, and a short snackbar is shown on the
            // list instead.
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (v.getId() == descriptionLayout.getId()) {
                    Intent intent = new Intent(context, ParticipantsActivity.class);
                    // The flat index is sent as eventDetailsId, together with eventType 2.
                    intent.putExtra("eventDetailsId", getBoundPosition());
                    intent.putExtra("eventType", 2);
                    context.startActivity(intent);
                } else if (v.getId() == recreateLayout.getId()) {
                    // The invitation itself is wrapped with Parceler for the create screen, which
                    // is started for a result with request code 1006.
                    Invitation invitation = invitations.get(getBoundPosition());
                    Intent intent = new Intent(context, CreateEventActivity.class);
                    intent.putExtra("eventDetails", org.parceler.Parcels.wrap(invitation));
                    intent.putExtra("eventType", 2);
                    ((Activity) context).startActivityForResult(intent, 1006);
                } else {
                    // Any other click, including one on the row itself, opens the details screen
                    // for a result with code 1002. This cast and the one above need context to be
                    // an Activity.
                    Intent intent = new Intent(context, EventDetailActivity.class);
                    intent.putExtra("eventDetailsId", getBoundPosition());
                    intent.putExtra("eventType", 2);
                    ((Activity) context).startActivityForResult(intent, 1002);
                }
            } else {
                DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
            }
        }

        public int getBoundPosition() {
            return position;
        }
    }

    /**
     * Header holder that shows the group title and, in section 0 only, the filter control with its
     * popup menu.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView sectionTitle, filterText;
        LinearLayout filterLayout;
        ImageView filterImage;

        HeaderViewHolder(View itemView) {
            super(itemView);
            sectionTitle = (TextView) itemView.findViewById(R.id.sectionTitle);
            filterText = (TextView) itemView.findViewById(R.id.filterText);
            filterLayout = (LinearLayout) itemView.findViewById(R.id.filterLayout);
            filterImage = (ImageView) itemView.findViewById(R.id.filterImage);

            filterLayout.setOnClickListener(this);
        }

        private void setFilterVisibility(int visibility) {
            filterLayout.setVisibility(visibility);
        }

        /**
         * The label shows the filter that is now active: all events while the fragment shows them,
         * my events otherwise.
         */
        private void updateFilterLabel() {
            // Picks the label and icon from the fragment's current filter state, so it must run
            // again after each filter change.
            if (fragment.showsAllEvents()) {
                filterText.setText(context.getString(R.string.text_label_filter_all_events));
                filterImage.setImageResource(R.drawable.filter);
            } else {
                filterText.setText(context.getString(R.string.text_label_filter_my_events));
                filterImage.setImageResource(R.drawable.filter_g);
            }
        }

        @Override
        public void onClick(View v) {
            // The popup is anchored at the filter layout, aligned to the end, and styled as an
            // overflow menu.
            PopupMenu popup = new PopupMenu(context, v, Gravity.END, R.attr.actionOverflowMenuStyle, 0);
            popup.inflate(R.menu.menu_filter_events);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // While offline, choosing a menu item changes nothing and shows a snackbar.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        switch (item.getItemId()) {
                            case R.id.action_all_events:
                                // Switching to all events is skipped while the fragment is loading
                                // or already shows all events; otherwise the fragment refreshes.
                                if (!fragment.isLoading && !fragment.isAllEventsShown()) {
                                    fragment.setAllEventsShown(true);
                                    updateFilterLabel();
                                    fragment.refresh();
                                }
                                break;
                            case R.id.action_my_events:
                                if (!fragment.isLoading && fragment.isAllEventsShown()) {
                                    // Looks for at least one invitation whose status is the string
                                    // "1". If there is none, the filter stays unchanged and an
                                    // error snackbar is shown.
                                    boolean userInvited = false;
                                    for (Invitation invitation : invitations) {
                                        if (invitation.getStatus().equals(String.valueOf(1))) {
                                            userInvited = true;
                                            break;
                                        }
                                    }
                                    if (userInvited) {
                                        fragment.setAllEventsShown(false);
                                        updateFilterLabel();
                                        // Removes every invitation whose status is not "1" from
                                        // the adapter's list in place, so a caller holding the
                                        // same list sees the removal too.
                                        Iterator<Invitation> iterator = invitations.iterator();
                                        while (iterator.hasNext()) {
                                            if (!iterator.next().getStatus().equals(String.valueOf(1))) {
                                                iterator.remove();
                                            }
                                        }
                                        // refresh clears the counts and recounts the groups from
                                        // the filtered list, and notifyDataSetChanged then redraws
                                        // them.
                                        refresh();
                                        notifyDataSetChanged();
                                        // Requests another page after the removal, unless the
                                        // fragment reports the last page or a reload in progress.
                                        if (!fragment.isLastPage && !fragment.isReloading) {
                                            fragment.loadNextPage();
                                        }
                                    } else {
                                        DialogUtils.showErrorSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_no_going_events), Snackbar.LENGTH_SHORT);
                                    }
                                }
                                break;
                        }
                    } else {
                        DialogUtils.showSnackbar(recyclerView, context, context.getString(R.string.snackbar_message_network_unavailable), Snackbar.LENGTH_SHORT);
                    }
                    // Returning true marks the menu click as handled.
                    return true;
                }
            });
            popup.show();
        }

    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.textFooter);
        }

        private void showLoading() {
            footerText.setText(context.getString(R.string.text_label_loading));
        }
    }
}
