/*
 * Drives the main pager: position 0 is always a HomeFragment, and each later position shows one
 * project, so the count is projects plus one.
 */
package com.lanlaza.app.kinemix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanlaza.app.kinemix.fragment.HomeFragment;
import com.lanlaza.app.kinemix.fragment.ProjectFragment;
import com.lanlaza.app.kinemix.model.Project;

import java.util.ArrayList;
import java.util.List;

final class MainPagerAdapter extends FragmentStatePagerAdapter {
	private List<Project> projects;
	
	MainPagerAdapter(MainActivity activity) {
        super(activity.getSupportFragmentManager());
        projects = new ArrayList<>();
	}
	
	/**
	 * After clearing, the count drops to 1 and only the home page remains.
	 */
	public final void clear() {
		projects.clear();
	}
	
	public final void addProject(Project project) {
		projects.add(project);
	}
	
	@Override
	public final int getCount() {
		return projects.size()+1;
	}
	
	@Override
	public final Fragment getItem(int position) {
		Fragment fragment;
		if (position == 0) {
			fragment = new HomeFragment();
		} else {
			fragment = new ProjectFragment();
			Bundle bundle = new Bundle();
			// position - 1 skips the home page, so position 1 shows projects.get(0).
			bundle.putParcelable("extra_project", projects.get(position-1));
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public final int getItemPosition(Object object)
	{
		// POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
		// so pages pick up the project list as rebuilt through clear and addProject.
		return POSITION_NONE;
	}
}
