package com.i2c.mobile.base.interfaces;

/** Work run by AsyncCoroutine: the first part on an IO thread, then the second on the main thread. */
public interface ConfigCoroutineInterface {
    void asyncDoInBackGround();

    void asyncOnPostExecute();
}
