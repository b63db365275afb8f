package com.i2c.mobile.base.activities;

import android.view.View;

/**
 * The app controls that screens switch through BaseFragment.controller(): bottom menu, side-menu
 * buttons, sub menus, fading edge and footer. AppControlsActivity implements it;
 * {@link #NO_OP} stands in when the host activity has no such controls.
 */
public interface AppControlsController {
    void hideBottomMenu();

    void showBottomMenu();

    void hideFooterView();

    void showFooterView();

    void hideLeftMenuBtn();

    void showLeftMenuBtn();

    void hideRightMenuBtn();

    void hideSubMenus();

    void showFadingEdge();

    void hideFadingEdge();

    void setRightMenuBtnClickListener(View.OnClickListener listener);

    AppControlsController NO_OP = new AppControlsController() {
        public void hideBottomMenu() { }

        public void showBottomMenu() { }

        public void hideFooterView() { }

        public void showFooterView() { }

        public void hideLeftMenuBtn() { }

        public void showLeftMenuBtn() { }

        public void hideRightMenuBtn() { }

        public void hideSubMenus() { }

        public void showFadingEdge() { }

        public void hideFadingEdge() { }

        public void setRightMenuBtnClickListener(View.OnClickListener listener) { }
    };
}
