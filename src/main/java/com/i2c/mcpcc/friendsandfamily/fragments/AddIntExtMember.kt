/*
 * Lets the user pick an internal or external friends-and-family member and routes Continue to the
 * matching screen. Views are inflated in onCreateView and wired by initUI from onActivityCreated.
 * The two selectors are kept mutually exclusive, with internal selected by default. External shows
 * the configured error dialog or opens AddExternalMember; internal stores the enabled search modes
 * as widget shared data, then opens FnFSearchOptions.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.response.MiscBuddyParamBean
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.SelectorButtonWidget

class AddIntExtMember : MCPBaseFragment() {

    private var btnSlctrInternal: SelectorButtonWidget? = null
    private var btnSlctrExternal: SelectorButtonWidget? = null

    override fun onCreate(bundle: Bundle?) {
        vc_id = AddIntExtMember::class.java.simpleName
        super.onCreate(bundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_int_ext_member, container, false)
        return contentView
    }

    private fun initUI() {
        // Each widget is found by id, cast to BaseWidgetView and unwrapped to its inner
        // widgetView; a failed cast at either step yields null instead of throwing.
        btnSlctrInternal = (contentView.findViewById<View>(R.id.btnSlctrInternal) as? BaseWidgetView)?.widgetView as? SelectorButtonWidget
        btnSlctrExternal = (contentView.findViewById<View>(R.id.btnSlctrExternal) as? BaseWidgetView)?.widgetView as? SelectorButtonWidget

        val btnContinue = (contentView.findViewById<View>(R.id.btnContinue) as? BaseWidgetView)?.widgetView as? ButtonWidget
        // The Cancel id comes from the com.i2c.mobile R class, not this module's R like the other
        // ids.
        val btnCancel = (contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView)?.widgetView as? ButtonWidget

        setListeners()

        // Internal starts selected, so pressing Continue without touching a selector takes the
        // internal branch.
        btnSlctrInternal?.setSelected(true)

        btnContinue?.setTouchListener(mBtnContinueClickListener)
        btnCancel?.setTouchListener(mBtnCancelClickListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // contentView is only set once onCreateView has inflated the layout, and that happens
        // before this callback.
        initUI()
    }

    private fun setListeners() {
        btnSlctrInternal?.setOnClickListener {
            btnSlctrInternal?.setSelected(true)
            btnSlctrExternal?.setSelected(false)
        }

        btnSlctrExternal?.setOnClickListener {
            btnSlctrInternal?.setSelected(false)
            btnSlctrExternal?.setSelected(true)
        }
    }

    private val mBtnContinueClickListener = IWidgetTouchListener {

        baseModuleCallBack.clearSharedData()
        if (btnSlctrExternal?.isSelected == true) {

            val miscBuddyParamBean = moduleContainerCallback
                .getSharedObjData("fnfConfig") as? MiscBuddyParamBean

            // When fnfConfig is absent or is not a MiscBuddyParamBean, the error is null, so
            // isNullOrEmpty is true and the flow goes straight to AddExternalMember.
            if (!miscBuddyParamBean?.externalFnFError.isNullOrEmpty()) {
                // The dialog cannot be cancelled, and dismissing it calls
                // BaseActivity.onDialogDismissed; no jump happens, so the user stays on this
                // screen.
                val dialog = GenericErrorDialog(activity, miscBuddyParamBean?.externalFnFError) {
                    (activity as BaseActivity).onDialogDismissed()
                }
                dialog.setCancelable(false)

                dialog.show()
            } else {
                moduleContainerCallback.jumpTo(AddExternalMember::class.java.simpleName)
            }
        } else if (btnSlctrInternal?.isSelected == true) {
            val searchOptions = moduleContainerCallback
                .getSharedObjData("fnfOptions") as? String

            // fnfOptions is a comma-separated code list, so "N,E" becomes ["N","E"]; entries are
            // not trimmed, so "N, E" yields " E", which no code matches. If fnfOptions is missing,
            // nothing is stored but the jump still happens.
            searchOptions?.split(",")?.toTypedArray()?.let {
                setSearchOptions(
                    it
                )
            }
            moduleContainerCallback.jumpTo(FnFSearchOptions::class.java.simpleName)
        } else {
            BaseMethods.debugLogI("INFO", "Empty Method")
        }
    }

    private val mBtnCancelClickListener = IWidgetTouchListener {
        onLeftButtonClicked()
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
        return true
    }

    // Each option code enables the matching search mode
    private fun setSearchOptions(searchOptions: Array<String>) {
        // Example: ["c","P"] stores firstAddFnFOption "c" as given, accountNoSearchOption "C" and
        // phoneSearchOption "P"; matching ignores case, and unknown codes are only logged.
        if (searchOptions.isNotEmpty()) {
            for (item in searchOptions) {
                // This is rewritten on every iteration with the same first element.
                moduleContainerCallback.addWidgetSharedData(
                    "firstAddFnFOption",
                    searchOptions[0]
                )
                if ("E".equals(item, true)) {
                    moduleContainerCallback.addWidgetSharedData(
                        "emailSearchOption",
                        "E"
                    )
                } else if ("N".equals(item, true)) {
                    moduleContainerCallback.addWidgetSharedData(
                        "nameSearchOption",
                        "N"
                    )
                } else if ("C".equals(item, true)) {
                    moduleContainerCallback.addWidgetSharedData(
                        "accountNoSearchOption",
                        "C"
                    )
                } else if ("P".equals(item, true)) {
                    moduleContainerCallback.addWidgetSharedData(
                        "phoneSearchOption",
                        "P"
                    )

                } else {
                    BaseMethods.debugLogI("INFO", "Empty Method")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
