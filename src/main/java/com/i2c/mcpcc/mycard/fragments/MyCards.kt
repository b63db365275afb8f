package com.i2c.mcpcc.mycard.fragments

class MyCards {

    /**
     * This object can be passed wherever a () -> CardViewHelper is expected. Each call returns a
     * new instance.
     */
    object Factory : () -> CardViewHelper {
        override fun invoke(): CardViewHelper {
            return CardViewHelper()
        }
    }
}
