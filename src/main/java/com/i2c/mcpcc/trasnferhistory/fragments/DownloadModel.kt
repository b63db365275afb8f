/*
 * Shows a cheque deposit attachment as an image in a view-only bottom dialog, fetching it from the
 * attachment service when the session cache does not hold it. fetchAndViewAttachment first looks
 * up AppSession by binary file id. On a miss it sends a request built from params such as those
 * from buildTransferParams, caches a usable result and opens it through the companion's
 * openAttachment. showImageDialog decodes the bytes, configures ImageSelector and asks the hosting
 * BaseActivity to show it. When the dialog closes, the activity is told through dismissDialog.
 */
package com.i2c.mcpcc.trasnferhistory.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.AttachmentResponseData
import com.i2c.mcpcc.model.Chequedepositattachmentdata
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.network.services.AttachmentService
import com.i2c.mcpcc.session.AppSession
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.fragment.ImageSelector
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call

class DownloadModel {

    companion object {
        /**
         * Gives the anonymous network callback a way to reach the private showImageDialog on a
         * given instance.
         */
        fun openAttachment(
            model: DownloadModel,
            chequedepositattachmentdata: Chequedepositattachmentdata,
            callingFragment: MCPBaseFragment
        ) {
            model.showImageDialog(chequedepositattachmentdata, callingFragment)
        }

        /**
         * Runs when the image dialog is dismissed. If the fragment has no activity, the null-safe
         * call does nothing.
         */
        private fun dismissDialog(callingFragment: MCPBaseFragment) {
            val baseActivity: BaseActivity? = callingFragment.activity as BaseActivity?
            baseActivity?.onDialogDismissed()
        }
    }

    private fun showImageDialog(
        chequedepositattachmentdata: Chequedepositattachmentdata,
        fragment: MCPBaseFragment
    ) {

        // Records the attachment's value under the image-name key in the shared widget cache. This
        // happens even when the image later fails to decode and no dialog appears.
        CacheManager.getInstance().addWidgetData("\$image_name\$", chequedepositattachmentdata.value);
        val dialogFragment = ImageSelector()

        chequedepositattachmentdata.fileDta?.let {
            // Returns when the bytes cannot be decoded, so no dialog is shown and the user gets no
            // message.
            val bitmap: Bitmap = BitmapFactory.decodeByteArray(it, 0, it.size) ?: return
            dialogFragment.setBitmap(bitmap)
            // The configuration turns off deleting and actions, so the selector only displays the
            // image.
            val configuration = ImageSelector.ImageSelectorConfiguration()
            configuration.setDeleteMode(false)
            configuration.setAllowAction(false)
            configuration.setViewMode(ImageSelector.ViewMode.ViewOnly)
            // Attach and delete events are impossible in view-only mode, so the callback ignores
            // them. Only dismissal is forwarded.
            dialogFragment.setCallBack(
                NoOpImageSelectorCallback(),
                { dismissDialog(fragment) }, configuration
            )

            val baseActivity: BaseActivity? = fragment.activity as BaseActivity?
            baseActivity?.showBottomBlurredDialog(
                fragment.childFragmentManager,
                dialogFragment
            )
        }
    }

    fun fetchAndViewAttachment(
        fragment: MCPBaseFragment,
        binaryFileId: String?, params: Map<String, String>?
    ) {
        // A null id exits silently, with no request and no dialog.
        binaryFileId ?: return
        // A cache hit shows the image straight away and skips both the network and the progress
        // dialog.
        val cachedAttachment = AppSession.getInstance().getCachedAttachment(binaryFileId)
        if (cachedAttachment != null)
            showImageDialog(cachedAttachment, fragment)
        else {
            val call: Call<ServerResponse<AttachmentResponseData>> =
                ServiceLocator.getServiceManager().getService(AttachmentService::class.java)
                    .getAttachment(params)

            val activity = fragment.activity
            // The progress dialog is shown before the request and hidden in both onError and
            // onSuccess.
            fragment.showProgressDialog()
            call.enqueue(object :
                RetrofitCallback<ServerResponse<AttachmentResponseData>>(activity) {
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    fragment.hideProgressDialog()
                }

                override fun onSuccess(response: ServerResponse<AttachmentResponseData>?) {
                    fragment.hideProgressDialog()
                    if (response?.responsePayload != null) {
                        // Only a payload with file bytes is cached and shown. Any other success
                        // just hides the progress dialog.
                        if (response.responsePayload!!.chequeDepositAttachmentData != null && response.responsePayload!!.chequeDepositAttachmentData.fileDta != null) {
                            // The attachment is cached under the id before opening, so later calls
                            // with the same id skip the network.
                            AppSession.getInstance()
                                .cacheAttachment(
                                    binaryFileId,
                                    response.responsePayload!!.chequeDepositAttachmentData
                                )
                            openAttachment(this@DownloadModel,
                                response.responsePayload!!.chequeDepositAttachmentData,
                                fragment)
                        }
                    }
                }
            })
        }
    }

    fun buildTransferParams(
        attachmentId: String?,
        serialNumber: String?,
        transferDAO: TransferDAO?
    ): Map<String, String> {
        // ConcurrentHashMap rejects null values, so nulls become empty strings, and a null
        // attachmentId leaves its key out. Example: (null, "123", null) gives two entries,
        // cardReferenceNo="123" and transferId="".
        val params = ConcurrentHashMap<String, String>()
        attachmentId?.let {
            params["recurringTrnsfrReqBean.chequeImageBinaryFileId"] = it
        }
        params["recurringTrnsfrReqBean.cardReferenceNo"] = serialNumber ?: ""
        params["recurringTrnsfrReqBean.transferId"] = transferDAO?.transferId ?: ""
        return params
    }

    /**
     * Satisfies ImageSelectorCallback for the view-only dialog, where no attach, delete or
     * document event is acted on.
     */
    class NoOpImageSelectorCallback : ImageSelector.ImageSelectorCallback {
        override fun onImageAttached(
            bitmap: Bitmap,
            croppedBitmap: Bitmap,
            name: String
        ) {
            // INTENTIONALLY EMPTY
        }

        override fun onDeleteImage(bitmap: Bitmap, vararg obj: Any) {
            // INTENTIONALLY EMPTY
        }

        override fun onDocFileAttached(uri: Uri, name: String) {
            // INTENTIONALLY EMPTY
        }

    }

}
