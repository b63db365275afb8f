/*
 * Turns card data, app properties and config values into UI state for the card screens, and keeps
 * no state of its own between calls. findCreditScoreBracket maps a score onto comma-separated
 * thresholds read by getCreditScoreIndex, and showCreditScoreGrade uses an int index to pick a
 * grade message and color from two other comma-separated properties. The update methods show or
 * hide the payment button, plastic-card container and balance widgets. fillCardData and
 * addPlasticWidgetData copy card fields into a string map or into module shared data, and
 * createCardDetailModule wraps a card in a child-detail module container.
 */
package com.i2c.mcpcc.mycard.fragments

import android.graphics.Color
import android.view.View
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.listener.BaseModuleContainerCallback
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ContainerWidget
import com.i2c.mobile.base.widget.LabelWidget

class CardViewHelper {

    /**
     * Find credit score bracket
     *
     * @param score            customer credit score
     * @param creditScoreList  list of score
     *
     * @return index
     */
    fun findCreditScoreBracket(score: Float, creditScoreList: FloatArray): Int {
        // Returns the lower index of the two thresholds that enclose the score, so n thresholds
        // give brackets 0..n-2. Example: with thresholds [300,580,670,740,850], a score of 700
        // gives 2. An empty array throws, and a one-element array gives -1 for scores at or above
        // its only value.
        var index = -1

        when {
            // Scores at or above the top threshold are clamped to the last bracket, n-2. Example:
            // 900 gives 3.
            score >= creditScoreList[creditScoreList.size - 1] -> index =
                creditScoreList.size - 2
            // Scores below the lowest threshold are clamped to bracket 0.
            score < creditScoreList[0] -> index = 0
            else -> {
                // The scan starts at 1 because the score is already known to be at or above the
                // first threshold. It stops at the first threshold the score is below.
                for (i in 1 until creditScoreList.size) {
                    if (score < creditScoreList[i]) {
                        index = i - 1
                        break
                    }
                }
            }
        }
        return index
    }

    /*CREDIT CARDS*/

    fun getCreditScoreIndex(creditScoreValue: String?): Int {
        var creditScoreRefArray: FloatArray? = null
        // The property is a comma-separated list of threshold numbers. An entry that is not a
        // number makes toFloat throw.
        val appProperty = Methods.getAppProperty("credit_score")
        if (!appProperty.isNullOrEmpty()) {
            val array = appProperty.split(",").toTypedArray()
            val values = array.toList()
            creditScoreRefArray = values.map { it.toFloat() }.toFloatArray()
        }
        // Stays 0 when the value is not a float or the property is missing or empty.
        var creditScoreInd = 0
        if (BaseMethods.isFloatNumber(creditScoreValue) && creditScoreRefArray != null)
            creditScoreInd = findCreditScoreBracket(creditScoreValue!!.toFloat(), creditScoreRefArray)
        return creditScoreInd
    }

    /**
     * The card is stored under "CardDao" even when it is null, and the task id selects the child
     * card detail menu item.
     */
    fun createCardDetailModule(cardDAO: CardDao?): ModuleContainer {
        val moduleContainer = ModuleContainer()
        val dashboardMenuItem = DashboardMenuItem()
        dashboardMenuItem.taskId = "m_ChildCardDetail"
        moduleContainer.setDashboardMenuItem(dashboardMenuItem)
        moduleContainer.addSharedDataObj("CardDao", cardDAO)
        return moduleContainer
    }

    fun updateMakePaymentButton(makePaymentBtn: ButtonWidget?, outStandingBalanceAmount: Double) {
        // Shown only when the secure menus include payment and the balance is strictly positive. A
        // zero balance hides the button.
        if (Methods.isSecureMenuAvailable("m_CrMakePayment", AppManager.getCacheManager().secureMenus) && outStandingBalanceAmount > 0.0) {
            makePaymentBtn?.visibility = View.VISIBLE
        } else {
            makePaymentBtn?.visibility = View.GONE
        }
    }

    fun updatePlasticCardVisibility(plasticCardWidget: ContainerWidget?, activity: BaseActivity) {
        // Config values "1" or "3" show the plastic card widget. Any other value hides it.
        val isShowCreditCard = Methods
                .getConfigValue(activity, "ShwOrdrPlasticCard")
                .equals("1", ignoreCase = true)
                || Methods
                .getConfigValue(activity, "ShwOrdrPlasticCard")
                .equals("3", ignoreCase = true)
        plasticCardWidget?.visibility = if (isShowCreditCard) View.VISIBLE else View.GONE
    }

    fun updateBalanceDisplay(
        cardDAO: CardDao?,
        balanceWidget: LabelWidget?,
        balLabel: BaseWidgetView?,
    ) {
        val showBalOnDashBoard = Methods.getAppProperty("show_blnc_on_myCards_top")
        // Balances appear only when the property equals "Y", ignoring case. Otherwise both widgets
        // are hidden.
        if (!showBalOnDashBoard.isNullOrEmpty() && Methods.getAppProperty("show_blnc_on_myCards_top").equals("Y", ignoreCase = true)) {
            // For category "c", the outstanding ledger balance is shown. This branch does not
            // change visibility, so the widgets keep their current state.
            if (cardDAO?.cardCategory.equals("c", ignoreCase = true)) {
                balanceWidget?.setAmountText(cardDAO?.currencyCode, cardDAO?.currencySymbol, cardDAO?.creditCardStatementVo?.outStandingLedgerBalance?.toString())
                (balLabel?.widgetView as LabelWidget).setText(RoomDataBaseUtil.getMessageText("10215"))
            } else {
                // "N" hides the balance and its label. Any other value, including null, shows the
                // card balance.
                if (cardDAO?.balanceToShow.equals("N", ignoreCase = true)) {
                    balanceWidget?.visibility = View.GONE
                    balLabel?.visibility = View.GONE
                } else {
                    balanceWidget?.setAmountText(cardDAO?.currencyCode, cardDAO?.currencySymbol, Methods.getCardBalance(cardDAO))
                    (balLabel?.widgetView as LabelWidget).setText(RoomDataBaseUtil.getMessageText("10088"))
                    balLabel?.visibility = View.VISIBLE
                    balanceWidget?.visibility = View.VISIBLE
                }
            }
        } else {
            balanceWidget?.visibility = View.GONE
            balLabel?.visibility = View.GONE
        }
    }

    /**
     * FillCardData
     *
     * @param cardDAO   CardDAO
     * @param cardData  card object
     *
     * @return the filled card data
     */
    fun fillCardData(
        cardDAO: CardDao?,
        cardData: MutableMap<String, String>,
        isCashVisible: Boolean
    ): MutableMap<String, String> {
        // cardDAO must be non-null. Null fields are stored as empty strings.
        cardData["card.cardHolderName"] = cardDAO!!.fullName ?: ""
        cardData["card.statusAbrv"] = cardDAO.cardStatusAbrv ?: ""
        cardData["card.fullMaskedCardNo"] = cardDAO.fullMaskedCardNo ?: ""
        cardData["card.status"] = cardDAO.statusCode ?: ""
        cardData["card.cardPrgId"] = cardDAO.cardProgrameName ?: ""

        // Only one balance key is written, "card.balance" or "availableBalance". Any earlier value
        // under the other key stays in the map.
        if (isCashVisible) {
            val balance = Methods.getCardBalance(cardDAO)
            cardData["card.balance"] = balance ?: ""
        } else {
            cardData["availableBalance"] = cardDAO.availableBalance ?: ""
        }
        //add Currency Data
        cardData["currency_code"] =  cardDAO.currencyCode ?: ""
        cardData["currency_symbol"] =  cardDAO.currencySymbol ?: ""

        // The same map instance passed in is returned, mutated in place.
        return cardData
    }
    /*CREDIT CARDS*/

    fun showCreditScoreGrade(progressVal: Int, creditScoreGradeLbl: LabelWidget) {
        // progressVal indexes both property lists, so it must be below the length of each list.
        // Each list is applied on its own when present.
        val msgIDs: List<String>
        var colors: List<String?>? = null

        val appProperty = Methods.getAppProperty("score_msgs_ids")
        val appProperty1 = Methods.getAppProperty("outer_arc_colors")
        if (!appProperty.isNullOrEmpty()) {
            val array = appProperty.split(",").toTypedArray()
            msgIDs = listOf(*array)
            val descriptionMsg = msgIDs[progressVal]
            creditScoreGradeLbl.setText(RoomDataBaseUtil.getMessageText(descriptionMsg))
        }
        if (!appProperty1.isNullOrEmpty()) {
            val array = appProperty1.split(",").toTypedArray()
            colors = listOf(*array)
            // Each color entry must be a string that Color.parseColor accepts, such as "#FF0000".
            creditScoreGradeLbl.setTextColor(Color.parseColor(colors[progressVal]))
        }
    }

    fun addPlasticWidgetData(
        baseModuleCallBack: BaseModuleContainerCallback,
        cardDAO: CardDao?
    ) {

        val cardHolderName = StringBuilder()

        val firstName = cardDAO?.firstName
        val lastName = cardDAO?.lastName

        // Both names give "First Last" and only one name gives that name. When both are empty, the
        // second branch runs and appends "", so the name is empty.
        if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
            cardHolderName.append(cardDAO?.firstName)
            cardHolderName.append(" ")
            cardHolderName.append(cardDAO?.lastName)
        } else if (lastName.isNullOrEmpty()) {
            cardHolderName.append(firstName ?: "")
        } else if (firstName.isNullOrEmpty()) {
            cardHolderName.append(cardDAO?.lastName)
        }

        //--> Balance
        val availableBalance = cardDAO?.availableBalance
        // Empty balance and expiry strings are shared as null, not as "".
        val balance =
            if (!availableBalance.isNullOrEmpty() && cardDAO != null) cardDAO.availableBalance else null

        //--> Status
        val cardStatus = RoomDataBaseUtil.getMessageText("11830")

        //--> Date
        val expiryDateValue = cardDAO?.expiryDate
        val expiryDate =
            if (!expiryDateValue.isNullOrEmpty() && cardDAO != null) cardDAO.expiryDate else null

        // Four values are shared under WidgetSource keys. The status is always the fixed message
        // text, whatever the card's real status.
        baseModuleCallBack.addWidgetSharedData(
            WidgetSource.PLASTIC_NAME.value,
            cardHolderName.toString()
        )
        baseModuleCallBack.addWidgetSharedData(WidgetSource.PLASTIC_BALANCE.value, balance)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.PLASTIC_STATUS.value, cardStatus)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.PLASTIC_EXPIRY.value, expiryDate)
    }

    /**
     * Case-insensitive check for the direct-deposit statement menu id. An empty list returns
     * false.
     */
    fun containsDdStatement(response: List<String>): Boolean {
        for (menuId in response) {
            if (menuId.equals("m_DDStatement", ignoreCase = true)) {
                return true
            }
        }
        return false
    }
}
