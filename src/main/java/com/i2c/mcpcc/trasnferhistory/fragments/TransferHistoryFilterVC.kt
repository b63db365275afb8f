/*
 * Shows a full-screen transfer history filter sheet over a blurred copy of a supplied bitmap, with
 * a slider of filter pages and tabs bound to the same pager. The caller sets the hide flags,
 * defaults, bitmap, callback and starting selection before the view is created. onActivityCreated
 * then wires the views, drops hidden pages and sets the listeners. Pages share state through the
 * addData/getData/removeData map, which starts as a copy of the caller's selection, and they drive
 * the done button's text and tag, the back button and the slider height through the callback
 * methods. Apply checks any date range, reports the map or null to the listener, then slides the
 * sheet down and pops it after a delay; cancel reports null and the back key reports nothing, and
 * both close the sheet the same way.
 */
package com.i2c.mcpcc.trasnferhistory.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.filters.callbacks.CardSelectionListener
import com.i2c.mcpcc.filters.callbacks.ContainerCallback
import com.i2c.mcpcc.filters.enums.ButtonAction
import com.i2c.mcpcc.transfers.enums.DurationOption
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.enums.FilterTypes
import com.i2c.mobile.base.enums.TransferHistoryFilterTypes
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.model.FiltersContainerCallback
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.model.OrderedFragment
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.MultiColumnSelectorWidget
import com.i2c.mobile.base.widget.SliderWidget
import com.i2c.mobile.base.widget.TabsWidget

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Host VC for transfer history filter; hosts period/status/type filter slides.
 */
class TransferHistoryFilterVC : MCPBaseFragment(), FiltersContainerCallback {

    private var containerWgt: LinearLayout? = null
    private var closeWithOutSavingFiltersBtn: BaseWidgetView? = null
    private var applyFiltersBtn: ButtonWidget? = null
    private var backDateFilterBtn: ButtonWidget? = null
    private var filtersScreens: SliderWidget? = null
    private var filtersTabs: TabsWidget? = null
    /**
     * Pages paired with their titles, read from the slider after hidden pages are removed;
     * onPageScrolled indexes it by pager position, so its order has to match the adapter's.
     */
    private var childVCMessages: List<OrderedFragment>? = null
    /**
     * Receives null on cancel or when apply finds nothing changed, otherwise the working map
     * itself.
     */
    private var selectedFilters: CardSelectionListener? = null
    /**
     * Working selection that pages read and write; besides filter values it briefly holds the
     * "callback" and "dateRangeWidget" entries used by the date range screen. Stays null until
     * setSelectedData or addData creates it.
     */
    private var sharedModuleData: ConcurrentHashMap<String, Any>? = null
    /**
     * Baseline copy of the starting selection; apply compares it with the working map entry by
     * entry to tell whether anything changed.
     */
    private var dataSavedState: ConcurrentHashMap<String, Any>? = null

    /** When true, hides the period selector slide. */
    var isHidePeriodSelector: Boolean = false

    /** When true, hides the status selector slide. */
    var isHideStatusSelector: Boolean = false

    /** When true, hides the type selector slide. */
    var isHideTypeSelector: Boolean = false

    /** Bitmap that is blurred and used as the screen background. */
    var backgroundBitmap: Bitmap? = null

    /** Default period selection. */
    var defaultPeriod: KeyValuePair? = null

    /** Default status selection. */
    var defaultStatus: KeyValuePair? = null

    /** Default type selection. */
    var defaultType: KeyValuePair? = null

    /**
     * Height in pixels requested by a page through changeScreenHeight; 0 means none, so the 25%
     * default is used.
     */
    private var newViewHeight = 0
    /**
     * True while the pager is on the period page and a CREDIT_TRANSACTION_PERIOD entry exists; it
     * gates both the page-requested height and the 38% height.
     */
    private var animateHeight = false

    /**
     * Reports null to the listener, then starts the slide-down before the delayed pop.
     */
    private val onCancelClicked = View.OnClickListener {
        selectedFilters?.onDataSelected(null)
        BaseMethods.slideDown(containerWgt)
        triggerBackPress()
    }

    /**
     * The done button has two jobs, chosen by its tag and compared ignoring case: OK confirms the
     * open date range screen, and APPLY confirms the whole filter. Any other tag, or no tag, makes
     * a tap do nothing.
     */
    private val onDoneClicked = IWidgetTouchListener {
        if (applyFiltersBtn?.tag != null && ButtonAction.BUTTON_OK.tagValue().equals(applyFiltersBtn?.tag as String, ignoreCase = true)) {
            onOkButtonClicked()
        } else if (applyFiltersBtn?.tag != null && ButtonAction.BUTTON_APPLY.tagValue().equals(applyFiltersBtn?.tag as String, ignoreCase = true)) {
            onApplyButtonClicked()
        }
    }

    /**
     * Leaves the date range screen by turning swipe back on and hiding the back button. The
     * one-shot callback entry is removed from the map before it is invoked, so it fires once and
     * is not left in the map that apply reports.
     */
    private val dateScreenBackClicked = View.OnClickListener {
        this.swipeEnable(true)
        changeBackButtonVisibility(false)
        val `object` = getData("callback")
        if (`object` != null) {
            removeData("callback")
            if (`object` is ContainerCallback) {
                `object`.onDataChanges()
            }
        }
    }

    var pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            // Runs on every scroll frame; each call queues a one-shot layout listener that resizes
            // the slider on the next layout pass.
            if (childVCMessages!![position].fragment is TransferHistoryPeriodFilterVC && getData(FilterTypes.CREDIT_TRANSACTION_PERIOD.value) != null) {
                animateHeight = true
                changeScreenHeight()
            } else {
                animateHeight = false
                changeScreenHeight()
            }

        }

        override fun onPageSelected(position: Int) {
            // Keeps the tab strip's pager on the same page as the slider.
            filtersTabs!!.viewPager.setCurrentItem(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun adjustScreen() {
        val layoutBkg = contentView.findViewById<LinearLayout>(R.id.rootView)
        // Expects backgroundBitmap to be set before the view is created; it is blurred with
        // BLUR_RADIUS and laid behind the sheet, which then slides up while the action bar and
        // bottom menu are hidden.
        val blurredBackground = BitmapDrawable(resources, BaseMethods.getBlurredBackground(backgroundBitmap, BLUR_RADIUS))
        layoutBkg.background = blurredBackground
        BaseMethods.slideUp(containerWgt)
        hideActionBar()
        appControlActivityController().hideBottomMenu()
    }

    private fun changeScreenHeight() {

        // The height is applied on the next global layout pass, and the listener removes itself,
        // so each call resizes the slider once.
        val vto = filtersScreens?.viewTreeObserver
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val displayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val height = displayMetrics.heightPixels

                // Example: a 2000 px tall display gives 500 px. A page height such as 900 is used
                // instead only when animateHeight is true and newViewHeight is not 0; otherwise
                // takeUnless yields null and the 500 px default applies.
                val newHeight = (height * 0.25).toInt()

                // Custom height from any child vc
                val myLayoutParams = newViewHeight.takeUnless { newViewHeight == 0 || !animateHeight }
                        .let { FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, it ?: newHeight) }

                filtersScreens?.layoutParams = myLayoutParams

                filtersScreens?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })


    }


    /**
     * Only stores the height; it takes effect at the next changeScreenHeight() call, which
     * onPageScrolled triggers.
     */
    override fun changeScreenHeight(height: Int) {
        newViewHeight = height
    }

    /**
     * Order matters: views are looked up first, then slider pages are trimmed and the adapter set
     * before the tabs read the page list, and listeners come last, which also gives the done
     * button its first APPLY tag.
     */
    private fun initialize() {
        containerWgt = contentView.findViewById(R.id.containerWgt)
        closeWithOutSavingFiltersBtn = contentView.findViewById(R.id.iv_cancel)
        applyFiltersBtn = (contentView.findViewById<View>(R.id.doneBtn) as BaseWidgetView).widgetView as ButtonWidget
        backDateFilterBtn = (contentView.findViewById<View>(com.i2c.mobile.R.id.backButton) as BaseWidgetView).widgetView as ButtonWidget
        filtersScreens = (contentView.findViewById<View>(R.id.selector) as BaseWidgetView).widgetView as SliderWidget
        filtersTabs = (contentView.findViewById<View>(com.i2c.mobile.R.id.vpTabs) as BaseWidgetView).widgetView as TabsWidget
        adjustScreen()
        setSliderWidgetProps()
        setTabWidgetProps()
        changeBackButtonVisibility(false)
        setClickListeners()
    }


    private fun onApplyButtonClicked() {


        // Map equality compares entries, so a reopened sheet with no edits counts as unchanged
        // even though the maps are different objects. If setSelectedData never got a map, the
        // baseline is null and the data never counts as unchanged.
        val dataIsSame = dataSavedState != null && dataSavedState == sharedModuleData

        var startDateIsSmall = true

        // The date order is checked only when the data changed, the period key is DATE_RANGE and
        // both date labels are present; in every other case startDateIsSmall stays true.
        if (!dataIsSame && sharedModuleData?.containsKey(TransferHistoryFilterTypes.TRANSFER_PERIOD.value) == true) {
            if ((sharedModuleData?.get(TransferHistoryFilterTypes.TRANSFER_PERIOD.value) as KeyValuePair).key != null && (sharedModuleData?.get(TransferHistoryFilterTypes.TRANSFER_PERIOD.value) as KeyValuePair).key.equals(DurationOption.DATE_RANGE.value, true)) {
                if (sharedModuleData!!.containsKey("lblFromDate") && sharedModuleData!!.containsKey("lblToDate")) {
                    val fromDate = sharedModuleData?.get("lblFromDate") as String
                    val toDate = sharedModuleData?.get("lblToDate") as String
                    // Labels are parsed as month abbreviation, day, comma and year in the default
                    // locale. An equal date passes as well as an earlier start, and a label that
                    // fails to parse leaves startDateIsSmall true, so the range is accepted.
                    val sdf = SimpleDateFormat("MMM dd,yyyy", Locale.getDefault())
                    try {
                        startDateIsSmall = sdf.parse(fromDate).before(sdf.parse(toDate)) || sdf.parse(fromDate) == sdf.parse(toDate)
                    } catch (e: ParseException) {
                        e.localizedMessage.toString()
                    }

                }
            }
        }

        if (!startDateIsSmall) {
            // A start after the end shows a non-cancelable error dialog, with its text looked up
            // from the messages by key, and keeps the sheet open; the dialog is shown only while
            // the activity is not finishing.
            val failureDialog = GenericErrorDialog(activity, BaseMethods.getMessages(activity, "10661"))
            failureDialog.setCancelable(false)
            if (failureDialog.window != null)
                failureDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (activity != null && !activity.let { it.isFinishing })
                failureDialog.show()
        }

        if (startDateIsSmall) {

            // Unchanged data reports null, the same as cancel; otherwise the working map is passed
            // by reference and not copied.
            if (dataIsSame) {
                selectedFilters!!.onDataSelected(null)
            } else {
                selectedFilters!!.onDataSelected(sharedModuleData)
            }

            BaseMethods.slideDown(containerWgt)
            triggerBackPress()
        }
    }

    private fun onOkButtonClicked() {

        // Confirms the date range screen. A page must have stored its selector under
        // "dateRangeWidget" first, since the value is cast to a non-null type. The selected key
        // and value go into the working map, the widget entry is dropped, and the back button's
        // click runs dateScreenBackClicked to return to the pages.
        if (sharedModuleData != null) {
            val selectorCSForm = getData("dateRangeWidget") as MultiColumnSelectorWidget

            selectorCSForm.setSelectedValue()
            val data = selectorCSForm.selectedData
            sharedModuleData!![data.key] = data.value

            removeData("dateRangeWidget")
            if (backDateFilterBtn != null)
                backDateFilterBtn!!.performClick()
        }


    }

    companion object {
        private const val BLUR_RADIUS = 25
    }

    private fun setClickListeners() {
        closeWithOutSavingFiltersBtn?.setOnClickListener(onCancelClicked)
        applyFiltersBtn?.setTouchListener(onDoneClicked)
        // Starts in APPLY mode; onButtonTagChanged replaces the tag later.
        applyFiltersBtn?.tag = ButtonAction.BUTTON_APPLY.tagValue()
        backDateFilterBtn?.setOnClickListener(dateScreenBackClicked)


    }

    private fun setOnBackListener() {
        // Focus in touch mode lets the content view receive key events.
        contentView.isFocusableInTouchMode = true
        contentView.requestFocus()
        // Every key event is consumed because the listener returns true. Back on key down closes
        // the sheet without calling the listener, unlike cancel.
        contentView.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BaseMethods.slideDown(containerWgt)
                triggerBackPress()
            }
            true
        }
    }

    private fun setSliderWidgetProps() {

        // Pages are removed by fully qualified class name and only before setAdapter, so the hide
        // flags must be set before onActivityCreated.
        filtersScreens?.loadWidgetVClist()

        if (isHidePeriodSelector) {
            filtersScreens?.removeSpecificVCFromList("com.i2c.mcpcc.trasnferhistory.fragments.TransferHistoryPeriodFilterVC")

        }
        if (isHideStatusSelector) {
            filtersScreens?.removeSpecificVCFromList("com.i2c.mcpcc.trasnferhistory.fragments.TransferHistoryStatusFilterVC")
        }

        if (isHideTypeSelector) {
            filtersScreens?.removeSpecificVCFromList("com.i2c.mcpcc.trasnferhistory.fragments.TransferHistoryTypeFilterVC")
        }
        filtersScreens?.setAdapter(childFragmentManager, this)
        filtersScreens?.viewPager?.addOnPageChangeListener(pageChangeListener)
        // Calls onPageSelected directly so the tabs start on the slider's current page, because no
        // page event fires for the first page.
        pageChangeListener.onPageSelected(filtersScreens!!.viewPager.currentItem)
    }

    private fun setTabWidgetProps() {

        // Read after the slider has dropped hidden pages, so tabs and pages line up.
        childVCMessages = filtersScreens?.vcListWithTitles
        if (!childVCMessages.isNullOrEmpty()) {

            filtersTabs?.setPropertiesAndAdapter(childVCMessages, activity, BaseMethods.getScreenSize(activity), filtersScreens?.viewPager, 0.3f)
        }
    }

    override fun swipeEnable(isSwipeEnabled: Boolean) {
        // Callable only after initialize has found the slider, because of the non-null assertion.
        filtersScreens!!.setSwipeEnable(isSwipeEnabled)
    }

    override fun changeBackButtonVisibility(isEnable: Boolean) {
        if (isEnable) {
            backDateFilterBtn?.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            backDateFilterBtn?.visibility = View.GONE
        }
    }

    override fun onButtonTextChanged(newValue: String) {
        applyFiltersBtn?.setText(newValue)
    }

    override fun onButtonTagChanged(newValue: String) {
        applyFiltersBtn?.tag = newValue
    }

    override fun addData(key: String, `object`: Any) {
        // Creates the map on first use, so pages can store data even when setSelectedData got
        // null; an existing key is overwritten.
        if (sharedModuleData == null) {
            sharedModuleData = ConcurrentHashMap()
        }
        sharedModuleData!![key] = `object`
    }

    override fun clearData() {
        if (sharedModuleData != null) {
            sharedModuleData!!.clear()
        }
    }

    override fun removeData(key: String) {

        if (sharedModuleData != null) {
            sharedModuleData!!.remove(key)
        }
    }

    override fun getData(key: String): Any? {

        // Returns null when the map is absent, empty or lacks the key; dateScreenBackClicked
        // relies on that null to skip the callback.
        return if (sharedModuleData != null && !sharedModuleData!!.isEmpty() && sharedModuleData!!.size > 0 && sharedModuleData!!.containsKey(key)) {
            sharedModuleData!![key]!!
        } else null
    }

    override fun goNext() {
    }

    override fun onDataChange(uniqueKey: String) {

    }

    override fun getCreditFiltersData(): List<Any> {
        // Returns a new empty list on each call.
        return ArrayList<Any>()
    }

    override fun onChangeScreenHeight(force: Boolean) {
        val vto = filtersScreens?.viewTreeObserver
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val displayMetrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val height = displayMetrics.heightPixels

                // Example: a 2000 px display gives 760 px when force is true and the pager is on
                // the period page with a period entry, otherwise 500 px. Unlike
                // changeScreenHeight, this ignores newViewHeight.
                val newHeight = if (force && animateHeight) {
                    (height * 0.38).toInt()
                } else {
                    (height * 0.25).toInt()
                }

                val mParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, newHeight)
                filtersScreens?.layoutParams = mParams
                if (filtersScreens?.viewTreeObserver != null) {
                    filtersScreens?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    // Public Methods
    fun setCardFilterVc(vcId: String) {
        // Sets the vc_id field inherited from the base fragment.
        this.vc_id = vcId
    }

    fun setFilterCallback(selectedFilters: CardSelectionListener?) {
        this.selectedFilters = selectedFilters
    }

    fun setSelectedData(selectedData: ConcurrentHashMap<String, Any>?) {
        if (selectedData != null) {
            // The pages edit a copy of the caller's map, so cancelled edits never reach it. The
            // snapshot is a second shallow copy that serves as the unchanged baseline. A null
            // argument leaves both as they were.
            sharedModuleData = ConcurrentHashMap(selectedData)
            if (sharedModuleData != null) {
                dataSavedState = ConcurrentHashMap<String, Any>()
                if (dataSavedState != null) {
                    dataSavedState!!.putAll(selectedData)
                }
            }
        }
    }

    fun triggerBackPress() {
        val handler = Handler(Looper.getMainLooper())
        // Posts onBackPressed to the main looper 350 ms later, so the slide-down started just
        // before it has time to play before the fragment is popped.
        handler.postDelayed({ onBackPressed() }, 350)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // contentView is the base class field that initialize and setOnBackListener read.
        contentView = inflater.inflate(R.layout.transfer_history_filter, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has set contentView; the back key listener is attached before
        // the views are wired.
        setOnBackListener()
        initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Hides the action bar and bottom menu again on every resume, not only at first setup in
        // adjustScreen.
        hideActionBar()
        appControlActivityController().hideBottomMenu()
    }
}
