/*
 * Holds the data for one block or reissue action item: whether it is expanded, its block cell
 * texts and confirmation, and for reissue the card designs, reason, fee and shipping methods. It
 * has no logic, so callers set and read the fields directly.
 */
package com.i2c.mcpcc.block_reissue.model

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.CardDesign
import com.i2c.mcpcc.suplementrycard.response.FetchPostageFeeDao

class ActionDAO : BaseModel() {
    var vcid: String? = null
    var isExpanded: Boolean = false
    var actionType: ActionType? = null
    var imageName: String? = null

    var blockCellInfo: String? = null
    var blockCellTitle: String? = null
    var blockCellDesc: String? = null
    var blockConfirmationBean: ConfirmationMsgBean? = null

    var cardDesignList: List<CardDesign>? = null
    var reissueReason: ReissueReason? = null
    var blockCardFee: String? = null
    var shippingMethodsList: List<FetchPostageFeeDao>? = null
    var cardDesignsDisplayList: List<CardDesign>? = null

    /**
     * Tells which of the two actions the item stands for; actionType stays null until a caller
     * sets it.
     */
    enum class ActionType {
        BLOCK,
        REISSUE
    }
}
