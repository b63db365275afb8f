package com.i2c.mobile.base.interfaces

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AsyncCoroutine {
    companion object {
        @JvmStatic
        fun executeAsyncCoroutine(callBack: ConfigCoroutineInterface) {
            // Each call makes a new scope that nothing cancels. If asyncDoInBackGround throws,
            // asyncOnPostExecute never runs.
            CoroutineScope(Dispatchers.IO).launch {

                // Executes the long running operation on the IO thread
                callBack.asyncDoInBackGround()

                // Switch to the main thread to deliver the result
                withContext(Dispatchers.Main) {
                    callBack.asyncOnPostExecute()
                }
            }
        }
    }
}
