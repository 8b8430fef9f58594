/*
 * Backs a fragment pager with paired lists of fragments and tab titles, filled through
 * addFragment; the page count is the fragment count and each position reads both lists at the same
 * index.
 */
package beltarix.biomech.Walk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    TabFragmentPagerAdapter(FragmentManager fm){
        super(fm);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position){
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }


    /**
     * Appends to both lists together so fragment n keeps title n.
     */
    void addFragment(Fragment f, String t){
        fragments.add(f);
        titles.add(t);
    }

}
