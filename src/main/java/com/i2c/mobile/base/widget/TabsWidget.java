/*
 * Puts a TabLayout in the widget and, once setPropertiesAndAdapter is given a pager, lets the
 * layout build one tab for each of the pager's pages, titled by the adapter. Selecting a tab runs
 * handleTabsTextColor. applyProperties runs again on binding and on a new info listener, and it
 * swaps every tab's view either for a text with the info mark or back to the default view. Until
 * binding, getViewPager returns a page-less pager of the widget's own.
 */
package com.i2c.mobile.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.model.OrderedFragment;

import java.util.List;

/**
 * Tabs bound to a ViewPager (the SliderWidget's): one tab a page, titled by the pager adapter.
 * SHW_INFO_ICON "1" adds an info mark to the tabs. Each tab is tagged with its title.
 */
public class TabsWidget extends AbstractWidget {

    private final TabLayout tabLayout;
    private ViewPager viewPager;
    private View.OnClickListener infoClickListener;

    public TabsWidget(Context context) {
        this(context, null);
    }

    public TabsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = new TabLayout(context);
        // a pager of its own (without pages) until setPropertiesAndAdapter binds the tabs to one
        viewPager = new ViewPager(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "TabsWgt";
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setPropertiesAndAdapter(List<OrderedFragment> tabs, Activity activity, Object screenSize,
                                        ViewPager pager, float widthFactor) {
        // The count defaults to the number of tabs, so a null list counts as zero and gives fixed
        // tabs.
        setPropertiesAndAdapter(tabs, activity, screenSize, pager, widthFactor, false, tabs != null ? tabs.size() : 0);
    }

    /** Binds the tabs to the pager; scrollable when there are more than the count fits. */
    public void setPropertiesAndAdapter(List<OrderedFragment> tabs, Activity activity, Object screenSize,
                                        ViewPager pager, float widthFactor, boolean fixed, int count) {
        viewPager = pager;
        // Fixed tabs share the width. For example, five tabs without the fixed flag make a
        // scrollable strip, while three or fewer always stay fixed.
        tabLayout.setTabMode(fixed || count <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        // With a null pager the tabs are left as they were.
        if (pager != null) tabLayout.setupWithViewPager(pager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The tag holds the title as a String, read from the tabs the pager setup has just
            // built; tabs without text get no tag.
            if (tab != null && tab.getText() != null) tab.view.setTag(tab.getText().toString());
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabsTextColor(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Reapplies the widget's properties now that the tabs exist, so SHW_INFO_ICON reaches
        // them.
        reApplyProperties();
    }

    /** Told when an info mark is tapped. */
    public void setInfoClickListener(View.OnClickListener listener) {
        infoClickListener = listener;
        // Reapplying rebuilds the marks, and each mark takes the listener only when it is created.
        reApplyProperties();
    }

    /** Marks the selected tab's text. */
    public void handleTabsTextColor(int selected) {
        // Unselected text is gray and the selected tab's text is black. The tab at the index is
        // selected only when it is not already, so it is never reselected.
        tabLayout.setTabTextColors(Color.GRAY, Color.BLACK);
        TabLayout.Tab tab = tabLayout.getTabAt(selected);
        if (tab != null && !tab.isSelected()) tab.select();
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        boolean info = isTrue(PropertyId.SHW_INFO_ICON);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            if (info) {
                TextView mark = new TextView(getContext());
                // The mark's text is the tab title followed by the info mark, with an empty title
                // when the tab has none.
                mark.setText((tab.getText() != null ? tab.getText() : "") + " \u24D8");
                if (infoClickListener != null) mark.setOnClickListener(infoClickListener);
                tab.setCustomView(mark);
            } else {
                // Clearing the custom view brings back the tab's default title view.
                tab.setCustomView((View) null);
            }
        }
    }
}
