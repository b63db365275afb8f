/*
 * Shows a list of transfer search results and lets the user search the full transfer list again.
 * When the fragment becomes visible, it reads the searched list, the full list and the card from
 * the module container's shared data under "SR", "AL" and "CD". It then binds the views and
 * displays the searched list. Each resume builds a fresh InputAccessoryViewHandler with a search
 * box, triggered by btnSearchh. Submitting that box filters the full list into a new searched list
 * and rebuilds the adapter. The cheque image widgets then index into that same list.
 */
package com.i2c.mcpcc.trasnferhistory.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.trasnferhistory.adapters.TransferHistoryNewAdapter
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.libraries.InputAccessoryView.InputAccessoryViewHandler
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView

class TransferHistorySearchVC : MCPBaseFragment() {
    private var emptyViewContainer: BaseWidgetView? = null
    private lateinit var rvTransferHistory: EndlessRecyclerView

    private var transferHistoryNewAdapter: TransferHistoryNewAdapter? = null
    private var card: CardDao? = null
    private var handle: InputAccessoryViewHandler.Handle? = null
    private var transferDAOSearchedList: MutableList<TransferDAO>? = null
    private var transferDAOList: List<TransferDAO>? = null
    /**
     * Runs on every visible transition, so the lists and card are re-read each time rather than
     * kept from a previous display. initialize must come before populateData, because
     * rvTransferHistory is lateinit and would throw if populateData touched it first.
     */
    private fun getSharedData() {
        transferDAOSearchedList = moduleContainerCallback.getSharedObjData("SR") as? MutableList<TransferDAO>
        transferDAOList = moduleContainerCallback.getSharedObjData("AL") as? MutableList<TransferDAO>
        card = moduleContainerCallback.getSharedObjData("CD") as? CardDao
        initialize(contentView)
        populateData(transferDAOSearchedList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = TransferHistorySearchVC::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView = inflater.inflate(R.layout.fragment_th_searchresult, container, false)
        return contentView
    }

    /**
     * Sets the list's layout manager and routes btnSearchh clicks to this fragment's onClick,
     * which opens the search accessory view.
     */
    private fun initialize(view: View) {
        rvTransferHistory = view.findViewById(R.id.ervTransferHistory)
        emptyViewContainer = view.findViewById(R.id.emptyViewNRF)
        val layout = view.findViewById<BaseWidgetView>(R.id.btnSearchh)
        rvTransferHistory.layoutManager = LinearLayoutManager(activity)
        layout.setOnClickListener(this)
    }

    /**
     * A null or empty list shows the empty view and hides the list, and leaves the previous
     * adapter in the field. Otherwise every row's isExpanded is reset to false and a new adapter
     * is built, so no row carries an expanded state over from an earlier display.
     */
    private fun populateData(searchResult: List<TransferDAO>?) {
        if (searchResult != null && !searchResult.isEmpty()) {
            emptyViewContainer?.visibility = View.GONE
            rvTransferHistory.visibility = View.VISIBLE
            for (i in searchResult.indices) {
                searchResult[i].isExpanded = false
            }
            transferHistoryNewAdapter =
                TransferHistoryNewAdapter(this, card, searchResult, appWidgetsProperties)
            rvTransferHistory.adapter = transferHistoryNewAdapter
        } else {
            emptyViewContainer?.visibility = View.VISIBLE
            rvTransferHistory.visibility = View.GONE
        }
    }

    /**
     * Blank text, or an empty or null full list, leaves the displayed results as they are.
     * Otherwise the keyword is cached and each item of the full list is tested with
     * TransferSearchFilter. Example: if 2 of 5 transfers match, the adapter shows those 2; if none
     * match, the empty view appears.
     */
    private fun searchFromList(searchTxt: Editable?) {
        if (searchTxt != null && searchTxt.toString().length > 0) {
            if (!transferDAOList.isNullOrEmpty()) {
                AppManager.getCacheManager().setSearchedKeyWordTH(searchTxt.toString())
                transferDAOSearchedList = ArrayList()
                for (i in transferDAOList!!.indices) {
                    if (TransferSearchFilter().containsSearchTextInTransfer(
                            searchTxt.toString(),
                            transferDAOList!![i], activity
                        )
                    ) {
                        if (transferDAOSearchedList != null) {
                            transferDAOSearchedList!!.add(transferDAOList!![i])
                        }
                    }
                }
                populateData(transferDAOSearchedList)
            }
        }
        // The accessory view is hidden whether or not a search actually ran.
        if (handle != null) {
            handle!!.hide()
        }
    }

    /**
     * Inflates the accessory view with a search field and a back button. The cached keyword from
     * the last search is passed to the new handle through cachedSearch.
     */
    private fun setSearchListener() {
        val view = LayoutInflater.from(activity).inflate(R.layout.accessory_view, null)

        val searchEditText = view.findViewById<EditText>(R.id.searchEditText)
        val imgBackBtn = view.findViewById<ImageButton>(R.id.imgBackBtn)
        searchEditText.setHint(BaseMethods.getMessages(activity, "10971"))
        imgBackBtn.setOnClickListener(View.OnClickListener { if (handle != null) handle!!.hide() })
        // Only GO or DONE hides the keyboard, runs the search and consumes the event. Any other
        // action returns false, so the field handles it normally.
        searchEditText.setOnEditorActionListener(TextView.OnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
                searchFromList(searchEditText.text)
                return@OnEditorActionListener true
            }
            false
        })
        // The old handle is hidden and destroyed first, because this runs on each resume and would
        // otherwise leave a handle attached alongside the new one.
        handle?.hide()
        handle?.destroy()
        handle = InputAccessoryViewHandler(activity)
            .with(this)
            .accessoryView(view)
            .trigger(contentView.findViewById(R.id.btnSearchh))
            .focus(searchEditText)
            .cachedSearch(AppManager.getCacheManager().searchedKeyWordTH)
            .handle()
    }

    /**
     * Resolves the fragment for taskId. Only a ModuleContainer is used; any other result opens
     * nothing. The container is seeded with the transfer, the partial-transfer flag and the card
     * whose reference matches the transfer's fromReferenceId, then pushed on top.
     */
    fun addFragmentWithData(taskId: String?, transferDAO: TransferDAO) {
        val dashboardMenuItem = DashboardMenuItem()
        dashboardMenuItem.setTaskId(taskId)
        val fragment = BaseMethods.getFragmentForTaskId(activity, dashboardMenuItem)
        if (fragment is ModuleContainer) {
            fragment.addSharedDataObj("bankTransferDao", transferDAO)
            fragment.addWidgetSharedData("true", "true")
            fragment.addSharedDataObj("partialC2BShareTransfer", true)
            fragment.addSharedDataObj("CardDao", Methods.getCardByReferenceNo(transferDAO.fromReferenceId))
            addFragmentOnTop(fragment)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The handle is created in onResume, so a click before the first resume does nothing.
            R.id.btnSearchh -> if (handle != null) {
                handle!!.show()
            }
        }
    }

    override fun onDynamicWidgetSelected(widgetIdentifier: String, cachedSourceParam: String) {
        // "34" opens the cheque front image and "36" the back image. The row is the adapter's
        // expandedPosition, looked up in transferDAOSearchedList, the list the adapter shows.
        if ("34" == widgetIdentifier) {
            // expandedPosition must be a valid index into transferDAOSearchedList for either
            // branch to find its row.
            if (transferHistoryNewAdapter != null) {
                if (transferDAOSearchedList != null) {
                    val mediaId =
                        transferDAOSearchedList?.get(transferHistoryNewAdapter!!.expandedPosition)?.chequeFrontImageBinaryFileId
                    val model = DownloadModel()
                    model.fetchAndViewAttachment(
                        this, mediaId, model.buildTransferParams(
                            mediaId, card?.cardReferenceNo,
                            transferDAOSearchedList?.get(transferHistoryNewAdapter!!.expandedPosition)
                        )
                    )
                }
            }
        }
        if ("36" == widgetIdentifier) {
            if (transferHistoryNewAdapter != null) {
                if (transferDAOSearchedList != null) {
                    val mediaId: String =
                        transferDAOSearchedList!![transferHistoryNewAdapter!!.expandedPosition].chequeBackImageBinaryFileId
                    val model = DownloadModel()
                    model.fetchAndViewAttachment(
                        this, mediaId, model.buildTransferParams(
                            mediaId, card!!.cardReferenceNo,
                            transferDAOSearchedList?.get(transferHistoryNewAdapter!!.expandedPosition)
                        )
                    )
                }
            }
        }
    }

    /**
     * The field still holds the destroyed handle after this; setSearchListener replaces it on the
     * next resume.
     */
    override fun onPause() {
        super.onPause()
        if (handle != null) {
            handle!!.hide()
            handle!!.destroy()
        }
    }

    override fun onResume() {
        super.onResume()
        appControlActivityController().hideFadingEdge()
        setSearchListener()
    }

    override fun onStop() {
        super.onStop()
        if (handle != null) {
            handle!!.hide()
            handle!!.destroy()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                activity,
                TransferHistorySearchVC::class.java.simpleName
            )
            // Calling onResume directly rebuilds the search handle against the freshly bound
            // views. This is needed because visibility changes inside the container may not pass
            // through the normal lifecycle.
            if (null != activity) {
                getSharedData()
                onResume()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
