/*
 * Shows social-media contacts as rows with a circular picture and a "first last" name. When a
 * contact has a userId, onBindViewHolder loads its picture through the ServiceLocator image
 * loader, and SocialMediaImageCallback rounds or replaces the result. On click, the row stores the
 * contact in SendMoney.selectedSocialMediaContact, sets selectedSendMoneyOption to "F", and passes
 * only the name to the fragment. The fragment therefore has to read the contact itself from
 * SendMoney.
 */
package com.i2c.mcpcc.sendmoney.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.sendmoney.fragments.SendMoney
import com.i2c.mcpcc.sendmoney.fragments.SendMoneyFriendList
import com.i2c.mcpcc.sendmoney.response.SocialMediaContact
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget

class FriendListAdapter(
    val context: Context,
    private val contacts: List<SocialMediaContact>?,
    private val appWidgetsProperties: Map<String, Map<String, String>>,
    parentFragment: SendMoneyFriendList
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Kept as a field named parent. Inside onCreateViewHolder, the ViewGroup parameter of the same
     * name hides it.
     */
    private val parent = parentFragment

    override fun getItemCount(): Int {
        return contacts?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_social_media_contact, parent, false)
        return SocialMediaContactViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SocialMediaContactViewHolder
        // The separator is hidden only on the first row.
        viewHolder.imgSep.visibility = if (position == 0) View.GONE else View.VISIBLE
        val contact = contacts?.get(position)

        // A profile picture is requested only for contacts with a userId, with ic_user as the
        // placeholder. SocialMediaImageCallback then makes the result circular. A contact without
        // a userId gets the circular ic_user, so a recycled row drops the picture it showed.
        if (contact?.userId != null) {

            // The callback holds this holder, so the rounding or fallback is applied to the row
            // that asked for the picture.
            ServiceLocator.getInstance().imageLoader.loadImage(
                context,
                contact.profilePictureURL,
                viewHolder.img.imageView,
                R.drawable.ic_user,
                SocialMediaImageCallback(viewHolder, this)
            )
        } else {
            viewHolder.img.setBitmapImageCircular(BaseMethods.getBitmapFromVectorDrawable(context, R.drawable.ic_user))
        }
        // StringBuilder appends a null name part as the text "null". For example, "Ann" with a
        // null last name shows "Ann null".
        viewHolder.setTitle(StringBuilder().append(contact?.firstName).append(' ').append(contact?.lastName).toString())
        viewHolder.itemView.setOnClickListener {
            // The contact is reread at click time and stored before the option is set and the
            // fragment is called.
            SendMoney.selectedSocialMediaContact = contacts?.get(position)
            val name = StringBuilder().append(SendMoney.selectedSocialMediaContact?.firstName).append(' ').append(
                SendMoney.selectedSocialMediaContact?.lastName).toString()
            SendMoney.selectedSendMoneyOption = "F"
            parent.adapterItemClicked(
               name
            )
        }
    }

    /**
     * Not private, because SocialMediaImageCallback takes this holder type. Same cast rule as the
     * widget lookups: each id must hold a BaseWidgetView of the matching widget type.
     */
    inner class SocialMediaContactViewHolder internal constructor(itemView: View) :
        BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {
        var img: ImageWidget
        var title: LabelWidget
        var imgSep: ImageView

        init {
            img =
                (itemView.findViewById<View>(R.id.imgSocialMedia) as? BaseWidgetView)?.widgetView as ImageWidget
            title =
                (itemView.findViewById<View>(R.id.nameSocialMedia) as? BaseWidgetView)?.widgetView as LabelWidget
            imgSep = itemView.findViewById(R.id.custImgSeperator)
            // A fresh row starts with the circular ic_user until onBindViewHolder sets its
            // picture.
            img.setBitmapImageCircular(
                BaseMethods.getBitmapFromVectorDrawable(
                    this@FriendListAdapter.context,
                        R.drawable.ic_user
                )
            )
        }


        fun setTitle(string: String?) {
            title.setText(string)
        }

    }
}
