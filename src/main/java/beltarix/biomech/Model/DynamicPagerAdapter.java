/*
 * Gives a view pager a fixed page count and builds a new fragment each time the pager asks for a
 * position.
 */
package beltarix.biomech.Model;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import beltarix.biomech.Controller.Platform.Overall.Dynamic.FirstDynamicFragment;
import beltarix.biomech.Controller.Platform.Overall.Dynamic.SecondDynamicFragment;
import beltarix.biomech.Controller.Platform.Overall.Dynamic.ThirdDynamicFragment;

/**
 * The three pages of the dynamic platform result: analysis, phases and the step video.
 */
public class DynamicPagerAdapter extends FragmentPagerAdapter {

    public DynamicPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must match the cases of getItem, since the pager asks only for positions 0 to getCount() -
     * 1.
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 are matched directly; every other position, 2 included, falls to
        // ThirdDynamicFragment through the default.
        switch (position) {
            case 0:
                return new FirstDynamicFragment();
            case 1:
                return new SecondDynamicFragment();
            default:
                return new ThirdDynamicFragment();
        }
    }
}
