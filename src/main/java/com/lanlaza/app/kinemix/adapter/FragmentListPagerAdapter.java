/*
 * Serves a fixed, caller-built list of CallbackFragment pages to a view pager, in the order they
 * were added. The pager asks getItem for a fragment when it needs one, and this returns the stored
 * instance rather than creating a new one.
 */
package com.lanlaza.app.kinemix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanlaza.app.kinemix.fragment.CallbackFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = FragmentListPagerAdapter.class.getSimpleName();

	private List<CallbackFragment> pages;

	public FragmentListPagerAdapter(FragmentManager fm) {
		super(fm);
		pages = new ArrayList<CallbackFragment>();
	}
	
	public CallbackFragment getPage(int position) {
		return pages.get(position);
	}
	
	/**
	 * Does not call notifyDataSetChanged, so pages added after the pager is attached appear only
	 * after a notify.
	 */
	public final void addPage(CallbackFragment fragment) {
		pages.add(fragment);
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		return getPage(position);
	}
}
