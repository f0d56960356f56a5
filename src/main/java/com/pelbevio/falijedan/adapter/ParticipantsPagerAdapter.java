/*
 * Supplies participant tabs for an invitation's event, building a fresh ParticipantsFragment for
 * each position from a type string plus arguments. Positions 0–2 pass the accepted, declined and
 * pending lists; the pending tab also gets the host flag, event type, event id and the wrapped
 * invitation, and position 3 ("participantsRequests") gets type, id and invitation but no list.
 * The page count and titles come only from addTitle, so callers must add titles in the same order
 * as these positions.
 */
package com.pelbevio.falijedan.adapter;

import android.content.Context;
import android.os.Bundle;

import com.pelbevio.falijedan.model.Invitation;
import com.pelbevio.falijedan.ui.participants.ParticipantsFragment;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private Context context;
    private Invitation invitation;
    private int eventType;
    private boolean hostedByYou;
    /**
     * getCount follows this list's size, so with no titles added the pager shows no pages.
     */
    private final List<String> tabTitles = new ArrayList<>();

    public ParticipantsPagerAdapter(Context context, android.support.v4.app.FragmentManager fm, Invitation invitation, int eventType, boolean hostedByYou) {
        super(fm);
        this.invitation = invitation;
        this.context = context;
        this.eventType = eventType;
        this.hostedByYou = hostedByYou;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        ParticipantsFragment fragment;
        Bundle args;
        // Each call builds a new fragment, and lists are wrapped with Parceler under
        // "participants". Any position past 3 returns null.
        switch (position) {
            case 0: {
                args = new Bundle();
                args.putString("participantsType", "participantsGoing");
                args.putParcelable("participants", org.parceler.Parcels.wrap(invitation.getEvent().getInvitationsAccepted()));
                fragment = new ParticipantsFragment();
                fragment.setArguments(args);
                break;
            }
            case 1: {
                args = new Bundle();
                args.putString("participantsType", "participantsSkip");
                args.putParcelable("participants", org.parceler.Parcels.wrap(invitation.getEvent().getInvitationsDeclined()));
                fragment = new ParticipantsFragment();
                fragment.setArguments(args);
                break;
            }
            case 2: {
                args = new Bundle();
                args.putString("participantsType", "participantsWaiting");
                args.putBoolean("eventHostedByYou", hostedByYou);
                args.putInt("eventType", eventType);
                args.putInt("eventDetailsId", invitation.getEvent().getId());
                args.putParcelable("eventDetails", org.parceler.Parcels.wrap(invitation));
                args.putParcelable("participants", org.parceler.Parcels.wrap(invitation.getEvent().getInvitationsPending()));
                fragment = new ParticipantsFragment();
                fragment.setArguments(args);
                break;
            }
            case 3: {
                args = new Bundle();
                args.putString("participantsType", "participantsRequests");
                args.putInt("eventType", eventType);
                args.putInt("eventDetailsId", invitation.getEvent().getId());
                args.putParcelable("eventDetails", org.parceler.Parcels.wrap(invitation));
                fragment = new ParticipantsFragment();
                fragment.setArguments(args);
                break;
            }
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This throws if position exceeds the titles added so far.
        return tabTitles.get(position);
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    public void addTitle(String title) {
        tabTitles.add(title);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
