/*
 * Binds each entry of a nullable, untyped customer list to a row that shows the full name and the
 * city and state. A tap stores that row's customer in SendMoney's shared selectedRecipient and
 * then calls the parent fragment's adapterItemClicked, which ties the two steps together through
 * that shared field.
 */
package com.i2c.mcpcc.sendmoney.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.sendmoney.fragments.SendMoney
import com.i2c.mcpcc.sendmoney.fragments.SendMoneyCustomerList
import com.i2c.mcpcc.sendmoney.response.Customer
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

/**
 * The customers that match the recipient the user named, by name and place. A tap makes the
 * customer the recipient and asks the screen for the fee.
 */
class CustomerProfileAdapter(
    private val context: Context,
    private val customers: List<*>?,
    private val appWidgetsProperties: Map<String, Map<String, String>>,
    private val parentFragment: SendMoneyCustomerList
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list shows zero rows instead of failing.
     */
    override fun getItemCount(): Int = customers?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CustomerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_customer_profile, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CustomerViewHolder
        // The list is typed List<*>, so an item that is not a Customer becomes null and its row
        // shows empty text.
        val customer = customers?.get(position) as? Customer
        viewHolder.name.setText(listOfNotNull(customer?.firstName, customer?.lastName).joinToString(" "))
        // listOfNotNull drops missing parts, so city "Austin" with a null state shows "Austin",
        // not "Austin, ".
        viewHolder.place.setText(listOfNotNull(customer?.city, customer?.state).joinToString(", "))
        viewHolder.itemView.setOnClickListener {
            // The recipient is set before the fragment is notified, so it is already in place when
            // adapterItemClicked runs. A non-Customer row sets it to null.
            SendMoney.selectedRecipient = customer
            parentFragment.adapterItemClicked()
        }
    }

    private inner class CustomerViewHolder(itemView: View) :
        BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {
        /**
         * Each label is the inner widget of a BaseWidgetView, and another view type fails with
         * ClassCastException when the holder is built.
         */
        val name = (itemView.findViewById<View>(R.id.txtCustomerName) as BaseWidgetView).widgetView as LabelWidget
        val place = (itemView.findViewById<View>(R.id.txtCustomerPlace) as BaseWidgetView).widgetView as LabelWidget
    }
}
