/*
 * Binds a list of transfer records to expandable RecyclerView rows. Each row shows the
 * counterparty name and number, amount and date, an icon chosen by the owner ACH type, comment and
 * reject-reason sections, and an optional repeat button. On every bind the row's transfer is first
 * written into CacheManager widget data and the fragment's shared widget data, and only then is
 * the dynamic field area built from that data, so the order of cache write, expand or collapse,
 * field initialization and label filling matters. Expansion state lives on each TransferDAO, and
 * tapping a row toggles it, collapses all other rows and redraws the whole list. The repeat button
 * routes by owner ACH type to withdraw funds, to load funds, or to a server fetch that opens a
 * share-transfer edit screen.
 */
package com.i2c.mcpcc.trasnferhistory.adapters

import android.animation.LayoutTransition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.network.services.TransferEditDetailsService
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.trasnferhistory.fragments.TransferHistory
import com.i2c.mcpcc.trasnferhistory.fragments.TransferHistorySearchVC
import com.i2c.mcpcc.trasnferhistory.model.TransferEditDetailsModel
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.TextEllipsize
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget
import java.util.concurrent.ConcurrentHashMap

/**
 * Takes the hosting fragment, the card whose currency formats amounts, the transfers to show and
 * the widget property maps handed to each view holder. The list reference is never replaced, but
 * the expansion flags of its items are changed in place.
 */
class TransferHistoryNewAdapter(
    private val baseFragment: BaseFragment?,
    private val card: CardDao?,
    private val transferDAOList: List<TransferDAO>?,
    private val appWidgetsProperties: Map<String, Map<String, String>>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ellipsize and max-lines values read from txtTransferFunds when a row is expanded, so that
     * collapse can restore them. Both stay null until a row that has those properties configured
     * is expanded, and all rows share them.
     */
    private var ellipsize: String? = null
    private var maxLines: String? = null
    /**
     * Index of the most recent row bound in expanded state, or -1 before any. Collapsing a row
     * does not reset it. Other code can read it, but only this adapter writes it.
     */
    var expandedPosition = -1
        private set

    /**
     * Publishes one transfer's details into two shared stores that the dynamic fields read:
     * CacheManager widget data and the fragment's module callback. Currency and rate entries are
     * written only when both currencies are set and differ, for example USD to EUR. If the
     * currencies match or either is null, those entries are removed and ExRate is shared as null,
     * so an earlier row's rate does not carry over. The first !! means baseFragment must be
     * non-null here.
     */
    private fun addDataToCache(transferDAO: TransferDAO) {
        if (transferDAO.toCurrency != null && transferDAO.fromCurrency != null && transferDAO.toCurrency != transferDAO.fromCurrency) {
            CacheManager.getInstance()
                .addWidgetData("To_Currency", transferDAO.toCurrency)
            CacheManager.getInstance()
                .addWidgetData("From_Currency", transferDAO.fromCurrency)
            CacheManager.getInstance()
                .addWidgetData("Exchange_Rate", transferDAO.exchangeRate)
            CacheManager.getInstance().addWidgetData(
                "To_CurrencySymbol",
                Methods.getCurrencySymbol(transferDAO.toCurrency)
            )
            CacheManager.getInstance().addWidgetData(
                "From_CurrencySymbol",
                Methods.getCurrencySymbol(transferDAO.fromCurrency)
            )

            baseFragment!!.baseModuleCallBack.addWidgetSharedData(
                "ExRate",
                transferDAO.exchangeRate
            )
        } else {
            baseFragment!!.baseModuleCallBack.addWidgetSharedData(
                "ExRate",
                null
            )
            CacheManager.getInstance().removeWidgetData("To_Currency")
            CacheManager.getInstance().removeWidgetData("From_Currency")
            CacheManager.getInstance().removeWidgetData("Exchange_Rate")
            CacheManager.getInstance()
                .removeWidgetData("To_CurrencySymbol")
            CacheManager.getInstance()
                .removeWidgetData("From_CurrencySymbol")
        }

        // The shared transfer id falls back to recurringTransId when transferId is null or empty.
        baseFragment.baseModuleCallBack.addWidgetSharedData(
            "transferidDesc",
            if (BaseMethods.isNullOrEmptyString(transferDAO.transferId)) transferDAO.recurringTransId else transferDAO.transferId
        )
        baseFragment.baseModuleCallBack.addWidgetSharedData(
            "statusDesc",
            transferDAO.statusDesc
        )
        // For owner ACH type "5", the cheque image file ids are shared, with empty ids as null,
        // and the type and fee descriptions are nulled. Every other type gets a type description
        // and a fee that defaults to "0.00" when empty.
        if ("5" == transferDAO.ownerACHType) {
            baseFragment.baseModuleCallBack.addWidgetSharedData(
                "frontImageFileId",
                if (BaseMethods.isNullOrEmptyString(transferDAO.chequeFrontImageBinaryFileId)) null else transferDAO.chequeFrontImageBinaryFileId
            )
            baseFragment.baseModuleCallBack.addWidgetSharedData(
                "backImageFileId",
                if (BaseMethods.isNullOrEmptyString(transferDAO.chequeBackImageBinaryFileId)) null else transferDAO.chequeBackImageBinaryFileId
            )
            baseFragment.baseModuleCallBack.addWidgetSharedData(
                "transcationTypeDesc",
                null
            )
            baseFragment.baseModuleCallBack.addWidgetSharedData(
                "feeDesc",
                null
            )
        } else {
            baseFragment.baseModuleCallBack.addWidgetSharedData(
                "transcationTypeDesc",
                transferDAO.getOwnerACHTypeDescription(baseFragment.activity)
            )
            baseFragment.baseModuleCallBack.addWidgetSharedData(
                "feeDesc",
                if (BaseMethods.isNullOrEmptyString(transferDAO.fee)) "0.00" else transferDAO.fee
            )
        }
    }

    /**
     * Chooses the TitleText and InfoText messages by owner ACH type, compared ignoring case. A
     * type that matches no branch writes nothing, so any TitleText and InfoText already cached
     * stay as they were. It is called only from expand, just before the dynamic fields are built.
     */
    private fun addDynamicPopupData(transferDAO: TransferDAO) {
        when {
            "1".equals(transferDAO.ownerACHType, true) -> {
                CacheManager.getInstance().addWidgetData(
                    "TitleText",
                    BaseMethods.getMessages(baseFragment?.activity, "11645")
                )

                CacheManager.getInstance().addWidgetData(
                    "InfoText",
                    BaseMethods.getMessages(baseFragment?.activity, "10521")
                )
            }
            "2".equals(transferDAO.ownerACHType, true) -> {
                CacheManager.getInstance().addWidgetData(
                    "TitleText",
                    BaseMethods.getMessages(baseFragment?.activity, "11646")
                )
                CacheManager.getInstance().addWidgetData(
                    "InfoText",
                    BaseMethods.getMessages(baseFragment?.activity, "10519")
                )
            }
            "I3".equals(transferDAO.ownerACHType, true) -> {
                CacheManager.getInstance().addWidgetData(
                    "TitleText",
                    BaseMethods.getMessages(baseFragment?.activity, "12739")
                )
                CacheManager.getInstance().addWidgetData(
                    "InfoText",
                    BaseMethods.getMessages(baseFragment?.activity, "12829")
                )
            }
            "Y".equals(transferDAO.ownerACHType, true) || "N".equals(
                transferDAO.ownerACHType,
                true
            ) -> {
                // Types Y and N share one message pair.
                CacheManager.getInstance().addWidgetData(
                    "TitleText",
                    BaseMethods.getMessages(baseFragment?.activity, "11647")
                )
                CacheManager.getInstance().addWidgetData(
                    "InfoText",
                    BaseMethods.getMessages(baseFragment?.activity, "10520")
                )
            }
            "5".equals(transferDAO.ownerACHType, true) -> {
                CacheManager.getInstance().addWidgetData(
                    "TitleText",
                    BaseMethods.getMessages(baseFragment?.activity, "12715")
                )
                CacheManager.getInstance().addWidgetData(
                    "InfoText",
                    BaseMethods.getMessages(baseFragment?.activity, "12833")
                )
            }
        }
        // The image ids are shared for every type, not only "5". An expanded row therefore always
        // overwrites ids that an earlier row left behind, because addDataToCache leaves them alone
        // for other types.
        baseFragment?.baseModuleCallBack?.addWidgetSharedData(
            "frontImageFileId",
            if (BaseMethods.isNullOrEmptyString(transferDAO.chequeFrontImageBinaryFileId)) null else transferDAO.chequeFrontImageBinaryFileId
        )

        baseFragment?.baseModuleCallBack?.addWidgetSharedData(
            "backImageFileId",
            if (BaseMethods.isNullOrEmptyString(transferDAO.chequeBackImageBinaryFileId)) null else transferDAO.chequeBackImageBinaryFileId
        )
    }

    /**
     * Sets the direction icon and label. Type 1 gets ic_bank_to_card with "From". Types 2, 5 and
     * I3 get ic_card_to_bank with "To". Types Y and N get ic_card_to_card with "To". Any other
     * type leaves the icon and label from the recycled view's previous binding.
     */
    private fun addImageIcon(
        ownerACHType: String,
        imgTransactionType: ImageWidget,
        transType: LabelWidget
    ) {
        if ("1".equals(ownerACHType, true)) {
            imgTransactionType.setImage(R.drawable.ic_bank_to_card)
            transType.setText("From")
        } else if ("2".equals(
                ownerACHType,
                true
            ) || "5".equals(ownerACHType, true)
            || "I3".equals(ownerACHType, true)
        ) {
            imgTransactionType.setImage(R.drawable.ic_card_to_bank)
            transType.setText("To")
        } else if ("Y".equals(ownerACHType, true) || "N".equals(ownerACHType, true)) {
            imgTransactionType.setImage(R.drawable.ic_card_to_card)
            transType.setText("To")
        }
    }

    /**
     * Toggles the tapped row and collapses every other one, so at most one row is expanded
     * afterwards. Example with four collapsed items: tapping position 2 expands item 2 and keeps
     * items 0, 1 and 3 collapsed, and tapping 2 again collapses it as well. notifyDataSetChanged
     * then rebinds all rows, and onBindViewHolder applies expand or collapse from each flag. A
     * null or empty list does nothing.
     */
    private fun changeStateOfItems(position: Int) {
        if (transferDAOList != null && !transferDAOList.isEmpty()) {
            run {
                var i = 0
                val size = transferDAOList!!.size
                while (i < size) {
                    if (i == position) {
                        val expand = transferDAOList!![i].isExpanded
                        transferDAOList!![i].setExpanded(!expand)
                    } else {
                        transferDAOList!![i].setExpanded(false)
                    }
                    i++
                }
            }
            notifyDataSetChanged()
        }
    }


    /**
     * Hides the details and dynamic field areas and clears the item's flag. The label's ellipsize
     * and max lines are restored only when an earlier expand captured both, for example maxLines
     * "2" becomes setMaxLines(2). Otherwise the label keeps whatever the recycled view last had.
     */
    private fun collapse(viewHolder: ViewItemHolder, transferDAO: TransferDAO) {
        viewHolder.llTransferDetails.setVisibility(View.GONE)
        viewHolder.llCardDynamicFields.setVisibility(View.GONE)
        transferDAO.setExpanded(false)
        if (!BaseMethods.isNullOrEmptyString(ellipsize)) {
            if (!BaseMethods.isNullOrEmptyString(maxLines)) {
                viewHolder.txtTransferFunds.setEllipsize(TextEllipsize.getEnum(ellipsize))
                maxLines?.let { viewHolder.txtTransferFunds.setMaxLines(it.toInt()) }
            }
        }

    }

    /**
     * Shows both detail areas and caches the popup data, then builds the dynamic fields from that
     * data, so addDynamicPopupData must run before initializeFLVerifyScreen. The label's
     * configured ellipsize and max lines are saved before it is switched to unlimited lines with
     * no ellipsis, which lets collapse put them back.
     */
    private fun expand(
        viewHolder: ViewItemHolder,
        transferDAO: TransferDAO,
        position: Int
    ) {
        expandedPosition = position
        viewHolder.llTransferDetails.setVisibility(View.VISIBLE)
        viewHolder.llCardDynamicFields.setVisibility(View.VISIBLE)
        addDynamicPopupData(transferDAO)
        // This call passes true. onBindViewHolder calls the same initializer with false on the
        // same container right after expand returns.
        baseFragment!!.initializeFLVerifyScreen(viewHolder.llCardDynamicFields, true, 1, false)
        if (viewHolder.txtTransferFunds.isPropertyConfigured(PropertyId.ELLIPSIZE.propertyId)) {
            ellipsize = viewHolder.txtTransferFunds.getPropertyValue(PropertyId.ELLIPSIZE.propertyId)
        }
        if (viewHolder.txtTransferFunds.isPropertyConfigured(PropertyId.MAX_LINES.propertyId)) {
            maxLines = viewHolder.txtTransferFunds.getPropertyValue(PropertyId.MAX_LINES.propertyId)
        }
        viewHolder.txtTransferFunds.setEllipsize(null)
        viewHolder.txtTransferFunds.setMaxLines(Integer.MAX_VALUE)
        transferDAO.setExpanded(true)
    }

    /**
     * Loads the editable details of a transfer from TransferEditDetailsService and, on success,
     * opens the share-transfer edit screen with the payload. The transferId parameter falls back
     * to recurringTransId. isExternalCard is sent only when it equals Y ignoring case, so N or an
     * empty value leaves the key out. With no fragment the call is built but never enqueued, and
     * no progress dialog appears.
     */
    private fun fetchAndEditDetails(transferDAO: TransferDAO) {
        val transferEditDetailsService =
            AppManager.getServiceManager().getService(TransferEditDetailsService::class.java)
        val params = ConcurrentHashMap<String, String?>()
        params["transferId"] = if (BaseMethods.isNullOrEmptyString(transferDAO.transferId)) transferDAO.recurringTransId else transferDAO.transferId
        if (!BaseMethods.isNullOrEmptyString(transferDAO.isExternalCard)) {
            if ("Y".equals(transferDAO.isExternalCard, true)) {
                params["isExternalCard"] = transferDAO.isExternalCard
            }
        }
        val serverCall = transferEditDetailsService.fetchTransferEditDetails(params)
        if (baseFragment != null) {
            baseFragment.showProgressDialog()
            // Both callbacks hide the progress dialog. On failure, RetrofitCallback first handles
            // the response code, and no screen is opened.
            serverCall?.enqueue(object :
                RetrofitCallback<ServerResponse<TransferEditDetailsModel>?>(baseFragment.context) {
                override fun onSuccess(transferEditDetailsModelServerResponse: ServerResponse<TransferEditDetailsModel>?) {
                    baseFragment.hideProgressDialog()
                    // A null response hands null on to startEditC2C.
                    startEditC2C(transferEditDetailsModelServerResponse?.responsePayload)
                }

                override fun onFailure(responseCode: ResponseCodes) {
                    super.onFailure(responseCode)
                    baseFragment.hideProgressDialog()
                }
            })
        }
    }

    /**
     * Fills the row's fixed labels from one transfer. Amounts use the card's currency code, which
     * becomes USD when the card or its code is missing, together with the card's symbol, which may
     * be null.
     */
    private fun setData(viewHolder: ViewItemHolder, transferDAO: TransferDAO, card: CardDao?) {

        var currencyCode= card?.currencyCode
        if (BaseMethods.isNullOrEmptyString(currencyCode)) {
            currencyCode = "USD"
        }
        val currencySymbol = card?.currencySymbol

            // Type 1 shows the source account name and number. Every other type shows the
            // destination account.
            if ("1".equals(transferDAO.ownerACHType, true)) {
                viewHolder.txtMerchantName.setText(transferDAO.fromAccountNameForDisplay, true)
                viewHolder.txtCardNo.setText(transferDAO.fromAccountNoForDisplay, true)
            } else {
                viewHolder.txtMerchantName.setText(transferDAO.toAccountNameForDisplay, true)
                viewHolder.txtCardNo.setText(transferDAO.toAccountNoForDisplay, true)

            }
        viewHolder.txtCardNo.setAccessibilityData()

        // Only type 5 overwrites txtTransferFunds. Other types keep the label's existing text.
        if ("5".equals(transferDAO.ownerACHType, true)) {
            viewHolder.txtTransferFunds.setText(
                BaseMethods.getMessages(
                    baseFragment?.activity,
                    "12715"
                )
            )
        }
        //Check and hide comment section
        if (BaseMethods.isNullOrEmptyString(transferDAO.comments)) {
            viewHolder.lnrCommentSection.setVisibility(View.GONE)
        } else {
            viewHolder.lnrCommentSection.setVisibility(View.VISIBLE)
        }

        // The reject-reason section is shown only when a reason is present. Both texts below are
        // set even when their sections are hidden.
        if (BaseMethods.isNullOrEmptyString(transferDAO.chequeDepositRejectReason)) {
            viewHolder.lytReasonSection.setVisibility(View.GONE)
        } else {
            viewHolder.lytReasonSection.setVisibility(View.VISIBLE)
        }

        viewHolder.txtComments.setText(transferDAO.comments)

        viewHolder.txtReason.setText(transferDAO.chequeDepositRejectReason)

        // When the app property hideTransHistCmntSect equals Y, ignoring case, the comment section
        // is hidden whatever its content. This overrides the choice made above, so it must stay
        // after that check.
        if (!BaseMethods.isNullOrEmptyString(Methods.getAppProperty("hideTransHistCmntSect"))) {
            if ("Y".equals(Methods.getAppProperty("hideTransHistCmntSect"), true)) {
                viewHolder.lnrCommentSection.setVisibility(View.GONE)
            }
        }
        // A null or empty amount is shown as 0.00.
        var amount = transferDAO.amount
        if (BaseMethods.isNullOrEmptyString(amount))
            amount = "0.00"
        amount?.let { viewHolder.txtAmount.setAmountText(currencyCode, currencySymbol, it) }

        // check if transfer date is null
        var date = transferDAO.transferDate
        // The date is turned into a non-null string so it can go to formatDate with the pattern
        // "MMM dd,yyyy". An empty date hides the date label instead.
        date = if (BaseMethods.isNullOrEmptyString(date))
            ""
        else
            transferDAO.transferDate

        val datee: String = date
        if (BaseMethods.isNullOrEmptyString(date)) {
            setViewVisibility(viewHolder.txtTransactionDate, View.GONE)
        } else {
            setViewVisibility(viewHolder.txtTransactionDate, View.VISIBLE)
            viewHolder.txtTransactionDate.setText(
                Methods.formatDate(
                    datee,
                    "MMM dd,yyyy"
                ), true
            )
        }

        // Repeat button is shown only for non-recurring transfers of repeatable types when enabled
        var visibility = View.GONE

        // All four conditions must hold: there is no recurring id, the shwRepeatTranscBtn app
        // property is Y ignoring case, the type is non-empty, and the type is 2, 1, Y or N. Type 1
        // is compared case-sensitively and the others ignoring case. Types 5 and I3 never get the
        // button.
        if (BaseMethods.isNullOrEmptyString(transferDAO.recurringTransId) &&
            !BaseMethods.isNullOrEmptyString(
                Methods.getAppProperty(
                    "shwRepeatTranscBtn"
                )
            ) &&
            "Y".equals(
                Methods.getAppProperty(
                    "shwRepeatTranscBtn"
                ), true
            ) && !BaseMethods.isNullOrEmptyString(transferDAO.ownerACHType) &&
            ("2".equals(
                transferDAO.ownerACHType,
                true
            ) || "1" == transferDAO.ownerACHType || "Y".equals(
                transferDAO.ownerACHType,
                true
            ) || "N".equals(
                transferDAO.ownerACHType,
                true
            ))
        ) {
            visibility = View.VISIBLE
        }

        // Visibility is set on every bind, so a recycled row does not keep the button state of its
        // previous transfer.
        viewHolder.btnRepeatTransaction?.setVisibility(visibility)

        // The listener is replaced on each bind and captures this row's transfer. Type 2 opens
        // m_WithdrawFunds with the transfer through the hosting history fragment. Type 1 opens the
        // load-funds editor. Types Y and N first fetch edit details from the server.
        viewHolder.btnRepeatTransaction?.setOnClickListener {
            if (!BaseMethods.isNullOrEmptyString(transferDAO.ownerACHType) && "2".equals(
                    transferDAO.ownerACHType, true
                )
            ) {
                // Any host that is not a TransferHistory is cast to TransferHistorySearchVC, so
                // the adapter expects to be hosted by one of those two fragments.
                if (baseFragment is TransferHistory) {
                    baseFragment.addFragmentWithData(
                        "m_WithdrawFunds",
                        transferDAO
                    )
                } else {
                    (baseFragment as TransferHistorySearchVC).addFragmentWithData(
                        "m_WithdrawFunds",
                        transferDAO
                    )
                }
            } else if (!BaseMethods.isNullOrEmptyString(transferDAO.ownerACHType) && "1" == transferDAO.ownerACHType) {
                startEditB2C(transferDAO)
            }
            else if ("Y".equals(
                    transferDAO.ownerACHType,
                    true
                ) || "N".equals(transferDAO.ownerACHType, true)
            ) {
                fetchAndEditDetails(transferDAO)
            }
        }
    }

    private fun setViewVisibility(labelWidget: LabelWidget, visibility: Int) {
        labelWidget.setVisibility(visibility)
    }

    /**
     * Opens the m_LoadFunds task on top of the current fragment. When the dashboard has no menu
     * item for that task, it builds a bare one with that task id. If the resolved fragment is a
     * ModuleContainer, it receives the transfer under loadFunds plus a partialB2CShareTransfer
     * flag; any other fragment is opened without them. baseFragment must be non-null.
     */
    private fun startEditB2C(transferDAO: TransferDAO) {
        var dashboardMenuItem = Methods.getDashboardMenuItem("m_LoadFunds")
        if (dashboardMenuItem == null) {
            dashboardMenuItem = DashboardMenuItem()
            dashboardMenuItem.setTaskId("m_LoadFunds")
        }
        val fragmentWithTaskId =
            BaseMethods.getFragmentForTaskId(baseFragment!!.context, dashboardMenuItem)
        if (fragmentWithTaskId is ModuleContainer) {
            fragmentWithTaskId.addSharedDataObj("partialB2CShareTransfer", true)
            fragmentWithTaskId.addSharedDataObj("loadFunds", transferDAO)
        }
        baseFragment.addFragmentOnTop(fragmentWithTaskId)
    }

    /**
     * Follows the same flow for m_ShareTransfer, passing the fetched edit details under
     * shareTransfer together with the partialC2CShareTransfer flag. With a null fragment, nothing
     * is opened here.
     */
    private fun startEditC2C(transferDAO: TransferEditDetailsModel?) {
        var menuItem = Methods.getDashboardMenuItem("m_ShareTransfer")
        if (menuItem == null) {
            menuItem = DashboardMenuItem()
            menuItem.setTaskId("m_ShareTransfer")
        }
        val fragmentForTaskId = BaseMethods.getFragmentForTaskId(baseFragment?.context, menuItem)
        if (fragmentForTaskId is ModuleContainer) {
            fragmentForTaskId.addSharedDataObj("shareTransfer", transferDAO)
            fragmentForTaskId.addSharedDataObj("partialC2CShareTransfer", true)
        }
        baseFragment?.addFragmentOnTop(fragmentForTaskId)
    }


    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount() = transferDAOList?.size ?: 0

    /**
     * Binds in a fixed order: accessibility delegate, shared data for this transfer, expand or
     * collapse from the item's flag, dynamic field initialization, then labels and icon. The cache
     * stores are shared by all rows, so the cache write must come first for the dynamic fields to
     * show this row rather than the one bound before it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewItemHolder
        transferDAOList?.let {
            it[position]?.let { it1 ->
                setAccessibilityData(viewHolder.topLinear, position)
                // Enables CHANGING animations on the container, so size changes while a row
                // expands or collapses are animated.
                viewHolder.containerWdgt.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

                addDataToCache(it1)

                if (it1.isExpanded) {
                    expand(viewHolder, it1, position)
                } else {
                    collapse(viewHolder, it1)
                }

                // Builds the dynamic fields of every row from the data just cached, whether the
                // row is expanded or collapsed.
                baseFragment!!.initializeFLVerifyScreen(viewHolder.llCardDynamicFields, false, 1, false)
                // If the dynamic fields contain a widget tagged "14", that widget gets its
                // accessibility data and a content description equal to its own text.
                val amountBaseWidgetView =
                    viewHolder.llCardDynamicFields.findViewWithTag<View>("14") as BaseWidgetView?
                if (amountBaseWidgetView != null) {
                    (amountBaseWidgetView.getWidgetView() as LabelWidget).setAccessibilityData()
                    (amountBaseWidgetView.getWidgetView() as LabelWidget).contentDescription = (amountBaseWidgetView.getWidgetView() as LabelWidget).getText()
                }
                setData(viewHolder, it1, card)
                addImageIcon(
                    it1.ownerACHType,
                    viewHolder.imgTransactionType,
                    viewHolder.txtTransferType
                )
                // Pass the transfer details to the container widget when it handles touches itself
                if(viewHolder.containerWdgt.widgetView.isPropertyConfigured(PropertyId.TOUCH_TYPE.propertyId)){
                    // Builds a detail map for a container widget that handles touches itself and
                    // stores it as that widget's tag. In this branch no click listener is set on
                    // the row.
                    val params = ConcurrentHashMap<String, String>()
                    val transTitle = java.lang.StringBuilder()
                    val transDetails = java.lang.StringBuilder()
                    if ("5".equals(it1.ownerACHType,true)) {
                        transDetails.append("")
                        transDetails.append(
                            BaseMethods.getMessages(
                                baseFragment?.activity,
                                "12715"
                            )
                        )
                    } else {
                        // Types other than 5 start the title with "Funds Transfer".
                        transTitle.append("")
                        transTitle.append("Funds Transfer")
                    }
                    // Only type 1 stores the built title: "Funds Transfer" followed by "To" and
                    // the source account name when one is present. Every other type stores an
                    // empty title. transactionDetail holds the source account number for type 1
                    // and the destination number otherwise.
                    if ("1".equals(it1.ownerACHType,true)){
                        if (!BaseMethods.isNullOrEmptyString(it1.fromAccountNameForDisplay)) {
                            transTitle.append("To")
                                .append(it1.fromAccountNameForDisplay)
                        }
                       var txtTrnsTitle = transTitle.toString()
                        params["transactionTitle"] = txtTrnsTitle
                        if (null != it1.fromAccountNoForDisplay && null != it1.fromAccountNoForDisplay) {
                            val fromAccNo = it1.fromAccountNoForDisplay
                                    params["transactionDetail"] = fromAccNo
                        }
                    } else {
                        if (!BaseMethods.isNullOrEmptyString(it1.toAccountNameForDisplay)) {
                            transDetails.append("To")
                                .append(it1.toAccountNameForDisplay)
                        }
                        params["transactionTitle"] = ""
                        if (null != it1.toAccountNoForDisplay && null != it1.toAccountNoForDisplay) {
                            val toAccNo = it1.toAccountNoForDisplay
                            if (toAccNo != null) {
                                params["transactionDetail"] = toAccNo
                            }
                        }
                    }
                    // Amount, status, date and comments are added only when non-null. The status
                    // key is the literal text $transStatus$ with dollar signs.
                    if (null != it1.amount && null != it1.amount) {
                        if (it1.amount != null) {
                            params["transAmount"] = it1.amount!!
                        }
                    }
                    if (null != it1.statusDesc && null != it1.statusDesc) {
                        if (it1.statusDesc != null) {
                            params["\$transStatus\$"] = it1.statusDesc!!
                        }
                    }
                    // transID falls back to recurringTransId, the same way as in addDataToCache.
                    val transID = if (BaseMethods.isNullOrEmptyString( it1.transferId )) it1.recurringTransId else it1.transferId
                    params["transID"] = transID
                    if (null != it1.transferDate && null != it1.transferDate) {
                        val transDate = it1.transferDate
                        if (transDate != null) {
                            params["postDate"] = transDate
                        }
                    }
                    // Type 5, compared case-sensitively here, gets no transType or feeDesc. Other
                    // types get the type description and a fee that defaults to 0.00, matching
                    // addDataToCache.
                    if ("5" != it1.ownerACHType) {
                        val fromType = it1.getOwnerACHTypeDescription(
                            baseFragment.activity
                        )
                        params["transType"] = fromType
                        var fee = it1.fee
                        fee = if (BaseMethods.isNullOrEmptyString(fee)) "0.00" else fee
                        if (fee != null) {
                            params["feeDesc"] = fee
                        }
                    }

                    if (null != it1.comments && null != it1.comments) {
                        if (it1.comments != null) {
                            params["comments"] = it1.comments!!
                        }
                    }
                    // The tag is replaced on each bind, so the recycled container carries only the
                    // current transfer's map.
                    viewHolder.containerWdgt.widgetView.tag = params
                } else {
                    // Without a touch type, the top area toggles expansion. The captured index is
                    // the position at bind time, and it is refreshed because notifyDataSetChanged
                    // rebinds every row after each toggle.
                    viewHolder.topLinear.setOnClickListener(View.OnClickListener { v: View? ->
                        changeStateOfItems(
                            position
                        )
                    })
                }
            }
        }
    }

    /**
     * Every row inflates item_transfer_history_new with the fragment's context, and viewType is
     * ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(baseFragment?.context)
            .inflate(R.layout.item_transfer_history_new, parent, false)
        return ViewItemHolder(view)
    }

    /**
     * Installs a delegate that reads the item's expanded flag each time it is queried rather than
     * at bind time, so spoken output follows the current state. The click action label is message
     * 13327 when the row is expanded and 13326 when it is collapsed.
     */
    fun setAccessibilityData(v: View, position: Int) {
        v.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                var isExpanded = false
                transferDAOList?.get(position)?.let {
                    isExpanded = it.isExpanded == true
                }
                val string: String
                // Focusability and accessibility importance are set each time node info is built,
                // so a screen reader can always reach the row.
                host.isFocusable = true
                host.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                if (isExpanded) {
                    string = BaseMethods.getMessages(
                        baseFragment!!.context,
                        "13327"
                    )
                } else {
                    string = BaseMethods.getMessages(
                        baseFragment!!.context,
                        "13326"
                    )
                }
                info.addAction(AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, string))
            }

            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                super.sendAccessibilityEvent(host, eventType)
                var isExpanded = false
                transferDAOList?.get(position)?.let {
                    isExpanded = it.isExpanded == true
                }

                // Hover-enter and accessibility-focus events announce message 13242 when the row
                // is expanded and 13241 when it is collapsed. Other event types get only the
                // default handling.
                if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER || eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    val announcement: String
                    if (isExpanded) {
                        announcement = BaseMethods.getMessages(baseFragment!!.context, "13242")
                    } else {
                        announcement = BaseMethods.getMessages(baseFragment?.context, "13241")
                    }
                    host.announceForAccessibility(announcement)
                }
            }
        }
    }

    /**
     * Finds each child BaseWidgetView once and keeps its inner widget, cast to the concrete type
     * the layout must hold there. A missing id or a different widget type throws when the holder
     * is created. Plain layouts are kept as LinearLayouts.
     */
    inner class ViewItemHolder(itemView: View) :
        BaseRecycleViewHolder<Any>(
            itemView,
            appWidgetsProperties,
            baseFragment
        ) {
        var txtAmount: LabelWidget
        var txtMerchantName : LabelWidget
        var txtTransferFunds : LabelWidget
        var txtTransferType : LabelWidget
        var txtCardNo : LabelWidget
        var txtTransactionDate : LabelWidget
        var llTransferDetails : LinearLayout
        var llCardDynamicFields : LinearLayout
        var lnrCommentSection : LinearLayout
        var btnRepeatTransaction : ButtonWidget?
        var imgTransactionType : ImageWidget
        var txtComments : LabelWidget
        var txtReason : LabelWidget
        var containerWdgt : BaseWidgetView
        var topLinear : LinearLayout
        var lytReasonSection : LinearLayout


        init {
            txtAmount = itemView.findViewById<BaseWidgetView>(R.id.txtAmount).widgetView as LabelWidget
            txtMerchantName = itemView.findViewById<BaseWidgetView>(R.id.txtMerchantName).widgetView as LabelWidget
            txtTransferFunds = itemView.findViewById<BaseWidgetView>(R.id.txtTransferFunds).widgetView as LabelWidget
            txtTransferType = itemView.findViewById<BaseWidgetView>(R.id.txtTransferType).widgetView as LabelWidget
            txtCardNo = itemView.findViewById<BaseWidgetView>(R.id.txtCardNo).widgetView as LabelWidget
            txtTransactionDate = itemView.findViewById<BaseWidgetView>(R.id.txtTransactionDate).widgetView as LabelWidget
            llTransferDetails = itemView.findViewById(R.id.llTransferDetails)
            llCardDynamicFields = itemView.findViewById(R.id.llCardDynamicFields)
            lnrCommentSection = itemView.findViewById(R.id.lytCommentSection)
            btnRepeatTransaction = itemView.findViewById<BaseWidgetView>(R.id.btnRepeatTransaction).widgetView as ButtonWidget
            imgTransactionType = itemView.findViewById<BaseWidgetView>(R.id.imgTransactionType).widgetView as ImageWidget
            txtComments = itemView.findViewById<BaseWidgetView>(R.id.txtComments).widgetView as LabelWidget
            txtReason = itemView.findViewById<BaseWidgetView>(R.id.txtReason).widgetView as LabelWidget
            // containerWdgt is kept as the BaseWidgetView itself, because binding needs both its
            // layoutTransition and its inner widgetView.
            containerWdgt = itemView.findViewById<BaseWidgetView>(R.id.containerWdgt)
            topLinear = itemView.findViewById(R.id.topLinear)
            lytReasonSection = itemView.findViewById(R.id.lytReasonSection)
        }


    }
}
