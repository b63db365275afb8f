/*
 * Links an external bank account through Plaid Link and hands the fetched ACH accounts to another
 * module. onViewCreated reads the failover app property, the login state and the arguments, then
 * calls fetchLinkToken. A returned link token launches Plaid through linkAccountToPlaid. A
 * successful link sends the public token to fetchPlaidACHAccountsList, and a non-empty account
 * list is stored in the m_ACHPlaid ModuleContainer, which replaces this fragment. A Plaid exit, an
 * empty list or a failed request ends in a dialog that may route to manual entry through
 * PlaidCallbacks. The flags set in onViewCreated are read later by the network and dialog
 * callbacks.
 */
package com.i2c.mcpcc.manage_bank_account.fragments

import android.os.Bundle
import android.view.View

import com.i2c.mcpcc.cardenrollment.fragments.CardEnrSecDepositSrc
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.manage_bank_account.response.PlaidAccountResponse
import com.i2c.mcpcc.manage_bank_account.response.PlaidViewResponse
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.network.services.BankService
import com.i2c.mcpcc.session.AppSession
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.dialog.GenericInfoDialog
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.EventMessage
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.plaid.link.OpenPlaidLink
import com.plaid.link.configuration.LinkTokenConfiguration
import com.plaid.link.result.LinkExit
import com.plaid.link.result.LinkSuccess

class PlaidParent(internal var mPlaidCallBacks: PlaidCallbacks, private var mClassName: String) : MCPBaseFragment() {
    /**
     * Assigned in onViewCreated before any network call starts, so the dialog methods that read it
     * find it set.
     */
    private lateinit var alwPlaidFailOverBankOpts: String
    /**
     * Button tag that requests manual entry in the AddBankDialogue dialog.
     */
    private val manualAddDankTag = "3"
    /**
     * Button tag that requests manual entry in the NoBankAccountFound dialog.
     */
    private val plaidNotFoundManualAddTag = "5"
    /**
     * Message key passed to RoomDataBaseUtil.getMessageText for the fallback error dialog.
     */
    private val contactSupportError = "11563"

    /**
     * Starts as an empty Bundle, so the isEmpty checks work when the fragment has no arguments.
     */
    private var args = Bundle()
    private var isUserLoggedIn = false

    /**
     * The launcher is registered in a property initializer, so registration happens while the
     * fragment is constructed. The Activity Result API requires registration before the fragment
     * is created.
     */
    private val linkAccountToPlaid = registerForActivityResult(OpenPlaidLink()) { linkResult ->
        /*
        On success the public token is used to fetch the linked ACH accounts
         */

        when (linkResult) {
            is LinkSuccess -> {
                fetchPlaidACHAccountsList(linkResult.publicToken)
            }
            is LinkExit -> {
                // An exit from Plaid Link offers manual entry instead of showing an error.
                showManuallyAddDialog()
            }
            else -> {
                showNoPlaidAccountFoundAlert()
            }
        }
    }

    /**
     * Implemented by the host. onManualAddRequested runs when the user taps the manual-add button
     * in either dialog.
     */
    interface PlaidCallbacks {
        fun onManualAddRequested()
        fun handleEvent(event: EventMessage)
    }

    /**
     * Stays "N" unless a non-empty argument Bundle supplies skipManualBankAddDialog.
     */
    private var skipManualBankAddDialog = "N"

    private fun fetchLinkToken() {
        showProgressDialog()
        // Logged-in users use the authenticated endpoint and everyone else the public one.
        val fetchLinkTokenAction: String = if (isUserLoggedIn) {
            "fetchLinkToken.action"
        } else {
            "fetchPublicLinkToken.action"
        }
        AppManager.getServiceManager()
            .getService(BankService::class.java)
            .getLinkToken(fetchLinkTokenAction, requireContext().applicationContext.packageName)
            .enqueue(object : RetrofitCallback<ServerResponse<PlaidViewResponse>>(activity) {
                // On failure the progress dialog is hidden, the base error handling runs and this
                // fragment is popped.
                override fun showFailureError(responseCode: ResponseCodes?) {
                    hideProgressDialog()
                    super.showFailureError(responseCode)
                    onBackPressed()
                }

                @Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
                override fun onSuccess(responseObject: ServerResponse<PlaidViewResponse>?) {
                    hideProgressDialog()
                    // Plaid Link is launched only when the payload exists and its linkToken is
                    // non-empty.
                    if (responseObject != null && responseObject.responsePayload != null && !responseObject.responsePayload!!.linkToken.isNullOrEmpty()) {
                        val token = responseObject.responsePayload!!.linkToken
                        val linkTokenConfiguration = LinkTokenConfiguration.Builder()
                            .token(token!!)
                            .build()
                        linkAccountToPlaid.launch(linkTokenConfiguration)
                    }
                }
            })
    }

    private fun fetchPlaidACHAccountsList(plaidPublicToken: String) {

        val mBankService = AppManager.getServiceManager().getService(BankService::class.java)
        // Both branches build the parameter keys as written: the logged-in keys use the
        // cardEnrllment prefix and the public key uses cardEnrollment.
        var paramMap: HashMap<String, String?> = HashMap()
        val cardDao = ServiceLocator.getInstance().cardDao

        if (isUserLoggedIn) {
            paramMap["cardEnrllment.publicToken"] = plaidPublicToken
            // The program id falls back to an empty string when cardDao or its cardProgramId is
            // null.
            paramMap["cardEnrllment.cardProgramId"] = cardDao?.cardProgramId ?: ""
        } else {
            paramMap["cardEnrollment.publicToken"] = plaidPublicToken
        }
        // The endpoint follows the same login split as fetchLinkToken.
        val getExtACHAccountscall = mBankService.getAchAccounts(
            if (isUserLoggedIn) "fetchExternalAchAccountsList.action" else "fetchPublicExternalAchAccountsList.action",
            paramMap
        )

        showProgressDialog()

        getExtACHAccountscall.enqueue(object : RetrofitCallback<ServerResponse<List<PlaidAccountResponse>>>(activity) {
            // A failed request shows the no-account alert rather than the base error handling.
            override fun showFailureError(responseCode: ResponseCodes?) {
                hideProgressDialog()
                showNoPlaidAccountFoundAlert()
            }

            override fun onSuccess(responseObject: ServerResponse<List<PlaidAccountResponse>>?) {
                hideProgressDialog()
                val achResponses = responseObject?.responsePayload
                // A null or empty list leads to the no-account alert.
                if (!achResponses.isNullOrEmpty()) {
                    val containerFragment = BaseMethods.getFragmentForTaskId(context, "m_ACHPlaid", false)
                    if (containerFragment is ModuleContainer) {
                        val moduleContainer = containerFragment as ModuleContainer
                        moduleContainer.addSharedDataObj("plaidAccList", responseObject.responsePayload)
                        // With an empty mClassName the container receives only the account list.
                        // It gets no AddBank value and no fragment callback.
                        if (mClassName.isNotEmpty()) {
                            // Fee values are copied only for the CardEnrSecDepositSrc caller with
                            // non-empty arguments. Each missing key becomes an empty string.
                            if (!args.isEmpty && mClassName == CardEnrSecDepositSrc::class.java.simpleName) {
                                moduleContainer.addData("plaidFee", args.getString("plaidFee", ""))
                                moduleContainer.addWidgetSharedData(WidgetSource.CARD_ENR_PLAID_BANK_FEE.value, args.getString(WidgetSource.CARD_ENR_PLAID_BANK_FEE.value, ""))
                                moduleContainer.addWidgetSharedData(WidgetSource.CARD_ENR_PLAID_CARD_FEE.value, args.getString(WidgetSource.CARD_ENR_PLAID_CARD_FEE.value, ""))
                                moduleContainer.addWidgetSharedData(WidgetSource.CARD_ENR_SECURITY_DEPOSIT_FEE.value, args.getString(WidgetSource.CARD_ENR_SECURITY_DEPOSIT_FEE.value, ""))
                                moduleContainer.addWidgetSharedData(WidgetSource.CARD_ENR_SHIPPING_METHOD_FEE.value, args.getString(WidgetSource.CARD_ENR_SHIPPING_METHOD_FEE.value, ""))
                                moduleContainer.addWidgetSharedData(WidgetSource.CARD_ENR_PLAID_TOTAL_FEE.value, args.getString(WidgetSource.CARD_ENR_PLAID_TOTAL_FEE.value, ""))
                            }

                            moduleContainer.addData("AddBank", mClassName)
                            containerFragment.setFragmentCallback(AchFragmentCallback(this@PlaidParent))
                        }
                    }
                    // This fragment is dismissed first, as in the dialog handlers, and then the
                    // container is added on top.
                    onBackPressed()
                    addFragmentOnTop(containerFragment)
                } else {
                    showNoPlaidAccountFoundAlert()
                }
            }
        })
    }

    private fun showManuallyAddDialog() {
        // The dialog appears only when failover is "Y" and skip is not "Y", both compared
        // case-insensitively. Example: property "y" with skip "N" shows it, while skip "Y" shows
        // nothing and leaves this fragment open.
        if ("Y".equals(alwPlaidFailOverBankOpts, ignoreCase = true) && !"Y".equals(skipManualBankAddDialog, ignoreCase = true)) {
            val manualAddACH = GenericInfoDialog(activity, "AddBankDialogue", this@PlaidParent, object : DialogCallback {
                override fun onButtonClick(tag: String?, dialogVCId: String?) {
                    onBackPressed() // Dismiss Plaid FragmentBase
                    // Any other button only dismisses this fragment.
                    if (tag.equals(manualAddDankTag)) {
                        mPlaidCallBacks.onManualAddRequested()
                    }
                }

                override fun onTextChange(tag: String?) {

                }
            })
            (activity as BaseActivity).showBlurredDialog(manualAddACH)
        }
    }

    private fun showNoPlaidAccountFoundAlert() {

        // Uses the same gate as showManuallyAddDialog. Example: property "N" skips the info dialog
        // and falls through to the error dialog.
        if ("Y".equals(alwPlaidFailOverBankOpts, ignoreCase = true) && !"Y".equals(skipManualBankAddDialog, ignoreCase = true)) {
            val noAccountFoundError = GenericInfoDialog(activity, "NoBankAccountFound", this@PlaidParent, object : DialogCallback {
                override fun onButtonClick(tag: String?, dialogVCId: String?) {
                    onBackPressed() // Dismiss Plaid FragmentBase
                    if (tag.equals(plaidNotFoundManualAddTag)) {
                        mPlaidCallBacks.onManualAddRequested()
                    }
                }

                override fun onTextChange(tag: String?) {

                }
            })
            (activity as BaseActivity).showBlurredDialog(noAccountFoundError)
        } else {
            // The error dialog pops this fragment when it is dismissed.
            GenericErrorDialog(activity, RoomDataBaseUtil.getMessageText(contactSupportError)){
                onBackPressed()
            }.show()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults to "N" when the property is absent, which disables the manual-entry dialogs.
        alwPlaidFailOverBankOpts = RoomDataBaseUtil.getAppProperty("alw_plaid_failover_bank_opts") ?: "N"
        // The presence of a login response decides which endpoints are used for the token and the
        // account list.
        isUserLoggedIn = (AppSession.getInstance().loginResponse != null)
        if (arguments != null) {
            args = requireArguments()
            if (!args.isEmpty) {
                // Defaults to "N" when the key is missing.
                skipManualBankAddDialog = args.getString("skipManualBankAddDialog", "N")
            }
        }
        // Called last, so every flag the callbacks read is already set.
        fetchLinkToken()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
