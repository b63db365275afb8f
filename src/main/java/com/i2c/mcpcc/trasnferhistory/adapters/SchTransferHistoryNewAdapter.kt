/*
 * Binds a list of transfer records into RecyclerView rows that can expand in place, publish each
 * row's values to the host fragment's shared widget data, and offer show-more, edit and cancel
 * actions. Each bind follows the same path: onBindViewHolder resolves the currency, setData fills
 * the labels, and addDataToCache and setACHView write shared data. The row then either gets a
 * detail map as a tag or applies its expand/collapse state. Finally the fragment's
 * initializeFLVerifyScreen re-runs on the dynamic field container after those values are written.
 * Row state lives in each TransferDAO's isExpanded and isMoreDataLoaded flags, which survive view
 * recycling. The currency and truncation fields are shared by all rows and overwritten as rows
 * bind. Edit taps branch on ownerACHType: they either open another module with the record or fetch
 * edit details from the server first.
 */
package com.i2c.mcpcc.trasnferhistory.adapters

import android.animation.LayoutTransition
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.trasnferhistory.fragments.SchTransferHistory
import com.i2c.mcpcc.trasnferhistory.fragments.SchTransferHistorySearchVC
import com.i2c.mcpcc.trasnferhistory.model.TransferEditDetailsModel
import com.i2c.mcpcc.network.services.TransferEditDetailsService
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
 * The list's TransferDAO items are mutated in place (isExpanded, isMoreDataLoaded, priority), and
 * appWidgetsProperties is handed to every view holder. Most paths dereference baseFragment with
 * !!, so binding needs a non-null fragment.
 */
class SchTransferHistoryNewAdapter(
    private val context: Context,
    private val baseFragment: BaseFragment?,
    private val card: CardDao?,
    private val transferDAOList: List<TransferDAO>?,
    private val appWidgetsProperties: Map<String, Map<String, String>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the last position passed to expand(), starting at -1 before any row has expanded. Only
     * expand() writes it, so a collapse does not reset it.
     */
    var expandedPosition = -1
        private set
    /**
     * These are overwritten on every bind with the current card's values or fallbacks, then read
     * by setData, addDataToCache and setACHView for that same bind.
     */
    private var currencyCode: String? = null
    private var currencySymbol: String? = null
    /**
     * These are captured from the label's configured properties in expand() and reused by
     * collapse(). Because they are adapter-wide, the values from the most recently expanded row
     * apply when any row collapses.
     */
    private var maxLines: String? = null
    private var ellipsize: String? = null

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never reached in that case.
        return transferDAOList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on every holder coming from onCreateViewHolder, which only creates
        // ViewItemHolder.
        val viewHolder = holder as ViewItemHolder
        if (null != transferDAOList) {
            val transferDAO = transferDAOList[position]
            if (null != transferDAO) {
                // CHANGING transitions animate the container's own size change when the detail
                // sections below are shown or hidden.
                viewHolder.containerWdgt.layoutTransition.enableTransitionType(
                    LayoutTransition.CHANGING
                )
                setAccessibilityData(viewHolder.llMainContainer, position)
                // A null card or a blank field falls back to "USD" and "$". For example, a card
                // with currencyCode "" binds as "USD".
                currencyCode = if (null != card && !BaseMethods.isNullOrEmptyString(card.currencyCode)) card.currencyCode else "USD"
                currencySymbol = if (null != card && !BaseMethods.isNullOrEmptyString(card.currencySymbol)) card.currencySymbol else "$"
                // Order matters here. setData hides the comment and reason sections as a baseline,
                // and addDataToCache may then show them again for status "S".
                setData(viewHolder, transferDAO)
                addDataToCache(transferDAO, viewHolder)

                if (viewHolder.containerWdgt.getWidgetView().isPropertyConfigured(PropertyId.TOUCH_TYPE.propertyId)) {
                    // Touch-type rows carry their details as a tag map instead of expanding in place
                    val touchModelHashMap = ConcurrentHashMap<String, String>()
                    val transactionType = StringBuilder()
                    val tx_title = StringBuilder()
                    // Only type "5" takes the title from the message catalogue. Type "1" rows use
                    // tx_title and all other types use transactionType. For example, type "2" with
                    // toAccountNameForDisplay "Savings" gives transactionTitle "ToSavings". Type
                    // "1" with fromAccountNameForDisplay "Checking" gives "Funds
                    // TransferToChecking".
                    if ("5".equals(transferDAO.ownerACHType, ignoreCase = true)) {
                        transactionType.append(BaseMethods.getMessages(baseFragment!!.activity, "12715"))
                    } else {
                        tx_title.append("Funds Transfer")
                    }
                    if ("1".equals(transferDAO.ownerACHType, ignoreCase = true)) {
                        if (!BaseMethods.isNullOrEmptyString(transferDAO.fromAccountNameForDisplay)) {
                            tx_title.append("To")
                            tx_title.append(transferDAO.fromAccountNameForDisplay)
                        }
                        touchModelHashMap["transactionTitle"] = tx_title.toString()
                        if (transferDAO.fromAccountNoForDisplay != null) {
                            touchModelHashMap["transactionDetail"] = transferDAO.fromAccountNoForDisplay
                        }
                    } else {
                        if (!BaseMethods.isNullOrEmptyString(transferDAO.toAccountNameForDisplay)) {
                            transactionType.append("To")
                            transactionType.append(transferDAO.toAccountNameForDisplay)
                        }
                        touchModelHashMap["transactionTitle"] = transactionType.toString()
                        if (transferDAO.toAccountNoForDisplay != null) {
                            touchModelHashMap["transactionDetail"] = transferDAO.toAccountNoForDisplay
                        }
                    }
                    if (transferDAO.amount != null) {
                        touchModelHashMap["transAmount"] = transferDAO.amount
                    }
                    if (transferDAO.statusDesc != null) {
                        // The key is the literal text "$transStatus$"; the dollar signs are
                        // escaped so they are not read as a template.
                        touchModelHashMap["\$transStatus\$"] = transferDAO.statusDesc
                    }
                    // The ID falls back to recurringTransId when transferId is null or empty.
                    // addDataToCache uses the opposite preference for "transferidDesc".
                    touchModelHashMap["transID"] =
                        if (transferDAO.transferId.isNullOrEmpty()) transferDAO.recurringTransId else transferDAO.transferId
                    if (transferDAO.transferDate != null) {
                        touchModelHashMap["postDate"] = transferDAO.transferDate
                    }
                    // This comparison is case-sensitive. Type "5" rows get neither transType nor
                    // feeDesc, and a blank fee becomes "0.00".
                    if ("5" != transferDAO.ownerACHType) {
                        touchModelHashMap["transType"] = transferDAO.getOwnerACHTypeDescription(baseFragment!!.activity)
                        touchModelHashMap["feeDesc"] =
                            if (!BaseMethods.isNullOrEmptyString(transferDAO.fee)) transferDAO.fee else "0.00"
                    }
                    if (transferDAO.comments != null) {
                        touchModelHashMap["comments"] = transferDAO.comments
                    }
                    // Storing the map as the view tag replaces whatever map a recycled holder
                    // carried from an earlier row.
                    viewHolder.containerWdgt.getWidgetView().tag = touchModelHashMap
                } else {
                    // Non-touch rows rebuild their expand/collapse views from the record's
                    // isExpanded flag, which changeStateOfItems sets before notifyDataSetChanged.
                    handleExpandButton(viewHolder, transferDAO, position)
                }

                // This publishes or clears the recurring summary values according to
                // isMoreDataLoaded, so the later initializeFLVerifyScreen call sees this row's
                // values.
                handleLoadMoreButton(viewHolder, transferDAO)
                baseFragment!!.initializeFLVerifyScreen(viewHolder.llCardDynamicFields, true, 1, false)
                if ("2".equals(transferDAO.ownerACHType, ignoreCase = true) || "I3".equals(transferDAO.ownerACHType, ignoreCase = true)) {
                    // For types "2" and "I3", trimIndent turns "\n     Savings\n     \n     " into
                    // "Savings\n", so the from label reads "Savings\n" + separated digits + " " +
                    // currency code. Without a card, the fallback currency code is used.
                    val widgetView1 =
                        viewHolder.llCardDynamicFields.findViewWithTag<BaseWidgetView>("53")
                    val widgetView2 =
                        viewHolder.llCardDynamicFields.findViewWithTag<BaseWidgetView>("55")
                    // Each tagged widget is updated only when found in the dynamic field
                    // container. Only the from label gets the currency code appended.
                    if (null != widgetView1) {
                        (widgetView1.getWidgetView() as LabelWidget).setLabelDescription(
                            (if (BaseMethods.isNullOrEmptyString(
                                    transferDAO.fromAccountNameForDisplay)
                            ) "" else ("\n     " + transferDAO.fromAccountNameForDisplay + "\n     \n     ").trimIndent()) +
                                BaseMethods.getSeparatedDigits(transferDAO.fromAccountNoForDisplay) +
                                " " + (card?.currencyCode ?: currencyCode)
                        )
                    }

                    if (null != widgetView2) {
                        (widgetView2.getWidgetView() as LabelWidget).setLabelDescription(
                            (if (!BaseMethods.isNullOrEmptyString(
                                    transferDAO.toAccountNameForDisplay)
                            ) ("\n     " + transferDAO.toAccountNameForDisplay + "\n     \n     ").trimIndent() else "") +
                                BaseMethods.getSeparatedDigits(transferDAO.toAccountNoForDisplay)
                        )
                    }
                }

                // This runs on every bind so a recycled holder shows the icon for its current
                // type.
                addImageIcon(transferDAO.ownerACHType, viewHolder.imgTransactionType, viewHolder.txtTransferType)
                // Listeners are reattached on every bind because holders are recycled. Each lambda
                // captures this row's transferDAO and position.
                setListeners(viewHolder, transferDAO, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false so that RecyclerView itself adds the row to the parent.
        val view: View = LayoutInflater.from(if (null != baseFragment) baseFragment.context else null).inflate(R.layout.item_sch_transfer_history_new, parent, false)
        return ViewItemHolder(view)
    }

    /**
     * b is the adapter position at bind time. The record is looked up when each accessibility
     * callback runs, so the label and announcement reflect the current isExpanded value rather
     * than the value at bind time.
     */
    fun setAccessibilityData(v: View, b: Int) {
        v.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // The bounds check skips the extra click action when b no longer indexes the list.
                if (null != transferDAOList && 0 <= b && transferDAOList.size > b) {
                    val trDAO = transferDAOList[b]
                    val expanded = trDAO.isExpanded
                    host.isFocusable = true
                    host.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                        if (expanded) BaseMethods.getMessages(context, "13327") else BaseMethods.getMessages(context, "13326")))
                }
            }

            // An announcement is made only when the row gains hover or accessibility focus, and
            // its message is chosen by whether the row is currently expanded.
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                super.sendAccessibilityEvent(host, eventType)
                val trDAO = transferDAOList!![b]
                val expanded = trDAO.isExpanded
                if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER ||
                    eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    if (!expanded) {
                        host.announceForAccessibility(BaseMethods.getMessages(context, "13241"))
                    } else {
                        host.announceForAccessibility(BaseMethods.getMessages(context, "13242"))
                    }
                }
            }
        }
    }

    /**
     * Each recognised type sets both the drawable and the "From"/"To" label. Any other type leaves
     * the widgets with whatever image and text they already hold, including values from a recycled
     * row.
     */
    private fun addImageIcon(ownerACHType: String, imgTransactionType: ImageWidget, txtTransferType: LabelWidget) {
        if ("1".equals(ownerACHType, ignoreCase = true)) {
            imgTransactionType.setImage(R.drawable.ic_bank_to_card)
            txtTransferType.setText("From")
        } else if ("2".equals(ownerACHType, ignoreCase = true) || "5".equals(ownerACHType, ignoreCase = true) || "I3".equals(ownerACHType, ignoreCase = true)) {
            imgTransactionType.setImage(R.drawable.ic_card_to_bank)
            txtTransferType.setText("To")
        } else if ("Y".equals(ownerACHType, ignoreCase = true) || "N".equals(ownerACHType, ignoreCase = true)) {
            imgTransactionType.setImage(R.drawable.ic_card_to_card)
            txtTransferType.setText("To")
        }
    }

    private fun setListeners(viewHolder: ViewItemHolder, transferDAO: TransferDAO, position: Int) {
        // Touch-type rows get no tap handler here, so tapping them never toggles the accordion
        // state.
        if (!viewHolder.containerWdgt.getWidgetView().isPropertyConfigured(PropertyId.TOUCH_TYPE.propertyId)) {
            viewHolder.llMainContainer.setOnClickListener { changeStateOfItems(position) }
        }
        // This runs after addDataToCache has set relLoadMore by status, so the final visibility is
        // decided by whether recurringTransId is present.
        if (BaseMethods.isNullOrEmptyString(transferDAO.recurringTransId)) {
            viewHolder.relLoadMore.visibility = View.GONE
        } else {
            viewHolder.relLoadMore.visibility = View.VISIBLE
        }
        viewHolder.btnShowMoreLess.setOnClickListener {
            // For a status "I" row whose recurring details are neither loaded nor saved, the host
            // fragment is asked to fetch them. Otherwise the tap toggles the show-more views
            // locally, and the flag is flipped after the views update.
            if (!transferDAO.isMoreDataLoaded && "I".equals(transferDAO.status, ignoreCase = true) && !transferDAO.isRecDataSaved) {
                // Both host fragment types are checked separately. Any other host makes this tap
                // do nothing.
                if (baseFragment is SchTransferHistory) {
                    baseFragment.fetchRecTransDetails(transferDAO)
                } else if (baseFragment is SchTransferHistorySearchVC) {
                    baseFragment.fetchRecTransDetails(transferDAO)
                }
            } else {
                if (transferDAO.isMoreDataLoaded) {
                    collapseMoreRecurringData(viewHolder, transferDAO)
                    transferDAO.isMoreDataLoaded = false
                } else {
                    expandMoreRecurringData(viewHolder, transferDAO)
                    transferDAO.isMoreDataLoaded = true
                }
            }
        }
        if (transferDAO.isShowEditButton) {
            viewHolder.btnEditTransfer.visibility = View.VISIBLE
            viewHolder.btnEditTransfer.adjustTouchTarget()
            viewHolder.btnEditTransfer.setOnClickListener {
                // Type "2" opens the m_WithdrawFunds module with the record through the host. Type
                // "1" (matched case-sensitively) goes to startEditB2C. "Y"/"N" fetch edit details
                // from the server before opening the editor. Any other type does nothing on tap.
                if (!BaseMethods.isNullOrEmptyString(transferDAO.ownerACHType) && "2".equals(transferDAO.ownerACHType, ignoreCase = true)) {
                    if (baseFragment is SchTransferHistory) {
                        baseFragment.addFragmentWithData("m_WithdrawFunds", transferDAO)
                    } else if (baseFragment is SchTransferHistorySearchVC) {
                        baseFragment.addFragmentWithData("m_WithdrawFunds", transferDAO)
                    }
                } else if (!BaseMethods.isNullOrEmptyString(transferDAO.ownerACHType) && "1" == transferDAO.ownerACHType) {
                    startEditB2C(transferDAO)
                } else if ("Y".equals(transferDAO.ownerACHType, ignoreCase = true) || "N".equals(transferDAO.ownerACHType, ignoreCase = true)) {
                    fetchAndEditDetails(transferDAO)
                }
            }
        } else {
            viewHolder.btnEditTransfer.visibility = View.GONE
        }
        if (transferDAO.isShowCancelButton) {
            viewHolder.btnDltTransfer.visibility = View.VISIBLE
            viewHolder.btnDltTransfer.adjustTouchTarget()
            // Cancelling only asks the host fragment to show its cancel dialog. The record is not
            // changed here.
            viewHolder.btnDltTransfer.setOnClickListener {
                if (baseFragment is SchTransferHistory) {
                    baseFragment.cancelRecurringTransDialog(transferDAO)
                } else if (baseFragment is SchTransferHistorySearchVC) {
                    baseFragment.cancelRecurringTransDialog(transferDAO)
                }
            }
        } else {
            viewHolder.btnDltTransfer.visibility = View.GONE
        }
    }

    /**
     * Collapsing republishes the row's base data and sets the seven recurring summary keys to
     * null, so the dynamic fields rebuilt afterwards omit them. It then resets the button to state
     * 0 and its collapsed label.
     */
    private fun collapseMoreRecurringData(viewHolder: ViewItemHolder, transferDAO: TransferDAO) {
        addDataToCache(transferDAO, viewHolder)
        baseFragment!!.baseModuleCallBack.addWidgetSharedData("totalAmtDesc", null)
        baseFragment.baseModuleCallBack.addWidgetSharedData("tranferFailedDesc", null)
        baseFragment.baseModuleCallBack.addWidgetSharedData("failedAmtDesc", null)
        baseFragment.baseModuleCallBack.addWidgetSharedData("nextTransDesc", null)
        baseFragment.baseModuleCallBack.addWidgetSharedData("NumofTransferDesc", null)
        baseFragment.baseModuleCallBack.addWidgetSharedData("frstTransDesc", null)
        baseFragment.baseModuleCallBack.addWidgetSharedData("lastTransDesc", null)
        handleCommentSection(viewHolder, transferDAO)
        baseFragment.initializeFLVerifyScreen(viewHolder.llCardDynamicFields, true, 1, false)
        if (!BaseMethods.isNullOrEmptyString(transferDAO.recurringTransId)) {
            viewHolder.btnShowMoreLess.setButtonState(0)
            viewHolder.btnShowMoreLess.setText(BaseMethods.getMessages(baseFragment.activity, "10697"))
            viewHolder.relLoadMore.visibility = View.VISIBLE
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The negative top margin, in pixels, pulls the show-more bar up over the content
            // above it while the summary is hidden.
            params.setMargins(0, -100, 0, 0)
            viewHolder.relLoadMore.layoutParams = params
        }
        // When the app property "hideTransHistCmntSect" equals "Y" in any case, the comment
        // section is hidden after handleCommentSection may have shown it. A blank or missing
        // property leaves the section as it was.
        val s = Methods.getAppProperty("hideTransHistCmntSect")
        if (!BaseMethods.isNullOrEmptyString(s) && "Y".equals(s, ignoreCase = true)) {
            viewHolder.lnrCommentSection.visibility = View.GONE
        }
    }

    /**
     * Blank success and failed amounts are published as "0.00". The count, dates and failed count
     * are published as they are, even when null.
     */
    private fun expandMoreRecurringData(viewHolder: ViewItemHolder, transferDAO: TransferDAO) {
        addDataToCache(transferDAO, viewHolder)
        setCommentsSectionView(viewHolder, transferDAO)
        baseFragment!!.baseModuleCallBack.addWidgetSharedData("totalAmtDesc", if (BaseMethods.isNullOrEmptyString(transferDAO.recSuccessAmount)) "0.00" else transferDAO.recSuccessAmount)
        baseFragment.baseModuleCallBack.addWidgetSharedData("tranferFailedDesc", transferDAO.recFailedCount)
        baseFragment.baseModuleCallBack.addWidgetSharedData("failedAmtDesc", if (!BaseMethods.isNullOrEmptyString(transferDAO.recFailedAmount)) transferDAO.recFailedAmount else "0.00")
        baseFragment.baseModuleCallBack.addWidgetSharedData("nextTransDesc", transferDAO.nextRecuringDate)
        baseFragment.baseModuleCallBack.addWidgetSharedData("NumofTransferDesc", transferDAO.recCount)
        baseFragment.baseModuleCallBack.addWidgetSharedData("frstTransDesc", transferDAO.recuringStartDate)
        baseFragment.baseModuleCallBack.addWidgetSharedData("lastTransDesc", transferDAO.recuringEndDate)
        baseFragment.initializeFLVerifyScreen(viewHolder.llCardDynamicFields, true, 1, false)
        if (!BaseMethods.isNullOrEmptyString(transferDAO.recurringTransId)) {
            // State 1 and the expanded label mirror the state 0 and collapsed label set in
            // collapseMoreRecurringData.
            viewHolder.btnShowMoreLess.setButtonState(1)
            viewHolder.btnShowMoreLess.setText(BaseMethods.getMessages(baseFragment.activity, "10698"))
            viewHolder.relLoadMore.visibility = View.VISIBLE
            // While expanded, the row keeps its current measured size with a small fixed offset,
            // instead of the match-parent layout used when collapsed. Before it has been measured,
            // it uses the collapsed layout's sizes.
            val params = LinearLayout.LayoutParams(
                if (viewHolder.relLoadMore.width > 0) viewHolder.relLoadMore.width else ViewGroup.LayoutParams.MATCH_PARENT,
                if (viewHolder.relLoadMore.height > 0) viewHolder.relLoadMore.height else ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, -10, 0, 2)
            viewHolder.relLoadMore.layoutParams = params
        }
    }

    /**
     * The request uses transferId, or recurringTransId when transferId is blank. isExternalCard is
     * sent only when its value is "Y" in any case.
     */
    private fun fetchAndEditDetails(trxnDAO: TransferDAO) {
        val transferEditDetailsService = AppManager.getServiceManager().getService(TransferEditDetailsService::class.java)
        val requestInfo: MutableMap<String, String?> = ConcurrentHashMap()
        requestInfo["transferId"] = if (BaseMethods.isNullOrEmptyString(trxnDAO.transferId)) trxnDAO.recurringTransId else trxnDAO.transferId
        if (!"N".equals(trxnDAO.ownerACHType, ignoreCase = true) && !"Y".equals(trxnDAO.ownerACHType, ignoreCase = true)) requestInfo["transferType"] = trxnDAO.ownerACHType
        if (!BaseMethods.isNullOrEmptyString(trxnDAO.isExternalCard) && "Y".equals(trxnDAO.isExternalCard, ignoreCase = true)) {
            requestInfo["isExternalCard"] = trxnDAO.isExternalCard
        }
        val serverCall = transferEditDetailsService.fetchTransferEditDetails(requestInfo)
        // The progress dialog is shown before the call is queued and hidden in both the failure
        // and success callbacks.
        baseFragment?.showProgressDialog()
        serverCall?.enqueue(object : RetrofitCallback<ServerResponse<TransferEditDetailsModel>>(context) {
            override fun onFailure(responseCode: ResponseCodes) {
                super.onFailure(responseCode)
                baseFragment?.hideProgressDialog()
            }

            override fun onSuccess(transferEditDetails: ServerResponse<TransferEditDetailsModel>?) {
                baseFragment?.hideProgressDialog()
                // The payload is passed on even if it is null, and startEditC2C stores it under
                // "shareTransfer" as is.
                startEditC2C(transferEditDetails?.responsePayload)
            }
        })
    }

    /**
     * The reason text is set even when its section is hidden, so showing the section later needs
     * no rebind.
     */
    private fun setCommentsSectionView(viewHolder: ViewItemHolder, transferDAO: TransferDAO) {
        handleCommentSection(viewHolder, transferDAO)
        if (BaseMethods.isNullOrEmptyString(transferDAO.chequeDepositRejectReason)) viewHolder.lytReasonSection.visibility = View.GONE else viewHolder.lytReasonSection.visibility = View.VISIBLE
        viewHolder.txtReason.setText(transferDAO.chequeDepositRejectReason)
        val s = Methods.getAppProperty("hideTransHistCmntSect")
        if (!BaseMethods.isNullOrEmptyString(s) && "Y".equals(s, ignoreCase = true)) {
            viewHolder.lnrCommentSection.visibility = View.GONE
        }
    }

    private fun handleExpandButton(holder: ViewItemHolder, transferDAO: TransferDAO, position: Int) {
        if (transferDAO.isExpanded) {
            expand(transferDAO, holder, position)
        } else {
            collapse(transferDAO, holder)
        }
    }

    /**
     * A blank comment hides the section, but its text is still assigned. The hideTransHistCmntSect
     * property check in the callers runs after this.
     */
    private fun handleCommentSection(viewHolder: ViewItemHolder, transferDAO: TransferDAO) {
        if (BaseMethods.isNullOrEmptyString(transferDAO.comments)) {
            viewHolder.lnrCommentSection.visibility = View.GONE
        } else viewHolder.lnrCommentSection.visibility = View.VISIBLE
        viewHolder.txtComments.setText(transferDAO.comments)
    }

    /**
     * This dispatches on the persisted isMoreDataLoaded flag so that a rebind restores the
     * show-more state the user last chose.
     */
    private fun handleLoadMoreButton(viewHolder: ViewItemHolder, transferDAO: TransferDAO) {
        if (transferDAO.isMoreDataLoaded) {
            expandMoreRecurringData(viewHolder, transferDAO)
        } else {
            collapseMoreRecurringData(viewHolder, transferDAO)
        }
    }

    /**
     * The currency goes to the global CacheManager. Every other value goes to the fragment's
     * shared widget data, where it replaces the previous row's entries.
     */
    private fun addDataToCache(transferDAO: TransferDAO, viewHolder: ViewItemHolder) {
        CacheManager.getInstance().addWidgetData("currency_code", currencyCode)
        CacheManager.getInstance().addWidgetData("currency_symbol", currencySymbol)
        // Priority 2 marks records without a recurringTransId; records with one get priority 1.
        if (BaseMethods.isNullOrEmptyString(transferDAO.recurringTransId)) {
            transferDAO.setPriority(2)
        } else transferDAO.setPriority(1)
        // Unlike the touch map's transID, this ID prefers recurringTransId and falls back to
        // transferId.
        baseFragment!!.baseModuleCallBack.addWidgetSharedData("transferidDesc",
                if (transferDAO.recurringTransId.isNullOrEmpty()) transferDAO.transferId else transferDAO.recurringTransId)
        baseFragment.baseModuleCallBack.addWidgetSharedData("statusDesc", transferDAO.statusDesc)
        if ("5" != transferDAO.ownerACHType) {
            baseFragment.baseModuleCallBack.addWidgetSharedData("transcationTypeDesc", transferDAO.getOwnerACHTypeDescription(baseFragment.activity))
            baseFragment.baseModuleCallBack.addWidgetSharedData("transferAmtDesc", if (!BaseMethods.isNullOrEmptyString(transferDAO.amount)) transferDAO.amount else "0.00")
            baseFragment.baseModuleCallBack.addWidgetSharedData("transferFreqDesc", if (!BaseMethods.isNullOrEmptyString(transferDAO.freqDesc)) transferDAO.freqDesc else "")
            setACHView(transferDAO)
        } else if ("5" == transferDAO.ownerACHType) {
            baseFragment.baseModuleCallBack.addWidgetSharedData("frontImageFileId", if (!BaseMethods.isNullOrEmptyString(transferDAO.chequeFrontImageBinaryFileId)) transferDAO.chequeFrontImageBinaryFileId else null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("backImageFileId", if (!BaseMethods.isNullOrEmptyString(transferDAO.chequeBackImageBinaryFileId)) transferDAO.chequeBackImageBinaryFileId else null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("transcationTypeDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("transferAmtDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("transferFreqDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("cardAccountfromDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("bankAccounttoDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("bankAccountfromDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("cardAcctToDesc", null)
        }
        // Status "I" shows the show-more bar, and status "S" shows the comment and reason sections
        // and hides the bar. Other statuses leave the visibility as set earlier in the bind.
        if ("I".equals(transferDAO.status, ignoreCase = true)) {
            viewHolder.relLoadMore.visibility = View.VISIBLE
        } else if ("S".equals(transferDAO.status, ignoreCase = true)) {
            setCommentsSectionView(viewHolder, transferDAO)
            viewHolder.relLoadMore.visibility = View.GONE
        }
    }

    /**
     * Each branch publishes two of the four account keys and nulls the other two. Blank names and
     * the from number become "" before the strings are joined.
     */
    private fun setACHView(transferDAO: TransferDAO) {
        val accountFromNo: String = if (BaseMethods.isNullOrEmptyString(transferDAO.fromAccountNoForDisplay)) "" else transferDAO.fromAccountNoForDisplay
        val cardFromName: String = if (BaseMethods.isNullOrEmptyString(transferDAO.fromAccountNameForDisplay)) "" else transferDAO.fromAccountNameForDisplay
        val accountToName: String =
            if (!BaseMethods.isNullOrEmptyString(transferDAO.toAccountNameForDisplay)) ("\n     " + transferDAO.toAccountNameForDisplay + "\n     \n     ").trimIndent() else ""
        if ("1".equals(transferDAO.ownerACHType, ignoreCase = true)) {
            // trimIndent removes the blank first and last lines and the five-space indent. For
            // example, cardFromName "Checking" and number "1234" publish "Checking\n1234".
            baseFragment!!.baseModuleCallBack.addWidgetSharedData("bankAccountfromDesc", ("\n     " + cardFromName + "\n     " + transferDAO.fromAccountNoForDisplay + "\n     ").trimIndent())
            baseFragment.baseModuleCallBack.addWidgetSharedData("cardAcctToDesc", accountToName + transferDAO.toAccountNoForDisplay + " " + (card?.currencyCode ?: currencyCode))
            baseFragment.baseModuleCallBack.addWidgetSharedData("cardAccountfromDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("bankAccounttoDesc", null)
        } else if ("2".equals(transferDAO.ownerACHType, ignoreCase = true) || "I3".equals(transferDAO.ownerACHType, ignoreCase = true)) {
            // For example, cardFromName "My Card", accountFromNo "1234" and currency "USD" publish
            // "My Card\n1234 USD". The to side is accountToName (for example "Savings\n") followed
            // by the number.
            baseFragment!!.baseModuleCallBack.addWidgetSharedData("cardAccountfromDesc", cardFromName + "\n" + accountFromNo + " " + (card?.currencyCode ?: currencyCode))
            baseFragment.baseModuleCallBack.addWidgetSharedData("bankAccounttoDesc", accountToName + transferDAO.toAccountNoForDisplay)
            baseFragment.baseModuleCallBack.addWidgetSharedData("bankAccountfromDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("cardAcctToDesc", null)
        } else {
            baseFragment!!.baseModuleCallBack.addWidgetSharedData("cardAccountfromDesc", cardFromName + "\n" + accountFromNo + " " + (card?.currencyCode ?: currencyCode))
            baseFragment.baseModuleCallBack.addWidgetSharedData("cardAcctToDesc", accountToName + transferDAO.toAccountNoForDisplay)
            baseFragment.baseModuleCallBack.addWidgetSharedData("bankAccountfromDesc", null)
            baseFragment.baseModuleCallBack.addWidgetSharedData("bankAccounttoDesc", null)
        }
    }

    private fun setData(viewHolder: ViewItemHolder, transferDAO: TransferDAO) {
        // Type "1" rows show the from account in the name and number labels, and all other types
        // show the to account.
        if ("1".equals(transferDAO.ownerACHType, ignoreCase = true)) {
            viewHolder.txtMerchantName.setText(transferDAO.fromAccountNameForDisplay, true)
            viewHolder.txtCardNo.setText(transferDAO.fromAccountNoForDisplay, true)
            viewHolder.txtCardNo.setAccessibilityData()
        } else {
            viewHolder.txtMerchantName.setText(transferDAO.toAccountNameForDisplay, true)
            viewHolder.txtCardNo.setText(transferDAO.toAccountNoForDisplay, true)
            viewHolder.txtCardNo.setAccessibilityData()
        }
        // Only type "5" overwrites this label. Other types keep the text the label already has.
        if ("5".equals(transferDAO.ownerACHType, ignoreCase = true)) {
            viewHolder.txtTransferFunds.setText(BaseMethods.getMessages(baseFragment!!.activity, "12715"))
        }
        // A blank amount is shown as "0.00", using the currency resolved earlier in the same bind.
        val amount = if (BaseMethods.isNullOrEmptyString(transferDAO.amount)) "0.00" else transferDAO.amount
        viewHolder.txtAmount.setAmountText(currencyCode, currencySymbol, amount)
        val transferDate = if (BaseMethods.isNullOrEmptyString(transferDAO.transferDate)) "" else transferDAO.transferDate
        // A blank date is passed to formatDate as "", and the pattern "MMM dd,yyyy" renders a date
        // like "Mar 05,2024".
        viewHolder.txtTransactionDate.setText(Methods.formatDate(transferDate, "MMM dd,yyyy"), true)
        viewHolder.lnrCommentSection.visibility = View.GONE
        viewHolder.lytReasonSection.visibility = View.GONE
    }

    /**
     * The stored truncation is reapplied only when both ellipsize and maxLines were captured by an
     * earlier expand(). Otherwise the label keeps its current settings.
     */
    private fun collapse(transferDAO: TransferDAO, viewHolder: ViewItemHolder) {
        viewHolder.llTransferDetails.visibility = View.GONE
        viewHolder.llCardDynamicFields.visibility = View.GONE
        transferDAO.isExpanded = false
        if (!BaseMethods.isNullOrEmptyString(ellipsize) && !BaseMethods.isNullOrEmptyString(maxLines)) {
            viewHolder.txtTransferFunds.setEllipsize(TextEllipsize.getEnum(ellipsize))
            viewHolder.txtTransferFunds.setMaxLines(maxLines!!.toInt())
        }
    }

    /**
     * Expanding publishes the cheque image IDs, with blank IDs stored as null, before the dynamic
     * fields are rebuilt so those fields can use them.
     */
    private fun expand(
        transferDAO: TransferDAO,
        viewHolder: ViewItemHolder,
        position: Int
    ) {
        expandedPosition = position
        transferDAO.isExpanded = true
        viewHolder.llTransferDetails.visibility = View.VISIBLE
        viewHolder.llCardDynamicFields.visibility = View.VISIBLE
        baseFragment?.baseModuleCallBack?.addWidgetSharedData("frontImageFileId", if (BaseMethods.isNullOrEmptyString(transferDAO.chequeFrontImageBinaryFileId)) null else transferDAO.chequeFrontImageBinaryFileId)
        baseFragment?.baseModuleCallBack?.addWidgetSharedData("backImageFileId", if (BaseMethods.isNullOrEmptyString(transferDAO.chequeBackImageBinaryFileId)) null else transferDAO.chequeBackImageBinaryFileId)
        baseFragment?.initializeFLVerifyScreen(viewHolder.llCardDynamicFields, true, 1, false)
        // Remember the configured truncation so collapse() can restore it
        if (viewHolder.txtTransferFunds.isPropertyConfigured(PropertyId.ELLIPSIZE.propertyId)) {
            ellipsize = viewHolder.txtTransferFunds.getPropertyValue(PropertyId.ELLIPSIZE.propertyId)
        }
        if (viewHolder.txtTransferFunds.isPropertyConfigured(PropertyId.MAX_LINES.propertyId)) {
            maxLines = viewHolder.txtTransferFunds.getPropertyValue(PropertyId.MAX_LINES.propertyId)
        }
        // A null ellipsize and Int.MAX_VALUE lines let the full transfer text show while the row
        // is expanded.
        viewHolder.txtTransferFunds.setEllipsize(null)
        viewHolder.txtTransferFunds.setMaxLines(Int.MAX_VALUE)
    }

    /**
     * Most fields are found as BaseWidgetView wrappers and unwrapped with getWidgetView. A layout
     * that puts a different widget type under one of these IDs fails with a ClassCastException
     * when the holder is created.
     */
    inner class ViewItemHolder(itemView: View) : BaseRecycleViewHolder<Any?>(itemView, appWidgetsProperties, baseFragment) {
        var txtAmount: LabelWidget = (itemView.findViewById<View>(R.id.txtAmount) as BaseWidgetView).getWidgetView() as LabelWidget
        var txtMerchantName: LabelWidget = (itemView.findViewById<View>(R.id.txtMerchantName) as BaseWidgetView).getWidgetView() as LabelWidget
        var txtTransferFunds: LabelWidget = (itemView.findViewById<View>(R.id.txtTransferFunds) as BaseWidgetView).getWidgetView() as LabelWidget
        var txtTransferType: LabelWidget = (itemView.findViewById<View>(R.id.txtTransferType) as BaseWidgetView).getWidgetView() as LabelWidget
        var txtCardNo: LabelWidget = (itemView.findViewById<View>(R.id.txtCardNo) as BaseWidgetView).getWidgetView() as LabelWidget
        var txtTransactionDate: LabelWidget = (itemView.findViewById<View>(R.id.txtTransactionDate) as BaseWidgetView).getWidgetView() as LabelWidget
        var llTransferDetails: LinearLayout = itemView.findViewById(R.id.llTransferDetails)
        var llCardDynamicFields: LinearLayout= itemView.findViewById(R.id.llCardDynamicFields)
        var lnrCommentSection: LinearLayout = itemView.findViewById(R.id.lytCommentSection)
        var llMainContainer: LinearLayout = itemView.findViewById(R.id.llMainContainer)
        var relLoadMore: RelativeLayout = itemView.findViewById(R.id.relLoadMore)
        var imgTransactionType: ImageWidget = (itemView.findViewById<View>(R.id.imgTransactionType) as BaseWidgetView).getWidgetView() as ImageWidget
        var txtComments: LabelWidget = (itemView.findViewById<View>(R.id.txtComments) as BaseWidgetView).getWidgetView() as LabelWidget
        var btnEditTransfer: ButtonWidget = (itemView.findViewById<View>(R.id.btnEditTransfer) as BaseWidgetView).getWidgetView() as ButtonWidget
        var btnDltTransfer: ButtonWidget = (itemView.findViewById<View>(R.id.btnDltTransfer) as BaseWidgetView).getWidgetView() as ButtonWidget
        var btnShowMoreLess: ButtonWidget = (itemView.findViewById<View>(R.id.btnShowMoreLess) as BaseWidgetView).getWidgetView() as ButtonWidget
        var txtReason: LabelWidget = (itemView.findViewById<View>(R.id.txtReason) as BaseWidgetView).getWidgetView() as LabelWidget
        var containerWdgt: BaseWidgetView = itemView.findViewById(R.id.containerWdgt)
        var lytReasonSection: LinearLayout = itemView.findViewById(R.id.lytReasonSection)

    }

    /**
     * This works like an accordion: it toggles the tapped row and collapses all others. For
     * example, with row 0 expanded, tapping row 2 leaves only row 2 expanded, and tapping row 2
     * again collapses every row. notifyDataSetChanged then rebinds all rows so handleExpandButton
     * applies the new flags.
     */
    private fun changeStateOfItems(position: Int) {
        if (transferDAOList != null && !transferDAOList.isEmpty()) {
            val size = transferDAOList.size
            for (i in 0 until size) {
                if (i == position) {
                    val expanded = transferDAOList[i].isExpanded
                    transferDAOList[i].isExpanded = !expanded
                } else {
                    transferDAOList[i].isExpanded = false
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * If no dashboard menu item exists for m_LoadFunds, a bare item with that task ID is built.
     * The record is attached under "loadFunds" only when the resolved fragment is a
     * ModuleContainer.
     */
    private fun startEditB2C(trxnDAO: TransferDAO) {
        var dashBoardMenu = Methods.getDashboardMenuItem("m_LoadFunds")
        if (null == dashBoardMenu) {
            dashBoardMenu = DashboardMenuItem()
            dashBoardMenu.taskId = "m_LoadFunds"
        }
        val fragment = BaseMethods.getFragmentForTaskId(context, dashBoardMenu)
        if (fragment is ModuleContainer) {
            val mc = fragment
            mc.addSharedDataObj("loadFunds", trxnDAO)
        }
        baseFragment!!.addFragmentOnTop(fragment)
    }

    /**
     * This mirrors startEditB2C for m_ShareTransfer, attaching the fetched edit details under
     * "shareTransfer".
     */
    private fun startEditC2C(trxnDAO: TransferEditDetailsModel?) {
        var dashBoardMenu = Methods.getDashboardMenuItem("m_ShareTransfer")
        if (null == dashBoardMenu) {
            dashBoardMenu = DashboardMenuItem()
            dashBoardMenu.taskId = "m_ShareTransfer"
        }
        val fragment = BaseMethods.getFragmentForTaskId(context, dashBoardMenu)
        if (fragment is ModuleContainer) {
            val mc = fragment
            mc.addSharedDataObj("shareTransfer", trxnDAO)
        }
        baseFragment?.addFragmentOnTop(fragment)
    }
}
