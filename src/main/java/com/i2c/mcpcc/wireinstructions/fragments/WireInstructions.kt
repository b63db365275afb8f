/*
 * Shows wire-transfer instructions for the selected card by writing bank details, the cardholder's
 * name and address, and the account and routing numbers into shared widget data under the public
 * keys below. Two selector buttons switch between a US panel and an India panel, and whichever is
 * selected decides the country code sent when the PDF is downloaded or shared. onActivityCreated
 * runs views, fixed data, card data, card picker and onCardSelected in that order; onCardSelected
 * starts the direct deposit request, and click listeners and the floating "More" menu are set up
 * last. selectedCardDao drives both server calls, while isChecked and isFloatingSetup track the
 * More menu.
 */
package com.i2c.mcpcc.wireinstructions.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.directdeposit.model.DirectDepositResponse
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.network.api.WireService
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.enums.MaskingType
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.selector.callback.DataFetcherCallback
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.EncryptionUtils
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.HTMLWidget
import com.i2c.mobile.base.widget.SelectorButtonWidget
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements DataFetcherCallback so the HTML widget set up in initViews can report a tapped link
 * back through onDataFetched.
 */
class WireInstructions : MCPBaseFragment(), DataFetcherCallback {

    //region Private Property
    private lateinit var lytUSBankView: LinearLayout
    /**
     * Shown and hidden opposite to lytUSBankView by the selector buttons, so after any button tap
     * exactly one of the two panels is visible.
     */
    private lateinit var lytIndianBankFields: LinearLayout
    /**
     * The selected state of these two buttons also serves as the country choice read by
     * callDownloadWireInstructions.
     */
    private var btnUSBank: SelectorButtonWidget? = null
    private var btnIndianBank: SelectorButtonWidget? = null
    /**
     * Link keys handed to the HTML widget; onDataFetched looks up a tapped key here to get the
     * address to open.
     */
    private var htmlData: MutableMap<String, Any>? = null
    /**
     * True while the More menu is expanded with Share and Download showing; toggled by the More
     * button listener.
     */
    private var isChecked = false
    /**
     * Becomes true only after setupRightFloatingButtonListener has run, so setMenuVisibility and
     * onRefreshUI skip hideMoreOption when they are called before the menu buttons are wired.
     */
    private var isFloatingSetup = false

    /**
     * Stays null when no card was in the session at start, so later setCardData and loadCardView
     * calls in onCardSelected receive null.
     */
    private var cardVCUtilConfig: CardVCUtil.CardVCUtilConfiguration? = null
    private var selectedCardDao: CardDao? = null
    /**
     * Set by initViews from the mask_dda_no app property; decides whether account numbers are
     * written masked or in full.
     */
    private var showMaskedDdAccountNo = false
    //endregion

    companion object {
        //region Private const val
        private const val DOWNLOAD_FILE = "Download"
        private const val SHARE_FILE = "Share"
        /**
         * Fallback name given to BaseMethods.getFileName when the content-disposition header
         * yields no file name.
         */
        private const val DEFAULT_FILE_NAME = "WireInstructions.pdf"
        /**
         * Lower-case header names work because OkHttp header lookup ignores case.
         */
        private const val HEADER_CONTENT_DISPOSITION = "content-disposition"
        private const val HEADER_CONTENT_TYPE = "content-type"
        /**
         * Values sent under the COUNTRY_CODE key, chosen by which selector button is selected.
         */
        private const val CODE_IND = "IN"
        private const val CODE_USA = "USA"
        private const val COUNTRY_CODE = "appReqBean.countryCode"
        /**
         * Resolved with MaskingType.valueOf, so it must match an enum constant name exactly or
         * valueOf throws IllegalArgumentException.
         */
        private const val LAST4_CHARS = "last4Chars"
        //endregion

        //region Public const val
        const val US_BNK_NAME = "usBankName"
        const val US_BNK_ADRS = "usBankAddress"
        const val US_BF_NAME = "usBeneficiaryName"
        const val US_ACC_NUM = "usAccountNumber"
        const val US_RT_NUM = "usRoutingNumber"

        const val WT_BNK_NAME = "wireTransferBankName"
        const val WT_BNK_ADRS = "wireTransferBankAddress"
        const val WT_ACC_NUM = "wireTransferAccountNumber"
        const val WT_BF_NAME = "wireTransferBeneficiaryName"
        const val WT_ACC_LOC = "wireTransferAccountLocation"
        const val WT_RT_NUM = "wireTransferRoutingNumber"
        const val WT_DESC = "wireTransferDescription"
        const val WT_BF_ADRS = "wireTransferBeneficiaryAddress"

        const val PP_BNK_NAME = "paypalBankName"
        const val PP_BNK_ADRS = "paypalBankAddress"
        const val PP_ACC_NUM = "paypalAccountNumber"
        const val PP_BF_NAME = "paypalBeneficiaryName"
        const val PP_RT_NUM = "paypalRoutingNumber"

        const val WT_IND_BNK_NAME = "wireIndiaBankName"
        const val WT_IND_BNK_ADRS = "wireIndiaBankAddress"
        const val WT_IND_BF_NAME = "wireIndiaBeneficiaryName"
        const val WT_IND_ACC_NUM = "wireIndiaAccountNumber"
        const val WT_IND_RT = "wireIndiaRouting"
        const val WT_IND_DESC = "wireIndiaDescription"
        const val WT_IND_SWFT_CODE = "wireIndiaSwiftCode"
        const val WT_IND_SWFT_BNK_NAME = "wireIndiaSwiftBankName"
        const val WT_IND_SWFT_BNK_ADRS = "wireIndiaSwiftBankAddress"
        const val WT_IND_BF_ADRS = "WireIndiabeneficiaryAddress"

        const val XM_IND_BNK_NAME = "xoomIndiaBankName"
        const val XM_IND_BNK_ADRS = "xoomIndiaBankAddress"
        const val XM_IND_BF_NAME = "xoomIndiaBeneficiaryName"
        const val XM_IND_ACC_NUM = "xoomIndiaAccountNumber"
        const val XM_IND_RT_NUM = "xoomIndiaRouting"

        /**
         * Fallback texts written when the card or the server gives no value for a name, address,
         * account number or routing number.
         */
        const val YOUR_NAME = "Your Name"
        const val YOUR_ADDRESS = "Your Address"
        const val YOUR_ACCOUNT_NUM = "Your Account Number"
        const val YOUR_RT = "Routing Number"

        /**
         * Fixed bank details written by initWidgetData; they do not depend on the selected card.
         */
        const val BANK_NAME_BR = "Example Trust Co."
        const val BANK_ADRS_BR = "100 Example Avenue, Sampletown, ZZ 00000"
        const val ACCOUNT_NUM = "1194356"
        const val USA_ROUTING_ALT = "053112929"
        const val IND_ROUTING_ALT = "053112929"
        const val SWFT_CODE = "COMHUS33"
        const val ACCOUNT_LOC = "United States of America"
        const val BANK_NAME_CB = "Sample Correspondent Trust"
        const val BANK_ADRS_CB = "200 Sample Road, Exampleville, ZZ 00000"
        //endregion

        //region Private var
        private var serverFileName: String? = null
        //endregion
    }

    //region Private functions
    private fun initViews() {
        // Looks up views through contentView, so this must run after onCreateView has set it; the
        // non-null casts below require the layout to contain these widgets with these types.
        lytUSBankView = contentView.findViewById(R.id.ltyUSBankView)
        lytIndianBankFields = contentView.findViewById(R.id.lytIndianBankFields)

        val baseButton1 = contentView.findViewById<View>(R.id.btnUSBank) as? BaseWidgetView
        btnUSBank = baseButton1?.widgetView as SelectorButtonWidget
        val baseButton2 = contentView.findViewById<View>(R.id.btnIndianBank) as? BaseWidgetView
        btnIndianBank = baseButton2?.widgetView as SelectorButtonWidget
        val baseHtmlWgt = contentView.findViewById<View>(R.id.htmlWgt) as? BaseWidgetView
        val html: HTMLWidget = baseHtmlWgt?.widgetView as HTMLWidget

        // The US panel starts selected and visible; the India panel's initial visibility comes
        // from the layout.
        btnUSBank?.isSelected = true
        lytUSBankView.visibility = View.VISIBLE

        // Both keys end in "URL", which is the test onDataFetched uses before looking a key up in
        // this map.
        htmlData = HashMap()
        htmlData?.put("a-URL", "https://www.rbi.org.in/scripts/FAQView.aspx?Id=115")
        htmlData?.put("b-URL", "https://rbidocs.rbi.org.in/rdocs/content/pdfs/03MD11022016_AN.pdf")
        html.initData(htmlData, this)

        // Masking turns on only when mask_dda_no equals "Y" ignoring case; a null, empty or any
        // other value leaves it off.
        val mask = Methods.getAppProperty("mask_dda_no")
        if (mask.isNullOrEmpty().not()) {
            val type = Methods.getAppProperty("mask_dda_no")
            if ("Y".equals(type, true)) {
                showMaskedDdAccountNo = true
            }
        }
    }

    /**
     * Returns early when the session has no selected card, leaving cardVCUtilConfig null and the
     * container without a click listener.
     */
    private fun initCardPickerView() {
        val container = contentView.findViewById<LinearLayout>(R.id.WireInstructionsBg)
        if (AppSession.getInstance().selectedCard == null) {
            return
        }
        selectedCardDao = AppSession.getInstance().selectedCard
        if (selectedCardDao == null && container == null) {
            return
        }
        cardVCUtilConfig = CardVCUtil.CardVCUtilConfiguration()
        cardVCUtilConfig?.setCardContainerView(container)
        cardVCUtilConfig?.setBaseFragment(this)
        cardVCUtilConfig?.setCardData(selectedCardDao)
        cardVCUtilConfig?.setShowPickerArrowInInfoView(true)
        CardVCUtil.loadCardView(cardVCUtilConfig)
        // Tapping the card container opens the card picker for the current card with the
        // showAllCards option.
        container.setOnClickListener {
            openCardPicker(selectedCardDao, null, "showAllCards","")
        }
    }

    /**
     * Writes the beneficiary name to five keys and the address to two, using the fallback text
     * when the value is null or empty; for example, an empty cardHolderName puts "Your Name" in
     * all five name keys. Called at start and on every card change so these values follow the
     * card.
     */
    private fun initCardWidgetData() {
        if (BaseMethods.isNullOrEmptyString(selectedCardDao?.cardHolderName)) {
            baseModuleCallBack.addWidgetSharedData(US_BF_NAME, YOUR_NAME)
            baseModuleCallBack.addWidgetSharedData(WT_BF_NAME, YOUR_NAME)
            baseModuleCallBack.addWidgetSharedData(PP_BF_NAME, YOUR_NAME)
            baseModuleCallBack.addWidgetSharedData(
                WT_IND_BF_NAME,
                YOUR_NAME
            )
            baseModuleCallBack.addWidgetSharedData(
                XM_IND_BF_NAME,
                YOUR_NAME
            )
        } else {
            baseModuleCallBack.addWidgetSharedData(US_BF_NAME, selectedCardDao?.cardHolderName)
            baseModuleCallBack.addWidgetSharedData(WT_BF_NAME, selectedCardDao?.cardHolderName)
            baseModuleCallBack.addWidgetSharedData(PP_BF_NAME, selectedCardDao?.cardHolderName)
            baseModuleCallBack.addWidgetSharedData(
                WT_IND_BF_NAME,
                selectedCardDao?.cardHolderName
            )
            baseModuleCallBack.addWidgetSharedData(
                XM_IND_BF_NAME,
                selectedCardDao?.cardHolderName
            )
        }

        // Only the WT and WT_IND sections receive the beneficiary address.
        if (BaseMethods.isNullOrEmptyString(selectedCardDao?.completeAddress)) {
            baseModuleCallBack.addWidgetSharedData(
                WT_BF_ADRS,
                YOUR_ADDRESS
            )
            baseModuleCallBack.addWidgetSharedData(
                WT_IND_BF_ADRS,
                YOUR_ADDRESS
            )
        } else {
            baseModuleCallBack.addWidgetSharedData(
                WT_BF_ADRS,
                selectedCardDao?.completeAddress
            )
            baseModuleCallBack.addWidgetSharedData(
                WT_IND_BF_ADRS,
                selectedCardDao?.completeAddress
            )
        }
    }

    /**
     * Writes card-independent bank data once from onActivityCreated. The WT_IND account number and
     * both WT routing keys are fixed here, unlike the other account and routing keys, which
     * callGetDirectDepositInfo fills from the server.
     */
    private fun initWidgetData() {
        baseModuleCallBack.addWidgetSharedData(US_BNK_NAME, BANK_NAME_BR)
        baseModuleCallBack.addWidgetSharedData(US_BNK_ADRS, BANK_ADRS_BR)

        baseModuleCallBack.addWidgetSharedData(
            WT_ACC_LOC,
            ACCOUNT_LOC
        )
        baseModuleCallBack.addWidgetSharedData(WT_BNK_ADRS, BANK_ADRS_BR)
        baseModuleCallBack.addWidgetSharedData(WT_BNK_NAME, BANK_NAME_BR)

        baseModuleCallBack.addWidgetSharedData(PP_BNK_ADRS, BANK_ADRS_BR)
        baseModuleCallBack.addWidgetSharedData(PP_BNK_NAME, BANK_NAME_BR)

        baseModuleCallBack.addWidgetSharedData(
            WT_IND_BNK_NAME,
            BANK_NAME_BR
        )
        baseModuleCallBack.addWidgetSharedData(
            WT_IND_BNK_ADRS,
            BANK_ADRS_BR
        )

        baseModuleCallBack.addWidgetSharedData(
            WT_IND_SWFT_CODE,
            SWFT_CODE
        )
        baseModuleCallBack.addWidgetSharedData(
            WT_IND_SWFT_BNK_NAME,
            BANK_NAME_CB
        )
        baseModuleCallBack.addWidgetSharedData(
            WT_IND_SWFT_BNK_ADRS,
            BANK_ADRS_CB
        )
        baseModuleCallBack.addWidgetSharedData(
            WT_IND_ACC_NUM,
            ACCOUNT_NUM
        )

        baseModuleCallBack.addWidgetSharedData(
            XM_IND_BNK_NAME,
            BANK_NAME_BR
        )
        baseModuleCallBack.addWidgetSharedData(
            XM_IND_BNK_ADRS,
            BANK_ADRS_BR
        )

        baseModuleCallBack.addWidgetSharedData(
            WT_RT_NUM,
            USA_ROUTING_ALT
        )
        baseModuleCallBack.addWidgetSharedData(
            WT_IND_RT,
            IND_ROUTING_ALT
        )
    }

    /**
     * Each button acts only when it is not already selected, so tapping the active one does
     * nothing; otherwise it swaps both selection and panel visibility.
     */
    private fun initClickListeners() {
        btnUSBank?.setOnClickListener {
            if (btnUSBank?.isSelected == false) {
                btnUSBank?.isSelected = true
                lytUSBankView.visibility = View.VISIBLE
                btnIndianBank?.isSelected = false
                lytIndianBankFields.visibility = View.GONE
            }
        }

        btnIndianBank?.setOnClickListener {
            if (btnIndianBank?.isSelected == false) {
                btnIndianBank?.isSelected = true
                lytIndianBankFields.visibility = View.VISIBLE
                btnUSBank?.isSelected = false
                lytUSBankView.visibility = View.GONE
            }
        }
        // The floating menu is wired after the selector buttons, so it comes last in
        // onActivityCreated.
        setupRightFloatingButtonListener()
    }

    /**
     * Starts with the More menu collapsed and registers listeners by button name. Share and
     * Download start a request only when the selected card has a non-empty reference number;
     * otherwise a tap does nothing.
     */
    private fun setupRightFloatingButtonListener() {
        isChecked = false
        moduleContainerCallback.setMenuBtnState("More", false)
        moduleContainerCallback.setMenuBtnListener("More") { view ->
            if (isChecked) {
                hideMoreOption()
            } else {
                showMoreOption()
            }
        }
        moduleContainerCallback.setMenuBtnListener("Share") { view ->
            if (selectedCardDao != null && selectedCardDao?.cardReferenceNo.isNullOrEmpty().not()) {
                callDownloadWireInstructions(selectedCardDao?.cardReferenceNo, SHARE_FILE)
            }
        }
        moduleContainerCallback.setMenuBtnListener("Download") { view ->
            if (selectedCardDao != null && selectedCardDao?.cardReferenceNo.isNullOrEmpty().not()) {
                callDownloadWireInstructions(selectedCardDao?.cardReferenceNo, DOWNLOAD_FILE)
            }
        }
        // From here on, setMenuVisibility and onRefreshUI collapse the menu.
        isFloatingSetup = true
    }

    /**
     * Collapses through controller().hideSubMenus rather than hiding Share and Download one by
     * one, then marks More as off.
     */
    private fun hideMoreOption() {
        isChecked = false
        controller().hideSubMenus()
        moduleContainerCallback.setMenuBtnState("More", false)
    }

    /**
     * Makes Share and Download visible and marks More as on; hideMoreOption undoes this.
     */
    private fun showMoreOption() {
        isChecked = true
        moduleContainerCallback.setMenuBtnVisibility("Share", true)
        moduleContainerCallback.setMenuBtnVisibility("Download", true)
        moduleContainerCallback.setMenuBtnState("More", true)
    }

    /**
     * Shows a progress dialog, sends the country code of the selected panel, and on a PDF response
     * either saves it or shares it according to action. Every path of both callbacks hides the
     * progress dialog and, on any error, shows a dialog through showErrorDialogueBox.
     */
    private fun callDownloadWireInstructions(cardRefNo: String?, action: String) {
        showProgressDialog()
        val service: WireService = AppManager.getServiceManager()
            .getService(WireService::class.java)
        val map: MutableMap<String, String> = ConcurrentHashMap()
        // Example: with the India button selected, btnUSBank.isSelected is false, so "IN" is sent;
        // a null btnUSBank also leads to "IN".
        if (btnUSBank?.isSelected == true) {
            map[COUNTRY_CODE] = CODE_USA
        } else {
            map[COUNTRY_CODE] = CODE_IND
        }
        service.downloadWireInstructions(
            cardRefNo,
            map
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>?,
                response: Response<ResponseBody>?
            ) {
                // A null response or a non-2xx status goes to the server-error branch at the end
                // of this method.
                if (response != null && response.isSuccessful) {
                    hideProgressDialog()
                    val contentType = response.headers().get(HEADER_CONTENT_TYPE)
                    val disposition = response.headers().get(HEADER_CONTENT_DISPOSITION)
                    var btmStream: InputStream? = null
                    // The body counts as a PDF only when both headers are present and content-type
                    // contains application/pdf; any other successful body is read as a JSON error.
                    if (disposition.isNullOrEmpty().not() && contentType.isNullOrEmpty().not()
                        && contentType?.contains("application/pdf") == true
                    ) {
                        // The parsed file name is stored in the companion field and also shared
                        // under "serverFileName" for other screens of the module.
                        serverFileName =
                            BaseMethods.getFileName(disposition, DEFAULT_FILE_NAME)
                        moduleContainerCallback.addSharedDataObj(
                            "serverFileName",
                            serverFileName
                        )
                        // A null body leaves btmStream null, because body()?.source() is then null
                        // too; a contentLength of zero also leaves it null, while an unknown
                        // length of -1 counts as non-zero.
                        if (response.body() == null || response.body()!!.contentLength() != 0L) {
                            btmStream = response.body()?.source()?.inputStream()
                        }
                        if (btmStream != null) {
                            btmStream = response.body()?.source()?.inputStream()
                            // The stream is shared under "inputStream" before the action runs;
                            // Download passes only the file name to createNewFile, while Share
                            // passes the stream itself.
                            moduleContainerCallback.addSharedDataObj(
                                "inputStream",
                                btmStream
                            )
                            if (DOWNLOAD_FILE == action) {
                                createNewFile(serverFileName)
                            } else if (SHARE_FILE == action) {
                                shareFile(btmStream, serverFileName)
                            }
                        } else {
                            // A missing or empty body shows a message that BaseMethods.getMessages
                            // looks up by code.
                            showErrorDialogueBox(
                                BaseMethods.getMessages(
                                    activity,
                                    "11551"
                                )
                            )
                        }
                    } else {
                        // Reads responseObject.responseDescription from the JSON body; an
                        // IOException or JSONException, including a missing key, leaves
                        // errorMessage null, and the dialog is still shown with that null.
                        var errorMessage: String? = null
                        try {
                            val jsonObject =
                                JSONObject(Objects.requireNonNull(response.body())!!.string())
                            if (jsonObject != null) {
                                val responseObject = jsonObject.getJSONObject("responseObject")
                                errorMessage = responseObject.getString("responseDescription")
                            }
                        } catch (e: IOException) {
                            Arrays.toString(e.stackTrace)
                        } catch (e: JSONException) {
                            Arrays.toString(e.stackTrace)
                        }
                        showErrorDialogueBox(errorMessage)
                    }
                } else {
                    hideProgressDialog()
                    showErrorDialogueBox(ResponseCodes.SERVER_ERROR.description)
                }
            }

            // Transport failures, where no HTTP response arrives, show the connection-error
            // description.
            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                hideProgressDialog()
                showErrorDialogueBox(ResponseCodes.CONNECTION_ERROR.description)
            }
        })
    }

    /**
     * Fetches direct deposit details for the card and writes the account number to five keys and
     * the routing number to three. For the account number, the encrypted value has priority, then
     * the plain value, then the fallback text; showMaskedDdAccountNo picks masked or full text.
     * For example, with masking off, an empty encDDAccountNo and ddAccountNo "987654", all five
     * keys get "987654".
     */
    private fun callGetDirectDepositInfo(cardRefNo: String?) {
        showProgressDialog()

        AppManager.getServiceManager().getService(WireService::class.java)
            .getDirectDepositInfo(
                cardRefNo
            ).enqueue(object :
                RetrofitCallback<ServerResponse<DirectDepositResponse>>(activity) {
                // After base error handling, only the progress dialog is hidden; account and
                // routing keys keep whatever they held before, which can be the previous card's
                // values.
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(response: ServerResponse<DirectDepositResponse>?) {
                    // These defaults match the YOUR_ACCOUNT_NUM and YOUR_RT texts.
                    var type = "Your Account Number"
                    var routingNumber = "Routing Number"

                    if (response != null && response.responsePayload != null) {
                        // region Account Number
                        if (response.responsePayload?.encDDAccountNo.isNullOrEmpty()
                                .not()
                        ) {
                            // The encrypted account number is decrypted before masking, so the
                            // masked text is built from the plain value.
                            val decValue = EncryptionUtils.getInstance()
                                .decryptField(response.responsePayload?.encDDAccountNo)
                            val maskingText = MaskingType.valueOf(LAST4_CHARS)
                                .getMaskedText(decValue)
                            // If decryption yields null or empty, nothing is written in this
                            // branch and the keys keep their earlier values rather than the
                            // fallback text.
                            if (decValue.isNullOrEmpty().not()) {
                                type = decValue ?: ""
                                baseModuleCallBack.addWidgetSharedData(
                                    US_ACC_NUM,
                                    if (showMaskedDdAccountNo) maskingText else type
                                )
                                baseModuleCallBack.addWidgetSharedData(
                                    PP_ACC_NUM,
                                    if (showMaskedDdAccountNo) maskingText else type
                                )
                                baseModuleCallBack.addWidgetSharedData(
                                    WT_ACC_NUM,
                                    if (showMaskedDdAccountNo) maskingText else type
                                )
                                baseModuleCallBack.addWidgetSharedData(
                                    XM_IND_ACC_NUM,
                                    if (showMaskedDdAccountNo) maskingText else type
                                )
                                // WT_IND_DESC also receives the account number.
                                baseModuleCallBack.addWidgetSharedData(
                                    WT_IND_DESC,
                                    if (showMaskedDdAccountNo) maskingText else type
                                )
                            }
                        } else if (response.responsePayload?.ddAccountNo.isNullOrEmpty().not()) {
                            // The plain account number is used only when the encrypted one is null
                            // or empty.
                            val maskingText = MaskingType.valueOf(LAST4_CHARS)
                                .getMaskedText(response.responsePayload?.ddAccountNo)
                            baseModuleCallBack.addWidgetSharedData(
                                US_ACC_NUM,
                                if (showMaskedDdAccountNo) maskingText else response.responsePayload?.ddAccountNo
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                PP_ACC_NUM,
                                if (showMaskedDdAccountNo) maskingText else response.responsePayload?.ddAccountNo
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                WT_ACC_NUM,
                                if (showMaskedDdAccountNo) maskingText else response.responsePayload?.ddAccountNo
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                XM_IND_ACC_NUM,
                                if (showMaskedDdAccountNo) maskingText else response.responsePayload?.ddAccountNo
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                WT_IND_DESC,
                                if (showMaskedDdAccountNo) maskingText else response.responsePayload?.ddAccountNo
                            )
                        } else {
                            // With neither account field set, all five keys get "Your Account
                            // Number" in full, because masking applies only to real numbers.
                            baseModuleCallBack.addWidgetSharedData(US_ACC_NUM, type)
                            baseModuleCallBack.addWidgetSharedData(
                                PP_ACC_NUM,
                                type
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                WT_ACC_NUM,
                                type
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                XM_IND_ACC_NUM,
                                type
                            )
                            baseModuleCallBack.addWidgetSharedData(WT_IND_DESC, type)
                        }
                        // endregion

                        // region Routing Number
                        if (response.responsePayload?.routingNumber.isNullOrEmpty()
                                .not()
                        ) {
                            // Only the US, PP and XM_IND routing keys come from the server;
                            // WT_RT_NUM and WT_IND_RT keep the fixed values from initWidgetData.
                            baseModuleCallBack.addWidgetSharedData(
                                US_RT_NUM,
                                response.responsePayload?.routingNumber
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                PP_RT_NUM,
                                response.responsePayload?.routingNumber
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                XM_IND_RT_NUM,
                                response.responsePayload?.routingNumber
                            )
                        } else {
                            baseModuleCallBack.addWidgetSharedData(
                                US_RT_NUM,
                                routingNumber
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                PP_RT_NUM,
                                routingNumber
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                XM_IND_RT_NUM,
                                routingNumber
                            )
                        }
                        // endregion
                        loadSourceData()
                    }
                    // Runs whether or not a payload came back, so a success with no payload still
                    // closes the progress dialog without touching shared data.
                    hideProgressDialog()
                }
            }
            )
    }

    /**
     * Builds a non-cancelable dialog with a transparent window background and shows it only while
     * the activity exists and is not finishing. With a null activity, activity?.isFinishing is
     * null, the comparison with false fails, and nothing is shown.
     */
    private fun showErrorDialogueBox(errorMessage: String?) {
        val alertDialog = GenericErrorDialog(activity, errorMessage)
        alertDialog.setCancelable(false)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (activity?.isFinishing == false) {
            alertDialog.show()
        }
    }

    //endregion

    //region Public Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the identifier is already in place while the base class's
        // onCreate runs.
        vc_id = WireInstructions::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initViews and initCardPickerView look up views through the contentView set here.
        contentView = inflater.inflate(R.layout.fragment_wire_instructions, container, false)
        return contentView
    }

    /**
     * initCardWidgetData runs before initCardPickerView sets selectedCardDao, so the first pass
     * writes fallback texts; onCardSelected then rewrites them for the session card and starts the
     * direct deposit fetch. With no card, onCardSelected(null) does nothing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initWidgetData()
        initCardWidgetData()
        initCardPickerView()
        loadSourceData()
        onCardSelected(selectedCardDao)
        initClickListeners()
    }

    /**
     * Goes through setMenuVisibility so the More menu is collapsed each time the screen resumes,
     * once it has been set up.
     */
    override fun onResume() {
        super.onResume()
        setMenuVisibility(true)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (isFloatingSetup) {
            hideMoreOption()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Switches cards only when both reference numbers are non-empty and differ; for example,
     * selected "A" and loaded "B" calls onCardSelected with B, while a selected card with no
     * reference number is never replaced here.
     */
    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        if (card?.cardReferenceNo.isNullOrEmpty().not()) {
            if (selectedCardDao?.cardReferenceNo.isNullOrEmpty().not()) {
                if (card?.cardReferenceNo != selectedCardDao?.cardReferenceNo) {
                    onCardSelected(card)
                }
            }
        }
    }

    /**
     * A null card is ignored. Otherwise the card is stored, name and address keys are rewritten,
     * the card view is reloaded, and the direct deposit request is sent only when the reference
     * number is non-empty.
     */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        if (cardDao != null) {
            selectedCardDao = cardDao
            cardVCUtilConfig?.setCardData(cardDao)
            initCardWidgetData()
            CardVCUtil.loadCardView(cardVCUtilConfig)
            loadSourceData()
            if (selectedCardDao?.cardReferenceNo.isNullOrEmpty().not()) {
                callGetDirectDepositInfo(selectedCardDao?.cardReferenceNo)
            }
        }
    }

    override fun onRefreshUI() {
        if (isFloatingSetup) {
            hideMoreOption()
        }
    }

    /**
     * Any granted request code starts a download for the current card; unlike the Download button,
     * this path does not check the reference number first.
     */
    override fun onPermissionsGranted(requestCode: Int) {
        super.onPermissionsGranted(requestCode)
        callDownloadWireInstructions(selectedCardDao?.cardReferenceNo, DOWNLOAD_FILE)
    }

    /**
     * Expects at least two entries: the value at index 0 is the tapped key or address and the
     * value at index 1 is the title. It returns early unless getWebViewActivity gives a
     * ModuleContainer.
     */
    override fun onDataFetched(dataSet: List<KeyValuePair?>?) {
        val dashboardMenuItem = DashboardMenuItem()
        dashboardMenuItem.setWebViewTaskId("m_WebUrl")
        val fragment = (if (BaseMethods.getWebViewActivity(activity, dashboardMenuItem) is ModuleContainer)
            BaseMethods.getWebViewActivity(activity, dashboardMenuItem) as? ModuleContainer else null)
            ?: return
        val key = dataSet?.get(0)?.value
        val title = dataSet?.get(1)?.value

        if (Methods.isUrl(key)) {
            dashboardMenuItem.setMenuUrl(key)
        } else if (key?.contains("URL") == true) {
            val htmlObj = htmlData?.get(key)
            if (htmlObj is String) {
                dashboardMenuItem.setMenuUrl(htmlObj)
                fragment.addData("TITLE", title)
                addFragmentOnTop(fragment)
            }
        }
    }
    //endregion
}
