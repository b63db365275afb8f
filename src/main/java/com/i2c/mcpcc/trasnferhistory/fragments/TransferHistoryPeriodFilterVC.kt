/*
 * Drives a three-pane period filter inside a filter container: a duration selector pane, a
 * date-range pane with from and to buttons, and a date selector pane. Setup runs from
 * onActivityCreated in a fixed order: views are looked up, the period pane is shown with today's
 * date seeded into the container's shared data, the duration list is fetched asynchronously, and
 * then click listeners are attached. Panes switch through goNext, and each switch updates the
 * container's swipe, back button and, for the two inner panes, the action button text and tag.
 * Chosen dates and the selected period live in the container's key-value store under string keys,
 * so they outlive this fragment.
 */
package com.i2c.mcpcc.trasnferhistory.fragments

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.filters.callbacks.ContainerCallback
import com.i2c.mcpcc.filters.enums.ButtonAction
import com.i2c.mcpcc.filterpanel.enums.ViewTag
import com.i2c.mcpcc.transfers.enums.DurationOption
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.TransferHistoryFilterTypes
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.selector.SelectorDataController
import com.i2c.mobile.base.selector.callback.DataFetcherCallback
import com.i2c.mobile.base.selector.callback.DataSelectorCallback
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.AbstractSelectorWidget
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.MultiColumnSelectorWidget
import java.util.Calendar

/**
 * Acts as its own fetch callback, selection callback and container callback, so the selector
 * widgets and the container call back into this instance.
 */
class TransferHistoryPeriodFilterVC : BaseFragment(), DataFetcherCallback, DataSelectorCallback, ContainerCallback {

    private var containerDateFrom: BaseWidgetView? = null
    private var lblFromDate: ButtonWidget? = null
    private var containerDateTo: BaseWidgetView? = null
    private var lblToDate: ButtonWidget? = null
    private var transferPeriodDebitView: View? = null
    /**
     * Its data source id is read from its DATA_SOURCE property, and its list arrives in
     * onDataFetched.
     */
    private var durationWidget: BaseWidgetView? = null
    private var selectorDateWidget: MultiColumnSelectorWidget? = null
    /**
     * Period previously stored under TRANSFER_PERIOD, passed as the pre-selection when the list
     * loads; keeps its old value if nothing is stored.
     */
    private var durationWidgetSelectedData: KeyValuePair? = null
    private var dateRangeView: View? = null
    private var transferDateSelectorView: View? = null
    /**
     * Which date button opened the selector, either lblFromDate or lblToDate, matching the store
     * keys; null until a button is clicked, and setUI writes nothing while it is null.
     */
    private var selectedToFromDateLbl: String? = null

    // Views to restore when the container navigates back
    private var viewsHistory: MutableList<View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.contentView = inflater.inflate(R.layout.filter_transfer_period, container, false)
        return this.contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initComponents()
        setupDefaultUI()
        setUpListener()
    }

    private fun setUpListener() {

        // showDateSelectorView does not read the label, so it can be recorded after goNext; setUI
        // reads it when the range pane is shown again.
        containerDateTo!!.setOnClickListener {
            goNext(transferDateSelectorView)
            selectedToFromDateLbl = "lblToDate"
        }

        containerDateFrom!!.setOnClickListener {
            goNext(transferDateSelectorView)
            selectedToFromDateLbl = "lblFromDate"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set ahead of super.onCreate, so it is already in place for any use the base class makes
        // of it during creation.
        vc_id = TransferHistoryPeriodFilterVC::class.java.simpleName
        super.onCreate(savedInstanceState)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun setupDefaultUI() {
        setDefaultView()
        setViewTagging()
        adjustScreen()
        // The progress dialog stays up until onDataFetched hides it; if the duration widget is
        // missing, a null data source id is passed.
        showProgressDialog()
        SelectorDataController.getInstance().getData(
                this.activity,
                durationWidget?.widgetView?.getPropertyValue(PropertyId.DATA_SOURCE.propertyId),
                this)
    }

    private fun setDefaultView() {
        showDebitFiltersView()
        setPreSelectedData()
    }

    /**
     * Existing from and to dates in the store take priority over today's date, so reopening the
     * filter keeps earlier choices and only missing keys are seeded. selectedDate, however, is
     * reset to today on every call.
     */
    private fun setPreSelectedData() {
        val date:String = Methods.formatDate(Calendar.getInstance(), this.activity)

        if (containerCallback.getData("lblFromDate") == null) {
            containerCallback.addData("lblFromDate", date)
            lblFromDate?.setText(date)
        } else {
            lblFromDate?.setText(containerCallback.getData("lblFromDate") as String)
        }

        if (containerCallback.getData("lblToDate") == null) {
            containerCallback.addData("lblToDate", date)
            lblToDate?.setText(date)
        } else {
            lblToDate?.setText(containerCallback.getData("lblToDate") as String)
        }

        containerCallback.addData("selectedDate", date)

    }

    private fun initComponents() {
        durationWidget = this.contentView.findViewById<View>(R.id.selector) as BaseWidgetView?
        transferPeriodDebitView = this.contentView.findViewById(R.id.transferPeriodView)
        transferDateSelectorView = this.contentView.findViewById(R.id.transferDateSelectorView)
        dateRangeView = this.contentView.findViewById(R.id.dateRangeView)

        // These lookups use nullable casts, while the label and date selector lookups cast to
        // BaseWidgetView unconditionally and only the inner widget cast is safe-cast.
        containerDateFrom = this.contentView.findViewById<View>(R.id.containerDateFrom) as BaseWidgetView?
        containerDateTo = this.contentView.findViewById<View>(R.id.containerDateTo) as BaseWidgetView?

        lblFromDate = (this.contentView.findViewById<View>(R.id.lblfromDate) as BaseWidgetView).widgetView as? ButtonWidget
        lblToDate = (this.contentView.findViewById<View>(R.id.lblToDate) as BaseWidgetView).widgetView as? ButtonWidget

        selectorDateWidget = (contentView.findViewById<View>(R.id.selectorDateWidget) as BaseWidgetView).widgetView as? MultiColumnSelectorWidget

    }

    private fun setVisibility(view: View?, visibility: Int) {
        view?.visibility = visibility
    }
    /**
     * Leaves durationWidgetSelectedData unchanged when the store has no period.
     */
    fun getSelectedData() {
        if (containerCallback.getData(TransferHistoryFilterTypes.TRANSFER_PERIOD.value) != null) {
            durationWidgetSelectedData = containerCallback.getData(TransferHistoryFilterTypes.TRANSFER_PERIOD.value) as KeyValuePair
        }
    }

    private fun setViewTagging() {
        // The tags identify each pane by its ViewTag value.
        transferPeriodDebitView?.tag = ViewTag.TRANSACTION_VIEW.tagValue()
        dateRangeView?.tag = ViewTag.DATE_RANGE_VIEW.tagValue()
        transferDateSelectorView?.tag = ViewTag.DATE_RANGE_SELECTOR_VIEW.tagValue()
    }

    override fun onDataFetched(dataSet: List<KeyValuePair>) {
        hideProgressDialog()
        // Runs before setDataList so the stored period is ready as the pre-selection; passing this
        // makes the widget report picks through onDataSelected.
        getSelectedData()
        (durationWidget?.widgetView as? AbstractSelectorWidget?)?.setDataList(this, dataSet, durationWidgetSelectedData)
    }


    override fun onDataSelected(selectedData: KeyValuePair?) {
        val durationPair = KeyValuePair()

        // Choosing DATE_RANGE, in any letter case, opens the range pane before the period is
        // stored; other options only store it. A null selection still stores a pair with null key
        // and value.
        if (selectedData != null && selectedData.key.equals(DurationOption.DATE_RANGE.value, ignoreCase = true)) {
            goNext(dateRangeView)
        }

        durationPair.key = selectedData?.key
        durationPair.value = selectedData?.value

        // A fresh pair is stored rather than the widget's own instance.
        containerCallback.addData(TransferHistoryFilterTypes.TRANSFER_PERIOD.value, durationPair)
    }

    /**
     * Replays the one-entry history: the previous pane is made visible and handed to goNext, which
     * lays the panes out again. From the date selector, history holds dateRangeView, so the range
     * pane returns and setUI applies the picked date; from the range pane, it holds the period
     * pane. Before any pane switch the history is null and nothing happens.
     */
    override fun onDataChanges() {
        (viewsHistory?.takeIf { it.isNotEmpty() })?.forEach {
            if (it != null && it.isShown) {
                it.visibility = View.GONE
            }
            if (it != null && !it.isShown) {
                it.visibility = View.VISIBLE
                goNext(it)
            }
        }
    }

    /**
     * A view that is none of the three panes is ignored.
     */
    private fun goNext(currentView: View?) {
        // Going back to the period pane restores its visibility, swipe and back button state.
        if (currentView == dateRangeView) {
            showRangeDateView()
        } else if (currentView == transferDateSelectorView) {
            showDateSelectorView()
        } else if (currentView == transferPeriodDebitView) {
            showDebitFiltersView()
        }
    }

    /**
     * History is left as it is here.
     */
    private fun showDebitFiltersView() {
        containerCallback.swipeEnable(true)
        containerCallback.changeBackButtonVisibility(false)

        setVisibility(transferPeriodDebitView, View.VISIBLE)
        setVisibility(dateRangeView, View.GONE)
        setVisibility(transferDateSelectorView, View.GONE)

    }

    private fun showRangeDateView() {
        containerCallback.swipeEnable(false)
        containerCallback.changeBackButtonVisibility(true)

        setVisibility(transferPeriodDebitView, View.GONE)
        setVisibility(dateRangeView, View.VISIBLE)
        setVisibility(transferDateSelectorView, View.GONE)

        // History is replaced, not appended, so going back from the range pane always leads to the
        // period pane.
        viewsHistory = mutableListOf()
        viewsHistory?.add(transferPeriodDebitView)

        containerCallback.addData("callback", this)
        // The action button text comes from message id 10643, with the Apply tag.
        containerCallback.onButtonTextChanged(BaseMethods.getMessages(this.activity, "10643"))
        containerCallback.onButtonTagChanged(ButtonAction.BUTTON_APPLY.tagValue())
        // setUI runs last so a date picked in the selector is written to the button that opened
        // it.
        setUI()
    }

    private fun showDateSelectorView() {
        containerCallback.swipeEnable(false)
        containerCallback.changeBackButtonVisibility(true)

        setVisibility(transferPeriodDebitView, View.GONE)
        setVisibility(dateRangeView, View.GONE)
        setVisibility(transferDateSelectorView, View.VISIBLE)

        containerCallback.onButtonTextChanged(BaseMethods.getMessages(this.activity, "332"))
        containerCallback.onButtonTagChanged(ButtonAction.BUTTON_OK.tagValue())
        containerCallback.addData("callback", this)
        // The container can reach both this fragment and the selector widget while the OK button
        // is active.
        containerCallback.addData("dateRangeWidget", selectorDateWidget)

        // History holds only the range pane, so going back returns there.
        viewsHistory = mutableListOf()

        viewsHistory?.add(dateRangeView)
    }

    private fun adjustScreen() {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // A quarter of the display height in pixels, truncated: a height of 1920 gives 480.
        val heightDp = (metrics.heightPixels * 0.25).toInt()
        containerCallback.changeScreenHeight(heightDp)
    }

    fun setUI() {
        // A missing selectedDate ends the call. The key is removed once applied, so later calls
        // write nothing until it is set again. The first time the range pane opens,
        // selectedToFromDateLbl is null, both checks fail and today's selectedDate stays in the
        // store.
        val selectedDate = containerCallback.getData("selectedDate") as String? ?: return

        if (selectedDate.isNotEmpty() && selectedToFromDateLbl.equals("lblFromDate", ignoreCase = true)) {
            lblFromDate?.setText(selectedDate)
            containerCallback.addData("lblFromDate", selectedDate)
            containerCallback.removeData("selectedDate")
            return
        }
        if (selectedDate.isNotEmpty() && selectedToFromDateLbl.equals("lblToDate", ignoreCase = true)) {
            lblToDate?.setText(selectedDate)
            containerCallback.addData("lblToDate", selectedDate)
            containerCallback.removeData("selectedDate")
        }
    }
}
