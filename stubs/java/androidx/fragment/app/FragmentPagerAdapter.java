// Stand-in for androidx.fragment.app.FragmentPagerAdapter (AndroidX Fragment): each page is the
// fragment getItem gives, added through the FragmentManager to the pager.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Always calls getItem; AndroidX first reuses a fragment already added under its tag.
        Fragment fragment = getItem(position);
        fragmentManager.add(container, fragment);
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
