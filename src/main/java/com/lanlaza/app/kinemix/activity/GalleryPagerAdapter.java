/*
 * Backs a pager with one FolderMediaFragment per folder, in the order folders are added. getCount
 * and getPage read the same list, so page positions match folder order.
 */
package com.lanlaza.app.kinemix.activity;

import android.os.Bundle;

import com.lanlaza.app.kinemix.adapter.FragmentListPagerAdapter;
import com.lanlaza.app.kinemix.fragment.CallbackFragment;
import com.lanlaza.app.kinemix.fragment.FolderMediaFragment;
import com.lanlaza.app.kinemix.model.Folder;

import java.util.ArrayList;
import java.util.List;

final class GalleryPagerAdapter extends FragmentListPagerAdapter {
    private GalleryActivity activity;

    private List<FolderMediaFragment> fragments = new ArrayList<>();

    public GalleryPagerAdapter(GalleryActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final CallbackFragment getPage(int position) {
        return fragments.get(position);
    }

    /**
     * Appends only; adding the same folder twice yields two pages. Each folder travels as the
     * parcelable "item" argument, and the static FolderMediaFragment.resetState() is called once
     * per fragment created.
     */
    public final void addFolders(List<Folder> folders) {
        for (Folder folder : folders) {
            Bundle args = new Bundle();
            args.putParcelable("item", folder);

            FolderMediaFragment fragment = new FolderMediaFragment();
            fragment.setArguments(args);
            FolderMediaFragment.resetState();
            fragments.add(fragment);
        }
    }
}
