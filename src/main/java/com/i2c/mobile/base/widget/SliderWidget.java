package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.FiltersContainerCallback;
import com.i2c.mobile.base.model.OrderedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of child screens. VC_LIST holds their vc ids ("CashbackSummary,RewardSummary"); each
 * vc id's fragment class comes from the configuration (viewControllers), its tab title from the
 * matching entry of TEXT (comma separated texts or message ids), else the vc id.
 * vCList holds the class names; vCListWithTitles the fragments with their titles (after setAdapter).
 * Kotlin reads the public fields as vCList / vCListWithTitles and the getters as vcList / vcListWithTitles.
 */
public class SliderWidget extends AbstractWidget {

    /** A ViewPager whose swiping can be turned off. */
    public static class SwipeViewPager extends ViewPager {
        private boolean swipeEnabled = true;

        public SwipeViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return swipeEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return swipeEnabled && super.onTouchEvent(ev);
        }
    }

    public List<String> vCList = new ArrayList<>();
    public List<OrderedFragment> vCListWithTitles = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final SwipeViewPager viewPager;

    public SliderWidget(Context context) {
        this(context, null);
    }

    public SliderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new SwipeViewPager(context);
        viewPager.setId(com.i2c.mobile.R.id.slider_view_pager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "SliderWgt";
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public List<String> getVCList() {
        return vCList;
    }

    public List<OrderedFragment> getVCListWithTitles() {
        return vCListWithTitles;
    }

    public void setSwipeEnable(boolean enable) {
        viewPager.swipeEnabled = enable;
    }

    /** Reads the pages (class names and titles) from VC_LIST and TEXT. */
    public void loadWidgetVClist() {
        vCList.clear();
        titles.clear();
        String list = getPropertyValue(PropertyId.VC_LIST.getPropertyId());
        if (list == null) return;
        String[] vcIds = list.split(",");
        String text = getPropertyValue(PropertyId.TEXT.getPropertyId());
        String[] texts = text != null ? text.split(",") : new String[0];
        for (int i = 0; i < vcIds.length; i++) {
            String vcId = vcIds[i].trim();
            if (vcId.isEmpty()) continue;
            String className = AppManager.getConfigManager().getVCClassName(vcId);
            if (className == null) continue;
            vCList.add(className);
            titles.add(i < texts.length ? resolveText(getContext(), texts[i].trim()) : vcId);
        }
    }

    /** Drops the page of the given fragment class. */
    public void removeSpecificVCFromList(String fragmentClassName) {
        int i = vCList.indexOf(fragmentClassName);
        if (i >= 0) {
            vCList.remove(i);
            titles.remove(i);
        }
    }

    /** Creates the pages' fragments and shows them; a FiltersContainerCallback parent becomes their container. */
    public void setAdapter(FragmentManager fm, Fragment parent) {
        vCListWithTitles.clear();
        for (int i = 0; i < vCList.size(); i++) {
            try {
                Fragment f = (Fragment) Class.forName(vCList.get(i)).getDeclaredConstructor().newInstance();
                if (f instanceof BaseFragment && parent instanceof FiltersContainerCallback) {
                    ((BaseFragment) f).containerCallback = (FiltersContainerCallback) parent;
                }
                vCListWithTitles.add(new OrderedFragment(i, titles.get(i), f));
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Cannot create slider page " + vCList.get(i), e);
            }
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return vCListWithTitles.get(position).getFragment();
            }

            @Override
            public int getCount() {
                return vCListWithTitles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }
}
