/*
 * Collects a new password and its confirmation, checks them on the device, and sends them to
 * ActivateUserService along with identifiers taken from the module container. onActivityCreated
 * binds the widgets and then wires the listeners. The Save listener runs the checks and calls
 * callActivateUserService only when all of them pass. A successful response stores the password in
 * container data and advances the flow. A failure opens the ActivateUserFailure dialog, whose
 * button press returns through onButtonClick and can jump back to the ActivateUser screen.
 */
package com.i2c.mcpcc.activateUser.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.activateUser.model.ActivateUserModel
import com.i2c.mcpcc.services.activateUser.ActivateUserService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.PasswordWidget
import java.util.concurrent.ConcurrentHashMap

class ActivateUserSetNewPwd : MCPBaseFragment(), DialogCallback {

    private var passwordWidgetSetNewPwd: PasswordWidget? = null
    private var edtSetNewPwdPassword: DefaultInputWidget? = null
    private var edtSetNewPwdConfirmPassword: DefaultInputWidget? = null
    private var btnSetNewPwdSave: ButtonWidget? = null
    private var btnSetNewPwdCancel: ButtonWidget? = null
    /**
     * Button tag compared in onButtonClick; only this tag combined with the ActivateUserFailure
     * dialog id triggers the jump back.
     */
    val tagBack = "5"

    /**
     * Request parameter keys used by callActivateUserService; each holds the same text as its
     * name, and externalCode is filled from the container's verificationCode entry.
     */
    private val userPassword = "userPassword"
    private val userConfirmPassword = "userConfirmPassword"
    private val userId = "userId"
    private val externalCodeId = "externalCodeId"
    private val externalCode = "externalCode"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the identifier is already in place while the base class's
        // onCreate runs.
        vc_id = ActivateUserSetNewPwd::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragments_activate_user_set_new_pwd, container, false)
        return contentView;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views must be bound first, because setListeners reads the fields that initializeViews
        // assigns.
        initializeViews()
        setListeners()
    }

    private fun initializeViews() {
        // Each layout view is a host, and the real widget comes from its widgetView; a host of
        // another type leaves the field null, so later safe calls on it do nothing.
        val edtSetNewPwdPasswordptSetNewPwd = contentView.findViewById<View>(R.id.edtSetNewPwdPassword)
        edtSetNewPwdPassword = if (edtSetNewPwdPasswordptSetNewPwd is BaseWidgetView) edtSetNewPwdPasswordptSetNewPwd.widgetView as? DefaultInputWidget else null

        val edtSetNewPwdConfirmPasswordSetNewPwd = contentView.findViewById<View>(R.id.edtSetNewPwdConfirmPassword)
        edtSetNewPwdConfirmPassword = if (edtSetNewPwdConfirmPasswordSetNewPwd is BaseWidgetView) edtSetNewPwdConfirmPasswordSetNewPwd.widgetView as? DefaultInputWidget else null

        val passwordWidgetNewPassWord = contentView.findViewById<View>(R.id.passwordWidgetSetNewPwd)
        passwordWidgetSetNewPwd = if (passwordWidgetNewPassWord is BaseWidgetView) passwordWidgetNewPassWord.widgetView as? PasswordWidget else null

        val btnSetNewPwdSaveClick = contentView.findViewById<View>(R.id.btnSetNewPwdSave)
        btnSetNewPwdSave = if (btnSetNewPwdSaveClick is BaseWidgetView) btnSetNewPwdSaveClick.widgetView as? ButtonWidget else null

        val btnSetNewPwdCancelClick = contentView.findViewById<View>(R.id.btnSetNewPwdCancel)
        btnSetNewPwdCancel = if (btnSetNewPwdCancelClick is BaseWidgetView) btnSetNewPwdCancelClick.widgetView as? ButtonWidget else null
    }

    private fun setListeners() {
        // Attaches the PasswordWidget to the password input; the Save listener later calls that
        // same widget's validate with the input's text.
        edtSetNewPwdPassword?.passwordWidget = passwordWidgetSetNewPwd
        btnSetNewPwdSave?.touchListener = mBtnSetNewPwdSaveTouchListener
        btnSetNewPwdCancel?.touchListener = mBtnSetNewPwdCancelTouchListener
    }

    /**
     * No reaction to text changes on this screen.
     */
    override fun onTextChange(tag: String) {

    }

    /**
     * Checks run in a fixed order and stop at the first failure: each input's own validate, then
     * the PasswordWidget result must equal 100, then Methods.isValidPassword, then a
     * case-sensitive match of the two texts. For example, "Abc1" against "abc1" fails only the
     * last step and marks the confirm field. The keyboard is hidden only once the first three
     * checks pass.
     */
    private val mBtnSetNewPwdSaveTouchListener = IWidgetTouchListener { view ->
        if (edtSetNewPwdPassword!!.validate() && edtSetNewPwdConfirmPassword!!.validate()) {
            if (passwordWidgetSetNewPwd?.validate(edtSetNewPwdPassword?.text) == 100) {
                if (!Methods.isValidPassword(edtSetNewPwdPassword?.text)) {
                    edtSetNewPwdPassword?.showError()
                } else {
                    hideKeyborad()
                    if (edtSetNewPwdPassword?.text.equals(edtSetNewPwdConfirmPassword?.text, ignoreCase = false)) {
                        callActivateUserService()
                    } else {
                        // The error text is looked up by message id rather than written here.
                        edtSetNewPwdConfirmPassword?.showError(RoomDataBaseUtil.getMessageText("11429"))
                    }
                }
            } else {
                edtSetNewPwdPassword?.showError()
            }
        }
    }

    /**
     * Cancel sends no request and clears the back stack including this screen.
     */
    private val mBtnSetNewPwdCancelTouchListener = IWidgetTouchListener { view -> clearBackStackInclusive(null) }

    /*Activate User Service Call*/

    private fun callActivateUserService() {
        val activateUserService = AppManager.getServiceManager().getService(ActivateUserService::class.java)
        // ConcurrentHashMap rejects null keys and values, which is why each put below is guarded
        // by a null or empty check.
        val paramMap: MutableMap<String, String> = ConcurrentHashMap()

        val password = edtSetNewPwdPassword?.text
        val confirmPassword = edtSetNewPwdConfirmPassword?.text

        if (password != null) {
            paramMap[userPassword] = password
        }

        // When the confirm text is null, the password is sent under both keys, so the request
        // still carries a confirmation value.
        if (confirmPassword != null) {
            paramMap[userConfirmPassword] = confirmPassword
        } else if (password != null) {
            paramMap[userConfirmPassword] = password
        }

        // Container entries are copied only when they are non-null and non-empty; missing ones are
        // left out of the request rather than sent blank.
        if (!moduleContainerCallback?.getData("userId").isNullOrEmpty()) {
            paramMap[userId] = moduleContainerCallback?.getData("userId")!!
        }
        if (!moduleContainerCallback?.getData("externalCodeId").isNullOrEmpty()) {
            paramMap[externalCodeId] = moduleContainerCallback?.getData("externalCodeId")!!
        }
        if (!moduleContainerCallback?.getData("verificationCode").isNullOrEmpty()) {
            paramMap[externalCode] = moduleContainerCallback?.getData("verificationCode")!!
        }
        val value = activateUserService.activateUser(paramMap)
        // Every callback below hides this dialog again.
        showProgressDialog()
        value.enqueue(object : RetrofitCallback<ServerResponse<ActivateUserModel>>(activity) {
            override fun onSuccess(responseObject: ServerResponse<ActivateUserModel>?) {
                hideProgressDialog()
                // Read by ActivateUserSuccess's sign-in.
                moduleContainerCallback?.addData("password", password)
                // The stored password is the text captured when the request was built, not
                // whatever the field holds when the response arrives.
                moduleContainerCallback?.goNext()
            }

            override fun showFailureError(responseCode: ResponseCodes?) {
                // Passing this fragment as the callback routes the dialog's button press to
                // onButtonClick.
                moduleContainerCallback?.showDialogVC("ActivateUserFailure", this@ActivateUserSetNewPwd)
                hideProgressDialog()
            }

            override fun onError(responseCode: ResponseCodes?) {
                // Base handling runs first, then the progress dialog is hidden.
                super.onError(responseCode)
                hideProgressDialog()
            }
        })
    }

    override fun onButtonClick(tag: String?, dialogVCId: String?) {
        if (tagBack == tag && "ActivateUserFailure" == dialogVCId) {
            moduleContainerCallback?.jumpTo(ActivateUser::class.java.simpleName)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Each time the screen becomes visible, the parent navigation is updated and stale errors
        // from an earlier attempt are cleared.
        if (menuVisible) {
            moduleContainerCallback?.updateParentNavigation(activity, ActivateUserSetNewPwd::class.java.simpleName)
            edtSetNewPwdConfirmPassword?.hideError()
            edtSetNewPwdPassword?.hideError()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
