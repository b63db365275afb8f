package com.i2c.mcpcc.mycard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.adapters.CardViewAdapter
import com.i2c.mcpcc.session.AppSession

/**
 * The home screen: the signed-in user's cards, one page each, as the sign-in fetched them.
 */
class MyCards : MCPBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = MyCards::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_my_cards, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val cards = AppSession.getInstance().cardList ?: emptyList()
        contentView.findViewById<ViewPager>(R.id.vpCards).adapter = CardViewAdapter(activity, cards, this)
    }

    /**
     * This object can be passed wherever a () -> CardViewHelper is expected. Each call returns a
     * new instance.
     */
    object Factory : () -> CardViewHelper {
        override fun invoke(): CardViewHelper {
            return CardViewHelper()
        }
    }
}
