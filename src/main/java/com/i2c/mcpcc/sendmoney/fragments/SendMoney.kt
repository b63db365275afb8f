/*
 * Runs the first step of a send-money flow: the user picks a source card, enters an amount, and
 * gives a recipient as a typed phone number or email, a device contact, or a Facebook friend.
 * Device contacts are read through a pick intent and ContactsContract queries. Facebook friends
 * are fetched from the server after the inherited SocialMedia login reports back through the
 * FacebookLoginCallback methods. Values pass between screens through moduleContainerCallback and
 * baseModuleCallBack under the companion keys, and the companion vars hold the chosen option,
 * recipient and friend across fragment instances. On Continue the click listener collects the
 * inputs, works out the option, and calls findRecipients. That call either jumps to the customer
 * list or calls fetchFeeAndShowCustomerScreen, which fills the confirmation data and then jumps to
 * the confirmation screen.
 */
package com.i2c.mcpcc.sendmoney.fragments

import android.Manifest
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.ContactsContract
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.facebook.FacebookException
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.sendmoney.response.Customer
import com.i2c.mcpcc.sendmoney.response.HuntCustomerResponse
import com.i2c.mcpcc.sendmoney.response.SendReceiveMoneyOptionsResponse
import com.i2c.mcpcc.sendmoney.response.ServiceFeeResponse
import com.i2c.mcpcc.sendmoney.response.SocialMediaContact
import com.i2c.mcpcc.sendmoney.response.SocialMediaContactResponse
import com.i2c.mcpcc.socialmedia.fragments.SocialMedia
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.bo.Contact
import com.i2c.mobile.base.bo.PhoneBO
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.social.LocalContactsHelper
import com.i2c.mobile.social.SocialMediaHelper
import com.i2c.mcpcc.services.sendmoney.SendMoneyApi
import java.math.BigDecimal
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Send-money entry screen; initialize registers it with setCallback so the inherited Facebook
 * login flow reports its results to the callback overrides below.
 */
class SendMoney : SocialMedia(),
    SocialMedia.FacebookLoginCallback {
    /**
     * Parent layout of the card picker
     */
    private lateinit var cardPkrPrntLyt: LinearLayout
    /**
     * Currently selected card
     */
    private var currentCard: CardDao? = null
    /**
     * Defined as Next button
     */
    private var btnCont: ButtonWidget? = null
    /**
     * Defined as Cancel button
     */
    private var btnCancel: ButtonWidget? = null
    /**
     * Defined to get data into Send Money Contact Widget
     */
    private var contactInput: DefaultInputWidget? = null
    /**
     * Defined to get data into Send Money Amount Widget
     */
    private var amountInput: DefaultInputWidget? = null
    /**
     * Tag of the Facebook utility button
     */
    private val movocashFB = "Movocash_fb"
    /**
     * Tag of the contacts utility button
     */
    private val contacts = "CONTACTS"
    /**
     * Selected contact
     */
    private var contact: Contact? = null

    /**
     * Request Facebook contacts (friend list)
     */
    private fun fetchFaceBookContacts(accessToken: String?, userId: String?) {
        // Builds the friend-list request; its result goes to showFacebookContactPicker, and any
        // failure clears the contact and restores the input.
        val sendReceiveMoneyManager =
            AppManager.getServiceManager().getService(SendMoneyApi::class.java)
        // ConcurrentHashMap throws on null values, so the token and user id are put only when they
        // are non-empty.
        val requestParam = ConcurrentHashMap<String, String>()
        if (!accessToken.isNullOrEmpty()) {
            requestParam[ACCESS_TOKEN_MAP_KEY] = accessToken
        }
        requestParam[SOCIAL_MEDIA_SITE_NAME_MAP_KEY] = "FACEBOOK"
        // The app name is a message text looked up by key; findRecipients sends the same text, so
        // both requests name the same app.
        requestParam[SOCIAL_MEDIA_APP_NAME_MAP_KEY] = RoomDataBaseUtil.getMessageText("11423")
        if (!userId.isNullOrEmpty()) {
            requestParam[SOCIAL_MEDIA_USER_ID_MAP_KEY] = userId
        }
        val socialMediaContactServerCall =
            sendReceiveMoneyManager.socialMediaContacts(requestParam)
        showProgressDialog()
        socialMediaContactServerCall.enqueue(object :
            RetrofitCallback<ServerResponse<SocialMediaContactResponse>>(activity) {
            // The picker hides the progress dialog itself on each of its paths.
            override fun onSuccess(response: ServerResponse<SocialMediaContactResponse>?) {
                showFacebookContactPicker(response?.responsePayload?.socialMedialContactsList)
            }

            // On failure the contact is blanked in both shared stores and the utility buttons are
            // reset, so the input returns to typed entry; loadSourceData then refreshes the
            // widgets from the cleared data.
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
                baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, "")
                moduleContainerCallback.addWidgetSharedData(SEND_MONEY_CONTACT, "")

                resetUtilityBtns()
                loadSourceData()
            }

        })
    }

    /**
     * Request fee and open send money verification fragment
     */
    private fun fetchFeeAndShowCustomerScreen() {

        // The fee is requested for the SEND_PAYMENT service code and the program id of the
        // currently selected card, so a card change before Continue changes the fee lookup.
        val sendMoneyService =
            AppManager.getServiceManager().getService(SendMoneyApi::class.java)
        val serviceFeeServerCall =
            sendMoneyService.serviceFee(SEND_PAYMENT,
                currentCard?.cardProgramId)
        showProgressDialog()
        serviceFeeServerCall.enqueue(object :
            RetrofitCallback<ServerResponse<ServiceFeeResponse>>(activity) {
            // Only a non-empty fee string fills the verification data and moves to the
            // confirmation screen; a null or empty fee just closes the progress dialog and the
            // user stays here.
            override fun onSuccess(response: ServerResponse<ServiceFeeResponse>?) {
                val feeAmount = response?.responsePayload?.serviceFee
                if (!feeAmount.isNullOrEmpty()) {
                    setupVerificationScreen(feeAmount)
                    moduleContainerCallback.jumpTo(SendMoneyConfirmation::class.java.simpleName)
                }
                hideProgressDialog()
            }

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }
        })
    }

    /**
     * Request supported options for sending money.
     */
    private fun fetchSendReceiveMoneyOptions() {
        // Runs once from initialize; the returned option list is handed to the contact widget's
        // setSocialButton, and a missing payload passes null.
        val sendReceiveMoneyManager =
            AppManager.getServiceManager().getService(SendMoneyApi::class.java)
        val sendReceiveMoneyOptionsServerCall =
            sendReceiveMoneyManager.sendReceiveMoneyOptions()
        showProgressDialog()
        sendReceiveMoneyOptionsServerCall.enqueue(object :
            RetrofitCallback<ServerResponse<SendReceiveMoneyOptionsResponse>>(activity) {
            override fun onSuccess(response: ServerResponse<SendReceiveMoneyOptionsResponse>?) {

                contactInput?.setSocialButton(response?.responsePayload?.sendReceiveMoneyOptionsList)
                hideProgressDialog()
            }

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }
        })
    }

    /**
     * Request matching Recipient from App.
     */
    private fun findRecipients() {
        // Cleared first so that only a single-match response (or nothing) sets it for the
        // confirmation step.
        selectedRecipient = null

        val requestParam = ConcurrentHashMap<String, String?>()

        // Email and Facebook are compared case-insensitively, mobile exactly; only the matching
        // branch adds its identifier, and the Facebook branch sends the app name, site name and,
        // when known, the friend's user id.
        if (SEND_MONEY_OPTION_EMAIL.equals(selectedSendMoneyOption, true)) {
            requestParam[SRM_EMAIL_ADDRESS_MAP_KEY] = moduleContainerCallback.getData(SEND_MONEY_CONTACT)
        } else if (SEND_MONEY_OPTION_MOBILE == selectedSendMoneyOption) {
            requestParam[SRM_MOBILE_NUMBER_MAP_KEY] = moduleContainerCallback.getData(SEND_MONEY_CONTACT)
        } else if (SEND_MONEY_OPTION_FACEBOOK.equals(selectedSendMoneyOption, true)) {
            requestParam[SRM_SOCIAL_MEDIA_APP_NAME_MAP_KEY] = RoomDataBaseUtil.getMessageText("11423")
            requestParam[SRM_SOCIAL_MEDIA_SITE_NAME_MAP_KEY] = "FACEBOOK"
            selectedSocialMediaContact?.userId?.let { requestParam[SRM_SOCIAL_MEDIA_USER_ID_MAP_KEY] = it }
        }
        // The option is always sent, so the server knows which identifier key to read.
        requestParam[SRM_SEND_MONEY_OPTS_MAP_KEY] = selectedSendMoneyOption
        val sendReceiveMoneyManager =
            AppManager.getServiceManager().getService(SendMoneyApi::class.java)
        val huntCustomerServerCall =
            sendReceiveMoneyManager.huntCustomer(requestParam)
        showProgressDialog()
        huntCustomerServerCall.enqueue(object :
            RetrofitCallback<ServerResponse<HuntCustomerResponse>>(activity) {
            // A "no record found" code is not shown as an error: the flow goes on to the fee and
            // confirmation with ONE_CONTACT_FOUND true and selectedRecipient still null. Every
            // other failure code uses the base error display.
            override fun showFailureError(responseCode: ResponseCodes) {
                hideProgressDialog()
                if (responseCode.code.equals(ResponseCodes.NRF.code, true)) {
                    moduleContainerCallback.addSharedDataObj(ONE_CONTACT_FOUND, true)
                    fetchFeeAndShowCustomerScreen()
                } else {
                    super.showFailureError(responseCode)
                }
            }
            // Exactly one customer is stored as selectedRecipient and the flow goes to the fee and
            // confirmation; two or more open the customer list screen. A null or empty list only
            // closes the progress dialog.
            override fun onSuccess(response: ServerResponse<HuntCustomerResponse>?) {
                hideProgressDialog()
                val receivedCustomerList = response?.responsePayload?.customersList
                if (!receivedCustomerList.isNullOrEmpty()) {
                    if (receivedCustomerList.size == 1) {
                        moduleContainerCallback.addSharedDataObj(ONE_CONTACT_FOUND, true)
                        selectedRecipient = receivedCustomerList[0]
                        fetchFeeAndShowCustomerScreen()
                    } else {
                        setupCustomerScreen(receivedCustomerList)
                    }
                }
            }
        })
    }

    /**
     * Initialize the associated widget with this view
     */
    private fun initialize() {
        // Registered before any utility button can start a Facebook login, so the login results
        // reach this fragment.
        setCallback(this)
        cardPkrPrntLyt = contentView.findViewById(R.id.cardBg)
        currentCard = AppSession.getInstance().getSelectedCard()
        // Each widget is taken from its BaseWidgetView wrapper; the layout must contain these ids,
        // because a missing view turns into a null that fails the non-null cast. The cancel button
        // id comes from the base library's R.
        btnCont = (contentView.findViewById<View>(R.id.btnCont) as? BaseWidgetView)?.widgetView as ButtonWidget
        btnCancel = (contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView)?.widgetView as ButtonWidget

        contactInput = (contentView.findViewById<View>(R.id.contactInput) as? BaseWidgetView)?.widgetView as DefaultInputWidget
        amountInput = (contentView.findViewById<View>(R.id.amountInput) as? BaseWidgetView)?.widgetView as DefaultInputWidget
        // Shows the session's selected card inside the picker parent layout, with this fragment
        // passed in as the card listener.
        CardVCUtil.loadCardView(currentCard, cardPkrPrntLyt, R.layout.vc_widget_card_picker,
            this, "CardPickerView")

        // Called last, so contactInput is already bound when the options response reaches
        // setSocialButton.
        fetchSendReceiveMoneyOptions()
    }

    /**
     * get last 10 digits
     * @param phoneNumber
     *               phone number
     * @return phone number
     */
    private fun lastDigitsOfMobile(phoneNumber: String?): String? {
        // Keeps only the trailing ten characters; for example "0044123456789" (13 characters)
        // becomes "4123456789". A null, empty or ten-or-fewer-character value is returned
        // unchanged.
        var returnVal = phoneNumber
        if (!phoneNumber.isNullOrEmpty() && phoneNumber.length > 10) {
            val n = 10
            returnVal = phoneNumber.substring(phoneNumber.length - n)
        }
        return returnVal
    }

    /**
     * On card selected by user
     * @param selectedCard
     *               selected card
     */
    private fun onCardChanged(selectedCard: CardDao?) {
        // The field is updated before the view, so a later fee request or Continue uses the card
        // now shown.
        currentCard = selectedCard
        val selectedCardData = CardVCUtil.getCardViewData(selectedCard)
        CardVCUtil.updateCardView(cardPkrPrntLyt, selectedCardData)
    }

    /**
     * resetting utilities buttons
     *
     */
    private fun resetUtilityBtns() {
        // Typing is enabled again because the Facebook button disables focus on the field in
        // onUtilityBtnClicked.
        contactInput?.resetUtilityBtns()
        contactInput?.edInputField?.isFocusableInTouchMode = true
    }

    /**
     * setup customer screen by user
     * @param receivedCustomerList
     *               customer list
     */
    private fun setupCustomerScreen(receivedCustomerList: List<Customer>?) {
        // Marks that the next screen is not reached by a back press from confirmation, stores the
        // list under CUSTOMERS, and leaves selectedRecipient null because this screen picks no
        // single customer.
        moduleContainerCallback.addSharedDataObj("confirmationBackPress", false)
        moduleContainerCallback.addSharedDataObj(CUSTOMERS, receivedCustomerList)
        selectedRecipient = null
        moduleContainerCallback.jumpTo(SendMoneyCustomerList::class.java.simpleName)
    }

    /**
     * setup listeners of buttons
     *
     */
    private fun setupListeners() {
        // ONE_CONTACT_FOUND is reset on every tap; only findRecipients sets it true, either for a
        // single match or for a no-record response.
        btnCont?.setOnClickListener(View.OnClickListener {
            moduleContainerCallback.addSharedDataObj(ONE_CONTACT_FOUND, false)
            // The inherited getParametersValues collects the layout's input values into a map
            // keyed by widget key, including the amount and SEND_MONEY_CONTACT entries read below.
            val requestParam = getParametersValues()
            // A missing amount shows the amount field's error and no request is made.
            if (requestParam[SRM_SEND_MONEY_AMOUNT_MAP_KEY].isNullOrEmpty()) {
                amountInput?.showError()
                return@OnClickListener
            }
            // The card reference is added only when the current card has one, so the request map
            // never gets an empty reference.
            if (!currentCard?.cardReferenceNo.isNullOrEmpty()) {
                requestParam["cardReferenceNo"] = currentCard?.cardReferenceNo
            }
            // The contact, the full parameter map and the card are stored before the option is
            // worked out; the fee, verification and confirmation steps read them from these
            // stores.
            baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, requestParam[SEND_MONEY_CONTACT])
            moduleContainerCallback.addData(requestParam)
            moduleContainerCallback.addSharedDataObj("selectedCard", currentCard)
            // A Facebook option is kept as is because the field then holds the friend's display
            // name, not an address. Otherwise the phone check runs first, then email; a value that
            // passes neither shows the contact error and sends nothing.
            if (!SEND_MONEY_OPTION_FACEBOOK.equals(selectedSendMoneyOption, true)) {
                if (BaseMethods.isValidPhoneNumber(requestParam[SEND_MONEY_CONTACT])) {
                    selectedSendMoneyOption = SEND_MONEY_OPTION_MOBILE
                } else if (BaseMethods.isValidEmail(requestParam[SEND_MONEY_CONTACT])) {
                    selectedSendMoneyOption = SEND_MONEY_OPTION_EMAIL
                } else {
                    contactInput?.showError()
                    return@OnClickListener
                }
            }
            findRecipients()
        })
        btnCancel?.setOnClickListener {
            onBackPressed()
        }
        // Tapping the card area opens the picker over all cards, with the current card passed in.
        cardPkrPrntLyt.setOnClickListener {
            openCardPicker(currentCard, null, "showAllCards", "")
        }
    }

    /**
     * setup verification screen by user
     * @param feeAmount
     *               fee amount
     */
    private fun setupVerificationScreen(feeAmount: String?) {
        // Built as holder name, masked number and currency, separated by spaces; an empty or null
        // holder name becomes a single space, so an unnamed card with "****1234" and "USD" gives "
        // ****1234 USD".
        baseModuleCallBack.addWidgetSharedData(
            FROM_CARD,
        "${currentCard?.cardHolderName
                        .takeIf { !it.isNullOrEmpty() } ?: " "} ${currentCard?.maskedCardNo} ${currentCard?.currencyCode}"
        )
        // Mobile and email recipients show the stored contact value, and a Facebook recipient
        // shows the friend's first and last name; any other option leaves TO_CONTACT unchanged.
        when {
            SEND_MONEY_OPTION_MOBILE.equals(selectedSendMoneyOption, true) ||
            SEND_MONEY_OPTION_EMAIL.equals(selectedSendMoneyOption, true) -> {
                baseModuleCallBack.addWidgetSharedData(TO_CONTACT, moduleContainerCallback.getData(SEND_MONEY_CONTACT))
            }
            SEND_MONEY_OPTION_FACEBOOK.equals(selectedSendMoneyOption, true) -> {
                baseModuleCallBack.addWidgetSharedData(
                    TO_CONTACT,
                "${selectedSocialMediaContact?.firstName} ${selectedSocialMediaContact?.lastName}"
                )
            }
            else -> {
            }
        }
        baseModuleCallBack.addWidgetSharedData(AMOUNT, moduleContainerCallback.getData(SRM_SEND_MONEY_AMOUNT_MAP_KEY))
        // Debit is amount plus fee in BigDecimal, then converted to Double for display: "100" and
        // "2.50" give "102.5", and "100.00" with "0" gives "100.0". A missing amount or fee counts
        // as zero.
        val transferAmount = "${((moduleContainerCallback.getData(SRM_SEND_MONEY_AMOUNT_MAP_KEY)?.toBigDecimal() ?: BigDecimal.ZERO) + (feeAmount?.toBigDecimal() ?: BigDecimal.ZERO)).toDouble()}"
        baseModuleCallBack.addWidgetSharedData(DEBIT_AMOUNT, transferAmount)
        baseModuleCallBack.addWidgetSharedData(TRANSFER_FEE, feeAmount)
    }

    /**
     * open contact detail picker by user
     *
     */
    private fun showContactDetailPicker() {
        // Splits the picked contact's entries for the detail screen: the first phone and first
        // email go to the primary list and the rest to the other list, so three phones and two
        // emails give primary [phone1, email1] and other [phone2, phone3, email2].
        val primaryPhoneContacts = ArrayList<PhoneBO>()
        val otherPhoneContacts = ArrayList<PhoneBO>()
        contact?.let {
            // A contact with neither phones nor emails gets an error dialog, and the contact is
            // cleared and the input restored instead of opening the detail screen.
            if (it.phoneNumbers!=null && it.phoneNumbers.isEmpty() &&
                it.emails!=null && it.emails.isEmpty()) {
                val contactErrorMsg = RoomDataBaseUtil.getMessageText("11375")
                showErrorDialogueBox(contactErrorMsg)
                baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, "")
                moduleContainerCallback.addWidgetSharedData(SEND_MONEY_CONTACT, "")

                resetUtilityBtns()
                loadSourceData()
                return
            }
            if (it.phoneNumbers != null && !it.phoneNumbers.isEmpty()) {
                // removeAt changes the contact's own lists, so after this call the contact no
                // longer holds its first phone and first email.
                primaryPhoneContacts.add(it.phoneNumbers[0])
                it.phoneNumbers.removeAt(0)
            }
            if (it.emails != null && !it.emails.isEmpty()) {
                primaryPhoneContacts.add(it.emails[0])
                it.emails.removeAt(0)
            }

            if (it.phoneNumbers != null && !it.phoneNumbers.isEmpty()) {
                otherPhoneContacts.addAll(it.phoneNumbers)
            }
            if (it.emails != null && !it.emails.isEmpty()) {
                otherPhoneContacts.addAll(it.emails)
            }
            // Both lists, the photo and the name are stored as shared objects before the jump, and
            // the detail screen reads them there.
            moduleContainerCallback.addSharedDataObj(OTHER_PHONE_CONTACTS, otherPhoneContacts)
            moduleContainerCallback.addSharedDataObj(PRIMARY_PHONE_CONTACTS, primaryPhoneContacts)
            moduleContainerCallback.addSharedDataObj(CONTACT_DISPLAY_IMG, it.displayImage)
            moduleContainerCallback.addSharedDataObj(CONTACT_NAME, it.name)
            moduleContainerCallback.jumpTo(SendMoneyContactList::class.java.simpleName)
        }
    }

    /**
     * open contact picker by user
     *
     */
    private fun showContactPicker() {
        // The pick intent starts only when some activity can handle it; otherwise nothing happens.
        // Its result arrives in onActivityResult under SELECT_CONTACT.
        val pickContact = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        if (pickContact.resolveActivity(activity.packageManager) != null) {
            startActivityForResult(pickContact, SELECT_CONTACT)
        }
    }

    /**
     * show error dialog box to user
     *
     */
    private fun showErrorDialogueBox(errorMsg: String?) {
        // The dialog cannot be cancelled by touch or back and has a transparent window background;
        // it is shown only while the host activity exists and is not finishing.
        val errorDialogueBox = GenericErrorDialog(activity, errorMsg)
        errorDialogueBox.setCancelable(false)
        val window = errorDialogueBox.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (activity != null && !activity.isFinishing) {
            errorDialogueBox.show()
        }
    }

    /**
     * show Facebook contact picker by user
     * @param socialMedialContacts
     *               social media socialMedialContacts
     */
    private fun showFacebookContactPicker(socialMedialContacts: List<SocialMediaContact>?) {
        // No friends returned: show the message, clear the contact in both stores and restore the
        // input.
        if (socialMedialContacts.isNullOrEmpty()) {

            hideProgressDialog()
            val contactErrorMsg = RoomDataBaseUtil.getMessageText("11376")
            showErrorDialogueBox(contactErrorMsg)
            baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, "")
            moduleContainerCallback.addWidgetSharedData(SEND_MONEY_CONTACT, "")

            resetUtilityBtns()
            loadSourceData()
            return
        }
        // With one friend, that friend is selected at once and the flow stays here, with the
        // Facebook option and "first last" in the contact field. With several, the list goes to
        // the friend list screen and nothing is selected here.
        if (socialMedialContacts.size == 1) {
            hideProgressDialog()
            selectedSocialMediaContact = socialMedialContacts[0]
            val sendMoneyContact = "${selectedSocialMediaContact?.firstName} ${selectedSocialMediaContact?.lastName}"
            selectedSendMoneyOption = SEND_MONEY_OPTION_FACEBOOK
            moduleContainerCallback.addData(SEND_MONEY_CONTACT, sendMoneyContact)
            baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, sendMoneyContact)
            loadSourceData()
        } else {
            hideProgressDialog()
            moduleContainerCallback.addSharedDataObj(SOCIAL_MEDIA_CONTACTS, socialMedialContacts)
            moduleContainerCallback.jumpTo(SendMoneyFriendList::class.java.simpleName)
        }
    }

    /**
     * To give latest updated card, to update card balance to the user
     *
     */
    private fun updateSelectedCard(): CardDao? {
        // Swaps the held card for the session's copy with the same cardReferenceNo, so a refreshed
        // balance is shown; the first match wins, and an empty list or no match keeps the old
        // object.
        val allCards = AppSession.getInstance().getAllCards()
        if (!allCards.isNullOrEmpty()) {
            val count = allCards.size
            for (i in 0 until count) {
                if (currentCard?.cardReferenceNo == allCards[i].cardReferenceNo) {
                    currentCard = allCards[i]
                    break
                }
            }
        }
        return currentCard
    }

    /**
     * initialize must run before setupListeners: the buttons would still be null and the lateinit
     * card layout unset, and reading that layout throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setupListeners()
    }

    /**
     * Reads the picked contact's URI, then for each returned row builds a Contact from two further
     * queries by contact id, one for phone numbers and one for email addresses.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SELECT_CONTACT -> {
                if (data != null) {
                    val contactData = data.data
                    val contentResolver = activity.contentResolver
                    val cursor = if (contactData != null) {
                        contentResolver.query(contactData, null, null, null, null)
                    } else null
                    if (cursor != null) {
                        if (cursor.count > 0) {
                            while (cursor.moveToNext()) {
                                // A new Contact is built per row, so if several rows return, the
                                // last one decides what is stored.
                                contact = Contact()
                                val contactId =
                                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))

                                val contactDisplayName =
                                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                                contact?.name = contactDisplayName
                                contact?.id = contactId
                                var phone: Cursor? = contentResolver.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    arrayOf(contactId), null
                                )
                                val phones = ArrayList<PhoneBO>()
                                if (phone != null) {
                                    while (phone.moveToNext()) {
                                        var phoneNo =
                                            phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                        val phoneBO = PhoneBO()
                                        // Spaces are stripped here; other separators are removed
                                        // later, and only for the single-phone case.
                                        phoneNo = phoneNo.replace(" ", "")
                                        phoneBO.userContactInfo = phoneNo
                                        // Type labels are resolved through the app resources, with
                                        // an empty string passed as the custom label.
                                        val type =
                                            ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                                resources,
                                                phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                                ""
                                            ).toString()
                                        phoneBO.type = type
                                        phoneBO.sendMoneyOption = SEND_MONEY_OPTION_MOBILE
                                        phones.add(phoneBO)
                                    }
                                    contact?.phoneNumbers = phones
                                    phone.close()
                                }
                                phone = contentResolver.query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    arrayOf(contactId), null
                                )
                                val emails = ArrayList<PhoneBO>()
                                if (phone != null) {
                                    while (phone.moveToNext()) {
                                        val email =
                                            phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))
                                        val type =
                                            ContactsContract.CommonDataKinds.Email.getTypeLabel(
                                                resources,
                                                phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)),
                                                ""
                                            ).toString()
                                        // Each email is wrapped in the same PhoneBO type as
                                        // phones, tagged with the email option, so the detail
                                        // screen can list both kinds together.
                                        emails.add(
                                            PhoneBO(
                                                email,
                                                type,
                                                SEND_MONEY_OPTION_EMAIL
                                            )
                                        )
                                    }
                                    contact?.emails = emails
                                    phone.close()
                                }
                                contact?.let {
                                    it.displayImage = LocalContactsHelper.getDisplayPhoto(activity, contactId.toLong())
                                }
                                // Exactly one phone and no email: the number is normalised and
                                // used at once. "-", spaces and parentheses are removed, "+"
                                // becomes "00", then the last ten characters are kept, so "+1
                                // (555) 123-4567" becomes "0015551234567" and then "5551234567".
                                if (contact?.phoneNumbers?.size == 1 && contact?.emails?.isEmpty() == true) {
                                    var gsmNumber = contact?.phoneNumbers?.get(0)?.userContactInfo
                                    gsmNumber = gsmNumber?.replace("-", "")
                                    gsmNumber = gsmNumber?.replace(" ", "")
                                    gsmNumber = gsmNumber?.replace("(", "")
                                    gsmNumber = gsmNumber?.replace(")", "")
                                    gsmNumber = gsmNumber?.replace("+", "00")
                                    gsmNumber = lastDigitsOfMobile(gsmNumber)
                                    moduleContainerCallback.addData(SEND_MONEY_CONTACT, gsmNumber)
                                    baseModuleCallBack.addWidgetSharedData(
                                        SEND_MONEY_CONTACT,
                                        gsmNumber
                                    )

                                    loadSourceData()
                                } else if (contact?.phoneNumbers.isNullOrEmpty() && contact?.emails?.size == 1) {
                                    val emailId = contact?.emails?.get(0)?.userContactInfo
                                    moduleContainerCallback.addData(
                                        SEND_MONEY_CONTACT,
                                        emailId
                                    )
                                    baseModuleCallBack.addWidgetSharedData(
                                        SEND_MONEY_CONTACT,
                                        emailId
                                    )

                                    loadSourceData()
                                } else {
                                    showContactDetailPicker()
                                }
                            }
                        }
                        // The outer cursor is closed only after every row has been handled; each
                        // inner cursor is closed right after its loop.
                        cursor.close()
                    }
                }
            }
        }
    }

    /**
     * The initial card load and a later user selection both go through onCardChanged, so the field
     * and the card view stay in step.
     */
    override fun onCardLoad(cardData: CardDao?) {
        onCardChanged(cardData)
    }
    /**
     * On card selected by user
     * @param cardDao
     *               card Data
     */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        onCardChanged(cardDao)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before the base onCreate runs.
        vc_id = SendMoney::class.java.simpleName
        // a new send starts with the option detected from the typed contact, not the last send's
        selectedSendMoneyOption = SEND_MONEY_OPTION_EDIT
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Stored in the inherited contentView, which initialize and setMenuVisibility search for
        // widgets.
        contentView = inflater.inflate(R.layout.fragment_send_money, container, false)
        return contentView
    }

    /**
     * A cancelled login clears the contact in both stores and makes the field typeable again.
     */
    override fun onFacebookLoginCancelled() {
        baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, "")
        moduleContainerCallback.addWidgetSharedData(SEND_MONEY_CONTACT, "")

        resetUtilityBtns()
        loadSourceData()
    }

    /**
     * The dialog is shown only while the fragment is attached, but the contact is cleared and the
     * input restored either way.
     */
    override fun onFacebookLoginFailed(exception: FacebookException?) {
        if (isAdded) {
            showErrorDialogueBox(exception?.message)
        }
        baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, "")
        moduleContainerCallback.addWidgetSharedData(SEND_MONEY_CONTACT, "")

        resetUtilityBtns()
        loadSourceData()
    }

    /**
     * Once the profile loads, the friend-list request is sent with the helper's access token and
     * the user's id; both are optional in that request.
     */
    override fun onFacebookUserProfileLoaded(currentUser: Contact?) {
        fetchFaceBookContacts(
            SocialMediaHelper.getFacebookAccessToken(activity),
            currentUser?.id
        )
    }

    override fun onFacebookUserProfileLoadingFailed() {
        showErrorDialogueBox(RoomDataBaseUtil.getMessageText("11327"))
        baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, "")
        moduleContainerCallback.addWidgetSharedData(SEND_MONEY_CONTACT, "")

        resetUtilityBtns()
        loadSourceData()
    }

    /**
     * The external-screen flag is set before the system contact picker opens.
     */
    override fun onPermissionsGranted(requestCode: Int) {
        super.onPermissionsGranted(requestCode)
        AppSession.getInstance().setExternalScreenLaunched(true)
        showContactPicker()
    }

    /**
     * The menu-visibility refresh on resume runs only when the option is neither Facebook nor
     * edit, that is after a typed mobile or email recipient was detected.
     */
    override fun onResume() {
        super.onResume()
        if (!SEND_MONEY_OPTION_FACEBOOK.equals(selectedSendMoneyOption, true) &&
            !SEND_MONEY_OPTION_EDIT.equals(selectedSendMoneyOption, true)) {
            setMenuVisibility(true)
        }
    }

    /**
     * Tags are compared case-insensitively. The Facebook tag starts login and makes the field
     * untypeable. The contacts tag asks for READ_CONTACTS with SELECT_CONTACT as request code, and
     * onPermissionsGranted then opens the picker.
     */
    override fun onUtilityBtnClicked(tag: String?, widgetTpeId: String?) {
        super.onUtilityBtnClicked(tag, widgetTpeId)
        hideKeyborad()
        if (movocashFB.equals(tag, true)) {
            AppSession.getInstance().setExternalScreenLaunched(true)
            loginWithFacebook()
            contactInput?.edInputField?.apply {
                this.isFocusableInTouchMode = false
            }
        } else if (contacts.equals(tag, true)) {
            requestAppPermissions(arrayOf(Manifest.permission.READ_CONTACTS), SELECT_CONTACT)
            contactInput?.edInputField?.apply {
                this.isFocusableInTouchMode = true
            }
        }
    }

    /**
     * Runs each time the screen becomes visible: it updates navigation, handles a pending clear
     * request, resets a detected mobile or email option, and restores or blanks the contact field.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, SendMoney::class.java.simpleName)

            // The shared object is compared with true because it may be null. The flag is set back
            // to false after clearing, so one request clears the inputs and stored data only once.
            // The card is also refreshed from the session.
            if (moduleContainerCallback.getSharedObjData(CLEAR_DATA) == true) {
                clearParametersValues(contentView as? ViewGroup)
                baseModuleCallBack.clearSharedData()
                moduleContainerCallback.clearSharedData()
                if (moduleContainerCallback.getData() != null) {
                    moduleContainerCallback.clearData()
                }
                moduleContainerCallback.addSharedDataObj(CLEAR_DATA, false)
                contact = null
                onCardLoad(updateSelectedCard())
            }
            // Returning with a detected mobile or email option goes back to edit and drops the
            // stored contact, so the next Continue detects the option again; a Facebook option is
            // kept so the friend's name stays.
            if (SEND_MONEY_OPTION_EMAIL.equals(selectedSendMoneyOption, true) || SEND_MONEY_OPTION_MOBILE.equals(selectedSendMoneyOption, true)) {
                selectedSendMoneyOption = SEND_MONEY_OPTION_EDIT
                moduleContainerCallback.removeData(SEND_MONEY_CONTACT)
            }
            // A stored contact is reloaded into the widgets. Otherwise a non-empty clear flag
            // blanks the contact in both stores and makes the field typeable again.
            val sendMoneyContact = baseModuleCallBack.getWidgetSharedData(SEND_MONEY_CONTACT)
            if (!sendMoneyContact.isNullOrEmpty()) {
                loadSourceData()
            } else {
                val clearSendMoney = baseModuleCallBack.getWidgetSharedData(CLEAR_SEND_MONEY_CONTACT)
                if (!clearSendMoney.isNullOrEmpty()) {
                    baseModuleCallBack.addWidgetSharedData(SEND_MONEY_CONTACT, "")
                    moduleContainerCallback.addWidgetSharedData(SEND_MONEY_CONTACT, "")
                    resetUtilityBtns()
                    loadSourceData()
                }
            }
            // Utility buttons are reset when no device contact is held outside the Facebook
            // option, or when the Facebook option has no stored contact.
            if ((contact == null &&
                        !SEND_MONEY_OPTION_FACEBOOK.equals(selectedSendMoneyOption, true)) ||
                (baseModuleCallBack.getWidgetSharedData(SEND_MONEY_CONTACT)
                    .isNullOrEmpty() && SEND_MONEY_OPTION_FACEBOOK.equals(selectedSendMoneyOption,
                                                                          true))) {
                resetUtilityBtns()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The option codes are sent to the server and compared throughout; the dotted keys are request
     * parameter names, and the others are keys in the shared data stores.
     */
    companion object {
        const val SEND_PAYMENT = "m_SendMoney"
        const val SEND_MONEY_OPTION_FACEBOOK = "F"
        const val SEND_MONEY_OPTION_MOBILE = "M"
        const val SEND_MONEY_OPTION_EMAIL = "E"
        private const val SEND_MONEY_OPTION_EDIT = "ED"
        private const val ACCESS_TOKEN_MAP_KEY = "socialMediaRequest.accessToken"
        private const val SOCIAL_MEDIA_SITE_NAME_MAP_KEY =
            "socialMediaRequest.socialMediaSiteName"
        private const val SOCIAL_MEDIA_APP_NAME_MAP_KEY =
            "socialMediaRequest.socialMediaAppName"
        private const val SOCIAL_MEDIA_USER_ID_MAP_KEY =
            "socialMediaRequest.socialMediaUserId"
        const val SRM_EMAIL_ADDRESS_MAP_KEY = "sendReceiveMoney.emailAddress"
        const val SRM_MOBILE_NUMBER_MAP_KEY = "sendReceiveMoney.mobileNo"
        const val SRM_SEND_MONEY_AMOUNT_MAP_KEY = "sendReceiveMoney.amount"
        const val SRM_SEND_MONEY_OPTS_MAP_KEY = "sendReceiveMoney.sendMoneyOption"
        const val SRM_SOCIAL_MEDIA_APP_NAME_MAP_KEY =
            "sendReceiveMoney.sclMdiaAppName"
        const val SRM_SOCIAL_MEDIA_SITE_NAME_MAP_KEY =
            "sendReceiveMoney.sclMdiaSiteName"
        const val SRM_SOCIAL_MEDIA_USER_ID_MAP_KEY =
            "sendReceiveMoney.sclMdiaUserId"
        const val CONTACT_DISPLAY_IMG = "contactDisplayImg"
        const val CONTACT_NAME = "contactName"
        const val OTHER_PHONE_CONTACTS = "otherPhoneContacts"
        const val PRIMARY_PHONE_CONTACTS = "primaryPhoneContacts"
        const val CLEAR_SEND_MONEY_CONTACT = "clearSendMoneyContact"
        const val SEND_MONEY_CONTACT = "sendMoneyContact"
        const val CUSTOMERS = "customers"
        const val ONE_CONTACT_FOUND = "oneContactFound"
        const val DEBIT_AMOUNT = "debitAmount"
        const val AMOUNT = "amount"
        const val TRANSFER_FEE = "transferFee"
        const val TO_CONTACT = "toContact"
        const val FROM_CARD = "fromCard"
        const val SOCIAL_MEDIA_CONTACTS = "socialMediaContacts"
        const val CLEAR_DATA = "clearData"
        /**
         * Used both as the activity request code for the contact pick and as the permission
         * request code for READ_CONTACTS.
         */
        private const val SELECT_CONTACT = 798

        /**
         * Companion vars keep their values across fragment instances; onCreate resets the option
         * to edit, while the recipient and friend are overwritten only by the lookups and pickers
         * above.
         */
        var selectedSendMoneyOption = SEND_MONEY_OPTION_EDIT
        var selectedRecipient: Customer? = null
        var selectedSocialMediaContact: SocialMediaContact? = null
    }
}
