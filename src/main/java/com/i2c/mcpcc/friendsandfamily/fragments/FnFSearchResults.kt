/*
 * Shows the results of a server-side friends-and-family search and loads further pages as the user
 * scrolls. The first page arrives in the module container's shared data under "searchResults", and
 * showSearchedFnFList adopts that list object, resetting paging when a different object appears.
 * The scroll listener increments pageNo and calls fetchSearchedFnFList, whose callback appends
 * each new page to the same list and refreshes the adapter. isfnfsLoading blocks overlapping
 * requests, and isLastPage, set when the server answers with the RN code, stops paging altogether.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.SearchFnFDao
import com.i2c.mcpcc.friendsandfamily.adapter.FnfSearchAdapter
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.friendsandfamily.response.SearchedBuddiesResponse
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse

class FnFSearchResults : MCPBaseFragment() {

    private var rvFnfList: EndlessRecyclerView? = null
    private var fnfSearchAdapter: FnfSearchAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Holds the same list object taken from shared data, so pages appended here also grow that
     * shared list.
     */
    private var fnFList: MutableList<SearchFnFDao>? = null
    private var isfnfsLoading = false
    /**
     * Starts at 1 for the list from shared data, so the first fetch asks for page 2.
     */
    private var pageNo = 1
    private var isLastPage = false


    private fun fetchSearchedFnFList(pageNo: String) {
        // The same five criteria from the container's data are sent with every page; only the page
        // number changes between calls.
        val call = AppManager.getServiceManager().getService(FnfService::class.java).searchBuddies(
            moduleContainerCallback.getData("selectedMediumFirstName"),
            moduleContainerCallback.getData("selectedMediumLastName"),
            moduleContainerCallback.getData("selectedMediumEmail"),
            moduleContainerCallback.getData("selectedMediumPhoneNumber"),
            moduleContainerCallback.getData("selectedMediumAccountNumber"),
            pageNo
        )
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<SearchedBuddiesResponse>>(activity) {
            override fun showFailureError(responseCode: ResponseCodes) {
                // An RN response code is treated as the end of the results: paging stops and no
                // error is shown.
                if (ResponseCodes.RN.code.equals(responseCode.code, true)) {
                    isLastPage = true
                }

                isfnfsLoading = false
                hideProgressDialog()
                if (!isLastPage) {
                    // This undoes the increment made by the scroll listener, so the next scroll to
                    // the end asks for the same page again; for example, a failed page 3 leaves
                    // pageNo at 2.
                    this@FnFSearchResults.pageNo--
                    super.showFailureError(responseCode)
                }
            }

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
            }

            override fun onSuccess(response: ServerResponse<SearchedBuddiesResponse>?) {
                isfnfsLoading = false
                hideProgressDialog()
                val fnfs = response?.responsePayload

                val list: List<SearchFnFDao>? = fnfs?.userList

                // A null or empty page leaves the list and adapter unchanged and does not set
                // isLastPage, so a later scroll requests the following page number.
                if (list != null) {
                    if (list.isNotEmpty()) {
                        if (fnFList == null) {
                            fnFList = ArrayList()
                        }
                        fnFList?.addAll(list)

                        if (fnfSearchAdapter != null) {
                            fnfSearchAdapter?.updateDataSet(fnFList)
                        } else
                            fnfSearchAdapter = FnfSearchAdapter(fnFList, this@FnFSearchResults,false)
                    }
                }


            }

        })
    }

    // Requests the next page once the list has been scrolled to its end
    private fun setScrollingListener() {
        rvFnfList?.clearOnScrollListeners()
        rvFnfList?.addOnScrollListener(object :
            androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager?.childCount
                val totalItemCount = layoutManager?.itemCount
                val pastVisibleItems = layoutManager?.findFirstVisibleItemPosition()

                if (!isfnfsLoading && fnFList != null) {
                    if (!isLastPage) {
                        if (visibleItemCount != null)
                            if (pastVisibleItems != null)
                                if (totalItemCount != null) {
                                    // This fires when the last item is on screen. With 4 children
                                    // shown from position 6 of 10 items, 4 + 6 >= 10, so pageNo
                                    // goes from 1 to 2 and page "2" is fetched.
                                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                                        if (pastVisibleItems >= 0) {
                                            // Lists with fewer than 5 items never request another
                                            // page.
                                            if (totalItemCount >= 5) {
                                                // The flag is set before the request so that further
                                                // scroll events cannot start a second fetch until
                                                // the callback clears it.
                                                isfnfsLoading = true
                                                pageNo++

                                                fetchSearchedFnFList(pageNo.toString())

                                            }
                                        }
                                    }
                                }
                    }
                }

            }
        })
    }


    private fun showSearchedFnFList() {

        val searchResults = moduleContainerCallback.getSharedObjData("searchResults") as? MutableList<SearchFnFDao>
        // This compares references, not contents. A new list from a fresh search resets paging,
        // while the same object, already grown by earlier pages, keeps its page number and end
        // state.
        if (searchResults !== fnFList) {
            pageNo = 1
            isLastPage = false
        }
        fnFList = searchResults

        // The adapter is created and attached once; later calls only pass it the current list.
        if (fnfSearchAdapter == null) {
            fnfSearchAdapter = FnfSearchAdapter(fnFList, this,false)
            rvFnfList?.adapter = fnfSearchAdapter
        } else {
            fnfSearchAdapter?.updateDataSet(fnFList)
        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rvFnfList = contentView.findViewById(R.id.rvFnFList)
        layoutManager = LinearLayoutManager(activity)
        rvFnfList?.layoutManager = layoutManager
        // An empty list keeps the field non-null until showSearchedFnFList replaces it with the
        // shared results.
        fnFList = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = FnFSearchResults::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView = inflater.inflate(R.layout.fragment_fnf_search_result, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(FnFSearchOptions::class.java.simpleName)
        // Removing the listener stops page loads after leaving, and setMenuVisibility adds a new
        // one on return.
        rvFnfList?.clearOnScrollListeners()
        return true
    }

    override fun onResume() {
        super.onResume()
        onRefreshUI()
    }


    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // The scroll listener is replaced every time the fragment becomes visible.
            setScrollingListener()
            controller().hideRightMenuBtn()
            controller().hideLeftMenuBtn()
            moduleContainerCallback.updateParentNavigation(
                activity,
                FnFSearchResults::class.java.simpleName
            )
            if (rvFnfList != null) {
                showSearchedFnFList()
            }
        }
    }

}
