/*
 * Shows a searched list of transfers for one card and lets the user search it again, open a
 * transfer in another module, view cheque images, fetch recurring-transfer details or cancel a
 * transfer. When the fragment becomes visible, setMenuVisibility pulls the searched list, the full
 * list and the card from the module container's shared data. It then binds the views, builds the
 * adapter and calls onResume, which builds the search accessory view. A search filters the full
 * list into a new searched list and rebuilds the adapter. Server calls go through
 * AttachmentService, and on success they patch or remove entries in both lists in place.
 */
package com.i2c.mcpcc.trasnferhistory.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.network.services.AttachmentService
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.RecTransDetailDao
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.trasnferhistory.adapters.SchTransferHistoryNewAdapter
import com.i2c.mcpcc.trasnferhistory.dialog.SchTransferHistoryDeleteDialog
import com.i2c.mcpcc.trasnferhistory.dialog.SchTransferHistorySuccessDialog
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.libraries.InputAccessoryView.InputAccessoryViewHandler
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView

/**
 * The adapter and both dialogs are handed this fragment, and the public methods below are the
 * entry points they can reach.
 */
class SchTransferHistorySearchVC : MCPBaseFragment() {

    /**
     * Set only in initialize, so populateData must not run before initialize or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rvTransferHistory: EndlessRecyclerView
    /**
     * Source list for every search; changed in place by removeSpecificTransId and
     * handleRecTransResponse.
     */
    private var transferDAOList: MutableList<TransferDAO>? = null
    /**
     * The list the adapter shows; a search replaces it, and onDynamicWidgetSelected indexes it
     * with the adapter's expanded position.
     */
    private var transferDAOSearchedList: MutableList<TransferDAO>? = null
    private var schTransferHistoryNewAdapter: SchTransferHistoryNewAdapter? = null
    private var emptyViewContainer: BaseWidgetView? = null
    /**
     * Compared against the widget identifier in onDynamicWidgetSelected.
     */
    private val tagFront = "59"
    private val tagBack = "61"
    /**
     * Built again on each onResume; onPause and onStop hide and destroy it.
     */
    private var handle: InputAccessoryViewHandler.Handle? = null

    private var card: CardDao? = null

    /**
     * Each `as?` gives null when the shared object is missing or of another type, and the list
     * element type is not checked at runtime; a null searched list shows the empty view.
     */
    private fun getSharedData() {
        transferDAOSearchedList = moduleContainerCallback.getSharedObjData("SR") as? MutableList<TransferDAO>
        transferDAOList = moduleContainerCallback.getSharedObjData("AL") as? MutableList<TransferDAO>
        card = moduleContainerCallback.getSharedObjData("CD") as? CardDao
        initialize(contentView)
        populateData(transferDAOSearchedList)
    }

    /**
     * Updates only the first entry in the full list whose recurringTransId equals the given id;
     * entries with a null id never match, and a null or empty list does nothing. After
     * searchFromList the shown entries are these same objects, so the refresh shows the new
     * values.
     */
    private fun handleRecTransResponse(recurringTransDAO: RecTransDetailDao, recurringTransId: String) {
        transferDAOList?.takeIf { it.isNotEmpty() }?.apply {
            for (i in indices) {
                if (get(i).recurringTransId != null && get(i).recurringTransId == recurringTransId) {
                    get(i).recFailedAmount = recurringTransDAO.failedAmount
                    get(i).recSuccessAmount = recurringTransDAO.successAmount
                    get(i).recCount = recurringTransDAO.count
                    get(i).recFailedCount = recurringTransDAO.failedCount
                    get(i).recFirstTransDate = recurringTransDAO.firstTransDate
                    get(i).recLastTransDate = recurringTransDAO.lastTransDate
                    get(i).isRecDataSaved = true
                    get(i).isMoreDataLoaded = true
                    schTransferHistoryNewAdapter?.notifyDataSetChanged()
                    break
                }
            }
        }
    }


    private fun hideSearchView() {
        handle?.hide()
    }

    private fun initialize(view: View) {
        rvTransferHistory = view.findViewById(R.id.ervTransferHistory)
        emptyViewContainer = view.findViewById(R.id.emptyViewNRF)
        rvTransferHistory.layoutManager = LinearLayoutManager(activity)
        // A tap reaches onClick, which shows the search accessory view.
        view.findViewById<View>(R.id.btnSearchh).setOnClickListener(this)
    }

    private fun populateData(searchResult: List<TransferDAO>?) {
        // For a null or empty result the empty view is shown and the old adapter is left on the
        // hidden list.
        if (searchResult.isNullOrEmpty()) {
            emptyViewContainer?.visibility = View.VISIBLE
            rvTransferHistory.visibility = View.GONE
        } else {
            emptyViewContainer?.visibility = View.GONE
            rvTransferHistory.visibility = View.VISIBLE
            // Every row is collapsed before a new adapter is built, so each result set starts with
            // no row expanded.
            searchResult.forEach {
                it.setExpanded(false)
            }
            // A new adapter is built on each call; `appWidgetsProperties!!` throws if those
            // properties are null.
            schTransferHistoryNewAdapter = SchTransferHistoryNewAdapter(activity, this, card, searchResult, appWidgetsProperties!!)
            rvTransferHistory.adapter = schTransferHistoryNewAdapter
        }
    }

    private fun removeSpecificTransId(removableTransferDAO: TransferDAO?) {
        transferDAOList?.takeIf { it.isNotEmpty() }?.apply {
            for (i in this.indices) {
                // `&&` binds tighter than `||`, so a row matches on transferId or on
                // recurringTransId, and each test needs a non-null id on the removed item.
                // Example: an item with transferId null and recurringTransId "R1" removes the
                // first row whose recurringTransId is "R1". The break keeps removeAt from shifting
                // the indices still being looped over.
                if (removableTransferDAO?.transferId != null && removableTransferDAO.transferId == this[i].transferId || removableTransferDAO?.recurringTransId != null && removableTransferDAO.recurringTransId == this[i].recurringTransId) {
                    removeAt(i)
                    break
                }
            }
        }
        // The searched list is a separate list object, so the same row has to be removed from it
        // as well.
        transferDAOSearchedList?.takeIf { it.isNotEmpty() }?.apply {
            for (i in this.indices) {
                if (removableTransferDAO?.transferId != null && removableTransferDAO.transferId == this[i].transferId || removableTransferDAO?.recurringTransId != null && removableTransferDAO.recurringTransId == this[i].recurringTransId) {
                    removeAt(i)
                    break
                }
            }
        }
    }

    /**
     * Empty text or an empty full list leaves the shown list and the cached keyword as they were;
     * the search view is hidden in every case. Example: a full list of 5 with 2 matches becomes a
     * new list of those 2, in their original order.
     */
    private fun searchFromList(searchTxt: Editable?) {
        searchTxt?.takeIf { it.toString().isNotEmpty() }?.apply {
            transferDAOList?.takeIf { it.isNotEmpty() }?.apply {
                // Saved before filtering, so that setSearchListener can pass it back to the
                // handler through cachedSearch.
                AppManager.getCacheManager().searchedKeyWordTH = searchTxt.toString()
                // Builds a fresh ArrayList that holds the same TransferDAO objects, with a new
                // TransferSearchFilter for each entry.
                transferDAOSearchedList = this.indices.mapNotNullTo(ArrayList()) { i ->
                    if (TransferSearchFilter().matchesTransfer(searchTxt.toString(), this[i], activity)) this[i] else null
                }
                populateData(transferDAOSearchedList)
            }
        }
        hideSearchView()
    }

    private fun setSearchListener() {
        val accessoryView = LayoutInflater.from(activity).inflate(R.layout.accessory_view, null)
        val searchEditText = accessoryView.findViewById<EditText>(R.id.searchEditText)
        val backImageButton = accessoryView.findViewById<ImageButton>(R.id.imgBackBtn)
        searchEditText.hint = BaseMethods.getMessages(activity, "10971")
        backImageButton.setOnClickListener {
            hideSearchView()
        }
        // Both GO and DONE run the search after the keyboard is hidden; returning true consumes
        // the action, and any other action returns false.
        searchEditText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
                searchFromList(searchEditText.text)
                return@setOnEditorActionListener true
            }
            false
        }
        // Ties the accessory view to the search button as its trigger, focuses the text field and
        // preloads the last cached keyword.
        handle = InputAccessoryViewHandler(activity).with(this).accessoryView(accessoryView).trigger((contentView.findViewById<View>(R.id.btnSearchh))).focus(searchEditText).cachedSearch(AppManager.getCacheManager().searchedKeyWordTH).handle()
    }

    /**
     * Only a ModuleContainer fragment is given the shared data and added on top; any other result
     * is dropped.
     */
    fun addFragmentWithData(taskId: String?, transferDAO: TransferDAO) {
        val item = DashboardMenuItem()
        item.taskId = taskId
        val fragmentObj = BaseMethods.getFragmentForTaskId(activity, item)
        if (fragmentObj is ModuleContainer) {
            fragmentObj.addSharedDataObj("bankTransferDao", transferDAO)
            fragmentObj.addSharedDataObj("true", true)
            // Uses the card matching the transfer's fromReferenceId, not this screen's card.
            fragmentObj.addSharedDataObj("CardDao", Methods.getCardByReferenceNo(transferDAO.fromReferenceId))
            addFragmentOnTop(fragmentObj)
        }
    }

    /**
     * Call the API to delete the selected Recurring Transaction
     */
    fun cancelRecurringTrans(transferDAO: TransferDAO?) {
        showProgressDialog()
        val attachmentService = AppManager.getServiceManager().getService(AttachmentService::class.java)
        // Passes the flag on only when it equals "y" in any case; example: "Y" is sent as "Y",
        // while "N" or null is sent as null.
        val isExternalCard = if (!transferDAO?.isExternalCard.isNullOrEmpty() && "y".equals(transferDAO?.isExternalCard, true)) transferDAO?.isExternalCard else null
        // An ownerACHType of "1" cancels the recurring transfer and "2" the ACH transfer; any
        // other value, or a null transfer, goes to the single-transfer cancel.
        val serverCall = if ("1" == transferDAO?.ownerACHType) {
            attachmentService.cancelRecurringTransfer(transferDAO.recurringTransId, transferDAO.transferId)
        } else if ("2" == transferDAO?.ownerACHType) {
            attachmentService.cancelAchTransfer(transferDAO.transferId, transferDAO.ownerACHType)
        } else {
            attachmentService.cancelSingleTransfer(transferDAO?.transferId, isExternalCard)
        }
        // Errors and failures only hide the progress dialog, so the lists stay unchanged.
        serverCall.enqueue(object : RetrofitCallback<ServerResponse<String>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onFailure(responseCode: ResponseCodes) {
                super.onFailure(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(serverResponse: ServerResponse<String>?) {
                // Removes the row from both lists before the success dialog opens.
                removeSpecificTransId(transferDAO)
                hideProgressDialog()
                showDialogWithBlurredBackground(SchTransferHistorySuccessDialog(activity, this@SchTransferHistorySearchVC, this@SchTransferHistorySearchVC))
            }
        })
    }

    /**
     * Show dialog to show options to delete the Recurring Transactions.
     */
    fun cancelRecurringTransDialog(transferDAO: TransferDAO?) {
        // The dialog gets the transfer and this fragment, which it can use to reach
        // cancelRecurringTrans.
        showDialogWithBlurredBackground(SchTransferHistoryDeleteDialog(activity, this,transferDAO, this))
    }

    /**
     * Call the API to fetch details for the Recurring Transaction
     */
    fun fetchRecTransDetails(transferDAO: TransferDAO) {
        showProgressDialog()
        val attachmentService = AppManager.getServiceManager().getService(AttachmentService::class.java)
        // `card!!` throws before the call is sent if no card came from shared data.
        val serverCall = attachmentService.fetchRecTransDetail(card!!.cardReferenceNo, transferDAO.recurringTransId)
        serverCall.enqueue(object : RetrofitCallback<ServerResponse<RecTransDetailDao>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onFailure(responseCode: ResponseCodes) {
                super.onFailure(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(serverResponse: ServerResponse<RecTransDetailDao>?) {
                hideProgressDialog()
                // A null response or null payload only hides the progress dialog.
                if (serverResponse != null && serverResponse.responsePayload != null) {
                    serverResponse.responsePayload?.let {
                        handleRecTransResponse(it, transferDAO.recurringTransId)
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnSearchh -> {
                handle?.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate runs.
        vc_id = SchTransferHistorySearchVC::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in contentView, which initialize and setSearchListener both read later.
        contentView = inflater.inflate(R.layout.fragment_th_searchresult, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDynamicWidgetSelected(widgetIdentifier: String, cachedSourceParam: String) {
        // Each tag takes the transfer at the adapter's expanded position in
        // transferDAOSearchedList, the list the adapter shows.
        // tagFront opens its front cheque image file, tagBack its back one.
        if (tagFront == widgetIdentifier && schTransferHistoryNewAdapter != null && transferDAOSearchedList != null) {
            val transferDAO = transferDAOSearchedList!![schTransferHistoryNewAdapter!!.expandedPosition]
            val transID = transferDAO.chequeFrontImageBinaryFileId
            // Each tap makes a new DownloadModel, and the card reference number passed to it may
            // be null.
            val downloadModel = DownloadModel()
            downloadModel.fetchAndViewAttachment(this, transID, downloadModel.buildTransferParams(transID, card?.cardReferenceNo, transferDAO))
        }
        if (tagBack == widgetIdentifier && schTransferHistoryNewAdapter != null && transferDAOSearchedList != null) {
            val transferDAO = transferDAOSearchedList!![schTransferHistoryNewAdapter!!.expandedPosition]
            val transID: String = transferDAO.chequeBackImageBinaryFileId
            val downloadModel = DownloadModel()
            downloadModel.fetchAndViewAttachment(this, transID, downloadModel.buildTransferParams(transID, card?.cardReferenceNo, transferDAO))
        }
    }

    override fun onPause() {
        super.onPause()
        // Hidden and then destroyed, so onResume can build a new handle.
        handle?.hide()
        handle?.destroy()
    }

    override fun onResume() {
        super.onResume()
        appControlActivityController().hideFadingEdge()
        // Builds the accessory view and handle again on each resume.
        setSearchListener()
    }

    override fun onStop() {
        super.onStop()
        handle?.hide()
        handle?.destroy()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // When the fragment becomes visible it updates the parent navigation, and if the activity
        // exists it reloads the shared data and rebuilds the list. An already resumed fragment has
        // its old handle destroyed before onResume builds a new one.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(activity, SchTransferHistorySearchVC::class.java.simpleName)
            if (activity != null) {
                getSharedData()
                if (isResumed) {
                    handle?.hide()
                    handle?.destroy()
                }
                onResume()
            }
        }
    }

    fun updateAdapterView() {
        // Only asks the module container to go back one step.
        moduleContainerCallback.goPrev()
    }
}
