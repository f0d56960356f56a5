/*
 * Holds pager pages in two parallel lists, so fragments.get(i) and titles.get(i) always describe
 * page i, and getCount grows with each addFragment call. When the constructor received an
 * Invitation, addFragment gives each fragment a Bundle through fragment.setArguments before storing it. The
 * Bundle holds the invitation wrapped by Parcels under "eventDetails" and eventType under
 * "eventType". With a null invitation, fragments are stored without a Bundle.
 */
package com.pelbevio.falijedan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelbevio.falijedan.model.Invitation;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class EventPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Invitation invitation;
    private int eventType;

    public EventPagerAdapter(FragmentManager fragmentManager, Invitation invitation, int eventType) {
        super(fragmentManager);
        this.invitation = invitation;
        this.eventType = eventType;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        if (invitation != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("eventDetails", Parcels.wrap(invitation));
            bundle.putInt("eventType", eventType);
            fragment.setArguments(bundle);
        }
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }
}
