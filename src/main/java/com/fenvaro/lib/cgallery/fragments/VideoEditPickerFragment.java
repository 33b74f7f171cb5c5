/*
 * Hosts three SortMediaFragment pages (video, photo and all) behind a tab bar and a
 * NoScrollViewPager, and sends each selection change to all three pages. onViewCreated reuses
 * pages the child fragment manager has already restored, or creates new ones, then installs a
 * pager adapter that never destroys its pages. selectItem, deselectItem and clear depend on the
 * page fields that onViewCreated sets.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.gallery.R;

public class VideoEditPickerFragment extends Fragment implements MediaSelectionCallback {

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * The list order is the tab order and matches tabTitles: video, photo, all.
     */
    private List<SortMediaFragment> pages = new ArrayList<>();
    private List<String> tabTitles;
    private MediaSelectionCallback videoPage;
    private MediaSelectionCallback photoPage;
    private MediaSelectionCallback allPage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cgallery_fragment_video_edit_picker, container, false);
        return root;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Built in onAttach, which runs before onViewCreated, so the titles are ready when the
        // pager adapter asks for them.
        tabTitles = new ArrayList<>();
        tabTitles.add(context.getResources().getString(R.string.cgallery_video_edit_picker_video));
        tabTitles.add(context.getResources().getString(R.string.cgallery_video_edit_picker_photo));
        tabTitles.add(context.getResources().getString(R.string.cgallery_video_edit_picker_all));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.cgallery_video_picker_tab);
        viewPager = view.findViewById(R.id.cgallery_video_picker_view_pager);
        // Tab position and the type passed to SortMediaFragment run in opposite orders: position 0
        // uses type 2 and position 2 uses type 0. viewPager must already be assigned, because the
        // lookup tag uses its id.
        videoPage = findOrCreatePage(0, 2);
        photoPage = findOrCreatePage(1, 1);
        allPage = findOrCreatePage(2, 0);
        // Cleared first so that a repeated onViewCreated does not append a second set of pages.
        pages.clear();
        pages.add((SortMediaFragment) videoPage);
        pages.add((SortMediaFragment) photoPage);
        pages.add((SortMediaFragment) allPage);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

            // Pages are kept alive rather than destroyed
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }
        });
        // A limit of 3 covers both neighbours of any tab, so all three pages stay created.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<viewId>:<position>". Reusing a
     * restored page keeps the selection calls aimed at the fragment actually shown, rather than at
     * a new instance that was never attached.
     */
    private MediaSelectionCallback findOrCreatePage(int position, int type) {
        Fragment existing = getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + position);
        if (existing instanceof SortMediaFragment) {
            return (MediaSelectionCallback) existing;
        }
        return SortMediaFragment.newInstance(type, true);
    }

    @Override
    public void selectItem(MediaItem item) {
        photoPage.selectItem(item);
        videoPage.selectItem(item);
        allPage.selectItem(item);
    }

    @Override
    public void deselectItem(MediaItem item) {

        photoPage.deselectItem(item);
        videoPage.deselectItem(item);
        allPage.deselectItem(item);
    }

    @Override
    public void clear() {

        photoPage.clear();
        videoPage.clear();
        allPage.clear();
    }
}
