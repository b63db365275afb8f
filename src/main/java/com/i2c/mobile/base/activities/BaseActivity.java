package com.i2c.mobile.base.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.i2c.mobile.R;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.fragment.BaseFragment;

/**
 * Host activity of all screens. Its content is layout base_activity: one fragment container
 * (R.id.base_fragment_container). The first module is shown with {@link #showRootFragment}; every
 * module opened later goes on top of it in the back stack, named by its task id (see
 * {@link BaseFragment#getTaskId(Fragment)}), so that a module can be popped to by task id and
 * clearBackStackInclusive(null) returns to the root.
 * Dialogs shown with showBlurredDialog are dimmed over the screen; the progress view is an overlay
 * on the content, one dialog: showing it again keeps it up, one hide takes it down.
 */
public abstract class BaseActivity extends AppCompatActivity implements DialogListener {

    /** Set by subclasses that draw their own action bar; hideActionBar/showActionBar toggle it. */
    protected View actionBarView;
    private boolean drawerEnabled = true;
    private boolean rightDrawerEnabled = true;

    private View progressOverlay;
    private boolean progressShowing;
    private Dialog blurredDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
    }

    /** Id of the view that holds the screens. A subclass with its own layout keeps this id in it. */
    public int getFragmentContainerId() {
        return R.id.base_fragment_container;
    }

    /** The fragment shown in the container, or null. */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    // ---------------------------------------------------------------- fragment stack

    /** Shows the first screen (module) with nothing under it and nothing in the back stack. */
    public void showRootFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fm.beginTransaction().replace(getFragmentContainerId(), fragment).commitAllowingStateLoss();
    }

    /**
     * Puts the fragment on top of the current one; back (or popping its task id) returns. With
     * fade the change cross-fades.
     */
    public void addFragmentOnTop(Fragment fragment, boolean fade) {
        if (fragment == null || isFinishing()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fade) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        Fragment current = getCurrentFragment();
        if (current != null && isWebTask(fragment)) {
            // a web page (e.g. terms opened from a form) lies over the screen, which stays as the user left it
            ft.hide(current).add(getFragmentContainerId(), fragment);
        } else {
            ft.replace(getFragmentContainerId(), fragment);
        }
        ft.addToBackStack(BaseFragment.getTaskId(fragment)).commitAllowingStateLoss();
    }

    /** A module of a web task (BaseMethods.getWebViewActivity: the webViewTaskId of its menu item). */
    private static boolean isWebTask(Fragment fragment) {
        return fragment instanceof BaseFragment && ((BaseFragment) fragment).getDashboardMenuItem() != null
                && BaseFragment.getTaskId(fragment) != null
                && BaseFragment.getTaskId(fragment).equals(((BaseFragment) fragment).getDashboardMenuItem().getWebViewTaskId());
    }

    /**
     * Pops the back stack down to and including the entry named tag; with null, pops every entry,
     * which brings back the root screen.
     */
    public void clearBackStackInclusive(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** True when a module of this task id is in the back stack. */
    public boolean isModuleInBackStack(String taskId) {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (taskId != null && taskId.equals(fm.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes back to the module of this task id, popping what lies above it. Returns false (and
     * changes nothing) when it is not in the back stack.
     */
    public boolean jumpToBackStackModule(String taskId) {
        if (!isModuleInBackStack(taskId) || getSupportFragmentManager().isStateSaved()) {
            return false;
        }
        return getSupportFragmentManager().popBackStackImmediate(taskId, 0);
    }

    /** Pops the top module; false when only the root is left. */
    public boolean popTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0 || fm.isStateSaved()) {
            return false;
        }
        fm.popBackStack();
        return true;
    }

    /** Takes the fragment out of its fragment manager without going through the back stack. */
    public void removeFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /** System back: the current screen handles it first; otherwise the top module is popped. */
    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment && ((BaseFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------- action bar and drawers

    public void hideActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
        if (actionBarView != null) {
            actionBarView.setVisibility(View.GONE);
        }
    }

    public void showActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
        if (actionBarView != null) {
            actionBarView.setVisibility(View.VISIBLE);
        }
    }

    public void disableDrawer() {
        drawerEnabled = false;
    }

    public void enableDrawer() {
        drawerEnabled = true;
    }

    public void disableRightDrawer() {
        rightDrawerEnabled = false;
    }

    public void enableRightDrawer() {
        rightDrawerEnabled = true;
    }

    public boolean isDrawerEnabled() {
        return drawerEnabled;
    }

    public boolean isRightDrawerEnabled() {
        return rightDrawerEnabled;
    }

    // ---------------------------------------------------------------- dialogs

    /** Shows the dialog over the dimmed screen; it is the one dismissBlurredDialog closes. */
    public void showBlurredDialog(Dialog dialog) {
        if (dialog == null || isFinishing() || isDestroyed()) {
            return;
        }
        blurredDialog = dialog;
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.6f);
        }
        dialog.show();
    }

    /** Shows a bottom sheet (or any DialogFragment) over the screen. */
    public void showBottomBlurredDialog(FragmentManager fm, DialogFragment sheet) {
        if (fm == null || sheet == null || fm.isStateSaved()) {
            return;
        }
        sheet.show(fm, sheet.getClass().getSimpleName());
    }

    /** Closes the dialog last shown with showBlurredDialog, if it is still up. */
    public void dismissBlurredDialog() {
        if (blurredDialog != null && blurredDialog.isShowing()) {
            blurredDialog.dismiss();
        }
        blurredDialog = null;
    }

    /** A dialog over the screen has gone: the dim goes with it. */
    @Override
    public void onDialogDismissed() {
        if (blurredDialog != null && !blurredDialog.isShowing()) {
            blurredDialog = null;
        }
    }

    // ---------------------------------------------------------------- progress

    /** Shows the progress overlay; showing it while it is up keeps it up. */
    public void showProgressDialog() {
        progressShowing = true;
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (progressOverlay == null || progressOverlay.getParent() != content) {
            FrameLayout overlay = new FrameLayout(this);
            overlay.setId(R.id.base_progress_overlay);
            overlay.setClickable(true);
            overlay.setBackgroundColor(0x66000000);
            ProgressBar bar = new ProgressBar(this);
            overlay.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            progressOverlay = overlay;
        }
        progressOverlay.bringToFront();
        progressOverlay.setVisibility(View.VISIBLE);
    }

    /** Takes the progress overlay down, however often it was shown. Extra calls do nothing. */
    public void hideProgressDialog() {
        progressShowing = false;
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.GONE);
        }
    }

    /** True while the progress overlay is up. */
    public boolean isProgressShowing() {
        return progressShowing;
    }
}
