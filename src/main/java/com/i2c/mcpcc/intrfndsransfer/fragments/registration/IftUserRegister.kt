/*
 * Fragment that checks whether the user is registered and then either moves straight to
 * beneficiary management or shows a fee message with a register button. The order is onCreateView
 * (inflate), then onActivityCreated (hide reg_view, wire the tag "6" button), then onCardLoad,
 * which starts the status call. reg_view becomes visible only when the server reports that the
 * user is not registered. Registering calls the server again: a "Success" description advances the
 * module container, and any other reply goes to beneficiary management. Both calls show a progress
 * dialog, and every callback path hides it.
 */
package com.i2c.mcpcc.intrfndsransfer.fragments.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.i2c.mcpcc.fragment.DynamicDialogFragment
import com.i2c.mcpcc.intrfndsransfer.fragments.ProfileInfoGuidelines
import com.i2c.mcpcc.intrfndsransfer.fragments.datamodels.RegistrationStatusResponse
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.ift.service.RegistrationApi
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

class IftUserRegister : DynamicDialogFragment() {

    private var btnRegister: ButtonWidget? = null
    lateinit var llMain : LinearLayout
    lateinit var regView : LinearLayout
    /**
     * Literal "$Fee$" token; the backslash stops Kotlin string templating. It serves both as the
     * shared-data key and as the text replaced in message 12742.
     */
    private val feePlaceHolder = "\$Fee\$"


    /**
     * Example: a payload with userRegistered=false and userRegFee="10" fills in the fee text and
     * shows reg_view, while userRegistered=true, a null payload or a null response all go to
     * beneficiary management.
     */
    private fun checkRegistrationStatus() {
        showProgressDialog()
        val checkRegistration =
            ServiceLocator.getServiceManager().getService(RegistrationApi::class.java).checkUserRegistration()

        checkRegistration.enqueue(object : RetrofitCallback<ServerResponse<RegistrationStatusResponse>>(activity) {
            override fun onSuccess(data: ServerResponse<RegistrationStatusResponse>?) {
                hideProgressDialog()
                if (data != null) {
                    if (data.responsePayload != null) {
                        val regStatusResponse = data.responsePayload
                        if (regStatusResponse.userRegistered) {
                            startManageBeneficiaryModule()
                        } else {
                             this@IftUserRegister.setUI(data.responsePayload?.userRegFee)
                            // regView was made INVISIBLE in onActivityCreated; this is the only
                            // place it is shown, after setUI has filled in the text.
                            regView.visibility = View.VISIBLE

                        }
                    } else {
                        startManageBeneficiaryModule()
                    }
                } else {
                    startManageBeneficiaryModule()
                }
            }

            // On error or failure only the dialog is hidden; reg_view stays invisible and no
            // navigation happens.
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onFailure(responseCode: ResponseCodes) {
                super.onFailure(responseCode)
                hideProgressDialog()

            }
        })
    }


    private fun clickListener() {
        btnRegister?.setTouchListener { registerUser() }
    }

    private fun registerUser() {

        showProgressDialog()
        val checkRegistration =
            ServiceLocator.getServiceManager().getService(RegistrationApi::class.java).userRegistration()
        checkRegistration.enqueue(object : RetrofitCallback<ServerResponse<RegistrationStatusResponse>>(activity) {
            override fun onSuccess(data: ServerResponse<RegistrationStatusResponse>?) {
                hideProgressDialog()
                // The check is case-insensitive on responseDescription, and the payload is not
                // read.
                if (data != null && "Success".equals(data.responseDescription,true)) {
                    moduleContainerCallback?.goNext()
                } else {
                    startManageBeneficiaryModule()
                }
            }

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onFailure(responseCode: ResponseCodes) {
                super.onFailure(responseCode)
                hideProgressDialog()

            }
        })

    }


    private fun setDisclaimerView() {
        // Forces the jump-to-profile button visible, but the disclaimer itself still depends on
        // the app-settings flag checked inside bindDisclaimer.
        val view = contentView.findViewById<ProfileInfoGuidelines>(R.id.profileInfoRegGuidelines)
        val disclaimerConfig = ProfileInfoGuidelines.DisclaimerConfig()
        disclaimerConfig.visible = true
        view.bindDisclaimer(this, disclaimerConfig)
    }

    private fun setUI(fee: String?) {
        val widgetBtnRegMsg = contentView.findViewWithTag<View>("5")
        val regText = (widgetBtnRegMsg as? BaseWidgetView)?.widgetView as? LabelWidget
        // Shares the raw fee under the placeholder key before formatting, so the shared value
        // carries no currency symbol.
        baseModuleCallBack?.addWidgetSharedData(feePlaceHolder, fee)
        var message = RoomDataBaseUtil.getMessageText("12742")
        // Example: with default symbol "$" and fee "10", "$Fee$" becomes "$10"; a null fee leaves
        // only the symbol.
        message = message.replace(feePlaceHolder,AppSession.getInstance().getAppSettings().defaultCurrencySymbol+fee.orEmpty(),false)
        if(regText!= null){
            regText.setText(message)

        }
        // The disclaimer is bound only on the not-registered path, because setUI is called only
        // from there.
        setDisclaimerView()

    }


    private fun startManageBeneficiaryModule() {
        // Unlike the method of the same name in IftUserRegDialogue, this one adds no
        // addBeneificiary entry to the module.
        moduleContainerCallback?.popCurrentModule()
        val item = DashboardMenuItem()
        val taskId = "m_IftMngBeneficiary"
        item.taskId = taskId
        val module = BaseMethods.getFragmentForTaskId(activity, item)
        addFragmentOnTopWithFadeAnimation(module)
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        regView = contentView.findViewById(R.id.reg_view);
        // INVISIBLE keeps the layout's space while the status call runs.
        regView.visibility = View.INVISIBLE
        llMain= contentView.findViewById(R.id.llMain)
        setManualDataFL(llMain)

        // In this layout tag "6" is the register button, and tag "5" is the fee label that setUI
        // fills in.
        val registerBtnWidget = contentView.findViewWithTag<View>("6")
        btnRegister = (registerBtnWidget as? BaseWidgetView)?.widgetView as? ButtonWidget

        clickListener()
    }

    override fun onCardLoad(cardDao: CardDao) {
        super.onCardLoad(cardDao)
        // Every call here starts a new status request, so repeated card loads repeat the request.
        checkRegistrationStatus()


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = IftUserRegister::class.java!!.getSimpleName()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        contentView = inflater.inflate(R.layout.fragment_ift_user_register, container, false)
        return contentView
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
