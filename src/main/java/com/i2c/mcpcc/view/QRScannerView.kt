/*
 * Shows a camera QR scanner inside a LinearLayout and reports results through a ScannerConfig set
 * before start is called. start checks the camera permission: if it is granted, the scanner layout
 * is inflated, styled from stored properties and added, and the reader starts at once. Otherwise a
 * request with code 0 is made through the fragment's activity, and the host must forward the
 * result to onRequestPermissionsResult, which either does the same setup or reports an error.
 * Decoded text goes to the config's decodeCallback, while the cancel button and a denied
 * permission both go to its errorListener.
 */
package com.i2c.mcpcc.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.view.scanner.ScannerErrorListener
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class QRScannerView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Must be set through setScannerView before start, because every permission, inflation and
     * callback step reads it.
     */
    private var config: ScannerConfig? = null
    /**
     * Stays null until setup has run, so the pause, resume, release and restart methods do nothing
     * before the permission is granted.
     */
    private var qrReader: QRCodeReaderView? = null

    /** Setup Scanner View to Call Back On Response */
    fun setScannerView(scannerConfig: ScannerConfig?) {
        config = scannerConfig
    }


    fun start() {
        checkCameraPermission()
    }

    private fun setupScannerView() {
        /** Hide BG View Of MCPBaseFragment */
        config?.fragment?.moduleContainerCallback?.showHideBGViews(true)

        /** Initialize Scanner View */
        val scannerView = config?.fragment?.layoutInflater?.inflate(R.layout.view_scanner, null)

        /** Initiate Properties Of Scanner View */
        val scannerProperties = RoomDataBaseUtil.getVcPropertiesMapAwait("QrScannerView")
        // Styles the inflated layout from the properties stored under the QrScannerView key.
        BaseMethods.assignWidgetProperties(scannerView as? ViewGroup, scannerProperties)

        /** Retrieve WidgetViews Of Cancel Button And QRCodeReaderView from scannerView */
        qrReader = scannerView?.findViewById(R.id.qrdecoderview)
        // The cancel control is wrapped in a BaseWidgetView, and if its inner widget is not a
        // ButtonWidget the cast yields null and no cancel listener is attached.
        val cancelBtn = scannerView?.findViewById<BaseWidgetView?>(R.id.btnCross)?.widgetView as? ButtonWidget

        /** Set On Click Listener on Cancel Button */
        cancelBtn?.setOnClickListener(OnClickListener {
            config?.errorListener?.onScannerError()
        })

        /** Initialize AddView To QRScannerView */
        val rvLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // Makes the scanner fill this view in both directions before it is added as a child.
        scannerView?.layoutParams = rvLayoutParams
        addView(scannerView)
    }

    //region Scanner Functions
    fun onRequestPermissionsResult(
        requestCode: Int?,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        // Only code 0 is handled, matching the code used in startRequestPermission, and other
        // request codes are ignored.
        if (requestCode == 0) {
            // Requires exactly one result that is granted; an empty array, which comes from a
            // cancelled request, counts as denial and reports an error.
            if (grantResults != null && grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupScannerView()
                configureReader()
            } else {
                config?.errorListener?.onScannerError()
            }
        }
    }

    private fun checkCameraPermission() {
        // With no context set, the check is skipped and permission is requested directly.
        if (config?.context != null) {
            if (ContextCompat.checkSelfPermission(
                    config?.context!!,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Start camera preview
                setupScannerView()
                configureReader()
            } else {
                startRequestPermission()
            }
        } else
            startRequestPermission()
    }

    /**
     * If no fragment is set, no request is made and neither callback fires.
     */
    private fun startRequestPermission() {
        // Permission is not granted
        if (config?.fragment != null) {
            // The same request with code 0 is made whether or not a rationale is suggested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    config!!.fragment!!.activity,
                    Manifest.permission.CAMERA
                )
            ) {
                ActivityCompat.requestPermissions(
                    config!!.fragment!!.activity,
                    arrayOf(Manifest.permission.CAMERA),
                    0
                )
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(
                    config!!.fragment!!.activity,
                    arrayOf(Manifest.permission.CAMERA),
                    0
                )
            }
        }
    }

    /**
     * Stops the camera but keeps the reader and its listener, so resumeScanning or restartScanning
     * can start it again.
     */
    fun pauseScanning() {
        qrReader?.stopCamera()
    }

    fun resumeScanning() {

        qrReader?.startCamera()
    }

    fun releaseReader() {
        qrReader?.stopCamera()
    }

    fun restartScanning(){
        qrReader?.startCamera()
    }

    private fun configureReader() {
        // Refocuses every 2000 ms.
        qrReader?.setAutofocusInterval(2000L)
        // The listener is attached before startCamera so the first decoded frame reaches the
        // callback; the detected points are dropped and null is passed in their place.
        qrReader?.setOnQRCodeReadListener { text, points ->
            config?.decodeCallback?.onQRCodeRead(text, null)
        }
        qrReader?.setBackCamera()
        qrReader?.setQRDecodingEnabled(true)
        qrReader?.startCamera()
    }
    //endregion

    class ScannerConfig {
        /**
         * Supplies the activity for permission requests, the inflater for the layout and the
         * module container callback.
         */
        var fragment: MCPBaseFragment? = null
        /**
         * Used only for the camera permission check.
         */
        var context: Context? = null
        var decodeCallback: QRCodeReaderView.OnQRCodeReadListener? = null
        var errorListener: ScannerErrorListener? = null
    }

}
