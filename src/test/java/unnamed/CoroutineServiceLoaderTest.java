package unnamed;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;

/** The Main dispatcher that the loader's factory (kotlinx-coroutines-android) makes runs work on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoroutineServiceLoaderTest {

    @Test
    public void itsMainDispatcherRunsWorkOnTheMainThread() throws Exception {
        MainCoroutineDispatcher main = CoroutineServiceLoader.loadDispatcherFactories().next()
                .createDispatcher(Collections.emptyList());
        Thread[] ran = new Thread[1];
        ExecutorService background = Executors.newSingleThreadExecutor();

        background.submit(() -> main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran[0] = Thread.currentThread())).get();
        background.shutdown();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(Looper.getMainLooper().getThread(), ran[0]);
    }
}
