/*
 * Supplies a view pager with fragments added one by one, each given the same push-notification
 * arguments passed to the constructor. Pages are indexed in the order addFragment was called, and
 * getPageTitle returns null for every position.
 */
package com.pelbevio.falijedan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private int eventId, invitationId, eventTypeKey;
    private String notificationType;

    public TabPagerAdapter(FragmentManager fm, int eventId, int invitationId, int eventTypeKey, String notificationType) {

        super(fm);
        this.eventId = eventId;
        this.invitationId = invitationId;
        this.notificationType = notificationType;
        this.eventTypeKey = eventTypeKey;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {

        Bundle extras = new Bundle();
        extras.putInt("pushNotificationEventId", eventId);
        extras.putInt("pushNotificationInvitationId", invitationId);
        extras.putInt("pushNotificationEventTypeKey", eventTypeKey);
        extras.putString("pushNotificationType", notificationType);
        // This replaces any arguments the fragment already had. Android refuses setArguments once
        // the fragment is added and its state saved, so fragments have to come through here before
        // they are shown.
        fragment.setArguments(extras);

        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public List<Fragment> getFragments() {
        // The live list is returned, not a copy, so changes made through it change what getItem
        // and getCount return.
        return fragments;
    }
}
