package com.i2c.mcpcc.login.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps a sign-in asks of the user before home (e.g. a forced password change), in order, as
 * the sign-in answer gives them; the first is the current one.
 */
public class LoginSetupFlags implements Serializable {
    private List<Flag> flagsList = new ArrayList<>();

    /** One step: the module (task id) that takes it, and whether the user may not leave it. */
    public static class Flag implements Serializable {
        private String taskId;
        private boolean isRequired;

        public String getTaskId() { return taskId; }
        public boolean isRequired() { return isRequired; }
    }

    public List<Flag> getFlagsList() { return flagsList; }

    /** The current step is done: the next one becomes current. */
    public void markTopFlagDone() {
        if (!flagsList.isEmpty()) {
            flagsList.remove(0);
        }
    }
}
