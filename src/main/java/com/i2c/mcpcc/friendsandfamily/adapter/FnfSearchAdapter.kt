/*
 * Shows friends-and-family search results in a RecyclerView, one row per SearchFnFDao with a name,
 * a placeholder image and, when the picture is public, a profile image. Widget properties for
 * "FnFSearchView" are loaded once, cached in the adapter and handed to every view holder. On each
 * bind, rows marked as already added get a visible label, an alternate background and no click
 * handler. Other rows get a background built from the container's own properties and a click
 * handler. That handler stores the chosen entry in shared data and jumps to "AddFnFDetail", unless
 * the adapter was created for list search.
 */
package com.i2c.mcpcc.friendsandfamily.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.SearchFnFDao
import com.i2c.mcpcc.friendsandfamily.util.FnfImageUtil
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.BorderType
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ContainerWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget

class FnfSearchAdapter(
    private var fnFList: List<SearchFnFDao>?,
    private val parentFragment: BaseFragment,
    private val isfromListSearch: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Cached widget properties shared by all holders; filled on the first onCreateViewHolder and
     * fetched again only while still null or empty.
     */
    private var appWidgetsPropertiesItemFnFList: Map<String, Map<String, String>>? = null
    override fun getItemCount(): Int {
        // A null list counts as empty, so nothing is drawn until updateDataSet supplies data.
        return if (fnFList == null)
            0
        else
            fnFList!!.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val inflater = viewGroup.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view =
            inflater.inflate(R.layout.item_searchfnf, viewGroup, false)

        // The lookup runs only when the cache is unset, so later holders reuse the same map.
        if (appWidgetsPropertiesItemFnFList.isNullOrEmpty()) {
            appWidgetsPropertiesItemFnFList = RoomDataBaseUtil.getVcPropertiesMapAwait("FnFSearchView")
        }

        return ViewHolderMyPFnFs(view,appWidgetsPropertiesItemFnFList,parentFragment)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // With a null list this yields null and the let block below skips the row entirely.
        val fnfDetail = fnFList?.get(position)
        val viewHoldermyFnf = viewHolder as? ViewHolderMyPFnFs
        fnfDetail?.let {
            // Missing name parts become empty strings, so a null last name shows as "Ann " with a
            // trailing space.
            val firstName = it.firstName ?: ""
            val lastName = it.lastName ?: ""

            viewHoldermyFnf?.tvTitle?.text = "$firstName $lastName"

            // Search rows never show an address, so it is hidden on every bind.
            viewHoldermyFnf?.tvAddress?.visibility = View.GONE

            handleAlreadyAddedBuddyView(it,viewHoldermyFnf)
            // The placeholder is assigned before the public image is requested, so any image
            // FnfImageUtil sets replaces it. This step also writes profileImage into the list
            // item, which the click handler later reads.
            setProfileImages(viewHoldermyFnf, position)
            if ("Y".equals(it.isPicturePublic, ignoreCase = true)) {
                FnfImageUtil.setProfileImage(
                    parentFragment.activity, it.cardReferenceNo,
                    viewHoldermyFnf?.profileImg, it, "s"
                )
            }
        }
    }

    /**
     * Replaces the whole list and redraws all rows; no item-level diffing is done.
     */
    fun updateDataSet(updatedFnfList: List<SearchFnFDao>?) {
        fnFList = updatedFnfList
        notifyDataSetChanged()
    }

    /**
     * Builds the row background, applying radius and fill only when given. Color.parseColor throws
     * IllegalArgumentException for strings it cannot parse.
     */
    private fun getDrawableWithRadius(
        radius: Float?,
        color: String?,
        border: Int?,
        bordeColor: String,
        holderMyFnfs: ViewHolderMyPFnFs?
    ): GradientDrawable {
        val drawable = GradientDrawable()

        if (radius != null)
            drawable.cornerRadius = radius

        if (!color.isNullOrEmpty())
            drawable.setColor(Color.parseColor(color))

        // Stroke is only drawn for a plain border with a configured border width
        if ((holderMyFnfs?.bwvTopView?.getPropertyValue(PropertyId.BORDER_TYPE.propertyId)) == BorderType.PLAIN_BORDER.value && holderMyFnfs?.bwvTopView?.isPropertyConfigured(
                PropertyId.BORDER_WIDTH.propertyId) == true && border != null
        ) {
            drawable.setStroke(border, Color.parseColor(bordeColor))
        }

        return drawable
    }

    private inner class ViewHolderMyPFnFs
        (itemView: View, appWidgetsProperties: Map<String, Map<String, String>>?,
         fragment: BaseFragment?) :
        BaseRecycleViewHolder<Any>(itemView,appWidgetsProperties,fragment) {
        // Inner widgets are unwrapped from BaseWidgetView containers; any id missing from the
        // layout leaves its field null.
        var tvTitle: LabelWidget? = null
        var tvAddress: LabelWidget? = null
        var bwvTopView: ContainerWidget? = null
        var llTopView: LinearLayout? = null
        var lblAlreadyAdded: BaseWidgetView
        var profileImg: ImageWidget? = null

        init {
            tvTitle = (itemView.findViewById<View>(R.id.tvFnfTitle) as? BaseWidgetView)?.widgetView as? LabelWidget
            tvAddress =
                (itemView.findViewById<View>(R.id.tvFnfAddress) as? BaseWidgetView)?.widgetView as? LabelWidget
            bwvTopView =
                (itemView.findViewById<View>(R.id.bwvTopView) as? BaseWidgetView)?.widgetView as? ContainerWidget
            llTopView =
                itemView.findViewById(com.i2c.mobile.R.id.llTopView)
            profileImg =
                (itemView.findViewById<View>(R.id.img_FnfProfile) as? BaseWidgetView)?.widgetView as? ImageWidget
            lblAlreadyAdded = itemView.findViewById(R.id.lblAlreadyAdded)
            // Margins are written into the widget's property map first, because setWidgetMargin
            // reads them back by property id.
            profileImg?.let { it ->
                it.putPropertyValue(PropertyId.WIDGET_MARGIN.propertyId,"20,20,0,20")
                it.setWidgetMargin(PropertyId.WIDGET_MARGIN.propertyId)
            }
            tvTitle?.let { it ->
                it.putPropertyValue(PropertyId.WIDGET_MARGIN.propertyId,"20,20,20,20")
                it.setWidgetMargin(PropertyId.WIDGET_MARGIN.propertyId)
            }
        }
    }

    private fun handleAlreadyAddedBuddyView(
        fnfDetail: SearchFnFDao?,
        holderMyFnfs: ViewHolderMyPFnFs?
    ) {
        // The listener is created on every bind so it captures this row's fnfDetail and holder.
        val onReplaceClick =
            View.OnClickListener { v ->
                if (this!!.isfromListSearch)
                    return@OnClickListener
                // The tag is set to the entry so the profile image below is read from the clicked
                // view.
                v.tag = fnfDetail
                hideActionLayout(holderMyFnfs)
                (parentFragment as? MCPBaseFragment)?.moduleContainerCallback?.addSharedDataObj(
                    "selectedBuddySearched",
                    fnfDetail
                )

                (parentFragment as? MCPBaseFragment)?.baseModuleCallBack?.addWidgetSharedData(
                    "buddyCardReferenceNo",
                    fnfDetail?.cardReferenceNo)

                (parentFragment as? MCPBaseFragment)?.moduleContainerCallback?.let {
                    // The image is the drawable resource id from setProfileImages, stored as text;
                    // if unset it becomes the string "null".
                    it.addWidgetSharedData("selectedBuddyProfileImage", (v.tag as? SearchFnFDao)?.profileImage.toString())
                }

                (parentFragment as? MCPBaseFragment)?.moduleContainerCallback?.jumpTo("AddFnFDetail")
            }

        // Holders are recycled, so both branches set the label visibility and click listener
        // explicitly. Otherwise a reused row would keep the previous item's state.
        if (!fnfDetail?.isAlreadyAddedAsBuddy.isNullOrEmpty() && "Y".equals(fnfDetail?.isAlreadyAddedAsBuddy, ignoreCase = true)) {
            holderMyFnfs?.lblAlreadyAdded?.visibility = View.VISIBLE
            holderMyFnfs?.bwvTopView?.setAlternateBackground()
            // Clearing the listener makes already-added rows inert.
            holderMyFnfs?.llTopView?.setOnClickListener(null)
        } else {
            holderMyFnfs?.lblAlreadyAdded?.visibility = View.GONE
            holderMyFnfs?.llTopView?.setOnClickListener(onReplaceClick)
            val holderTittle 	 =  holderMyFnfs?.bwvTopView
            holderTittle?.let {
                val holderBackground = it.getPropertyValue(PropertyId.CONTAINER_CORNER_RADIUS.propertyId)
                val holderBgColor = it.getPropertyValue(PropertyId.BG_COLOR.propertyId)
                val holderBorderWidth = it.getPropertyValue(PropertyId.BORDER_WIDTH.propertyId)
                val holderBorderColor = it.getPropertyValue(PropertyId.BORDER_COLOR.propertyId)
                // The corner radius string is passed through BaseMethods.widthAdjustment before
                // use, and the border width is converted with toInt. These values come from the
                // container's own configured properties.
                it.background = getDrawableWithRadius(BaseMethods.widthAdjustment(holderBackground,parentFragment.activity).toFloat(), holderBgColor, holderBorderWidth.toInt(), holderBorderColor,holderMyFnfs)
            }
        }
    }

    /**
     * Slides the top container back to translationX 0 over 300 ms, undoing any horizontal offset
     * before navigating.
     */
    private fun hideActionLayout(currentActionHolder: ViewHolderMyPFnFs?) {
        val translationX = 0
        currentActionHolder?.bwvTopView?.animate()?.also{
            it!!.translationX(translationX.toFloat())
            it.duration = 300L
            it.start()
        }
    }

    // Picks one of four placeholder profile images depending on the row position
    private fun setProfileImages(viewHoldermyFnf: ViewHolderMyPFnFs?, position: Int) {
        // An empty or null list returns early, so get(position) below is never reached without
        // data.
        if (fnFList.isNullOrEmpty()) {
            return
        }
        for (i in 0 until fnFList!!.size) {
            // The row position modulo 4 picks the image, so the images cycle every four rows. For
            // example, position 6 gives 6 % 4 = 2, which selects ic_profileimage3.
            if (position == 0 || position % 4 == 0) {
                viewHoldermyFnf?.profileImg?.imageView?.setImageResource(R.drawable.ic_profileimage1)
                // The chosen resource id is saved on the item so the click handler can pass it on
                // as shared data.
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
}
