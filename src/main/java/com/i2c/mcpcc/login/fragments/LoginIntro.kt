package com.i2c.mcpcc.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

/**
 * The first pre-login screen, under the splash screen. The splash screen calls startAnimation
 * when it leaves; the sign-in button goes on to Login.
 */
class LoginIntro : MCPBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = LoginIntro::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_login_intro, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val btnLogin = (contentView.findViewById<View>(R.id.btnLogin) as BaseWidgetView).widgetView as ButtonWidget
        btnLogin.setTouchListener(IWidgetTouchListener { moduleContainerCallback.jumpTo(Login::class.java.simpleName) })
    }

    /** Fades the intro in as the splash screen slides away. */
    fun startAnimation() {
        contentView.alpha = 0f
        contentView.animate().alpha(1f).setDuration(300).start()
    }
}
