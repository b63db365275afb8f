/*
 * Shows the user's friends-and-family list and lets them search it, add a member, edit one,
 * transfer funds to one or delete one. Loading starts when a card loads, or when the page becomes
 * visible with a refresh flag set. fetchFnFList stores the returned accounts in fnFServerList and
 * the app session, then initFnFAdapter either shows the empty layout or binds an FnfAdapter. The
 * bottom Add and Search buttons are set up again through moduleContainerCallback after each load,
 * deletion and visibility change, based on whether the list is empty. Search, edit, add and
 * transfer all pass their data to other screens through shared-data keys before jumping there, and
 * deletion needs a confirmation dialog first.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.adapter.FnfAdapter
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.friendsandfamily.response.DeleteResponse
import com.i2c.mcpcc.friendsandfamily.response.FnfAccountsResponse
import com.i2c.mcpcc.friendsandfamily.response.MiscBuddyParamBean
import com.i2c.mcpcc.model.BuddyDao
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.GenericInfoDialog
import com.i2c.mobile.base.libraries.InputAccessoryView.InputAccessoryViewHandler
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseConstants
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class FnFList : MCPBaseFragment() {
    /**
     * Holds whichever dialog was shown last, either the delete confirmation or the delete success
     * dialog; button "6" dismisses whatever it holds at that moment.
     */
    private var deleteFnFDialog: GenericInfoDialog? = null
    /**
     * Set by deleteItemDialog and read only when the confirm button is pressed, so the dialog and
     * the request act on the same member.
     */
    private var deletedBuddy: BuddyDao? = null
    /**
     * The latest list from the server or from a delete response. Whether it is empty decides the
     * bottom menu layout in onRefreshUI, setupBottomMenu and the delayed refresh in
     * setMenuVisibility.
     */
    private var fnFServerList: List<BuddyDao>? = null
    private var rvFnfList: EndlessRecyclerView? = null
    /**
     * Comma-separated option codes from miscParameters.addFnfOptions, split later by
     * fetchFnFOptions; it stays null until a fetch returns miscParameters.
     */
    private var fnfOptionsArray: String? = null
    private var fnfConfig: MiscBuddyParamBean? = null
    private var fnfAdapter: FnfAdapter? = null
    /**
     * Assigned the size of the fetched list in fetchFnFList; the scroll listener fetches again
     * only while this exceeds the current list size.
     */
    private var totalNoOfBuddies = 0
    /**
     * Search accessory handle; it is replaced each time setSearchListener runs, so the Search and
     * back buttons always act on the newest accessory view.
     */
    private var handle: InputAccessoryViewHandler.Handle? = null
    /**
     * Guards against starting a second fetch from the scroll listener; it is set true there and
     * reset at the end of initFnFAdapter.
     */
    private var isfnfsLoading: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the identifier is already in place for anything the
        // base class does during its own onCreate.
        vc_id = FnFList::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(R.layout.fragment_fnf_list, container, false)
        return contentView
    }

    /**
     * Binds the list and the in-page add button; the list data arrives later, through onCardLoad.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rvFnfList = contentView.findViewById(R.id.rvFnFList)
        var btnAddNewFnf = contentView.findViewById<View>(R.id.btnAddNewFnf)
        var widgetBtnFnF: ButtonWidget? = null
        // The add button is only usable when the view is a BaseWidgetView that wraps a
        // ButtonWidget; otherwise widgetBtnFnF stays null and no touch listener is attached.
        if (btnAddNewFnf as? BaseWidgetView != null) {
            if (btnAddNewFnf.getWidgetView() as? ButtonWidget != null) {
                widgetBtnFnF = btnAddNewFnf.getWidgetView() as ButtonWidget
            }
        }
        rvFnfList?.run {
            layoutManager = LinearLayoutManager(activity)
        }
        widgetBtnFnF?.run {
            setTouchListener {
                fetchFnFOptions()
            }
        }
    }

    /**
     * Every card load triggers a fresh fetch of the list.
     */
    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        fetchFnFList()
    }


    override fun onRefreshUI() {
        super.onRefreshUI()
        setupBottomMenu(!fnFServerList.isNullOrEmpty())
        // Forces Add visible after setupBottomMenu, even when the list is empty and
        // setupBottomMenu has hidden it.
        moduleContainerCallback.setMenuBtnVisibility("Add", true)
    }

    /**
     * Setup no buddy found layout and hide fnf list
     */
    private fun setupNoBuddyFoundLayout() {
        rvFnfList?.visibility = View.GONE
        contentView?.findViewById<FrameLayout>(R.id.llNoFnfFound)?.visibility = View.VISIBLE
    }

    /**
     * A null or false showMenus takes the else branch. That branch hides Search and shows Add only
     * when fnFServerList is non-empty, so callers that pass false for an empty list end up with
     * Add hidden.
     */
    private fun setupBottomMenu(showMenus: Boolean?) {
        // Sub-menus are closed first, so a menu left open by a previous state does not stay over
        // the new button setup.
        controller()?.hideSubMenus()
        if (showMenus == true) {
            moduleContainerCallback?.setMenuBtnVisibility("Add", true)
            moduleContainerCallback?.setMenuBtnImage(RYT_BTN_IMG_NAME, "Add")
            moduleContainerCallback?.setMenuBtnState("Add", false)
            moduleContainerCallback?.setMenuBtnListener("Add", View.OnClickListener {
                fetchFnFOptions()
            })
            moduleContainerCallback?.setMenuBtnListener("Search", View.OnClickListener {
                handle?.show()
                hideSearchBtn()
            })
            moduleContainerCallback?.setMenuBtnVisibility("Search", true)
            moduleContainerCallback?.setMenuBtnState("Search", false)
        } else {
            moduleContainerCallback?.setMenuBtnVisibility("Add", !fnFServerList.isNullOrEmpty())
            moduleContainerCallback?.setMenuBtnImage(RYT_BTN_IMG_NAME, "Add")
            moduleContainerCallback?.setMenuBtnVisibility("Search", false)
        }
    }

    /*
   init adapter
    */
    private fun initFnFAdapter(serverFnFList: List<BuddyDao>?) {
        if (serverFnFList.isNullOrEmpty()) {
            setupNoBuddyFoundLayout()
            setupBottomMenu(false)
            moduleContainerCallback.setMenuBtnVisibility("Add", false)
            moduleContainerCallback.setMenuBtnState("Add", false)
            moduleContainerCallback.setMenuBtnListener("Add", {
                fetchFnFOptions()
            })
        } else {
            setupBottomMenu(true)
            val llNoFnfFound = (contentView.findViewById(R.id.llNoFnfFound) as? BaseWidgetView)
            llNoFnfFound?.visibility = View.GONE
            rvFnfList?.visibility = View.VISIBLE
            // This runs on every non-empty init, and each call adds one more scroll listener to
            // the RecyclerView.
            setScrollingListener()
            fnfAdapter = FnfAdapter(serverFnFList, this, editFnFCallBack, transferFundsCallBack, null)
            rvFnfList?.adapter = fnfAdapter
        }
        isfnfsLoading = false
    }

    private fun setScrollingListener() {
        rvFnfList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                // Fires when no load is in progress and the last visible item position equals the
                // child count minus one, meaning the last attached row is on screen.
                if (!isfnfsLoading && layoutManager != null && recyclerView.childCount - 1 == layoutManager.findLastVisibleItemPosition()) {
                    if (fnFServerList != null) {
                        if (totalNoOfBuddies > fnFServerList?.size!!) {
                            isfnfsLoading = true
                            fetchFnFList()
                        }
                    }
                }
            }
        })
    }

    /**
     * Edit FnFCallback
     */
    private val editFnFCallBack = View.OnClickListener { view ->
        var i = view?.tag
        val selectedBuddy = if (i is BuddyDao) i else null
        baseModuleCallBack?.addWidgetSharedData("FnFName", getBuddyFullName(selectedBuddy))
        baseModuleCallBack?.addWidgetSharedData("FnFAddedInfo", selectedBuddy?.address)
        baseModuleCallBack?.addWidgetSharedData("accountNickName", selectedBuddy?.buddyNick)
        moduleContainerCallback?.addWidgetSharedData("selectedBuddyProfileImage", "${selectedBuddy?.profileImage}")
        moduleContainerCallback?.addSharedDataObj("selectedBuddy", selectedBuddy)
        moduleContainerCallback?.addSharedDataObj(FNF_CONFIG, fnfConfig)
        // An isExternalCard value of "Y", in any case, opens the external-member editor; any other
        // value, including null, opens the regular detail editor.
        if (!selectedBuddy?.isExternalCard.isNullOrEmpty() && "Y".equals(selectedBuddy?.isExternalCard, true)) {
            moduleContainerCallback?.jumpTo(EditExternalMember::class.java.simpleName)
        } else {
            moduleContainerCallback?.jumpTo(EditFnFDetail::class.java.simpleName)
        }
    }

    /**
     * Transfer funds callback
     */
    private val transferFundsCallBack = View.OnClickListener { view ->
        var dashboardMenuItem = DashboardMenuItem()
        dashboardMenuItem.setTaskId("m_ShareTransfer")
        var fragment = BaseMethods.getFragmentForTaskId(activity, dashboardMenuItem)
        if (fragment is ModuleContainer) {
            (fragment as ModuleContainer).addData("show_fnf_card_picker_vc", "Y")
            (fragment as ModuleContainer).addSharedDataObj("selectedBuddy", view.tag)
            addFragmentOnTopWithFadeAnimation(fragment)

        }
    }

    /**
     * Delete buddy
     */
    private fun deleteBuddyFromDetailsScreen(buddy: BuddyDao?) {
        var buddySerialNo = buddy?.buddySerialNo
        val call = AppManager.getServiceManager().getService(FnfService::class.java).deleteBuddy(buddySerialNo)
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<DeleteResponse>>(activity) {
            override fun onSuccess(updatedFnFListResponse: ServerResponse<DeleteResponse>?) {
                hideProgressDialog()
                if (updatedFnFListResponse?.getResponsePayload() != null) {
                    fnFServerList = updatedFnFListResponse?.getResponsePayload()?.fnfAccounts
                    ServiceLocator.getAppSession().buddies = fnFServerList
                    // After the last member is deleted, the view switches to the empty layout
                    // instead of updating the adapter.
                    if (fnFServerList.isNullOrEmpty()) {
                        setupNoBuddyFoundLayout()
                        setupBottomMenu(false)
                        moduleContainerCallback.setMenuBtnState("Add", false)
                    } else {
                        if (fnfAdapter != null) {
                            fnfAdapter?.updateDataSet(fnFServerList)
                        } else {
                            initFnFAdapter(fnFServerList)
                        }
                    }
                    deleteFnFDialog = GenericInfoDialog(activity, "FnFDeleteSuccessDialog", this@FnFList)
                    (activity as? BaseActivity)?.showBlurredDialog(deleteFnFDialog)
                }
            }

            // Both failure paths hide the progress dialog, so the spinner shown before enqueue
            // never stays on screen after an error.
            override fun showFailureError(responseCode: ResponseCodes?) {
                super.showFailureError(responseCode)
                hideProgressDialog()
            }


            override fun onFailure(responseCode: ResponseCodes?) {
                hideProgressDialog()
                super.onFailure(responseCode)
            }
        })
    }

    /**
     * Shared by the search back button, the Search menu action and the search submit, so it resets
     * Add and closes sub-menus in all three cases.
     */
    private fun hideSearchBtn() {
        moduleContainerCallback.setMenuBtnState("Add", false)
        controller()?.hideSubMenus()
    }

    /**
     * Case-insensitive substring test using BaseConstants.Values.LOCALE. For example, text "Smith"
     * and query "MI" give true. A null or empty text or query always gives false.
     */
    private fun containsText(text: String?, s: String?): Boolean {
        if (text.isNullOrEmpty() || s.isNullOrEmpty()) {
            return false
        }
        return text.lowercase(BaseConstants.Values.LOCALE).contains(s.lowercase(BaseConstants.Values.LOCALE))
    }

    /**
     * Publishes one shared-data flag per recognised code, matching case-insensitively, and ignores
     * unknown codes. For example, "N","E" sets firstAddFnFOption "N", nameSearchOption "N" and
     * emailSearchOption "E". Flags from earlier calls are not cleared.
     */
    private fun setSearchOptions(fnfOptions: Array<String>?) {
        if (fnfOptions.isNullOrEmpty()) {
            return
        }
        for (item in fnfOptions) {
            moduleContainerCallback.addWidgetSharedData("firstAddFnFOption", fnfOptions[0])
            if (item.equals("E", true)) {
                moduleContainerCallback.addWidgetSharedData("emailSearchOption", "E")
            } else if (item.equals("N", true)) {
                moduleContainerCallback.addWidgetSharedData("nameSearchOption", "N")
            } else if (item.equals("C", true)) {
                moduleContainerCallback.addWidgetSharedData("accountNoSearchOption", "C")
            } else if (item.equals("P", true)) {
                moduleContainerCallback.addWidgetSharedData("phoneSearchOption", "P")
            }
        }
    }

    /**
     * Fetches the complete member list. Add and Search are hidden as soon as a response arrives,
     * and they come back only through initFnFAdapter or a later menu refresh.
     */
    private fun fetchFnFList() {

        val call = AppManager.getServiceManager().getService(FnfService::class.java).fetchFnfAccounts()
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<FnfAccountsResponse>>(activity) {
            override fun onSuccess(serverResponse: ServerResponse<FnfAccountsResponse>?) {
                hideProgressDialog()
                moduleContainerCallback.setMenuBtnVisibility("Add", false);
                moduleContainerCallback.setMenuBtnVisibility("Search", false);
                // A payload without fnfAccounts leaves the list, the session, the options and the
                // config as they were.
                if (serverResponse?.getResponsePayload()?.fnfAccounts != null) {
                    setSearchListener()
                    ServiceLocator.getAppSession().buddies = serverResponse?.getResponsePayload()?.fnfAccounts

                    fnFServerList = serverResponse?.getResponsePayload()?.fnfAccounts
                    // The count equals the list just received; for example, 12 accounts give
                    // totalNoOfBuddies 12.
                    totalNoOfBuddies = fnFServerList!!.size
                    // fnfOptionsArray keeps its earlier value when miscParameters is absent, and
                    // it is shared under FNF_OPTIONS only when present.
                    if (serverResponse?.getResponsePayload()?.miscParameters != null) {
                        fnfOptionsArray = serverResponse?.getResponsePayload()?.miscParameters?.addFnfOptions
                        moduleContainerCallback.addSharedDataObj(FNF_OPTIONS, fnfOptionsArray)

                    }
                    initFnFAdapter(fnFServerList)
                    moduleContainerCallback?.let { BaseMethods.setViewFocus(it.getLeftButton()) }
                    // Assigned after the adapter is built. The edit callback and fetchFnFOptions
                    // read it only on later clicks, so it is set by the time they use it.
                    fnfConfig = serverResponse?.getResponsePayload()?.externalFNFParameters
                }
            }

            override fun onError(responseCode: ResponseCodes?) {
                super.onError(responseCode)
                hideProgressDialog()
            }
        })
    }

    /**
     * Runs each time the page is shown again inside the module container. It clears the cached
     * search keyword, refetches when a child screen set a refresh flag to "1", and then resets the
     * flags.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            AppManager.getCacheManager().setSearchedKeyWordTH("")
            moduleContainerCallback.updateParentNavigation(activity, FnFList::class.java.simpleName)
            if (rvFnfList != null) {
                // Both flags need rvFnfList to exist, so a visibility change that happens before
                // onActivityCreated never starts a fetch.
                if (!moduleContainerCallback.getData("shouldRequestFnf").isNullOrEmpty() && "1".equals(moduleContainerCallback.getData("shouldRequestFnf"), true)) {
                    fetchFnFList()
                }
            }

            if (rvFnfList != null) {
                if (!moduleContainerCallback.getData("shouldRequestEditFnf").isNullOrEmpty() && "1".equals(moduleContainerCallback.getData("shouldRequestEditFnf"), true)) {
                    fetchFnFList()
                }
            }
            // A "Y" flag from another screen rebuilds the search accessory, which also empties its
            // text field.
            if ("should_clear_search_bar".isNotEmpty() && "Y".equals(moduleContainerCallback.getWidgetSharedData("should_clear_search_bar"), true)) {
                setSearchListener()
            }
            // The flags are reset only after they are checked, so each request made by a child
            // screen causes at most one refetch per flag.
            moduleContainerCallback.addData("shouldRequestFnf", "0")
            moduleContainerCallback.addData("shouldRequestEditFnf", "0")
            moduleContainerCallback.addWidgetSharedData("should_clear_search_bar", "N")
            // Refresh the bottom menu shortly after the page is shown
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                // Runs 100 ms after the page is shown and sets the menu from whether the current
                // list is empty.
                setupBottomMenu(if (fnFServerList.isNullOrEmpty()) false else true)
            }, 100)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val deleteFnfDialogClickCallback = object : DialogCallback {
        override fun onButtonClick(buttonTag: String, vcid: String) {
            // Button tag "5" confirms the deletion and "6" dismisses the current dialog; any other
            // tag is ignored.
            when (buttonTag) {
                "5" -> {
                    if (deletedBuddy != null) {
                        deleteBuddyFromDetailsScreen(deletedBuddy)
                    }

                }
                "6" -> {
                    if (deleteFnFDialog != null) deleteFnFDialog?.dismiss()
                }

            }
        }

        override fun onTextChange(vcid: String) {

        }
    }

    /**
     * Stores the member and puts its nickname into widget data under the $MemberName$ key. It then
     * shows the confirmation dialog and attaches the click callback that performs the delete.
     */
    fun deleteItemDialog(buddyItem: BuddyDao?) {
        deletedBuddy = buddyItem
        CacheManager.getInstance().addWidgetData("\$MemberName\$", deletedBuddy?.buddyNick)
        deleteFnFDialog = GenericInfoDialog(activity, "ConfirmFnFDeleteDialog", this@FnFList)
        (activity as? BaseActivity)?.showBlurredDialog(deleteFnFDialog)
        deleteFnFDialog?.setClickCallBack(deleteFnfDialogClickCallback)
    }

    /**
     * Get buddy full name.
     */
    private fun getBuddyFullName(buddy: BuddyDao?): String {
        if (!buddy?.lastName.isNullOrEmpty() && !buddy?.firstName.isNullOrEmpty()) {
            return "${buddy?.firstName} ${buddy?.lastName}"
        } else if (buddy?.lastName.isNullOrEmpty() && !buddy?.firstName.isNullOrEmpty()) {
            return buddy!!.firstName!!
        } else if (buddy?.firstName.isNullOrEmpty() && !buddy?.lastName.isNullOrEmpty()) {
            return buddy!!.lastName!!
        }
        return ""
    }

    /**
     * Inflates a new search accessory view each time and replaces handle. The field starts empty,
     * with its hint taken from a stored message text, and the handler receives the cached keyword
     * through cachedSearch.
     */
    private fun setSearchListener() {
        val inflater = LayoutInflater.from(activity)
        val accessoryView = inflater.inflate(R.layout.accessory_view, null)
        val searchEditText = accessoryView.findViewById<EditText>(R.id.searchEditText)
        var imgBackBtn = accessoryView.findViewById<ImageButton>(R.id.imgBackBtn)
        searchEditText.setHint(RoomDataBaseUtil.getMessageText("11444"))
        searchEditText.setText("")
        handle = this.activity?.let {
            InputAccessoryViewHandler(it).with(this).accessoryView(accessoryView).focus(searchEditText).cachedSearch(AppManager.getCacheManager().getSearchedKeyWordTH()).handle()
        }

        setSearchViewListeners(imgBackBtn, searchEditText)

    }

    private fun setSearchViewListeners(imgBackBtn: ImageButton?, searchEditText: EditText?) {
        imgBackBtn?.setOnClickListener {
            handle?.hide()
            hideSearchBtn()
        }
        // Only the Go and Done actions run the search and consume the event; other actions return
        // false, so the default editor handling still applies.
        searchEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                hideDialogKeyboard(searchEditText)
                searchFromFnFList(searchEditText.text)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun hideDialogKeyboard(search: EditText?) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(search?.windowToken, 0)
    }

    /**
     * Filters the session's buddies, not fnFServerList, and caches the query for later. An empty
     * query or an empty session gives an empty result, yet the search result screen is still
     * opened.
     */
    private fun searchFromFnFList(searchTxt: Editable?) {
        val searchedBuddiesList: ArrayList<BuddyDao> = ArrayList()
        var buddies = ServiceLocator.getAppSession().buddies
        if (!searchTxt.isNullOrEmpty() && !buddies.isNullOrEmpty()) {
            AppManager.getCacheManager().setSearchedKeyWordTH("$searchTxt")
            for (i in 0 until buddies!!.size) {
                if (listContainsText(searchTxt.toString(), buddies!![i])) {
                    searchedBuddiesList.add(buddies[i])
                }
            }
        }
        handle?.hide()
        hideSearchBtn()
        gotoSearchVC(searchedBuddiesList)
    }

    private fun gotoSearchVC(searchedBuddiesList: ArrayList<BuddyDao>) {
        moduleContainerCallback.addSharedDataObj(LOCAL_SEARCH_RESULT, searchedBuddiesList)
        moduleContainerCallback.jumpTo(FnFListSearch::class.java.simpleName)
    }

    /**
     * A member matches when any of the nine listed fields contains the query. First and last names
     * are not among these fields.
     */
    private fun listContainsText(searchTxt: String?, buddyDAO: BuddyDao?): Boolean {
        return containsText(buddyDAO?.buddyNick, searchTxt) ||
                containsText(buddyDAO?.address, searchTxt) ||
                containsText(buddyDAO?.comments, searchTxt) ||
                containsText(buddyDAO?.cardNumber, searchTxt) ||
                containsText(buddyDAO?.createdOn, searchTxt) ||
                containsText(buddyDAO?.emailAddress, searchTxt) ||
                containsText(buddyDAO?.mobileNo, searchTxt) ||
                containsText(buddyDAO?.dateOfBirth, searchTxt) ||
                containsText(buddyDAO?.maskedCardNo, searchTxt)
    }

    /**
     * The search option flags are published first. Then the add flow goes to the internal/external
     * chooser when showAddExternalFnF is "Y", or otherwise hides Add and Search and opens the
     * search options screen.
     */
    private fun fetchFnFOptions() {
        if (fnfOptionsArray != null) {
            setSearchOptions(fnfOptionsArray?.split(",")?.toTypedArray())
        }
        if (fnfConfig != null && "Y".equals(fnfConfig?.showAddExternalFnF, true)) {
            moduleContainerCallback.addSharedDataObj(FNF_CONFIG, fnfConfig)
            moduleContainerCallback.jumpTo(AddIntExtMember::class.java.simpleName)
        } else {
            moduleContainerCallback.setMenuBtnVisibility("Add", false)
            moduleContainerCallback.setMenuBtnVisibility("Search", false)
            moduleContainerCallback.jumpTo(FnFSearchOptions::class.java.simpleName)
        }
    }

    companion object {
        /**
         * These keys are shared with the screens this page jumps to, so they must match the keys
         * those screens read.
         */
        const val FNF_CONFIG = "fnfConfig"
        const val LOCAL_SEARCH_RESULT = "localSearchResult"
        const val FNF_OPTIONS = "fnfOptions"
        const val RYT_BTN_IMG_NAME = "ic_add_btn"
    }

}
