/*
 * Serves the fragments of a fixed list as ViewPager pages, page index equal to list index.
 */
package com.drarilia.lingtong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的页：每页一个 Fragment。
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> list;

	public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position, and
		// reuses the attached fragment afterwards.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
