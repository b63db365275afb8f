package com.i2c.mcpcc.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mcpcc.splash.fragments.SplashFragment;
import com.i2c.mobile.base.activities.AppControlsActivity;
import com.i2c.mobile.base.dashboard.DashboardConfig;
import com.i2c.mobile.base.manager.AppManager;

/**
 * The launcher (before sign-in). Its first fragment is the ModuleContainer of the start module
 * (START_TASK_ID); SplashFragment lies over it while it downloads the configuration and runs the
 * start-up chain, initialises the container (which then shows the module's first vc, e.g.
 * LoginIntro) and removes itself.
 */
public class MCPPublicActivity extends AppControlsActivity {

    /** Task id of the pre-login module. */
    public static final String START_TASK_ID = "m_Start";

    private final DashboardConfig dashboardConfig = new DashboardConfig();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppManager.setContextIfMissing(getApplicationContext());
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ModuleContainer container = new ModuleContainer();
            Bundle args = new Bundle();
            args.putString(ModuleContainer.TASK_ID, START_TASK_ID);
            container.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(getFragmentContainerId(), container, START_TASK_ID)
                    .add(getFragmentContainerId(), new SplashFragment(), "Splash")
                    .commitNow();
        }
    }

    public DashboardConfig getDashboardConfig() {
        return dashboardConfig;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }
}
