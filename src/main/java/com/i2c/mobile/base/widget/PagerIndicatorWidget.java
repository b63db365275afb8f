/*
 * Shows one text dot per page of a ViewPager, a filled dot for the selected page and hollow dots
 * for the rest. The outer widget only creates a PageIndicator and adds it at full width. Callers
 * reach it through getPageIndicator and must call setViewPager to bind it; after that each page
 * selection redraws the row. Until it is bound, the row stays empty.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/** Dots under a ViewPager, the current page's dot marked. */
public class PagerIndicatorWidget extends AbstractWidget {

    /** The dots row. */
    public static class PageIndicator extends LinearLayout {
        private ViewPager pager;

        public PageIndicator(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        /**
         * Registers the listener first, so later selections redraw the row. The pager moves to
         * initialPage only when an adapter exists and has more pages than that index: with 3
         * pages, initialPage 3 is ignored and the pager stays where it is.
         */
        public void setViewPager(ViewPager viewPager, int initialPage) {
            pager = viewPager;
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    draw(position);
                }
            });
            if (viewPager.getAdapter() != null && initialPage < viewPager.getAdapter().getCount()) {
                viewPager.setCurrentItem(initialPage);
            }
            // Draws explicitly so the row appears even when no page-selected event is dispatched,
            // for example when the pager is already on that page.
            draw(viewPager.getCurrentItem());
        }

        private void draw(int current) {
            removeAllViews();
            // With no pager or no adapter the count is 0, so the row is cleared and left empty.
            // Each redraw rebuilds every dot from scratch.
            int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
            for (int i = 0; i < count; i++) {
                TextView dot = new TextView(getContext());
                dot.setText(i == current ? "\u25CF" : "\u25CB");
                addView(dot);
            }
        }
    }

    private final PageIndicator pageIndicator;

    public PagerIndicatorWidget(Context context) {
        this(context, null);
    }

    public PagerIndicatorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageIndicator = new PageIndicator(context);
        addView(pageIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "PagerIndicatorWgt";
    }

    public PageIndicator getPageIndicator() {
        return pageIndicator;
    }
}
