/*
 * Supplies the two pages of a competition pager: position 0 a home fragment, 1 a rank page; any
 * other position falls back to the home fragment.
 */
package com.iqiyi.cola.competitionroom

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class CompetitionPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when(position){
            0 ->{
                CompetitionHomeFragment.newInstance()
            }
            1 ->{
                RankPageFragment()
            }
            else -> {
               CompetitionHomeFragment.newInstance()
            }
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
