/*
 * Lets the user pick one transfer status for the transfer history filter. After the activity is
 * created, it shows a progress dialog and asks SelectorDataController to fetch options for the
 * selector widget's DATA_SOURCE property. When the data arrives, it fills the selector and
 * preselects any status already stored in the container under the TRANSFER_STATUS key. Each new
 * selection is written back under that key.
 */
package com.i2c.mcpcc.trasnferhistory.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.TransferHistoryFilterTypes
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.selector.SelectorDataController
import com.i2c.mobile.base.selector.callback.DataFetcherCallback
import com.i2c.mobile.base.selector.callback.DataSelectorCallback
import com.i2c.mobile.base.widget.AbstractSelectorWidget
import com.i2c.mobile.base.widget.BaseWidgetView

class TransferHistoryStatusFilterVC : BaseFragment(), DataFetcherCallback, DataSelectorCallback {
    private var selectorWidget: BaseWidgetView? = null
    private var selectedData: KeyValuePair? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = TransferHistoryStatusFilterVC::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.filter_selector_type, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selectorWidget = contentView.findViewById<View>(R.id.selector) as BaseWidgetView
        // Hidden again in onDataFetched, which is the only place that dismisses it.
        showProgressDialog()
        SelectorDataController.getInstance().getData(
            activity,
            selectorWidget?.widgetView?.getPropertyValue(PropertyId.DATA_SOURCE.propertyId),
            this
        )
    }

    override fun onDataFetched(dataSet: List<KeyValuePair>?) {
        hideProgressDialog()
        getSelectedData()
        (selectorWidget?.widgetView as? AbstractSelectorWidget)?.setDataList(
            this,
            dataSet,
            selectedData
        )
    }

    /**
     * Leaves selectedData unchanged when the container holds nothing for the status key.
     */
    fun getSelectedData() {
        val data = containerCallback.getData(TransferHistoryFilterTypes.TRANSFER_STATUS.value)
        if (data != null) {
            selectedData = data as KeyValuePair
        }
    }

    override fun onDataSelected(selectedData: KeyValuePair?) {
        // A copy is stored rather than the widget's own object. A null selection still stores a
        // pair with null key and value instead of removing the entry.
        val kv = KeyValuePair()
        kv.key = selectedData?.key
        kv.value = selectedData?.value
        containerCallback.addData(TransferHistoryFilterTypes.TRANSFER_STATUS.value, kv)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
