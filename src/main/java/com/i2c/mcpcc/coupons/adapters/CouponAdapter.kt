/*
 * Shows a list of coupons as RecyclerView rows built from the coupon layout. Most texts are not
 * set on views directly. Each value goes into the app cache manager under a fixed key, and the
 * widget is then asked to redraw. Status colours go the same way, as shared data on the module
 * callback. Taps on terms, accept and deny are passed to the parent Coupons screen with the item
 * and its position. The view-property map must be loaded before any holder is built, so
 * onCreateViewHolder fills it first.
 */
package com.i2c.mcpcc.coupons.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.coupons.fragments.Coupons
import com.i2c.mcpcc.coupons.model.CouponDetail
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.status.style.CouponStatusStyle
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.listener.BaseModuleContainerCallback
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ContainerWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget

class CouponAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cache keys that bound widgets read back, plus tags for finding views inside the detail
     * container.
     */
    companion object {
        /**
         * Query parameter that carries the coupon's pwPrgId to the logo action.
         */
        private const val COUPON_IMAGE_PARAM_NAME = "programId"
        private const val TITLE_CACHE_KEY = "pwPrgDesc"
        /**
         * Tags are looked up with findViewWithTag inside the detail container, not by id.
         */
        private const val DESC_TAG = "2"
        private const val IMAGE_TAG = "1"
        private const val EXPIRY_DESC_CACHE_KEY = "couponExpiryDesc"
        private const val EXPIRY_DATE_CACHE_KEY = "couponExpiryDate"
    }

    /**
     * Looks up all widgets once, at creation. The outer mParentVCProps and parentFragment are
     * passed to the base holder, so the map must already be filled when this runs.
     */
    inner class CouponViewHolder(itemView: View) : BaseRecycleViewHolder<Any?>(itemView, mParentVCProps, parentFragment) {
        val couponDetailContainer: ContainerWidget
        val termsAndCondsLyt: LinearLayout
        val couponDetailView: LinearLayout
        val tvStatusDesc: LabelWidget
        val couponDescImg: ImageWidget
        val acceptBtn: ButtonWidget
        val denyBtn: ButtonWidget
        val couponDesc: BaseWidgetView
        val tvExpiryDesc: BaseWidgetView
        val tvExpiryDate: BaseWidgetView
        val tvPwProgDesc: BaseWidgetView

        init {

            // Each getWidgetView result is cast to a concrete widget type, so the layout must hold
            // those widget types at these ids, or a ClassCastException is thrown.
            couponDetailContainer = itemView.findViewById<BaseWidgetView>(R.id.couponDetailView).getWidgetView() as ContainerWidget
            termsAndCondsLyt = itemView.findViewById(R.id.termsAndCondsLyt)
            couponDetailView = couponDetailContainer.findViewWithTag(IMAGE_TAG)
            tvStatusDesc = itemView.findViewById<BaseWidgetView>(R.id.couponStatus).getWidgetView() as  LabelWidget
            // The image widget must be the first child of the layout tagged IMAGE_TAG.
            couponDescImg = (couponDetailView.getChildAt(0) as BaseWidgetView).getWidgetView() as ImageWidget
            acceptBtn = itemView.findViewById<BaseWidgetView>(R.id.couponAcceptBtn).getWidgetView() as  ButtonWidget
            denyBtn = itemView.findViewById<BaseWidgetView>(R.id.couponDenyBtn).getWidgetView() as  ButtonWidget
            couponDesc = couponDetailContainer.findViewWithTag<BaseWidgetView>(DESC_TAG)

            // Kept as plain BaseWidgetView because these views are only redrawn; their text comes
            // from the cache keys.
            tvExpiryDesc = itemView.findViewById(R.id.couponExpiryDesc)
            tvExpiryDate = itemView.findViewById(R.id.couponExpiryDate)
            tvPwProgDesc = itemView.findViewById(R.id.couponPwProgDesc)
        }
    }

    /**
     * Nullable, but getItemCount uses !!, so it must be non-null once the adapter is asked for its
     * size.
     */
    private val couponsList: List<CouponDetail>?
    private var mParentVCProps: Map<String, Map<String, String>?>? = null
    private val mInflater: LayoutInflater
    private val context: Context?
    private val parentFragment: BaseFragment
    private val baseModuleCallBack: BaseModuleContainerCallback
    private val parent: Coupons

    constructor(context: Context?, parentFragment: BaseFragment, couponsList: List<CouponDetail>?,
                parentVCProperties: Map<String, Map<String, String>?>?, baseModuleCallBack: BaseModuleContainerCallback,
                parent: Coupons) {
        // The inflater uses the fragment's context. The separate context parameter is used only to
        // build and load the coupon logo URL.
        mInflater = LayoutInflater.from(parentFragment.getContext())
        this.context = context
        this.parentFragment = parentFragment
        this.couponsList = couponsList
        mParentVCProps = parentVCProperties
        this.baseModuleCallBack = baseModuleCallBack
        this.parent = parent
    }

    /**
     * Builds the getCouponLogo.action URL with programId set to paramValue, then hands it to the
     * shared image loader for the given view.
     */
    private fun setCouponImage(ivCardImage: ImageView, paramValue: String?, context: Context?) {
        val imageUrl = Methods.buildActionUrl("getCouponLogo.action", COUPON_IMAGE_PARAM_NAME, paramValue, context)
        ServiceLocator.getInstance().imageLoader.loadImage(context, imageUrl, ivCardImage, -1, null)
    }

    /**
     * If CouponStatusStyle has no entry for the key, nothing here changes, and the label keeps its
     * earlier colours and text. Otherwise the three colours are stored as widget shared data
     * before the label's properties are reapplied. Then 12dp horizontal and 4dp vertical padding
     * and the status text are set.
     */
    private fun setStatusBackground(viewHolder: CouponViewHolder, couponStatusKey: String?, couponStatusValue: String?) {
        val couponStatusEnums = CouponStatusStyle.find(couponStatusKey)
        if (couponStatusEnums != null) {
            baseModuleCallBack.addWidgetSharedData(WidgetSource.COUPON_STATUS_BG_COLOR.value, couponStatusEnums!!.getBackgroundColor())
            baseModuleCallBack.addWidgetSharedData(WidgetSource.COUPON_STATUS_BORDER_COLOR.value, couponStatusEnums!!.getBorderColor())
            baseModuleCallBack.addWidgetSharedData(WidgetSource.COUPON_STATUS_TXT_COLOR.value, couponStatusEnums!!.getTextColor())
            viewHolder.tvStatusDesc.applyProperties()
            viewHolder.tvStatusDesc.setTextViewPadding(BaseMethods.dpToPx(12), BaseMethods.dpToPx(4), BaseMethods.dpToPx(12), BaseMethods.dpToPx(4))
            viewHolder.tvStatusDesc.setText(couponStatusValue)
        }
    }

    override fun getItemCount(): Int {
        return couponsList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the list or the item is null, the row is left exactly as it was.
        val couponDetail = couponsList?.get(position)
        val viewHolder: CouponViewHolder = holder as CouponViewHolder
        if (couponDetail != null) {
            // A cache key is written and its widget redrawn only when the value is non-empty. With
            // an empty value, the cache keeps whatever was stored before.
            if (!BaseMethods.isNullOrEmptyString(couponDetail.couponExpDesc)) {
                AppManager.getCacheManager().addWidgetData(EXPIRY_DESC_CACHE_KEY, couponDetail.couponExpDesc)
                viewHolder.tvExpiryDesc.redrawWidget()
            }
            if (!BaseMethods.isNullOrEmptyString(couponDetail.couponExpiryDate)) {
                // The expiry date is reformatted with Methods.convertDate, using the two patterns
                // shown, before it is cached.
                AppManager.getCacheManager().addWidgetData(EXPIRY_DATE_CACHE_KEY, Methods.convertDate(couponDetail.couponExpiryDate, "MMM dd,yyyy", "MM/dd/yyyy"))
                viewHolder.tvExpiryDate.redrawWidget()
            }
            if (!BaseMethods.isNullOrEmptyString(couponDetail.pwPrgDesc)) {
                AppManager.getCacheManager().addWidgetData(TITLE_CACHE_KEY, couponDetail.pwPrgDesc)
                viewHolder.tvPwProgDesc.redrawWidget()
            }
            // The status label shows only when both the status code and its description are
            // present.
            if (!BaseMethods.isNullOrEmptyString(couponDetail.couponStatus) && !BaseMethods.isNullOrEmptyString(couponDetail.couponStatusDesc)) {
                viewHolder.tvStatusDesc.setVisibility(View.VISIBLE)
                setStatusBackground(viewHolder, couponDetail.couponStatus, couponDetail.couponStatusDesc)
            } else {
                viewHolder.tvStatusDesc.setVisibility(View.GONE)
            }
            // A status of "R", in any letter case, selects the redeemed background. Any other
            // non-empty status selects the normal one. An empty status leaves the background
            // unchanged.
            if (!BaseMethods.isNullOrEmptyString(couponDetail.couponStatus)) {
                if (couponDetail.couponStatus.equals("R", true)) {
                    viewHolder.couponDetailContainer.setBackgroundResource(R.drawable.ic_redeemed_coupon)
                } else {
                    viewHolder.couponDetailContainer.setBackgroundResource(R.drawable.ic_coupon_bg)
                }
            }
            // The logo is requested only when the row has a program id.
            if (!BaseMethods.isNullOrEmptyString(couponDetail.pwPrgId)) {
                setCouponImage(viewHolder.couponDescImg.getImageView(), couponDetail.pwPrgId, context)
            }
            if (!BaseMethods.isNullOrEmptyString(couponDetail.couponDesc)) {
                // Uses the literal key "couponDesc" rather than a companion constant.
                AppManager.getCacheManager().addWidgetData("couponDesc", couponDetail.couponDesc)
                viewHolder.couponDesc.redrawWidget()
            }
            // The listener reads couponsList at the position captured at bind time, not at the
            // holder's current adapter position.
            viewHolder.termsAndCondsLyt.setOnClickListener(View.OnClickListener { v: View? -> parent.goNext(couponsList?.get(position)?.termsNCondition) })
            // Buttons show only when showActionButtons is true; null and false both hide them.
            if (couponDetail?.showActionButtons == true) {
                viewHolder.acceptBtn.setVisibility(View.VISIBLE)
                viewHolder.denyBtn.setVisibility(View.VISIBLE)
                // Resets the accept button to state 0 on each bind where the buttons are shown.
                viewHolder.acceptBtn.setButtonState(0)
                // Accept sends status "A" and deny sends "R", each with the item and its bound
                // position.
                viewHolder.acceptBtn.setOnClickListener(View.OnClickListener { v: View? -> parent.updateCouponStatus(couponsList?.get(position), position, "A") })
                viewHolder.denyBtn.setOnClickListener(View.OnClickListener { v: View? -> parent.updateCouponStatus(couponsList?.get(position), position, "R") })
            } else {
                viewHolder.acceptBtn.setVisibility(View.GONE)
                viewHolder.denyBtn.setVisibility(View.GONE)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.coupon_detail_fragment, parent, false)
        if (mParentVCProps != null) {
            // Loads the "Coupons" view-property map from Room only when the current map is null or
            // empty, so later holders reuse it. The call blocks until the map is returned.
            if (mParentVCProps!!.isEmpty()) mParentVCProps = RoomDataBaseUtil.getVcPropertiesMapAwait("Coupons")
        } else {
            mParentVCProps = RoomDataBaseUtil.getVcPropertiesMapAwait("Coupons")
        }
        return CouponViewHolder(view)
    }

    /**
     * Item ids equal positions, so an id follows the position, not the coupon.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type. RecyclerView therefore reuses a holder only for the same
     * position and creates a new one for every other position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
