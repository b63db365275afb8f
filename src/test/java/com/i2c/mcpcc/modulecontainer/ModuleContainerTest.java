/*
 * Drives the launcher's m_Start module container directly and reads its current child fragment by
 * class name. goNext, goPrev and jumpTo move through the configured screens. Removing a screen
 * takes it out of the sequence. The string data and shared objects added to the container can be
 * read from the next screen through its callback.
 */
package com.i2c.mcpcc.modulecontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.FragmentActivity;

import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;

import org.junit.Test;

import java.util.Collections;

/** The module container's navigation through the launcher's module "m_Start" (LoginIntro, Login). */
public class ModuleContainerTest extends AppTestBase {

    /**
     * Assumes the activity's first support fragment is the module container; the screens
     * themselves are children of that container.
     */
    private ModuleContainer module() {
        FragmentActivity activity = (FragmentActivity) device.activity();
        return (ModuleContainer) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private String current() {
        return module().getCurrentFragment().getClass().getSimpleName();
    }

    @Test
    public void nextPreviousAndJumpFollowTheConfiguredScreens() {
        assertEquals("LoginIntro", current());
        module().goNext();
        // Waits after each navigation so the fragment transaction has run before the current
        // screen is read.
        waitIdle();
        assertEquals("Login", current());
        module().goPrev();
        waitIdle();
        assertEquals("LoginIntro", current());
        module().jumpTo("Login");
        waitIdle();
        assertEquals("Login", current());
        // back to a screen shown before: the one on top is left, not a second copy made
        module().jumpTo("LoginIntro");
        waitIdle();
        assertEquals("LoginIntro", current());
        // Returning to LoginIntro leaves no entries on the child back stack.
        assertEquals(0, module().getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aScreenRemovedFromTheModuleIsNotShownNext() {
        // With Login removed, LoginIntro has no next screen, so goNext stays on it.
        module().removeVCFromModule(Collections.singletonList("Login"));
        module().goNext();
        waitIdle();
        assertEquals("LoginIntro", current());
    }

    @Test
    public void dataAddedOnOneScreenIsReadOnTheNext() {
        // Plain data comes back equal on the next screen, and the shared object comes back as the
        // same instance, as assertSame checks.
        module().addData("userId", "jsmith");
        module().addSharedDataObj("card", this);
        module().goNext();
        waitIdle();
        MCPBaseFragment login = (MCPBaseFragment) module().getCurrentFragment();
        assertEquals("jsmith", login.moduleContainerCallback.getData("userId"));
        assertSame(this, login.moduleContainerCallback.getSharedObjData("card"));
    }
}
