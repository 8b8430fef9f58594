/*
 * Gives a view pager a fixed page count and builds a new fragment each time the pager asks for a
 * position.
 */
package beltarix.biomech.Model;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import beltarix.biomech.Controller.Insol.Overall.FirstOverallFragment;
import beltarix.biomech.Controller.Insol.Overall.SecondOverallInsolFragment;
import beltarix.biomech.Controller.Insol.Overall.ThirdOverallInsolFragment;
import beltarix.biomech.Controller.Insol.Overall.VideoInsolFragment;

/**
 * The four pages of the insole results: load curve, gait metrics, zones and frame replay.
 */
public class OverallPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public OverallPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must match the cases of getItem, since the pager asks only for positions 0 to getCount() -
     * 1.
     */
    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 has no case of its own: the default serves it, so FirstOverallFragment is
        // also what any unexpected position gets.
        switch (position) {
            case 1:
                return new SecondOverallInsolFragment();
            case 2:
                return new ThirdOverallInsolFragment();
            case 3:
                return new VideoInsolFragment();
            default:
                return new FirstOverallFragment();
        }
    }
}
