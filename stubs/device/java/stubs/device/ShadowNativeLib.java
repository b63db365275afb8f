// Stand-in for the device build's native library "native-lib" (loaded by app.sdk.core.SslConfigManager),
// whose BaseAsyncTask.getSSLPins() gives the pins of the SDK server's certificates, each Base64.
// Off a device there is no such library: Robolectric runs those SDK packages instrumented
// (robolectric.properties, instrumentedPackages), where System.loadLibrary does nothing, and this
// shadow gives the pins of the setting "sdk_ssl_pins" (mcp_settings, separated by ','): none when it
// is unset, as for the stub server's plain http. (A shadow of an AsyncTask's subclass stands in for
// the AsyncTask's own shadow too, hence its base class.)
package stubs.device;

import android.content.Context;

import com.bramevel.mcpsdk.asynctask.BaseAsyncTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Implements(value = BaseAsyncTask.class, isInAndroidSdk = false)
public class ShadowNativeLib extends ShadowPausedAsyncTask<Object, Object, Object> {

    @Implementation
    protected static String[] getSSLPins() {
        String pins = RuntimeEnvironment.getApplication().getSharedPreferences(Device.PREFS, Context.MODE_PRIVATE)
                .getString("sdk_ssl_pins", "");
        return pins.isEmpty() ? new String[0] : pins.split(",");
    }
}
