// Stand-in for com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager (InfiniteCycleViewPager,
// not served by the registry): a plain ViewPager whose pages do not wrap, so the real item is the current one.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HorizontalInfiniteCycleViewPager extends ViewPager {

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRealItem() {
        return getCurrentItem();
    }
}
