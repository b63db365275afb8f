/*
 * Draws profile thumbnails into ImageWidgets, using bytes cached in the session's profile image
 * map or fetching them through FnfService. Type "a" sends the id as a mobile number and "s" sends
 * it as an fId. For any other type nothing is done. In-flight fetches are counted in pendingLoads
 * and keyed by id in pendingRequests. When a fetch finishes, its callback releases its slot and
 * calls drainQueue, which feeds waiting requests back through setProfileImage.
 */
package com.i2c.mcpcc.friendsandfamily.util

import android.content.Context
import android.graphics.BitmapFactory
import com.i2c.mcpcc.friendsandfamily.SearchFnFDao
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.friendsandfamily.model.ImageRequest
import com.i2c.mcpcc.friendsandfamily.response.ProfilePicThumbnailResponse
import com.i2c.mcpcc.session.AppSession
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.ImageWidget
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

object FnfImageUtil {

    /**
     * Counts fetches that have been enqueued and have not finished. It goes up before enqueue and
     * down in onSuccess or showFailureError.
     */
    private var pendingLoads = 0
    /**
     * Maps each loading id to its request, so the callback can find the widget and a second
     * request for the same id is queued.
     */
    private val pendingRequests: MutableMap<String, ImageRequest> = ConcurrentHashMap()
    /**
     * Holds deferred requests, which drainQueue takes in FIFO order.
     */
    private val waitingQueue: Queue<ImageRequest> = LinkedBlockingQueue()

    fun setProfileImage(context: Context, id: String?, widget: ImageWidget?, obj: Any?, type: String?) {
        val imageRequest = createRequest(id, widget, obj, type)
        // If the session has no map yet, a new one is created here and stored at the end of this
        // branch.
        var entries: MutableMap<String, ByteArray>? = AppSession.getInstance().getProfileImages()
        if (entries == null)
            entries = ConcurrentHashMap()

        if (entries.containsKey(imageRequest.id)) {
            val data = entries.get(imageRequest.id)
            // An empty array marks a failed load, so nothing is drawn for it and no new fetch is
            // made.
            if (data != null && data.size > 1) {
                imageRequest.widget?.setBitmapImageCircular(
                        BitmapFactory.decodeByteArray(data, 0, data.size))
            }
        } else {
            val serviceManager = AppManager.getServiceManager()
            val fnfService = serviceManager.getService(FnfService::class.java)
            // The type is matched ignoring case, so "S" behaves like "s".
            val call = when {
                "a".equals(imageRequest.type, true) ->
                    fnfService.getProfilePicThumbnail(
                            fId = null,
                            mobileNo = imageRequest.id
                    )
                "s".equals(imageRequest.type, true) ->
                    fnfService.getProfilePicThumbnail(
                            fId = imageRequest.id,
                            mobileNo = null
                    )
                else -> null
            }
            // An unknown type returns here, before the cache map is handed to the session.
            if (call == null) {
                return
            }
            // At most 3 requests run at once; the rest, and requests for an id already loading,
            // wait in the queue
            if (pendingLoads >= 3 || imageRequest.id?.let { pendingRequests.containsKey(it) } == true) {
                waitingQueue.add(imageRequest)
            } else {
                // A request that reaches this line needs a non-null id, because id!! throws on
                // null.
                pendingRequests.put(imageRequest.id!!, imageRequest)
                pendingLoads++
                call.enqueue(object : RetrofitCallback<ServerResponse<ProfilePicThumbnailResponse>>(context) {
                    override fun onSuccess(result: ServerResponse<ProfilePicThumbnailResponse>?) {
                        pendingLoads--
                        if (result == null) {
                            return
                        }
                        // The cache key and the widget lookup use the searchIdentifier from the
                        // response, not the id that was sent.
                        val responsePayload = result.responsePayload as? ProfilePicThumbnailResponse
                        val data = responsePayload?.profileImage?.imageData
                        data?.also {
                            result.responsePayload?.profileImage?.imageData?.let {
                                result.responsePayload?.searchIdentifier?.let { id ->
                                    entries[responsePayload!!.searchIdentifier!!] = it
                                }
                            }
                            responsePayload?.searchIdentifier?.also { id ->
                                if (id.isNotEmpty()) {
                                    val pendingRequest = pendingRequests.get(id)
                                    pendingRequest?.also { p ->
                                        p.widget?.setBitmapImageCircular(BitmapFactory.decodeByteArray(data, 0, data.size))

                                        // For "s" requests, the bytes are also kept on the
                                        // SearchFnFDao that was passed as obj.
                                        if ("s".equals(p.type, true)) {
                                            val dao = pendingRequest.obj as? SearchFnFDao
                                            dao?.byteImage = data;
                                        }
                                        pendingRequests.remove(id)
                                    }
                                }
                            }
                        }
                        // The request id is also removed in case the response identifier differs
                        // from it or is missing.
                        pendingRequests.remove(imageRequest.id!!)
                        // Each finished load starts queued requests until 3 run again; each checks
                        // the cache again first.
                        drainQueue(context)
                    }

                    override fun onError(responseCode: ResponseCodes) {
                        // This only defers to the base class. The slot and the pending entry are
                        // released in showFailureError.
                        super.onError(responseCode)
                    }

                    override fun showFailureError(responseCode: ResponseCodes) {
                        pendingLoads--
                        entries[imageRequest.id!!] = ByteArray(0)
                        pendingRequests.remove(imageRequest.id!!)
                        drainQueue(context)
                    }
                });

            }
            // Runs even when the request was queued, so the session holds the map that the
            // callbacks write into.
            AppSession.getInstance().setProfileImages(entries)
        }
    }

    private fun drainQueue(context: Context) {
        // Bounded by the starting size because setProfileImage may put a request straight back in
        // the queue. For example, with two queued requests for an id that is still loading, each
        // one is re-added, and the loop stops after two polls.
        var remaining = waitingQueue.size
        while (remaining-- > 0 && pendingLoads < 3) {
            val poll = waitingQueue.poll() ?: break
            // Re-entering setProfileImage checks the cache first, so a request for an id that has
            // just loaded is drawn without a fetch.
            setProfileImage(context, poll.id, poll.widget, poll.obj, poll.type)
        }
    }

    /**
     * Copies the arguments into a new ImageRequest, unchanged.
     */
    private fun createRequest(id: String?, widget: ImageWidget?, obj: Any?, type: String?): ImageRequest {
        val imageRequest = ImageRequest()
        imageRequest.id = id
        imageRequest.widget = widget
        imageRequest.obj = obj
        imageRequest.type = type
        return imageRequest
    }

}
