/*
 * Builds one-element iterators of coroutine providers by constructing the Android implementations
 * directly, giving callers the same Iterator form a ServiceLoader lookup returns. Any construction
 * failure is rethrown as ServiceConfigurationError with the original as cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Supplies fixed lists of coroutine service providers in place of a ServiceLoader lookup.
 */
public final class CoroutineServiceLoader {

    public static Iterator<CoroutineExceptionHandler> loadExceptionHandlers() {
        try {
            // Yields exactly one pre-handler; each call constructs a new instance.
            return Arrays.<CoroutineExceptionHandler>asList(new AndroidExceptionPreHandler()).iterator();
        } catch (Throwable e) {
            // The message is null when the cause carried none.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    /**
     * Same pattern for the main-dispatcher factory.
     */
    public static Iterator<MainDispatcherFactory> loadDispatcherFactories() {
        try {
            return Arrays.<MainDispatcherFactory>asList(new AndroidDispatcherFactory()).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
