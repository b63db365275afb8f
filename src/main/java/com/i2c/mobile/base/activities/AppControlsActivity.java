package com.i2c.mobile.base.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

    /**
     * A screen laid over the others (a filter added on top) or a sheet that closes takes its hiding
     * of the bottom menu with it: the menu shows again for the screen under it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if ((f instanceof DialogFragment || fm == getSupportFragmentManager()) && isLoggedIn()) {
                    showBottomMenu();
                }
            }
        }, true);
    }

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
