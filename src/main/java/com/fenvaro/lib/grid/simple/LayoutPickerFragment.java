/*
 * Shows the icons for one cell count in a ViewPager, eight per page, and reports the chosen icon's
 * index to the host activity. newInstance stores the count in the arguments and onCreate reads it
 * back. onCreateView then resolves the icon list with getIconsForCount and hands it to
 * LayoutIconPagerAdapter. The host activity must implement LayoutCountListener, since onAttach
 * casts it. The adapter shares one selected icon across all its pages.
 */
package com.fenvaro.lib.grid.simple;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class LayoutPickerFragment extends Fragment {
    private ViewPager pager;
    private LayoutCountListener listener;
    private int layoutCount;
    private Context context;
    private Resources resources;

    /**
     * The count array lists icon arrays starting at count 2, so entry count − 2 is used; e.g.
     * count 4 reads entry 2. A count of 1 or less yields an empty list, and each typed array is
     * recycled after use.
     */
    public static List<Integer> getIconsForCount(Resources res, int count) {
        List<Integer> iconIds = new ArrayList<Integer>();
        TypedArray taPairs = res.obtainTypedArray(GridLayoutIds.editer_grid_layout_icons_for_count);
        if (count > 1) {
            TypedArray taIds = res.obtainTypedArray(taPairs.getResourceId(count - 2, 0));
            for (int i = 0; i < taIds.length(); ++i) {
                iconIds.add(taIds.getResourceId(i, 0));
            }
            taIds.recycle();
        }
        taPairs.recycle();
        return iconIds;
    }

    public static LayoutPickerFragment newInstance(int layoutCount) {
        LayoutPickerFragment fragment = new LayoutPickerFragment();
        Bundle argument = new Bundle();
        argument.putInt("layout_count", layoutCount);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is made.
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.grid_edit_layoutparams_panel, container, false);
        context = rootView.getContext();
        resources = context.getResources();

        pager = (ViewPager) rootView.findViewById(R.id.layout_viewpager);
        pager.setBackgroundColor(Color.parseColor("#1a1a1a"));
        pager.setAdapter(new LayoutIconPagerAdapter(context, getIconsForCount(resources, layoutCount)));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement LayoutCountListener.
        listener = (LayoutCountListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            // A missing value gives 0, which yields no icons and so no pages.
            layoutCount = argument.getInt("layout_count", 0);
        }
    }

    private class LayoutIconPagerAdapter extends PagerAdapter {
        private List<Integer> layoutIds;
        private int pageCount = 0;
        private LayoutInflater inflater;
        private View selected;
        private int iconCount = 0;
        private int[] iconIds = {
                R.id.icon_1,
                R.id.icon_2,
                R.id.icon_3,
                R.id.icon_4,
                R.id.icon_5,
                R.id.icon_6,
                R.id.icon_7,
                R.id.icon_8,
        };


        public LayoutIconPagerAdapter(Context context, List<Integer> layoutIcons) {
            layoutIds = layoutIcons;
            inflater = LayoutInflater.from(context);
            iconCount = layoutIds.size();
            // Rounds up to whole pages of eight: 19 icons give 2 full pages plus a 3-icon page, 3
            // pages in all.
            pageCount = iconCount / 8;
            int left = iconCount % 8;
            if (left != 0)
                pageCount += 1;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page p holds icons 8p to 8p+7; on the last page the loop stops at the first index
            // past the list and leaves the remaining slots untouched.
            final int startIndex = position * 8;
            View rootView = inflater.inflate(R.layout.grid_edit_layout_icon_item, null);
            for (int i = 0; i < 8; ++i) {
                final int iconIndex = i;
                final int index = startIndex + i;
                if (index >= iconCount) {
                    break;
                }
                final ImageView icon = (ImageView) rootView.findViewById(iconIds[iconIndex]);
                icon.setImageResource(layoutIds.get(index));
                // Only icon 0, on the first page, starts out selected, and re-creating that page
                // moves the selection back to it.
                if (index == 0) {
                    if (selected != null) {
                        selected.setSelected(false);
                    }
                    selected = icon;
                    selected.setSelected(true);
                }
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the icon's overall index, not its slot on the page, and
                            // moves the highlight only when a listener is attached.
                            listener.onLayoutCountSelected(index);
                            if (selected != null) {
                                selected.setSelected(false);
                            }
                            selected = v;
                            selected.setSelected(true);
                        }
                    }
                });
            }

            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity matches a page to its
            // view.
            return view == object;
        }
    }

    public interface LayoutCountListener {
        public void onLayoutCountSelected(int layoutCount);
    }
}
