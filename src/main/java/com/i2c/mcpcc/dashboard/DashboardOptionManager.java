package com.i2c.mcpcc.dashboard;

/** Which dashboard the signed-in area shows (the server's option; 4 for the face-lift look). */
public class DashboardOptionManager {
    private static final DashboardOptionManager INSTANCE = new DashboardOptionManager();
    private int dashboardOption;

    public static DashboardOptionManager getInstance() {
        return INSTANCE;
    }

    public int getDashboardOption() {
        return dashboardOption;
    }

    public void setDashboardOption(int dashboardOption) {
        this.dashboardOption = dashboardOption;
    }
}
