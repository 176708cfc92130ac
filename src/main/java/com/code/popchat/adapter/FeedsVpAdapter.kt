/*
 * Backs a ViewPager with the given fragments and returns the list's own instances by position.
 */
package com.code.popchat.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FeedsVpAdapter(fm: FragmentManager?, var fragments: MutableList<Fragment>) :
    FragmentPagerAdapter(fm!!) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }


}
