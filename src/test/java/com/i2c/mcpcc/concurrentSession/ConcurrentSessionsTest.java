/*
 * Lists John's other sessions from the sign-in answer and ends them, one at a time or all at once.
 * After each dialog it counts what is left in the server's security_sessions seed and checks the
 * list and its empty view.
 */
package com.i2c.mcpcc.concurrentSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

import stubs.server.Json;

/** John's other sessions (from the sign-in answer): one ended, then all, on the server. */
public class ConcurrentSessionsTest extends AppTestBase {

    /**
     * Counts jsmith's rows in security_sessions and skips other users' rows; a row without userId
     * gives a null str, which does not equal "jsmith".
     */
    private int sessionsOnServer() {
        int n = 0;
        for (JsonElement e : server.state().seedArray("security_sessions")) {
            if ("jsmith".equals(Json.str(e.getAsJsonObject(), "userId"))) n++;
        }
        return n;
    }

    @Test
    public void oneSessionIsEndedThenTheLastOne() {
        signInAsJohn();
        openMenu("m_ConUserSes");
        assertEquals("Session 1", text("tvSessionTitle#1"));
        assertEquals("Session 2", text("tvSessionTitle#2"));
        // Rows are numbered from #1, and tapping the first row's top view opens its details.
        tap("llTopView#1");
        assertEquals("Chrome 124 on Windows", text("tvUserAgentValue"));
        tap("btnKillSession");
        assertEquals("The session has been ended.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        // After one session ends, one remains on the server, the second row is gone and the
        // end-all button is worded for a single session.
        assertEquals(1, sessionsOnServer());
        assertFalse(shown("tvSessionTitle#2"));
        assertEquals("End the other session", text("btnKillAllSessions"));
        tap("btnKillAllSessions");
        tap("genericDlgBtn4");
        assertEquals(0, sessionsOnServer());
        // With no sessions left the empty view replaces the list.
        assertTrue(shown("llNoSessionFound"));
        assertFalse(shown("tvSessionTitle"));
    }

    @Test
    public void allSessionsAreEndedAtOnce() {
        signInAsJohn();
        openMenu("m_ConUserSes");
        tap("btnKillAllSessions");
        assertEquals("All your other sessions have been ended.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertEquals(0, sessionsOnServer());
        assertTrue(shown("llNoSessionFound"));
        assertFalse(shown("rvSessionsList"));
    }
}
