/*
 * Pages a ViewPager through a list of fragments supplied by the caller, one page per entry in list
 * order.
 */
package com.code.popchat.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per media fragment of the viewer, in list order.
 */
public class ZlChatSeeAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public ZlChatSeeAdapter(FragmentManager fm, List<Fragment> fragments) {
        // Only the page on screen is resumed; neighbouring pages the pager keeps stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
