/*
 * Serves a caller-supplied list of fragments to a ViewPager by index; the constructor also commits
 * an empty transaction on the given manager, allowing state loss.
 */
package app.gallery.grid;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(androidx.fragment.app.FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragments = list;
        fm.beginTransaction().commitAllowingStateLoss();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
