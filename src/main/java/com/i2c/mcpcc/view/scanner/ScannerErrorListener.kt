package com.i2c.mcpcc.view.scanner

/** The QR scanner could not scan: the camera was refused or the user cancelled. */
fun interface ScannerErrorListener {
    fun onScannerError()
}
