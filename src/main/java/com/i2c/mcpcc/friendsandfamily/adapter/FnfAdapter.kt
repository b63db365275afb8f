/*
 * Shows a list of BuddyDao entries as rows with two layers: tapping the top layer slides it left
 * to uncover transfer, edit and delete buttons underneath. onCreateViewHolder inflates each row
 * and loads a widget properties map once, then keeps it for later holders. onBindViewHolder fills
 * the labels, resets the row to closed and attaches the click listeners. showActionLayout and
 * hideActionLayout animate the top layer and switch the buttons' accessibility. Each item's
 * isActionMenuVisible flag, lastOpenedMenuPosition and lastOpenedMenuHolder together make sure
 * only one row stays open at a time.
 */
package com.i2c.mcpcc.friendsandfamily.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.friendsandfamily.fragments.FnFList
import com.i2c.mcpcc.friendsandfamily.util.FnfImageUtil
import com.i2c.mcpcc.model.BuddyDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget

/**
 * When fnfCardSelectorCallBack is non-null, a tap on a row selects it through that callback and
 * the action menu cannot be opened from the top layer.
 */
class FnfAdapter(
        private var fnFList: List<BuddyDao?>?,
        private val parentFragment: BaseFragment,
        private val editFnFCallBack: View.OnClickListener?,
        private val transferFundsCallBack: View.OnClickListener?,
        private val fnfCardSelectorCallBack: View.OnClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the row whose menu was opened last; -1 means none has been opened. It is read
     * together with lastOpenedMenuHolder in showActionLayout.
     */
    private var lastOpenedMenuPosition = -1
    /**
     * Cached on the first onCreateViewHolder call, and fetched again only while the result is null
     * or empty.
     */
    private var appWidgetsPropertiesItemFnFList:  Map<String, Map<String,String>>? = null
    private var lastOpenedMenuHolder: ViewHolderMyPFnFs? = null
    /**
     * Returns how far the top layer slides: the widths of the visible buttons plus
     * BaseMethods.widthAdjustment("25"). For example, transfer at 120 px, edit at 100 px and a
     * hidden delete give 220 plus the adjustment.
     */
    private fun getActionButtonWidth(holder: ViewHolderMyPFnFs?): Int {
        val btnTransactionWidth = if (holder?.btnTransfer != null && holder.btnTransfer!!.visibility == BaseWidgetView.VISIBLE) holder.btnTransfer!!.width else 0
        val btnEditWidth = if (holder?.btnEditFnf != null && holder.btnEditFnf!!.visibility == BaseWidgetView.VISIBLE) holder.btnEditFnf!!.width else 0
        val btnRemoveWidth = if (holder?.btnDeleteFnf != null && holder.btnDeleteFnf!!.visibility == BaseWidgetView.VISIBLE) holder.btnDeleteFnf!!.width else 0
        return btnTransactionWidth + btnEditWidth + btnRemoveWidth + BaseMethods.widthAdjustment("25", parentFragment.context)
    }

    /**
     * Null or empty input gives an empty string, so the caller's label shows only the prefix and a
     * trailing space.
     */
    private fun getFormattedCreationDate(date: String?): String {
        return if (!date.isNullOrEmpty()) Methods.formatDate(date, "MMM dd,yyyy") else ""
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return fnFList?.size?:0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val fnfItem = fnFList?.get(position)
        val viewHoldermyFnf = viewHolder as? ViewHolderMyPFnFs
        // A recycled holder may still be slid open from another row, so every bind starts closed.
        fnfItem?.isActionMenuVisible = false
        hideActionLayout(viewHoldermyFnf)
        // hideActionLayout has just started a slide back to 0. Cancelling it and setting
        // translationX directly closes the row at once, so an animation left over from the
        // holder's previous row cannot finish after the reset.
        viewHoldermyFnf?.bwvTopView?.animate()?.cancel()
        viewHoldermyFnf?.bwvTopView?.translationX = 0f

        if (fnfItem != null) {
            if (fnfItem.buddyNick != null)
                viewHoldermyFnf?.tvTitle?.text = (fnfItem.buddyNick)
            else
                viewHoldermyFnf?.tvTitle?.text = ""
            if (fnfItem.maskedCardNo != null)
                viewHoldermyFnf?. tvCardNumber?.text = (fnfItem.maskedCardNo)
            else
                viewHoldermyFnf?.tvCardNumber?.text = ""

            if (fnfItem.createdOn != null)
                // The message text is the prefix, joined by one space to the date formatted by
                // getFormattedCreationDate.
                viewHoldermyFnf?.tvLastAddedInfo?.text = ((RoomDataBaseUtil.getMessageText("11463") + " " + getFormattedCreationDate(fnfItem.createdOn)))
            else
                viewHoldermyFnf?.tvLastAddedInfo?.text = ""
            // The default image goes on first, so a row with no public picture still shows one.
            // FnfImageUtil may then replace it.
            setDefaultProfileImages(viewHoldermyFnf, position)
            if (fnfItem.isPicturePublic) {
                FnfImageUtil.setProfileImage(parentFragment.activity, fnfItem.mobileNo, viewHoldermyFnf?.profileImg, fnfItem, "a")
            }
            // The type badge appears only when fnfType is non-empty. Its colour and text depend on
            // isExternalCard: "Y" in any letter case selects the external style, and any other
            // value, including null, selects the internal style.
            if (!fnfItem.fnfType.isNullOrEmpty()) {
                viewHoldermyFnf?.lblFnfType?.visibility = View.VISIBLE
                if ("Y".equals(fnfItem.isExternalCard, ignoreCase = true)) {
                    viewHoldermyFnf?.lblFnfType?.statusBackgroundColor = parentFragment.activity.resources.getColor(R.color.external_buddy_color)
                    viewHoldermyFnf?.lblFnfType?.text = RoomDataBaseUtil.getMessageText("13419")
                } else {
                    viewHoldermyFnf?.lblFnfType?.statusBackgroundColor = parentFragment.activity.resources.getColor(R.color.internal_buddy_color)
                    viewHoldermyFnf?.lblFnfType?.text = RoomDataBaseUtil.getMessageText("13418")
                }
            } else {
                viewHoldermyFnf?.lblFnfType?.visibility = View.GONE
            }
        }

        // Delete does something only when the adapter belongs to an FnFList fragment. If the menu
        // is open it is closed before the confirmation dialog is asked for.
        viewHoldermyFnf?.btnDeleteFnf?.setOnClickListener { view: View? ->
            if (parentFragment is FnFList) {
                if (fnfItem?.isActionMenuVisible == true) {
                    fnFList?.get(position)?.isActionMenuVisible = false
                    hideActionLayout(viewHoldermyFnf)
                }
                parentFragment.deleteItemDialog(fnfItem)
            }
        }

        // The tapped view's tag carries the item so the fragment's callback can read which buddy
        // was chosen. The menu closes before the callback runs.
        viewHoldermyFnf?.btnTransfer?.setOnClickListener { view: View ->
            view.tag = fnfItem
            fnFList?.get(position)?.isActionMenuVisible = false
            hideActionLayout(viewHoldermyFnf)
            transferFundsCallBack?.onClick(view)
        }
        viewHoldermyFnf?.btnEditFnf?.setOnClickListener { view: View ->
            view.tag = fnfItem
            fnFList?.get(position)?.isActionMenuVisible = false
            hideActionLayout(viewHoldermyFnf)
            editFnFCallBack?.onClick(view)
        }
        // When there is no card selector callback, this tap toggles the menu. The bottom layer's
        // height is set to the top layer's measured height first, so the uncovered buttons line up
        // with the row.
        viewHoldermyFnf?.llTopView?.setOnClickListener { view: View ->
            if (fnfCardSelectorCallBack != null) {
                view.tag = fnfItem
                fnfCardSelectorCallBack.onClick(view)
            } else {
                val layoutParams = viewHoldermyFnf?.bwvBottomView?.layoutParams
                layoutParams?.height = viewHoldermyFnf?.llTopView?.height ?: 0
                viewHoldermyFnf?.bwvBottomView?.layoutParams = layoutParams
                if (fnfItem?.isActionMenuVisible == true) {
                    fnFList?.get(position)?.isActionMenuVisible = false
                    hideActionLayout(viewHoldermyFnf)
                } else {
                    fnFList?.get(position)?.isActionMenuVisible = true
                    showActionLayout(viewHoldermyFnf, position)
                }
            }
        }
        // Tapping the uncovered bottom layer toggles the menu in the same way as tapping the top
        // layer.
        viewHoldermyFnf?.bwvBottomView?.setOnClickListener { view: View? ->
            val layoutParams = viewHoldermyFnf?.bwvBottomView?.layoutParams
            layoutParams?.height = viewHoldermyFnf?.llTopView?.height ?: 0
            viewHoldermyFnf?.bwvBottomView?.layoutParams = layoutParams
            if (fnfItem?.isActionMenuVisible == true) {
                fnFList?.get(position)?.isActionMenuVisible = false
                hideActionLayout(viewHoldermyFnf)
            } else {
                fnFList?.get(position)?.isActionMenuVisible = true
                showActionLayout(viewHoldermyFnf, position)
            }
        }
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val servicesView = (viewGroup.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_fnf, viewGroup, false)
        // The lookup for "FnFListView" waits for its result on the calling thread. It usually runs
        // only for the first holder.
        if (appWidgetsPropertiesItemFnFList.isNullOrEmpty()) {
            appWidgetsPropertiesItemFnFList = RoomDataBaseUtil.getVcPropertiesMapAwait("FnFListView")
        }
        return ViewHolderMyPFnFs(servicesView, appWidgetsPropertiesItemFnFList,parentFragment)
    }

    // Cycles through four default profile images based on the bound position
    private fun setDefaultProfileImages(viewHoldermyFnf: ViewHolderMyPFnFs?, position: Int) {
        // A null or empty list returns early, before any fnFList lookup by position.
        if(fnFList.isNullOrEmpty()) return
        for (i in  0 until fnFList?.size!!) {
            // The image depends only on position % 4. For example, position 6 gives 6 % 4 = 2,
            // which selects ic_profileimage3, and that resource id is also stored in the item's
            // profileImage.
            if (position == 0 || position % 4 == 0) {
                viewHoldermyFnf?.profileImg?.imageView?.setImageResource(R.drawable.ic_profileimage1)
                fnFList?.get(position)?.profileImage = R.drawable.ic_profileimage1
            }
            if (position == 1 || position % 4 == 1) {
                viewHoldermyFnf?.profileImg?.imageView?.setImageResource(R.drawable.ic_profileimage2)
                fnFList?.get(position)?.profileImage = R.drawable.ic_profileimage2
            }
            if (position == 2 || position % 4 == 2) {
                viewHoldermyFnf?.profileImg?.imageView?.setImageResource(R.drawable.ic_profileimage3)
                fnFList?.get(position)?.profileImage = R.drawable.ic_profileimage3
            }
            if (position == 3 || position % 4 == 3) {
                viewHoldermyFnf?.profileImg?.imageView?.setImageResource(R.drawable.ic_profileimage4)
                fnFList?.get(position)?.profileImage = R.drawable.ic_profileimage4
            }
        }
    }

    /**
     * NO_HIDE_DESCENDANTS hides the closed buttons and their children from screen readers. YES
     * exposes them again while the menu is open.
     */
    private fun setActionButtonsAccessibility(holder: ViewHolderMyPFnFs?, isOn: Boolean) {
        val action = if (isOn)
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        else
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        holder?.btnTransfer?.setImportantForAccessibility(action)
        holder?.btnEditFnf?.setImportantForAccessibility(action)
        holder?.btnDeleteFnf?.setImportantForAccessibility(action)
    }

    /**
     * Swaps in the new list and redraws every row. lastOpenedMenuPosition and lastOpenedMenuHolder
     * keep their old values.
     */
    fun updateDataSet(updatedFnfList: List<BuddyDao?>?) {
        fnFList = updatedFnfList
        notifyDataSetChanged()
    }

    /**
     * Turns on the buttons' accessibility before the 300 ms slide left by the combined button
     * width.
     */
    private fun showActionLayout(currentActionHolder: ViewHolderMyPFnFs?, currPosition: Int) {
        setActionButtonsAccessibility(currentActionHolder, true)
        val menuDisplacementWidth = getActionButtonWidth(currentActionHolder)
        currentActionHolder?.bwvTopView?.animate()
                ?.translationX(-menuDisplacementWidth.toFloat())
                ?.setDuration(300)
                ?.start()
        // Closes the previously opened row only if its index is still inside the list and differs
        // from the current one. For example, open row 2 and then tap row 5: row 2's holder slides
        // back, item 2's flag is cleared, and the fields then point at row 5.
        if (lastOpenedMenuPosition != -1 && (fnFList != null && lastOpenedMenuPosition < fnFList!!.size && currPosition != lastOpenedMenuPosition)) {
            // The identity check stops the code from closing a holder that has been recycled to
            // show the row being opened now.
            if (lastOpenedMenuHolder != null && lastOpenedMenuHolder !== currentActionHolder) {
                hideActionLayout(lastOpenedMenuHolder)
            }
            fnFList?.get(lastOpenedMenuPosition)?.isActionMenuVisible = false
        }
        lastOpenedMenuHolder = currentActionHolder
        lastOpenedMenuPosition = currPosition
        // The top layer's double-tap hint switches to the open-state message.
        BaseMethods.setDoubleTapMessage(currentActionHolder?.llTopView, RoomDataBaseUtil.getMessageText("13323"))
    }

    /**
     * Reverses showActionLayout: the buttons are hidden from accessibility, the top layer slides
     * back to 0 over 300 ms, and both layers get the closed-state hint. The tracking fields are
     * left as they are.
     */
    private fun hideActionLayout(currentActionHolder: ViewHolderMyPFnFs?) {
        setActionButtonsAccessibility(currentActionHolder, false)
        currentActionHolder?.bwvTopView?.animate()
                ?.translationX(0f)
                ?.setDuration(300)
                ?.start()
        BaseMethods.setDoubleTapMessage(currentActionHolder?.llBottomView, RoomDataBaseUtil.getMessageText("13322"))
        BaseMethods.setDoubleTapMessage(currentActionHolder?.llTopView, RoomDataBaseUtil.getMessageText("13322"))
    }


    /**
     * Label and image widgets are taken from each BaseWidgetView's widgetView with safe casts, so
     * a missing view or a different type leaves the field null. The layers and buttons are stored
     * directly as lateinit fields.
     */
    private inner class ViewHolderMyPFnFs(itemView: View, appWidgetsProperties: Map<String, Map<String,String>>?, ownerFragment: BaseFragment?) : BaseRecycleViewHolder<Any?>(itemView, appWidgetsProperties, ownerFragment) {
        var tvTitle: LabelWidget? = null
        var tvCardNumber: LabelWidget? = null
        var tvLastAddedInfo: LabelWidget? = null
        lateinit var llBottomView: BaseWidgetView
        lateinit var llTopView: LinearLayout
        var lblFnfType: LabelWidget? = null
        lateinit var bwvTopView:BaseWidgetView
        lateinit var bwvBottomView: LinearLayout
        lateinit var btnTransfer: BaseWidgetView
        lateinit  var btnEditFnf: BaseWidgetView
        lateinit  var btnDeleteFnf: BaseWidgetView
        var profileImg: ImageWidget? = null

        init {
            tvTitle = (itemView.findViewById<View>(R.id.tvFnfTitle) as? BaseWidgetView)?.widgetView as? LabelWidget
            tvCardNumber = (itemView.findViewById<View>(R.id.tvCardNumber) as? BaseWidgetView)?.widgetView as? LabelWidget
            tvLastAddedInfo = (itemView.findViewById<View>(R.id.tvLastAddedInfo) as? BaseWidgetView)?.widgetView as? LabelWidget
            lblFnfType = (itemView.findViewById<View>(R.id.lblFnfType) as? BaseWidgetView)?.widgetView as? LabelWidget
            this@ViewHolderMyPFnFs.bwvTopView = itemView.findViewById(R.id.bwvTopView)
            this@ViewHolderMyPFnFs.llBottomView = itemView.findViewById(R.id.llBottomView)
            // This id comes from the com.i2c.mobile resource class, not the app's own R.
            this@ViewHolderMyPFnFs.llTopView = itemView.findViewById(com.i2c.mobile.R.id.llTopView)
            this@ViewHolderMyPFnFs.bwvBottomView = itemView.findViewById(R.id.bwvBottomView)
            this@ViewHolderMyPFnFs.btnTransfer = itemView.findViewById(R.id.btnTransfer)
            this@ViewHolderMyPFnFs.btnEditFnf = itemView.findViewById(R.id.btnEditFnF)
            this@ViewHolderMyPFnFs.btnDeleteFnf = itemView.findViewById(R.id.btnDeleteFnF)
            profileImg = (itemView.findViewById<View>(R.id.img_FnfProfile) as? BaseWidgetView)?.widgetView as? ImageWidget
            lblFnfType?.applyMargins("0,17,14,0")
            // New rows start closed, so their buttons begin hidden from accessibility.
            setActionButtonsAccessibility(this, false)
            bwvBottomView.isFocusable = false
            // The bottom container is neither focusable nor announced itself. Only its buttons,
            // once enabled, are reachable through accessibility.
            bwvBottomView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            BaseMethods.setDoubleTapMessage(llBottomView, RoomDataBaseUtil.getMessageText("13322"))
            BaseMethods.setDoubleTapMessage(llTopView, RoomDataBaseUtil.getMessageText("13322"))
        }
    }

}
