/*
 * Shows the business profile for the selected card. On creation it either loads a card picker or
 * fetches directly. The profile call returns groups of fields, and each field id and value is
 * copied into a local map, widget shared data and container data. A follow-up call fetches lookup
 * lists and swaps stored codes for their display text in shared data and in the field beans. It
 * then caches the lists, builds the verify screen and address widget, and hides the progress
 * dialog. The serviceCall flag turns false after a profile success and true again on edit, back or
 * card-picker tap, which controls whether visibility or card events refetch.
 */
package com.i2c.mcpcc.businessinformation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.businessinformation.response.SecureMiscListResponse
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.manage_profile.models.UserProfileInfo
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.network.api.BusinessInfoService
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.procoptsfieldlocaldb.response.ResponsePayload
import com.i2c.mcpcc.response.ProcGroup
import com.i2c.mcpcc.response.ProcOptFieldList
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.WidgetVCUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call

class ViewBusinessInfo : MCPBaseFragment() {

    /**
     * Receives the profile's field groups as verificationFields on every successful profile fetch.
     */
    private val responsePayload = ResponsePayload()
    private lateinit var mainLayout: LinearLayout
    private lateinit var llAddressView: LinearLayout
    private lateinit var editButton: ButtonWidget
    private lateinit var businessTitle: LabelWidget
    private lateinit var businessEmail: LabelWidget
    /**
     * Keyed by field id and cleared and refilled on each profile success; only
     * mblLegalBusinessName and mblEmail are read back, for the title and email labels.
     */
    private val businessInfoMap: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * Gate for refetching: true lets card events, showCardPicker and visibility changes call
     * fetchUserProfileInfo; the profile success callback sets it false so repeated events do not
     * reload.
     */
    private var serviceCall = true
    /**
     * Card whose reference number drives the profile call and whose cardProgramId is sent with the
     * lookup-list call; may be null when no card is chosen.
     */
    private var selectedCard: CardDao? = null


    companion object {
        /**
         * Task name sent with every profile request.
         */
        private const val PROC_FIELD_TASK = "m_BusinessInfo"
        /**
         * Field ids whose stored codes are swapped for display text from the matching lookup list
         * in fetchMiscData.
         */
        private const val MBL_ROLE_IN_COMPANY = "mblRoleInCompany"
        private const val MBL_COMPANY_STRUCTURE = "mblCompanyStructure"
        private const val MBL_INDUSTRY_TYPE = "mblIndustryType"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the id is already set while the base class's onCreate
        // runs.
        vc_id = ViewBusinessInfo::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in the base class's contentView; every later findViewById in this class goes
        // through it.
        contentView = inflater.inflate(R.layout.view_business_info, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainLayout = contentView.findViewById(R.id.llMain)
        val viewEditButton = contentView.findViewById<BaseWidgetView>(R.id.editBtn)
        // The unwrapped widget is cast to ButtonWidget, and the labels below to LabelWidget; a
        // layout holding another widget type throws ClassCastException here.
        editButton = viewEditButton.widgetView as ButtonWidget
        val viewTitle = contentView.findViewById<BaseWidgetView>(R.id.lblBusinessInfoTitle)
        businessTitle = viewTitle.widgetView as LabelWidget
        val viewEmail = contentView.findViewById<BaseWidgetView>(R.id.lblBusinessInfoEmail)
        businessEmail = viewEmail.widgetView as LabelWidget
        llAddressView = contentView.findViewById(R.id.llAddressView)
        // Runs before the click listener is set; in the picker-disabled branch it may already
        // start the profile fetch.
        showCardPicker()
        clickListener()
    }

    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)

        // Remembered so setMenuVisibility and the card picker listener can reuse the card later.
        selectedCard = cardDao
        val map = CardVCUtil.getCardViewData(cardDao)
        val cardLayout = contentView.findViewById<ViewGroup>(R.id.profile_bg)
        CardVCUtil.updateCardView(cardLayout, map)

        // No fetch happens for a null card or after a successful load until serviceCall is set
        // true again.
        if (serviceCall && cardDao != null) {
            fetchUserProfileInfo(cardDao.cardReferenceNo)
        }
    }

    override fun onCardLoad(card: CardDao?) {
        // Acts only when the prelogin flag hideCardPicker4Profile equals "N" ignoring case;
        // otherwise the load is ignored entirely, including the call to super.
        if (AppManager.getCacheManager().preloginInfoResponse != null &&
            (!AppManager.getCacheManager().preloginInfoResponse.hideCardPicker4Profile.isNullOrEmpty()) &&
            "N".equals(AppManager.getCacheManager().preloginInfoResponse.hideCardPicker4Profile, true)
        ) {
            super.onCardLoad(card)
            selectedCard = card
            val map = CardVCUtil.getCardViewData(card)
            val cardLayout = contentView.findViewById<ViewGroup>(R.id.profile_bg)
            CardVCUtil.updateCardView(cardLayout, map)

            if (serviceCall && card != null) {
                fetchUserProfileInfo(card.cardReferenceNo)
            }
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Refetches when the fragment becomes visible again, e.g. after returning from
        // EditBusinessInfo, which set serviceCall true before the jump.
        if (menuVisible && selectedCard != null && serviceCall) {
            fetchUserProfileInfo(selectedCard!!.cardReferenceNo)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun clickListener() {
        // Setting serviceCall before jumping makes the profile reload when this screen is shown
        // again, so edits are reflected.
        editButton.setTouchListener { view ->
            serviceCall = true
            moduleContainerCallback.jumpTo(EditBusinessInfo::class.java.simpleName)
        }
    }

    private fun showCardPicker() {
        // Starts from the card held in the app session.
        selectedCard = AppSession.getInstance().getSelectedCard()
        if (AppManager.getCacheManager().preloginInfoResponse !=
            null && !AppManager.getCacheManager()
                .preloginInfoResponse.hideCardPicker4Profile.isNullOrEmpty()
        ) {
            // Only "N" (any case) enables the picker; a null, empty or other flag value falls
            // through to the disabled path below.
            if ("N".equals(
                    AppManager.getCacheManager()
                        .preloginInfoResponse.hideCardPicker4Profile, true
                )
            ) {
                //CARD PICKER IS ENABLED.
                val cardLayout = contentView.findViewById<ViewGroup>(R.id.profile_bg)
                CardVCUtil.loadCardView(
                    selectedCard,
                    cardLayout,
                    R.layout.vc_widget_card_picker,
                    this,
                    "CardPickerView"
                )
                contentView.findViewById<View>(R.id.profile_bg)
                    .setOnClickListener(cardPickerClickListener)
                // In the picker branch no fetch is made here; it is left to onCardLoad or
                // onCardSelected.
                return
            }
        }
        //CARD PICKER IS DISABLED.
        if (selectedCard != null && serviceCall) {
            fetchUserProfileInfo(selectedCard!!.cardReferenceNo)
        }
    }

    override fun onLeftButtonClicked(): Boolean {
        // Marks data stale so the next visibility change or card event reloads the profile.
        serviceCall = true
        return super.onLeftButtonClicked()
    }

    private fun fetchUserProfileInfo(cardReferenceNumber: String?) {
        // Requests the profile's field groups for the card, tagged with PROC_FIELD_TASK.
        val call: Call<ServerResponse<UserProfileInfo>?> = ServiceLocator.getServiceManager()
            .getService(BusinessInfoService::class.java).fetchUserProfile(
                cardReferenceNumber, PROC_FIELD_TASK
            )
        // The dialog stays up across both chained calls; it is hidden on profile error, on an
        // empty payload, or by fetchMiscData's callbacks.
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<UserProfileInfo>?>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                hideProgressDialog()
            }

            override fun onSuccess(serverResponse: ServerResponse<UserProfileInfo>?) {
                // Cleared before the payload check, so even an empty response stops automatic
                // refetching until serviceCall is reset.
                serviceCall = false
                // Placeholder text for fields with no id or value, looked up by message id
                // "10383".
                val notApplicable = BaseMethods.getMessages(activity, "10383")
                if (serverResponse != null && serverResponse.responsePayload != null && serverResponse.responsePayload?.listProcFieldsBean != null) {
                    val procGroup = serverResponse.responsePayload?.listProcFieldsBean
                    responsePayload.verificationFields = procGroup
                    // Cleared so values from a previously selected card do not linger.
                    businessInfoMap.clear()
                    moduleContainerCallback.addData("cardReferenceNo", cardReferenceNumber)
                    /* Save data in widget shared data to perform operations.*/if (!procGroup.isNullOrEmpty()) {
                        for (res in procGroup) {
                            if (!res.procOptFieldList.isNullOrEmpty()) {
                                for (fieldList in res.procOptFieldList) {
                                    // First pass stores every field: its value when both id and
                                    // value are non-empty, otherwise the placeholder text.
                                    if (!fieldList.procFieldId.isNullOrEmpty() && !fieldList.fieldValue.isNullOrEmpty()) {
                                        businessInfoMap[fieldList.procFieldId.toString()] =
                                            fieldList.fieldValue.toString()
                                        baseModuleCallBack.addWidgetSharedData(
                                            fieldList.procFieldId, fieldList.fieldValue
                                        )
                                    } else {
                                        businessInfoMap[fieldList.procFieldId.toString()] =
                                            notApplicable
                                        baseModuleCallBack.addWidgetSharedData(
                                            fieldList.procFieldId, notApplicable
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // A missing key gives a null text.
                    businessTitle.text = businessInfoMap["mblLegalBusinessName"]
                    businessEmail.text = businessInfoMap["mblEmail"]


                    // Flattens all groups' fields into one list for the second pass.
                    val fieldList = ArrayList<ProcOptFieldList?>()

                    if (procGroup != null) {
                        for (res in procGroup) {
                            if (!res.procOptFieldList.isNullOrEmpty()) {
                                fieldList.addAll(res.procOptFieldList)
                            }
                        }
                    }

                    // Second pass: fields whose shared value equals the placeholder (ignoring
                    // case) are removed from both shared stores; others with a non-null value are
                    // written to both. Example: a field with an empty value was stored as the
                    // placeholder above and is removed here, while one with value "ABC" ends up in
                    // both stores.
                    for (optField in fieldList) {
                        if (!optField?.procFieldId.isNullOrEmpty() && !baseModuleCallBack.getWidgetSharedData(
                                optField?.procFieldId
                            ).isNullOrEmpty() && baseModuleCallBack.getWidgetSharedData(
                                optField?.procFieldId
                            )
                                .equals(notApplicable, ignoreCase = true)
                        ) {
                            baseModuleCallBack.removeWidgetSharedData(optField?.procFieldId)
                            moduleContainerCallback.removeData(optField?.procFieldId)
                        } else if (!optField?.procFieldId.isNullOrEmpty() && optField?.fieldValue != null) {
                            baseModuleCallBack.addWidgetSharedData(
                                optField?.procFieldId,
                                optField?.fieldValue
                            )
                            moduleContainerCallback.addData(
                                optField?.procFieldId,
                                optField?.fieldValue
                            )
                        }
                    }

                    // Chained so lookup codes can be replaced before the screen is built; the
                    // dialog is still showing.
                    fetchMiscData(procGroup)
                } else {
                    hideProgressDialog()
                }
            }
        })
    }

    private fun fetchMiscData(listProcFieldsBean: List<ProcGroup>?) {
        // Null when no card is selected; passed to the request as-is.
        val cardProgId = selectedCard?.cardProgramId
        val call = ServiceLocator.getServiceManager().getService(
            BusinessInfoService::class.java
        ).fetchMiscLists(
            "CompanyRolesList,B_Industry_Types_List,B_BUSINESS_Types_List,CountryStateList",
            cardProgId
        )
        call!!.enqueue(object : RetrofitCallback<ServerResponse<SecureMiscListResponse?>?>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                // Hides the dialog on error; the screen is not built in this path.
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(serverResponse: ServerResponse<SecureMiscListResponse?>?) {
                if (serverResponse != null && serverResponse.responsePayload != null) {
                    val roleInCompanyList: MutableList<KeyValuePair?> =
                        ArrayList<KeyValuePair?>()
                    val babCompanyStructureList: MutableList<KeyValuePair?> =
                        ArrayList<KeyValuePair?>()
                    val industryTypeList: MutableList<KeyValuePair?> =
                        ArrayList<KeyValuePair?>()
                    val countryStateList: MutableList<KeyValuePair?>? =
                        ArrayList<KeyValuePair?>()

                    /*Compare Role In Company and set value*/val roleValue =
                        baseModuleCallBack.getWidgetSharedData(
                            MBL_ROLE_IN_COMPANY
                        )
                    if (!serverResponse.responsePayload?.companyRolesList.isNullOrEmpty()) {
                        for (response in serverResponse.responsePayload?.companyRolesList!!) {
                            val keyValuePair = KeyValuePair()
                            // Entries with an empty key or value are left out of the selector list
                            // and never matched.
                            if (!response.key.isNullOrEmpty() && !response.value.isNullOrEmpty()) {
                                keyValuePair.key = response.key
                                keyValuePair.value = response.value
                                roleInCompanyList.add(keyValuePair)
                                if (response.key.equals(roleValue, ignoreCase = true)) {
                                    updateFieldValue(
                                        listProcFieldsBean,
                                        MBL_ROLE_IN_COMPANY,
                                        response.value.toString()
                                    )
                                    baseModuleCallBack.addWidgetSharedData(
                                        MBL_ROLE_IN_COMPANY,
                                        response.value
                                    )
                                }
                            }
                        }
                    }
                    /*Compare BAB Company Structure and set value*/val babCompanyStructureValue =
                        baseModuleCallBack.getWidgetSharedData(
                            MBL_COMPANY_STRUCTURE
                        )
                    if (!serverResponse.responsePayload?.businessTypesList.isNullOrEmpty()) {
                        for (response in serverResponse.responsePayload?.businessTypesList!!) {
                            val keyValuePair = KeyValuePair()
                            if (!response.key.isNullOrEmpty() && !response.value.isNullOrEmpty()) {
                                // The pair kept for the selector list is trimmed of leading and
                                // trailing characters up to the space character; the comparison
                                // and the written-back value below use the untrimmed strings.
                                keyValuePair.key =
                                    response.key.trim { it <= ' ' }
                                keyValuePair.value =
                                    response.value.trim { it <= ' ' }
                                babCompanyStructureList.add(keyValuePair)
                                if (response.key.equals(
                                        babCompanyStructureValue,
                                        ignoreCase = true
                                    )
                                ) {
                                    updateFieldValue(
                                        listProcFieldsBean,
                                        MBL_COMPANY_STRUCTURE,
                                        response.value.toString()
                                    )
                                    baseModuleCallBack.addWidgetSharedData(
                                        MBL_COMPANY_STRUCTURE,
                                        response.value
                                    )
                                }
                            }
                        }
                    }
                    /*Compare Company Industry and set value*/val industryValue =
                        baseModuleCallBack.getWidgetSharedData(
                            MBL_INDUSTRY_TYPE
                        )
                    if (!serverResponse.responsePayload?.industryTypesList.isNullOrEmpty()) {
                        // Same matching as the role list, against the stored industry code.
                        for (response in serverResponse.responsePayload?.industryTypesList!!) {
                            val keyValuePair = KeyValuePair()
                            if (!response.key.isNullOrEmpty() && !response.value.isNullOrEmpty()) {
                                keyValuePair.key = response.key
                                keyValuePair.value = response.value
                                industryTypeList.add(keyValuePair)
                                if (response.key.equals(industryValue, ignoreCase = true)) {
                                    updateFieldValue(
                                        listProcFieldsBean,
                                        MBL_INDUSTRY_TYPE,
                                        response.value.toString()
                                    )
                                    baseModuleCallBack.addWidgetSharedData(
                                        MBL_INDUSTRY_TYPE,
                                        response.value
                                    )
                                }
                            }
                        }
                    }

                    // Country/state entries are only filtered for empty key or value; no field is
                    // matched against them.
                    if (!serverResponse.responsePayload?.countryStateList.isNullOrEmpty()) {
                        for (response in serverResponse.responsePayload?.countryStateList!!) {
                            val keyValuePair = KeyValuePair()
                            if (!response.key.isNullOrEmpty() && !response.value.isNullOrEmpty()) {
                                keyValuePair.key = response.key
                                keyValuePair.value = response.value
                                countryStateList!!.add(keyValuePair)
                            }
                        }
                    }
                    // Caches each built list under its selector name; the business types list is
                    // cached as NatureOfBusinessList.
                    AppManager.getCacheManager().addSelectorDataSets(
                        "IndustryTypeList",
                        industryTypeList
                    )
                    AppManager.getCacheManager().addSelectorDataSets(
                        "NatureOfBusinessList",
                        babCompanyStructureList
                    )
                    AppManager.getCacheManager().addSelectorDataSets(
                        "RoleInCompanyList",
                        roleInCompanyList
                    )
                    AppManager.getCacheManager().addSelectorDataSets(
                        "countries",
                        countryStateList
                    )
                    // COUNTRIES gets the filtered list, while STATES gets the unfiltered list
                    // straight from the response.
                    moduleContainerCallback.addSharedDataObj(
                        "COUNTRIES",
                        countryStateList
                    )
                    moduleContainerCallback.addSharedDataObj(
                        "STATES",
                        serverResponse.responsePayload?.countryStateList
                    )
                    // Shares the same group objects that updateFieldValue changed in place, so
                    // they carry display values rather than codes.
                    moduleContainerCallback.addSharedDataObj(
                        "editBusiness",
                        listProcFieldsBean
                    )
                }
                // Runs even when the payload is null, so the screen is still built from whatever
                // field data exists.
                val propertiesList = appWidgetsProperties
                initializeFLVerifyScreen(
                    mainLayout,
                    true,
                    1,
                    propertiesList
                )
                // Cleared first so each refetch replaces the address widget instead of stacking
                // another copy.
                llAddressView.removeAllViews()
                WidgetVCUtil.createWidgetVC(
                    llAddressView,
                    R.layout.business_profile_address_view,
                    null,
                    this@ViewBusinessInfo,
                    "BusinessAddressView"
                )
                // Final point of the chained load where the dialog opened in fetchUserProfileInfo
                // is hidden on success.
                hideProgressDialog()
            }
        })
    }

    /**
     * Sets the value on every field in every group whose id matches the given key ignoring case;
     * despite its name, the second parameter is used for all three lookup keys. Null or empty
     * group lists leave nothing changed.
     */
    private fun updateFieldValue(
        listProcFieldsBean: List<ProcGroup>?,
        mblRoleInCompany: String,
        s: String
    ) {
        if (!listProcFieldsBean.isNullOrEmpty()) {
            for (res in listProcFieldsBean) {
                if (!res.procOptFieldList.isNullOrEmpty()) {
                    for (fieldList in res.procOptFieldList) {
                        if (mblRoleInCompany.equals(fieldList.procFieldId, ignoreCase = true)) {
                            fieldList.fieldValue = s
                        }
                    }
                }
            }
        }
    }


    /**
     * Opening the picker sets serviceCall so the newly chosen card's profile is fetched in
     * onCardSelected.
     */
    private val cardPickerClickListener = View.OnClickListener { view ->
        serviceCall = true
        openCardPicker(selectedCard, null, "showAllCards", "")
    }


}
