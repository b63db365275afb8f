package com.i2c.mobile.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.i2c.mobile.base.manager.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseMethodsMessagesTest {

    @Test
    public void messageByIdFromTheSavedConfigurationAndEmptyWhenMissing() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppManager.getConfigManager().setDownloadedConfiguration(
                "{\"version\":\"3\",\"messages\":{\"13038\":\"Welcome to $AppName$\"}}");
        AppManager.getConfigManager().saveConfigurationLocally(ctx);

        assertEquals("Welcome to $AppName$", BaseMethods.getMessages(ctx, "13038"));
        assertEquals("", BaseMethods.getMessages(ctx, "99999"));
    }
}
