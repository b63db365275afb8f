/*
 * Shows gift card transaction search results inside a module container, using two shared lists:
 * "SR" holds the current results and "AL" holds the full list that searches run against. Each time
 * the page becomes visible, it reloads widget properties, fetches both lists again, shows either
 * the results or the no-results container, and builds an input accessory bar whose text field runs
 * a search on Go or Done. A search matches the "AL" list without regard to case across
 * description, id, amount, merchant name and status, then builds a new adapter from the matches.
 * The search button shows the accessory handle, each search hides it, and onPause and onStop hide
 * and destroy it.
 */
package com.i2c.mcpcc.giftcard.fragments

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
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.giftcard.adapters.GiftCardActivityAdapter
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.transactionhistory.model.TransactionHistory
import com.i2c.mobile.base.libraries.InputAccessoryView.InputAccessoryViewHandler
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseConstants
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView

class GiftCardActivitySearch : MCPBaseFragment() {

    private var btnSearch: BaseWidgetView? = null
    private lateinit var rvRecurring: RecyclerView
    /**
     * Full list that every search filters, read from the shared key "AL".
     */
    private var giftTransList: List<TransactionHistory>? = null
    /**
     * Currently shown results, first read from "SR" and replaced by a new list on each search.
     */
    private var giftTransSearchList: MutableList<TransactionHistory>? = null
    private var containerNRF: BaseWidgetView? = null
    private var giftCardActivityViewAdapter: GiftCardActivityAdapter? = null
    private var handle: InputAccessoryViewHandler.Handle? = null
    /**
     * Passed to each new adapter, so it must be loaded before populateData runs; onActivityCreated
     * and setMenuVisibility both load it first.
     */
    private lateinit var giftCardAppWidgetsProperties: Map<String, Map<String, String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = GiftCardActivitySearch::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView =
            inflater.inflate(R.layout.fragments_giftcard_activity_search, container, false)
        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.addData("prevScreen", getVCid())
        moduleContainerCallback.jumpTo("GiftCardActivity")
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        giftCardAppWidgetsProperties =
            RoomDataBaseUtil.getVcPropertiesMapAwait("GiftCardActivityView")
        // initialize must run before setListeners and populateData, because they use the views it
        // finds; fetchSharedData must run before populateData so the list is set.
        fetchSharedData()
        initialize()
        setListeners()
        populateData(giftTransSearchList)
    }

    private fun fetchSharedData() {
        // Both casts are to non-null types, so the two shared keys must hold lists when this runs.
        giftTransSearchList =
            moduleContainerCallback.getSharedObjData("SR") as MutableList<TransactionHistory>
        giftTransList =
            moduleContainerCallback.getSharedObjData("AL") as List<TransactionHistory>
    }

    private fun initialize() {
        btnSearch = contentView.findViewById(R.id.btnSearchIcon)
        rvRecurring = contentView.findViewById(R.id.rvGiftCardSearch)
        rvRecurring.layoutManager = LinearLayoutManager(activity)
        containerNRF = contentView.findViewById(R.id.containerWdgtNRF)
    }

    private fun setListeners() {
        btnSearch?.setOnClickListener(this)
    }

    /**
     * True when any of the five fields contains the search text; for example, the query "coffee"
     * matches a transaction whose merchantName is "Coffee Shop".
     */
    private fun listContainsText(
        searchTxt: String?,
        transactionHistory: TransactionHistory?
    ): Boolean {
        return containsText(
            transactionHistory?.transDesc, searchTxt
        ) || containsText(
            transactionHistory?.transId, searchTxt
        ) || containsText(
            transactionHistory?.amount, searchTxt
        ) || containsText(
            transactionHistory?.merchantName, searchTxt
        ) || containsText(transactionHistory?.transStatus, searchTxt)
    }

    /**
     * A null or empty value on either side returns false, so empty fields never match; both sides
     * are lowercased with the same app locale before the substring test.
     */
    private fun containsText(str1: String?, str2: String?): Boolean {
        return if (str1.isNullOrEmpty() || str2.isNullOrEmpty()) {
            false
        } else str1.lowercase(BaseConstants.Values.LOCALE)
            .contains(str2.lowercase(BaseConstants.Values.LOCALE))
    }

    /**
     * A null or empty list shows the no-results container; otherwise a new adapter is built on
     * every call instead of updating the old one.
     */
    private fun populateData(searchResult: List<TransactionHistory>?) {
        if (!searchResult.isNullOrEmpty()) {
            containerNRF?.visibility = View.GONE
            rvRecurring.visibility = View.VISIBLE
            giftCardActivityViewAdapter = GiftCardActivityAdapter(
                activity, searchResult,
                giftCardAppWidgetsProperties, this
            )
            rvRecurring.adapter = giftCardActivityViewAdapter
        } else {
            containerNRF?.visibility = View.VISIBLE
            rvRecurring.visibility = View.GONE
        }
    }

    private fun searchFromList(searchTxt: Editable?) {
        // Blank text or an empty full list leaves the current results and the cached keyword
        // unchanged, but the handle is still hidden below.
        if (!BaseMethods.isNullOrEmptyString(searchTxt?.toString()) && !giftTransList.isNullOrEmpty()) {
            // The cached keyword is passed to cachedSearch when setSearchListener rebuilds the
            // handle.
            AppManager.getCacheManager().searchedKeyWordTH = searchTxt.toString()
            // Earlier results are discarded; if nothing matches, the list stays empty and
            // populateData shows the no-results container.
            giftTransSearchList = java.util.ArrayList()
            for (i in giftTransList!!.indices) {
                if (listContainsText(searchTxt.toString(), giftTransList!![i])) {
                    giftTransSearchList?.add(giftTransList!![i])
                }
            }
            populateData(giftTransSearchList)
        }
        handle?.hide()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btnSearchIcon) {
            // This only shows the handle; while handle is null, the click does nothing here.
            handle?.show()
        }
    }

    private fun setSearchListener() {
        val accessoryView =
            LayoutInflater.from(activity).inflate(R.layout.accessory_view, null)
        val editText = accessoryView.findViewById<EditText>(R.id.searchEditText)
        val ivClose = accessoryView.findViewById<ImageButton>(R.id.imgBackBtn)
        editText.hint = BaseMethods.getMessages(activity, "10971")
        ivClose.setOnClickListener {
            if (handle != null) {
                handle!!.hide()
            }
        }
        // Only Go or Done hides the keyboard and searches; other actions return false and are left
        // to default handling.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                val inputManager = activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    editText.windowToken, 0
                )
                searchFromList(editText.text)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        // The handle is rebuilt each time the page becomes visible or resumes while visible, and
        // onPause/onStop destroy it.
        // onClick only shows it.
        handle = InputAccessoryViewHandler(activity)
            .with(this).accessoryView(accessoryView)
            .trigger(contentView.findViewById(R.id.btnSearchIcon))
            .focus(editText)
            .cachedSearch(AppManager.getCacheManager().searchedKeyWordTH).handle()
    }

    /**
     * The properties reload and the navigation update run on every visible call; the activity
     * check skips the shared data, display and handle steps while the fragment is not attached.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            giftCardAppWidgetsProperties =
                RoomDataBaseUtil.getVcPropertiesMapAwait("GiftCardActivityView")
            moduleContainerCallback.updateParentNavigation(
                context,
                GiftCardActivitySearch::class.java.simpleName
            )
            if (activity != null) {
                fetchSharedData()
                populateData(giftTransSearchList)
                setSearchListener()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the handle only for the visible page.
        if (isMenuVisible && activity != null) {
            setSearchListener()
        }
    }

    override fun onPause() {
        super.onPause()
        // The handle is hidden before it is destroyed; the field keeps the reference until
        // setSearchListener assigns a new handle.
        if (handle != null) {
            handle!!.hide()
            handle!!.destroy()
        }
    }

    override fun onStop() {
        super.onStop()
        if (handle != null) {
            handle!!.hide()
            handle!!.destroy()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
