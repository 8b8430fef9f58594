// Stand-in for com.google.android.material.tabs.TabLayout (Material Components): a row of one
// text tab per pager page; clicking a tab selects it and shows its page.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TabLayout extends LinearLayout {
    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tabs are built once and not tied back to the pager, so swiping pages leaves the selected tab
     * unchanged here, unlike Material's TabLayout, which follows page changes.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setSelected(i == viewPager.getCurrentItem());
            tab.setOnClickListener(v -> {
                for (int j = 0; j < getChildCount(); j++) getChildAt(j).setSelected(j == position);
                viewPager.setCurrentItem(position);
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
