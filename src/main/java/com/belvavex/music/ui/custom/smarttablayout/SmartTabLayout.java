/*
 * A horizontally scrolling row of tabs bound to a ViewPager. setViewPager builds one TextView per
 * page, a tap on a tab switches the pager, and a page-change listener keeps the selected title
 * bold.
 */
package com.belvavex.music.ui.custom.smarttablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A strip of the pager's page titles; a tap selects the page, and the selected title is bold. */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Holds one tab per page in page order, so a child's index is its page's position.
     */
    private final LinearLayout strip;
    private ViewPager pager;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        strip.removeAllViews();
        // 16 dp in pixels: at density 2 this gives 32 px at the sides and 16 px above and below.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // The pager must already have its adapter; tabs are built from its count now and are not
        // rebuilt if the count changes later.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setTextColor(0xFFFFFFFF);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            // A final copy of i, because the lambda needs one.
            int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            strip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        // A position with no tab leaves every title in normal weight.
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
