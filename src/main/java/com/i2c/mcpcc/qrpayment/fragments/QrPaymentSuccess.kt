/*
 * Shows the result of a QR payment. Once the view exists, it binds the transaction info panel, the
 * QR image and two navigation buttons. Each time the fragment becomes visible, it reads the
 * payment response stored as a shared object, decodes its Base64 QR image into the image widget,
 * stores the transfer and transaction IDs as widget shared data, and then builds the info panel.
 * The two buttons and the left button all clear the back stack before moving on.
 */
package com.i2c.mcpcc.qrpayment.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.qrpayment.model.C2CTransferPaymentModel
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ImageWidget

class QrPaymentSuccess : MCPBaseFragment() {

    private var imageWidgetQR: ImageWidget? = null
    /**
     * lateinit: setUI reads this, so initUI must have run before the fragment is first made
     * visible, or the access throws.
     */
    private lateinit var llTransInfo: LinearLayout
    /**
     * Replaced on every setUI call; null when the shared object is missing or of another type.
     */
    private var c2CTransferPaymentModel: C2CTransferPaymentModel? = null

    private fun initUI() {
        llTransInfo = contentView.findViewById(R.id.llTransInfo)
        // The layout must wrap each of these ids in a BaseWidgetView holding the widget type it is
        // cast to.
        imageWidgetQR = (contentView.findViewById<View>(R.id.imageQR) as? BaseWidgetView)?.widgetView as ImageWidget
        val btnMakePayment =
                (contentView.findViewById<View>(R.id.btnMakePayment) as? BaseWidgetView)?.widgetView as ButtonWidget
        val btnTransHistory =
                (contentView.findViewById<View>(R.id.btnTransactionHistory) as? BaseWidgetView)?.widgetView as ButtonWidget

        btnMakePayment.setTouchListener(mBtnMakePaymentClickListener)
        btnTransHistory.setTouchListener(mBtnTransHistoryClickListener)
    }


    private fun setUI() {
        c2CTransferPaymentModel =
                moduleContainerCallback.getSharedObjData("merchantPaymentResponse") as? C2CTransferPaymentModel
        // With no response, nothing below runs, including the info panel setup.
        c2CTransferPaymentModel ?: return

        c2CTransferPaymentModel?.run {
            // QR Image
            stringToBitmap(qrImage)?.let {
                // If the image cannot be decoded, the widget keeps whatever it showed before.
                imageWidgetQR?.setBitmapImage(it)
            }

            // Transfer Reference ID
            baseModuleCallBack.addWidgetSharedData(WidgetSource.TRANSFER_REFERENCE_ID.value, transferId)

            // Transaction ID
            baseModuleCallBack.addWidgetSharedData(WidgetSource.TRANSACTION_ID_QR.value, transactionId)

        }
        // Called only after both IDs have been stored as shared data.
        initializeFLVerifyScreen(llTransInfo, true, 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before the base onCreate runs.
        vc_id = QrPaymentSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_qr_payment_success, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // Runs on every show, so a newer stored response replaces the one shown before.
            setUI()
        }
    }

    override fun onLeftButtonClicked(): Boolean {
        // Returning true marks the left button press as handled here.
        clearBackStackInclusive(null)
        return true
    }

    private val mBtnMakePaymentClickListener = IWidgetTouchListener {
        clearBackStackInclusive(null)
        goToFragment("m_QrPayment", "")
    }

    private val mBtnTransHistoryClickListener = IWidgetTouchListener {
        clearBackStackInclusive(null)
        goToFragment("m_TransHistory", "")
    }

    // region Helper Functions
    private fun stringToBitmap(encodedString: String?): Bitmap? {
        return try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below; valid
            // Base64 that is not an image makes decodeByteArray return null instead.
            val encodeByte: ByteArray = Base64.decode(encodedString, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
        } catch (e: IllegalArgumentException) {
            BaseMethods.debugLogE("ERROR", e.message)
            null
        }
    }
// endregion
}
