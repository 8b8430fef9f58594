// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager): pages are stacked, only
// the current one is visible; no swiping. As in the library, pages are made on the first measure
// (after the activity's onCreate), the current page and offscreenPageLimit pages on each side.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private Object[] items;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private boolean measured;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // Pages from an earlier adapter stay as children, while the library first destroys them
        // through the old adapter.
        items = new Object[adapter.getCount()];
        currentItem = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(limit, 1);
        populate();
    }

    public void setCurrentItem(int item) {
        if (adapter == null) return;
        currentItem = Math.max(0, Math.min(item, items.length - 1));
        populate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measured = true;
        populate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void populate() {
        if (adapter == null || !measured || items.length == 0) return;
        int last = Math.min(items.length - 1, currentItem + offscreenPageLimit);
        // Pages outside the range are kept, while the library destroys them through the adapter's
        // destroyItem.
        for (int i = Math.max(0, currentItem - offscreenPageLimit); i <= last; i++) {
            if (items[i] == null) items[i] = adapter.instantiateItem(this, i);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            page.setVisibility(adapter.isViewFromObject(page, items[currentItem]) ? VISIBLE : INVISIBLE);
        }
    }
}
