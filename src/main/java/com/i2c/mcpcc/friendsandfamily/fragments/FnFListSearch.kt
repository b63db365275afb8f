/*
 * Shows the friends-and-family entries found by a local search, which arrive in the module
 * container's shared data under "localSearchResult". Each time the fragment becomes visible,
 * setMenuVisibility reads that list and shows either the recycler view with an FnfAdapter or the
 * empty-result layout. This relies on the views having been bound in onActivityCreated. Of the
 * adapter's two click listeners, one hands the tapped entry to the edit screen and the other opens
 * the share-transfer module with that entry preselected.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.adapter.FnfAdapter
import com.i2c.mcpcc.model.BuddyDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView

class FnFListSearch : MCPBaseFragment() {

    private var llNoBuddyFound: BaseWidgetView? = null
    private var rvFnfList: EndlessRecyclerView? = null
    private var searchedFnFList: List<BuddyDao>? = null


    /**
     * Only the visibility of the two views changes, so an adapter from an earlier result stays
     * attached but hidden.
     */
    private fun setupNoBuddySearchedLayout() {
        rvFnfList?.visibility = View.GONE
        llNoBuddyFound?.visibility = View.VISIBLE
    }

    private fun showSearchedFnFList() {
        rvFnfList?.visibility = View.VISIBLE
        llNoBuddyFound?.visibility = View.GONE
        // A new adapter is built on every call, so each visit shows the list most recently read in
        // setMenuVisibility.
        rvFnfList?.adapter = FnfAdapter(searchedFnFList, this, editFnFCallBack, transferFundsCallBack, null)
    }

    /**
     * The clicked view's tag is expected to hold the BuddyDao, and the safe casts put null values
     * into shared data when it does not. Kotlin's toString on a null profile image yields the text
     * "null". Everything is stored before jumpTo so EditFnFDetail can read it.
     */
    private val editFnFCallBack =
        View.OnClickListener {
            baseModuleCallBack.addWidgetSharedData("FnFName", (it.tag as? BuddyDao)?.fullName)
            baseModuleCallBack.addWidgetSharedData("FnFAddedInfo", (it.tag as? BuddyDao)?.address)
            CacheManager.getInstance().addWidgetData("accountNickName", (it.tag as? BuddyDao)?.buddyNick)
            moduleContainerCallback.addWidgetSharedData("selectedBuddyProfileImage", (it.tag as? BuddyDao)?.profileImage.toString())
            moduleContainerCallback.addSharedDataObj("selectedBuddy", it.tag)
            moduleContainerCallback.jumpTo(EditFnFDetail::class.java.simpleName)
        }

    private val transferFundsCallBack =
        View.OnClickListener {
            // The menu item carries only the task id that BaseMethods uses to resolve the
            // fragment; any result other than a ModuleContainer is ignored and the tap does
            // nothing.
            val dashboardMenuItem = DashboardMenuItem()
            dashboardMenuItem.taskId = "m_ShareTransfer"
            val fragment: BaseFragment? =
                BaseMethods.getFragmentForTaskId(activity, dashboardMenuItem)
            if (fragment is ModuleContainer) {
                val mc = fragment as ModuleContainer?
                mc!!.addData("show_fnf_card_picker_vc", "Y")
                mc.addSharedDataObj("selectedBuddy", it.tag)

                addFragmentOnTopWithFadeAnimation(mc)
            }
        }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        llNoBuddyFound = contentView.findViewById<View>(R.id.llNoFnfsearched) as? BaseWidgetView
        rvFnfList = contentView.findViewById(R.id.rvFnFList)
        rvFnfList?.layoutManager = LinearLayoutManager(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate so it is already set when the base class's
        // onCreate runs.
        vc_id = FnFListSearch::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView = inflater.inflate(R.layout.fragment_fnf_list_search, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLeftButtonClicked(): Boolean {
        // The flag is stored before jumping so the list screen can find it when it is shown.
        moduleContainerCallback.addWidgetSharedData("should_clear_search_bar", "Y")

        moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
        return true
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            controller().hideRightMenuBtn()
            controller().hideLeftMenuBtn()

            // A missing key or a value of another type gives null, which leads to the empty-result
            // layout below.
            searchedFnFList = moduleContainerCallback?.getSharedObjData("localSearchResult") as? List<BuddyDao>
            moduleContainerCallback?.updateParentNavigation(
                activity,
                FnFListSearch::class.java.simpleName
            )
            if (rvFnfList != null) {
                if (searchedFnFList.isNullOrEmpty()) {
                    setupNoBuddySearchedLayout()
                } else {
                    showSearchedFnFList()
                }

            } else {
                setupNoBuddySearchedLayout()
            }

        }
    }
}
