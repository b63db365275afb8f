package com.i2c.mobile.base.activities;

import android.view.View;

/**
 * The activity with the app's controls around the screens: bottom menu, footer, left and right
 * side-menu buttons, sub menus and a fading edge. A subclass builds those views and assigns them
 * to the protected fields (any may stay null); the methods here show and hide them.
 */
public abstract class AppControlsActivity extends BaseActivity implements AppControlsController {

    /** The menu widget of the bottom menu; handleSelection re-marks the entry of the shown task. */
    public interface MenuWidget {
        void handleSelection();
    }

    protected View bottomMenuView;
    protected View footerView;
    protected View leftMenuBtn;
    protected View rightMenuBtn;
    protected View subMenusView;
    protected View fadingEdgeView;
    protected MenuWidget menuWidget;

    /** True once the user has signed in (secure area). */
    public abstract boolean isLoggedIn();

    public MenuWidget getMenuWidget() {
        return menuWidget;
    }

    private static void show(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideBottomMenu() {
        show(bottomMenuView, false);
    }

    @Override
    public void showBottomMenu() {
        show(bottomMenuView, true);
    }

    @Override
    public void hideFooterView() {
        show(footerView, false);
    }

    @Override
    public void showFooterView() {
        show(footerView, true);
    }

    @Override
    public void hideLeftMenuBtn() {
        show(leftMenuBtn, false);
    }

    @Override
    public void showLeftMenuBtn() {
        show(leftMenuBtn, true);
    }

    @Override
    public void hideRightMenuBtn() {
        show(rightMenuBtn, false);
    }

    @Override
    public void hideSubMenus() {
        show(subMenusView, false);
    }

    @Override
    public void showFadingEdge() {
        show(fadingEdgeView, true);
    }

    @Override
    public void hideFadingEdge() {
        show(fadingEdgeView, false);
    }

    @Override
    public void setRightMenuBtnClickListener(View.OnClickListener listener) {
        if (rightMenuBtn != null) {
            rightMenuBtn.setOnClickListener(listener);
        }
    }
}
