/*
 * Backs a fragment pager with two parallel lists: the page count is the size of the fragment list,
 * and each position indexes both the fragment and its title.
 */
package beltarix.biomech.Walk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Kept index-aligned with titles; getPageTitle and getItem read the same position from each
     * list.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    FragmentListPagerAdapter(FragmentManager fm){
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

}
