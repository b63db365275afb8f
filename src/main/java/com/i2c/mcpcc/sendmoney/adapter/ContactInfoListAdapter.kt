/*
 * Shows a nullable list of PhoneBO contacts as RecyclerView rows, each with an icon, the contact
 * text and its type. onCreateViewHolder inflates a row, and ContactsViewHolder resolves its
 * widgets once. onBindViewHolder fills those widgets and attaches a click listener. On click, the
 * listener writes the chosen option into the shared SendMoney.selectedSendMoneyOption, turns a
 * mobile contact into at most ten digits, and passes the result to the parent fragment's
 * adapterItemClicked.
 */
package com.i2c.mcpcc.sendmoney.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.sendmoney.fragments.SendMoney
import com.i2c.mcpcc.sendmoney.fragments.SendMoneyContactList
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.bo.PhoneBO
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget

class ContactInfoListAdapter(
    private val context: Context,
    private val contacts: List<PhoneBO>?,
    private val appWidgetsProperties: Map<String, Map<String, String>>,
    private val parentFragment: SendMoneyContactList
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return contacts?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_contact_detail, parent, false)
        return ContactsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ContactsViewHolder
        // Only the first row hides its separator, so the lines appear only between rows.
        viewHolder.imgSep.visibility = if (position == 0) View.GONE else View.VISIBLE
        val data = contacts?.get(position)
        // The option is compared ignoring case: "M" gives the mobile icon and "E" the mail icon.
        // Any other value or a null contact skips setImage.
        if ("M".equals(data?.sendMoneyOption, true))
            viewHolder.setImage(ContextCompat.getDrawable(context, R.drawable.ic_mobile_number))
        else if ("E".equals(data?.sendMoneyOption, true))
            viewHolder.setImage(ContextCompat.getDrawable(context, R.drawable.ic_mail_address))
        viewHolder.setTxt(data?.userContactInfo)
        viewHolder.setType(data?.type)
        // The position is captured at bind time, and the listener looks up the contact at that
        // position when it fires.
        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            val selectedCont = contacts?.get(position)
            if (selectedCont != null) {
                // A null contact leaves the previous shared selection in place, and that older
                // value then decides the branch below.
                SendMoney.selectedSendMoneyOption = selectedCont.sendMoneyOption
            }

            // Mobile numbers are stripped of separators, a leading "+" becomes "00"
            val finalContact = if ("M".equals(SendMoney.selectedSendMoneyOption,
                    true
                )
            ) lastDigitsOfMobile(selectedCont?.userContactInfo?.replace("-", "")?.replace(" ", "")
                ?.replace("(", "")?.replace(")", "")?.replace("+", "00"))
            else if (selectedCont != null) selectedCont.userContactInfo else ""
            // Example: "+1 (555) 123-4567" is cleaned to "0015551234567" (13 characters), and
            // lastDigitsOfMobile cuts that to "5551234567".
            parentFragment.adapterItemClicked(finalContact)
        })
    }

    /**
     * Each id must hold a BaseWidgetView whose widgetView has the cast type. Otherwise the safe
     * cast gives null and the plain `as` throws when the holder is built.
     */
    private inner class ContactsViewHolder internal constructor(itemView: View) :
        BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {
        var contactLogo: ImageWidget
        var txtPhoneEmail: LabelWidget
        var type: LabelWidget
        var imgSep: ImageView

        init {
            contactLogo =
                (itemView.findViewById<View>(R.id.imgType) as? BaseWidgetView)?.widgetView as ImageWidget
            txtPhoneEmail =
                (itemView.findViewById<View>(R.id.txtPhoneEmail) as? BaseWidgetView)?.widgetView as LabelWidget
            type =
                (itemView.findViewById<View>(R.id.txtCategory) as? BaseWidgetView)?.widgetView as LabelWidget
            imgSep = itemView.findViewById(R.id.custImgSeperator)
        }


        fun setImage(d: Drawable?) {
            contactLogo.setImage(d)
        }

        fun setTxt(string: String?) {
            txtPhoneEmail.setText(string)
        }

        fun setType(string: String?) {
            type.setText(string)
        }

    }

    /**
     * Keeps only the trailing ten characters. Null or empty input returns "", and input of ten
     * characters or fewer comes back unchanged.
     */
    private fun lastDigitsOfMobile(mobileNo: String?): String {
        if (mobileNo.isNullOrEmpty()) return ""
        var number = mobileNo ?: ""
        if (number.length > 10)
            number = number.substring(number.length - 10)
        return number
    }
}
