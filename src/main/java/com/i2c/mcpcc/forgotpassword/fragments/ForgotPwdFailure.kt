/*
 * Shows the failure screen of the forgot-password flow. onCreateView inflates the layout into
 * contentView, and onActivityCreated then takes the button and label widgets from it and attaches
 * the try-again listener. Each time the fragment becomes visible, it shows any stored
 * "errorMessage" and updates the parent navigation.
 */
package com.i2c.mcpcc.forgotpassword.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

class ForgotPwdFailure : MCPBaseFragment() {
    private var btnPwdFailureTryAgain: ButtonWidget? = null
    private var tvPwdFailureDescription: LabelWidget? = null


    /**
     * Navigates back by ForgotPwd's simple class name, the same kind of key this fragment uses as
     * its own vc_id.
     */
    private val mBtnPwdFailureTryAgainTouchListener = IWidgetTouchListener{ _ ->
        moduleContainerCallback.jumpTo(ForgotPwd::class.java.simpleName)
    }

    private fun initializeViews() {
        // Each view is a BaseWidgetView wrapper, and the cast fails if the id maps to another view
        // type.
        btnPwdFailureTryAgain = (contentView.findViewById<View>(R.id.btnPwdFailureTryAgain) as BaseWidgetView).widgetView as ButtonWidget
        tvPwdFailureDescription = (contentView.findViewById<View>(R.id.tvPwdFailureDescription) as BaseWidgetView).widgetView as LabelWidget

    }

    private fun setListeners() {
        btnPwdFailureTryAgain?.setTouchListener(mBtnPwdFailureTryAgainTouchListener)
    }

    fun closeModule() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so contentView is already inflated when the widgets are looked
        // up.
        initializeViews()
        setListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the identifier is already assigned when the base onCreate
        // runs.
        vc_id = ForgotPwdFailure::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_forgot_pwd_failure, container, false)
        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        closeModule()
        return true
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // With no stored message the label keeps its layout text, and if the label isn't bound
            // yet, the safe call skips setting the text.
            if (moduleContainerCallback.getData("errorMessage") != null) {
                tvPwdFailureDescription?.setText(moduleContainerCallback.getData("errorMessage"))
            }
            moduleContainerCallback.updateParentNavigation(activity, ForgotPwdFailure::class.java.simpleName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
