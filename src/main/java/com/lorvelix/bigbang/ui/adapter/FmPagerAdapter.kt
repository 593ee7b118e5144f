/*
 * Feeds a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter, so the page
 * count and order follow that list.
 */
package com.lorvelix.bigbang.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class FmPagerAdapter(var fragmentList: List<Fragment>, fm: FragmentManager)
: FragmentStatePagerAdapter(fm){

    override fun getCount(): Int = fragmentList.size // 通过回调返回 viewPager 的数量

    override fun getItem(position: Int): Fragment = fragmentList[position]
}
