package beltarix.biomech.Tapirulana.Utility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import beltarix.biomech.Tapirulana.View.PressureFragment;
import beltarix.biomech.Tapirulana.View.SecondFragment;
import beltarix.biomech.Tapirulana.View.ThirdFragment;

/**
 * The three pages of the treadmill result: gait and force graph, contact and pressure, steps and
 * phases. The first page is one instance, which OverallActivityView also holds to stop its
 * playback.
 */
public class ExamPagerAdapter extends FragmentPagerAdapter {

    /**
     * This page is created once and returned for every request of position 0, so the instance held
     * elsewhere is the one shown.
     */
    private final PressureFragment pressureFragment = new PressureFragment();

    public ExamPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return pressureFragment;
            case 1:
                return new SecondFragment();
            // Any position other than 0 and 1 gives the third page. Pages 1 and 2 are new objects
            // on each getItem call.
            default:
                return new ThirdFragment();
        }
    }
}
