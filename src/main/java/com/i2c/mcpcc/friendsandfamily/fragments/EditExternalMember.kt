/*
 * Edits an external friends-and-family member's nickname, comments and address, and saves the
 * changes through a verify-then-update pair of service calls. Each time the fragment becomes
 * visible, setMenuVisibility reads the shared "selectedBuddy" and "fnfConfig" objects and initUI
 * rebuilds the dynamic form, finds its widgets by tag and fills them from the buddy. The
 * verification option in the config decides whether the address fields are shown, or hidden with
 * Continue enabled only after an edit. Continue filters the form values and sends them to
 * verifyFnf; on success, editBuddy sends the same map to updateFnf, replaces the session's buddy
 * list with the response and jumps to the success screen. Choosing a country reloads the state
 * selector from the cached country-state map.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.friendsandfamily.response.MiscBuddyParamBean
import com.i2c.mcpcc.friendsandfamily.response.UpdateResponse
import com.i2c.mcpcc.model.BuddyDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget
import com.i2c.mobile.base.widget.SelectorInputWidget

class EditExternalMember: DynamicFormFragment() {

    /**
     * Read from shared data in setMenuVisibility; its externalFnFVrfOpt decides which branch of
     * showHideFields runs.
     */
    private var fnfConfig: MiscBuddyParamBean? = null
    /**
     * The member being edited: its nickname is the baseline for the change checks and its serial
     * number keys the update request.
     */
    private var buddySelected: BuddyDao? = null
    private var selectedBuddyProfileImage: ImageWidget? = null
    private var buddyTitle: LabelWidget? = null

    private var btnContinue: ButtonWidget? = null
    private var nickNameField: DefaultInputWidget? = null
    private var stateSelector: SelectorInputWidget? = null
    private var countrySelector: SelectorInputWidget?= null
    private var etComments: DefaultInputWidget? = null
    /**
     * Rebuilt by setAddressFields on every initUI and holds only the address widgets actually
     * found in the layout, so it holds between zero and six entries.
     */
    private var addressFieldsList: MutableList<BaseWidgetView>? = ArrayList()
    /**
     * Tags of the dynamic form widgets; they are matched against view tags, and the state and
     * country tags are also matched against the selector identifier in onDataSelectorSelected.
     */
    private val identifierAddress1 = "9"
    private val identifierAddress2 = "10"
    private val identifierCity = "11"
    private val identifierState = "12"
    private val identifierCountry = "13"
    private val identifierZipCode = "14"
    /**
     * Names under which selector data sets are registered in the cache manager.
     */
    private val CountryStatesSrc = "states"
    private val CountriesSrc = "countries"
    /**
     * Form key of the nickname field in the submitted parameter map.
     */
    private val fnfNickFieldStr = "appReqBean.fnfNick"

    override fun getVCID(): String {
        vc_id = EditExternalMember::class.simpleName
        return vc_id
    }

    /**
     * vc_id is assigned before super.onCreate runs, so it is already set at that point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = EditExternalMember::class.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_edit_ext_fnf_detail, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getViewResId(): Int {
        return R.id.llAddDetail
    }



    /**
     * Loops over a copy of the entries (toList), so removing keys from the map during the loop
     * does not throw a ConcurrentModificationException.
     */
    private val mBtnContinueClickListener = IWidgetTouchListener {
        val fieldsMap = this.parametersValues
        // Empty fields are not sent
        for (entry in fieldsMap.entries.toList()) {
            val key = entry.key
            val value = entry.value
            if (value.isNullOrEmpty()) {
                fieldsMap.remove(key)
            }
        }

        // An unchanged nickname is not sent
        if (fieldsMap.containsKey(fnfNickFieldStr)) {
            val fieldValue = fieldsMap[fnfNickFieldStr]
            // The comparison ignores case, so the entered "sam" against a stored "Sam" counts as
            // unchanged and is dropped from the request.
            if (fieldValue.equals(buddySelected?.buddyNick, ignoreCase = true)) {
                fieldsMap.remove(fnfNickFieldStr)
            }
        }
        fieldsMap["appReqBean.fnfType"] = "External"
        fieldsMap["cardReferenceNo"] = buddySelected?.cardReffrenceNo.toString()
        // Only the verify call is made here; the update follows from verifyFnF's success callback.
        verifyFnF(buddySelected, fieldsMap)
    }
    /**
     * Sends nothing when the buddy has no serial number or the nickname widget has no text;
     * otherwise it adds the serial number as appReqBean.fnfSrNo to the same map that was verified.
     */
    fun editBuddy(buddy: BuddyDao?, params: MutableMap<String, String>?) {

        if (buddy?.buddySerialNo == null)
            return

        if (nickNameField?.text == null)
            return

        val serialNumber = buddy.buddySerialNo!!
        params?.put("appReqBean.fnfSrNo", serialNumber)
        val serverCall = AppManager.getServiceManager().getService(FnfService::class.java).updateFnf(params)
            serverCall.enqueue(object :
                RetrofitCallback<ServerResponse<UpdateResponse>>(activity) {
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun showFailureError(responseCode: ResponseCodes) {
                    super.showFailureError(responseCode)
                    hideProgressDialog()
                }

                // A null or empty fnfAccounts list ends the call after hiding the dialog, so no
                // data is stored and the screen does not move.
                override fun onSuccess(response: ServerResponse<UpdateResponse>?) {
                    hideProgressDialog()
                    val responseData = response?.responsePayload?.fnfAccounts
                    if (responseData.isNullOrEmpty()) return
                    val buddyList = ServiceLocator.getAppSession().buddies
                    val totalCnt = buddyList.size
                    // The match on serial number ignores case. After the cached list is replaced
                    // with the response, the shared selectedBuddy is the refreshed list's entry
                    // with the same serial number (the old entry if the response lacks it).
                    for (i in 0..< totalCnt) {
                        val id = buddyList[i].buddySerialNo
                        if (serialNumber.equals(id, ignoreCase = true)) {
                            // Example: the cached list is [A1, B2], the serial number is "b2" and
                            // the response is [B2']; the loop matches B2, takes B2', sets its
                            // nickname from the field, stores [B2'] as the session list and shows
                            // the success screen. With no cached match nothing is stored.
                            val updatedBuddy = responseData.firstOrNull {
                                serialNumber.equals(it.buddySerialNo, ignoreCase = true)
                            } ?: buddyList[i]
                            // The nickname typed on this screen overrides whatever nickname the
                            // chosen entry carried.
                            updatedBuddy.buddyNick = nickNameField?.text
                            ServiceLocator.getAppSession().buddies = responseData
                            // Both calls use !!, so a null callback throws here.
                            moduleContainerCallback!!.addSharedDataObj("selectedBuddy", updatedBuddy)
                            moduleContainerCallback!!.jumpTo(EditFnFSuccess::class.java.simpleName)
                            break
                        }
                    }

                }

            })
    }

    private val mBtnCancelClickListener = IWidgetTouchListener { onLeftButtonClicked() }
    /**
     * Only the country selector triggers a reload; the selected country key picks the state list.
     */
    override fun onDataSelectorSelected(selectorWidgetIdentifier: String?) {
        super.onDataSelectorSelected(selectorWidgetIdentifier)
        if (identifierCountry == selectorWidgetIdentifier) {
            val selectedCountry = countrySelector?.selectedKey
            setStatesOfCountry(selectedCountry)
        }
    }

    /**
     * Cancel uses this handler too, so both return to the member list.
     */
    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(FnFList::class.simpleName)
        return true
    }

    /**
     * Runs on every setMenuVisibility(true). Shared address data must be set before
     * setDynamicField builds the form, and every widget lookup must follow it, because they search
     * the built layout.
     */
    private fun initUI() {

        // Cleared first because the form is built again each time the fragment becomes visible.
        dynamicFormLayout?.removeAllViews()
        populateAddressFields()
        setDynamicField(contentView.findViewById(R.id.llAddDetail))
        initMandatoryWidgets()
        // Tags "18", "15", "19" and "8" are the continue button, comments field, cancel button and
        // nickname field; a missing tag leaves that reference null.
        btnContinue = (dynamicFormLayout?.findViewWithTag<View>("18") as? BaseWidgetView)?.widgetView as? ButtonWidget
        etComments = (dynamicFormLayout?.findViewWithTag<View>("15") as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        val cancelButton = (dynamicFormLayout?.findViewWithTag<View>("19") as? BaseWidgetView)?.widgetView as? ButtonWidget
        stateSelector = (dynamicFormLayout?.findViewWithTag<View>(identifierState) as? BaseWidgetView)?.widgetView as? SelectorInputWidget
        countrySelector = (dynamicFormLayout?.findViewWithTag<View>(identifierCountry) as? BaseWidgetView)?.widgetView as? SelectorInputWidget
        nickNameField = (dynamicFormLayout?.findViewWithTag<View>("8") as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        buddyTitle = (contentView.findViewById<View>(R.id.tvSelectedBuddyTitle) as? BaseWidgetView)?.widgetView as? LabelWidget
        selectedBuddyProfileImage = (contentView.findViewById<View>(R.id.img_selecedFnfProfileImage) as? BaseWidgetView)?.widgetView as? ImageWidget
        // Example: firstName "Ana" and an empty lastName give the title "Ana " with a trailing
        // space.
        var tempBuddyTitle= ""
        if (!buddySelected?.firstName.isNullOrEmpty()) {
            tempBuddyTitle = tempBuddyTitle + buddySelected?.firstName + " "
        }

        if (!buddySelected?.lastName.isNullOrEmpty()) {
            tempBuddyTitle = tempBuddyTitle + buddySelected?.lastName + " "
        }

        buddyTitle?.text = "" + tempBuddyTitle
        buddySelected?.let {
        it1 -> 
            selectedBuddyProfileImage?.imageView?.setImageResource(it1.profileImage)
        }
        // Copies the cached COUNTRIES data set under the "countries" name.
        AppManager.getCacheManager().addSelectorDataSets(CountriesSrc, AppManager.getCacheManager().getSelectorDataSet("COUNTRIES"))
        if (!buddySelected?.buddyNick.isNullOrEmpty()){
            nickNameField?.setText(buddySelected?.buddyNick)
        }
        
        // Must run before showHideFields, which iterates the list built here.
        setAddressFields()
        showHideFields(fnfConfig?.externalFnFVrfOpt)
        btnContinue?.setTouchListener(mBtnContinueClickListener)
        cancelButton?.setTouchListener(mBtnCancelClickListener)
        // States are loaded for the buddy's stored country before the country text is set.
        setStatesOfCountry(buddySelected?.buddyCountry)
        countrySelector?.setText(buddySelected?.buddyCountry)
    }

    /**
     * Pushes the buddy's address values into widget shared data under these keys, as null when
     * there is no buddy.
     */
    private fun populateAddressFields(){
        baseModuleCallBack.addWidgetSharedData("address1", buddySelected?.buddyAddress1)
        baseModuleCallBack.addWidgetSharedData("address2", buddySelected?.buddyAddress2)
        baseModuleCallBack.addWidgetSharedData("City", buddySelected?.buddyCity)
        baseModuleCallBack.addWidgetSharedData("state", buddySelected?.buddyState)
        baseModuleCallBack.addWidgetSharedData("country", buddySelected?.buddyCountry)
        baseModuleCallBack.addWidgetSharedData("zipCode", buddySelected?.buddyZip)
    }

    /**
     * Fields are added in the order address1, address2, city, zip, country, state; any tag not
     * found is skipped.
     */
    private fun setAddressFields() {
        addressFieldsList?.clear()
        val addressField1 = contentView.findViewWithTag<BaseWidgetView>(identifierAddress1)
        val addressField2 = contentView.findViewWithTag<BaseWidgetView>(identifierAddress2)
        val addressField3 = contentView.findViewWithTag<BaseWidgetView>(identifierCity)
        val addressField4 = contentView.findViewWithTag<BaseWidgetView>(identifierZipCode)
        val addressField5 = contentView.findViewWithTag<BaseWidgetView>(identifierCountry)
        val addressField6 = contentView.findViewWithTag<BaseWidgetView>(identifierState)
        if (addressField1 != null) {
            addressFieldsList?.add(addressField1)
        }
        if (addressField2 != null) {
            addressFieldsList?.add(addressField2)
        }
        if (addressField3 != null) {
            addressFieldsList?.add(addressField3)
        }
        if (addressField4 != null) {
            addressFieldsList?.add(addressField4)
        }
        if (addressField5 != null) {
            addressFieldsList?.add(addressField5)
        }
        if (addressField6 != null) {
            addressFieldsList?.add(addressField6)
        }
    }

    /**
     * Does nothing when the cached map is null or empty or the code is null; a code missing from
     * the map passes null to setStates, which disables the selector.
     */
    private fun setStatesOfCountry(countryCode: String?) {

        val countryStateMap: Map<String, List<KeyValuePair>>? = CacheManager.getInstance()?.countryStateMap
        if (!countryStateMap.isNullOrEmpty() && countryCode != null) {
            val countryStates = countryStateMap?.get(countryCode)
            setStates(countryStates)
        }
    }
    /**
     * Option "A" shows the address fields. Any other value, null included, hides them, wires the
     * comments and nickname callbacks and disables Continue 250 ms later on the main thread, so it
     * stays off until a callback re-enables it. The "3" and "4" widgets are hidden on every path.
     */
    private fun showHideFields(externalFnFVrfOpt: String?) {
        if (externalFnFVrfOpt == "A") {
            if (!addressFieldsList.isNullOrEmpty()) {
                for (i in addressFieldsList!!.indices) {
                    showHideDynamicWidget(addressFieldsList?.get(i), true)
                }
            }
            showHideDynamicWidget(contentView.findViewWithTag("3"), false)
            showHideDynamicWidget(contentView.findViewWithTag("4"), false)

        } else {
            if (!addressFieldsList.isNullOrEmpty()) {
                for (i in addressFieldsList!!.indices) {
                    showHideDynamicWidget(addressFieldsList?.get(i), false)
                }
            }
            showHideDynamicWidget(contentView.findViewWithTag("3"), false)
            showHideDynamicWidget(contentView.findViewWithTag("4"), false)

            etComments?.setCallback { s -> onTextChangedFun(s) }
            nickNameField?.setCallback { s -> onTextChangedNick(s) }

            Handler(Looper.getMainLooper()).postDelayed({
                btnContinue?.setEnable(false)
            }, 250)
        }

        showHideDynamicWidget(contentView.findViewWithTag("3"), false)
        showHideDynamicWidget(contentView.findViewWithTag("4") , false)
    }

    /**
     * The progress dialog shown here is hidden by this callback on error or failure; on success it
     * stays up until editBuddy's callback hides it.
     */
    private fun verifyFnF(
        buddySelected: BuddyDao?,
        fieldMap: MutableMap<String, String>
    ) {
        val serverCall = AppManager.getServiceManager().getService(FnfService::class.java)
            .verifyFnf(fieldMap)
        showProgressDialog()
        serverCall.enqueue(object : RetrofitCallback<ServerResponse<String>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun showFailureError(responseCode: ResponseCodes) {
                super.showFailureError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(response: ServerResponse<String>?) {
                // Verified details are then saved
                editBuddy(buddySelected, fieldMap)
            }
        })
    }

    /**
     * Shared data is read only when the fragment becomes visible, so a buddy selected earlier is
     * not picked up before that.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            buddySelected = moduleContainerCallback.getSharedObjData("selectedBuddy") as? BuddyDao
            fnfConfig = moduleContainerCallback.getSharedObjData("fnfConfig") as? MiscBuddyParamBean
            initUI()
        }
    }

    /**
     * Comments callback: Continue is disabled only when the nickname equals the stored one and the
     * comment is empty. This check is case-sensitive, unlike the submit-time one. Example:
     * nickname "Sam" against "Sam" with comment "" disables it; comment "x" enables it.
     */
    fun onTextChangedFun(text: String?) {
        val valueAdd1 = nickNameField?.text
        val valueAdd2 = buddySelected?.buddyNick
        if (valueAdd1.equals(valueAdd2) && text.isNullOrEmpty()) {
            btnContinue?.setEnable(false)
        } else
            btnContinue?.setEnable(true)


    }

    /**
     * Nickname callback with the same rule: a changed nickname or any comment text enables
     * Continue.
     */
    fun onTextChangedNick(text: String?) {
        val valueAdd2 = buddySelected?.buddyNick
        if (text.equals(valueAdd2)
            && etComments?.text.isNullOrEmpty()
        ) {
            btnContinue?.setEnable(false)
        } else
            btnContinue?.setEnable(true)

    }

    /**
     * A non-null list is registered under "states" even if empty. A non-empty list clears the
     * selection, enables the selector and preselects the entry whose key matches the stored state
     * ignoring case, or none. An empty or null list disables the selector and shows the stored
     * state as plain text.
     */
    fun setStates(countryStates: List<KeyValuePair>?){
        if (countryStates != null) {
            AppManager.getCacheManager().addSelectorDataSets(CountryStatesSrc, countryStates)
        }    

        if(stateSelector == null){
            return
        }
        
        if (!countryStates.isNullOrEmpty()){
            stateSelector?.clearSelection()
            stateSelector?.onDataSelected(null)
            stateSelector?.changeSelectableState(true)
            val stateA2 = buddySelected?.buddyState?.let { state ->
                countryStates.find { it?.key.equals(state, ignoreCase = true) }
            }
            stateSelector?.onDataSelected(stateA2)
        } else {
            stateSelector?.clearSelection()
            stateSelector?.changeSelectableState(false)
            stateSelector?.text = buddySelected?.buddyState
        }
    }
}
