/*
 * Lets the user edit a business address on a dynamic form and send it to the server. Each time the
 * fragment becomes visible, setMenuVisibility reads from the module container the field groups,
 * countries, country-state list and card reference. It then draws the fields and preselects the
 * country. Picking a country rebuilds the state selector from the shared country-state list. Save
 * sends the form values through BusinessInfoService, and on success a BusinessInfoSuccessDialog
 * appears whose OK button calls updateData to jump to ViewBusinessInfo.
 */
package com.i2c.mcpcc.businessinformation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.i2c.mcpcc.manage_profile.models.UserProfileInfo
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment
import com.i2c.mcpcc.procoptsfieldlocaldb.response.ResponsePayload
import com.i2c.mcpcc.response.ListResponse
import com.i2c.mcpcc.response.ProcGroup
import com.i2c.mcpcc.network.api.BusinessInfoService
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.SelectorInputWidget

class EditBusinessAddress : DynamicVerificationFragment() {
    /**
     * Read from the module container each time the fragment becomes visible and sent with the
     * update request; it may be null.
     */
    private var cardReferenceNo: String? = null
    private var procGroupList: List<ProcGroup> = ArrayList()
    private var countriesList: List<KeyValuePair> = ArrayList()
    /**
     * Each entry pairs a country key with its states in extrasList.stateList; the list is filled
     * from shared data under "STATES".
     */
    private var countryStateList: List<ListResponse> = ArrayList()

    private lateinit var btnSave: ButtonWidget
    private lateinit var btnCancel: ButtonWidget

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the id is already in place while the base onCreate runs.
        vc_id = EditBusinessAddress::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.edit_business_address, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val saveBtnView: BaseWidgetView =
            contentView.findViewById<BaseWidgetView>(R.id.btnSave)
        // Each button is wrapped in a BaseWidgetView, and the cast to ButtonWidget fails if the
        // wrapped widget is some other type.
        btnSave = saveBtnView.widgetView as ButtonWidget

        val cancelBtnView: BaseWidgetView =
            contentView.findViewById<BaseWidgetView>(com.i2c.mobile.R.id.btnCancel)
        btnCancel = cancelBtnView.widgetView as ButtonWidget

        // Called only after both lateinit buttons are assigned, because the listeners use them.
        setClickListener()
    }

    override fun getViewResId(): Int {
        return R.id.llMainEditAddress
    }

    private fun setClickListener() {
        btnSave.setTouchListener { mView: View? ->
            val map = parametersValues
            // An empty form map sends nothing and gives the user no feedback.
            if (map.isNotEmpty()) {
                updateBusinessAddress(
                    cardReferenceNo,
                    "m_BusinessInfo",
                    "9988505",
                    map
                )
            }
        }
        // Cancel removes this screen from the module and then calls jumpTo with a null target.
        btnCancel.setTouchListener { mView: View? ->
            moduleContainerCallback.removeVCFromModule(null)
            moduleContainerCallback.jumpTo(null);
        }
    }

    override fun isFilterEnabled(): Boolean {
        return true
    }

    override fun getVCID(): String? {
        return EditBusinessAddress::class.java.simpleName
    }

    override fun onDataSelectorSelected(selectorWidgetIdentifier: String?) {
        super.onDataSelectorSelected(selectorWidgetIdentifier)
        // Only the country selector rebuilds the state list. The match ignores case.
        if (selectorWidgetIdentifier != null && selectorWidgetIdentifier
                .isNotEmpty() && selectorWidgetIdentifier.equals(
                "mblCountry",
                ignoreCase = true
            )
        ) {
            // Both selectors must be on screen. If either is missing, nothing changes, not even
            // the cached state list.
            if (contentView.findViewWithTag<View?>("mblCountry") != null && contentView.findViewWithTag<View>(
                    "mblState"
                ) != null
            ) {
                var state: KeyValuePair? = null
                val countryView =
                    contentView.findViewWithTag<BaseWidgetView>("mblCountry")
                val countryInputView = countryView.widgetView as SelectorInputWidget
                val stateView =
                    contentView.findViewWithTag<BaseWidgetView>("mblState")
                val stateInputView = stateView.widgetView as SelectorInputWidget

                val statesList: MutableList<KeyValuePair> = ArrayList<KeyValuePair>()
                if (countryStateList.isNotEmpty()) {
                    for (aCountryStateList in countryStateList) {
                        // Country keys are compared with the selected key ignoring case, so "US"
                        // matches "us". Entries with a null key are skipped.
                        if (aCountryStateList.key != null) if (aCountryStateList.key!!
                                .equals(countryInputView.selectedKey, ignoreCase = true)
                        ) {
                            if (aCountryStateList.extrasList?.stateList != null) {
                                for (aStateList in aCountryStateList.extrasList?.stateList!!) {
                                    // States that lack a key or a value are left out of the list.
                                    if (aStateList.key != null && aStateList.value != null) {
                                        val keyValuePair = KeyValuePair()
                                        keyValuePair.key = aStateList.key
                                        keyValuePair.value = aStateList.value
                                        statesList.add(keyValuePair)
                                        // The state key already stored under mblState picks the
                                        // preselected state. If several states match, the last one
                                        // wins.
                                        if (aStateList.key.equals(
                                                moduleContainerCallback.getData(
                                                    "mblState"
                                                ), ignoreCase = true
                                            )
                                        ) {
                                            state = keyValuePair
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // When the country has no states, the selector is cleared, made unselectable, and
                // shows the stored mblState value as text.
                if (statesList.isEmpty()) {
                    stateInputView.clearSelection()
                    stateInputView.changeSelectableState(false)
                    stateInputView.setText(
                        moduleContainerCallback.getData(
                            "mblState"
                        ) as? String
                    )
                } else {
                    // state may be null here when the stored key matches none of the new country's
                    // states.
                    stateInputView.onDataSelected(state)
                    stateInputView.changeSelectableState(true)
                }
                // Add states dataset to cache
                AppManager.getCacheManager().addSelectorDataSets(
                    "states",
                    statesList
                )
            }
        }
    }

    override fun onLeftButtonClicked(): Boolean {
        // The back button jumps to the EditBusinessInfo screen in the same module.
        moduleContainerCallback.jumpTo(EditBusinessInfo::class.java.simpleName)
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Data is reloaded on every show, so this screen picks up any changes the module container
        // made since the last visit.
        if (menuVisible) {
            val responsePayload =
                ResponsePayload()
            procGroupList = moduleContainerCallback.getSharedObjData(
                "editBusiness"
            ) as List<ProcGroup>
            countriesList =
                moduleContainerCallback.getSharedObjData("COUNTRIES") as List<KeyValuePair>
            countryStateList =
                moduleContainerCallback.getSharedObjData("STATES") as List<ListResponse>
            cardReferenceNo =
                moduleContainerCallback.getData("cardReferenceNo")
            if (procGroupList.isNotEmpty()) {
                responsePayload.verificationFields = procGroupList
                drawVerificationFields(responsePayload)
            }
            // setCountryWidget looks up the mblCountry view that drawVerificationFields creates,
            // so it runs after the fields are drawn.
            if (contentView != null) {
                setCountryWidget()
            }
        }
    }

    private fun setCountryWidget() {
        if (contentView.findViewWithTag<View>("mblCountry") != null) {
            val countryView =
                contentView.findViewWithTag<BaseWidgetView>("mblCountry")
            val countryInputView = countryView.widgetView as SelectorInputWidget
            var country: KeyValuePair? = null
            val countrySelected =
                moduleContainerCallback.getData("mblCountry")
            // Countries are matched by display value, not by key, against the stored mblCountry
            // text, ignoring case. The last match wins, and with no match the selector is cleared.
            for (keyValuePair in countriesList) {
                if (keyValuePair.value.equals(
                        countrySelected,
                        ignoreCase = true
                    )
                ) {
                    country = keyValuePair
                }
            }
            // Add country dataset to cache
            AppManager.getCacheManager().addSelectorDataSets(
                "countries",
                countriesList
            )
            if (country == null) {
                countryInputView.clearSelection()
            } else {
                countryInputView.onDataSelected(country)
            }
        }
    }

    /**
     * Called by BusinessInfoSuccessDialog when its OK button is pressed after a successful save.
     */
    fun updateData() {
        moduleContainerCallback.jumpTo(ViewBusinessInfo::class.java.simpleName)
    }

    private fun updateBusinessAddress(
        cardReferenceNumber: String?,
        taskId: String,
        groupId: String,
        paramMap: Map<String, String>
    ) {
        // The progress dialog is hidden in both callbacks, so it does not stay up after success or
        // after an error.
        showProgressDialog()
        val call = ServiceLocator.getServiceManager()
            .getService(BusinessInfoService::class.java)
            .updateBusinessInfo(
                cardReferenceNumber,
                taskId,
                groupId,
                paramMap
            )
        call.enqueue(object : RetrofitCallback<ServerResponse<UserProfileInfo?>?>(activity) {
            override fun onSuccess(response: ServerResponse<UserProfileInfo?>?) {
                // The response body is not read on success; only the success dialog is shown.
                showDialog()
                hideProgressDialog()
            }

            override fun onError(responseCodes: ResponseCodes) {
                super.onError(responseCodes)
                hideProgressDialog()
            }
        })
    }

    private fun showDialog() {
        // This fragment is passed as both the fragment and the listener, so the dialog stores it
        // as editBusinessAddress and calls its updateData from OK.
        showDialogWithBlurredBackground(
            BusinessInfoSuccessDialog(requireContext(), this, this)
        )
    }
}
