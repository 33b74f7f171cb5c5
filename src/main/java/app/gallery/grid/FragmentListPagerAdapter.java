package app.gallery.grid;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.o;

import java.util.List;

public class FragmentListPagerAdapter extends o {
    /**
     * Page count and pages come straight from this list, which is kept as passed.
     */
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(androidx.fragment.app.l fm, List<Fragment> list) {
        super(fm);
        this.fragments = list;
        fm.b().b();
    }

    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public Fragment c(int position) {
        return fragments.get(position);
    }
}
