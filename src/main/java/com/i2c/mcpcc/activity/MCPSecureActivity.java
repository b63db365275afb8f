package com.i2c.mcpcc.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mobile.base.activities.AppControlsActivity;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.dashboard.DashboardConfig;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.log.Logger;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.menu.DashboardMenuItem;
import com.i2c.mobile.base.util.BaseMethods;

import java.util.List;

/**
 * The signed-in area. Its root is the home module (app property "home_task_id", else
 * HOME_TASK_ID); the bottom menu (R.id.llSecureMenu) has one button per item of the configuration
 * menu "secure" and opens that item's module on top of home.
 */
public class MCPSecureActivity extends AppControlsActivity {

    public static final String HOME_TASK_ID = "m_MyCards";
    /** Home warns (this vc's dialog) when the sign-in said the password expires soon; the warning can open CHANGE_PASSWORD_TASK_ID. */
    public static final String PASSWORD_EXPIRY_VC_ID = "PasswordExpWrngDialoge";
    public static final String CHANGE_PASSWORD_TASK_ID = "m_ChangePassword";

    private final DashboardConfig dashboardConfig = new DashboardConfig();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppManager.setContextIfMissing(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcp_secure);
        bottomMenuView = findViewById(R.id.llSecureMenu);
        buildMenu();
        if (savedInstanceState == null) {
            showRootFragment(BaseMethods.getFragmentForTaskId(this, homeTaskId(), false));
            if (CacheManager.getInstance().getPwdExpireDays() != null) {
                getWindow().getDecorView().post(this::warnOfPasswordExpiry);
            }
        }
    }

    /**
     * Shows, over home once it is up, the dialog of vc PASSWORD_EXPIRY_VC_ID (made, like a screen,
     * from the class the configuration names), whose button "4" opens the password change.
     */
    private void warnOfPasswordExpiry() {
        DialogCallback changeNow = (tag, vcId) ->
                addFragmentOnTop(BaseMethods.getFragmentForTaskId(this, CHANGE_PASSWORD_TASK_ID, false), true);
        try {
            showBlurredDialog((Dialog) Class.forName(AppManager.getConfigManager().getVCClassName(PASSWORD_EXPIRY_VC_ID))
                    .getConstructor(Context.class, DialogListener.class, DialogCallback.class)
                    .newInstance(this, null, changeNow));
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.e("MCPSecureActivity", "no password expiry dialog: " + e);
        }
    }

    private static String homeTaskId() {
        String home = Methods.getAppProperty("home_task_id");
        return BaseMethods.isNullOrEmptyString(home) ? HOME_TASK_ID : home;
    }

    private void buildMenu() {
        LinearLayout menu = findViewById(R.id.llSecureMenu);
        List<DashboardMenuItem> items = AppManager.getConfigManager().getMenu(Methods.SECURE_MENU);
        if (menu == null || items == null) {
            return;
        }
        for (final DashboardMenuItem item : items) {
            Button button = new Button(this);
            button.setText(item.getMenuName());
            button.setTag(item.getTaskId());
            button.setContentDescription(item.getTaskId());
            button.setOnClickListener(v -> openMenuItem(item));
            menu.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Opens a menu item's module on top of home (back to it when it is open already). */
    public void openMenuItem(DashboardMenuItem item) {
        dashboardConfig.setSelectedMenu(item);
        if (item.getTaskId() != null && jumpToBackStackModule(item.getTaskId())) {
            return;
        }
        goToHome();
        BaseFragment fragment = BaseMethods.getFragmentForTaskId(this, item);
        addFragmentOnTop(fragment, true);
    }

    /** Back to the home module: every module opened on top of it is closed. */
    public void goToHome() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** True when the module of this task id is open (in the back stack). */
    public boolean doesModuleExistInBackStack(String taskId) {
        return isModuleInBackStack(taskId);
    }

    public DashboardConfig getDashboardConfig() {
        return dashboardConfig;
    }

    @Override
    public boolean isLoggedIn() {
        return AppSession.getInstance().isLoggedIn();
    }
}
