/*
 * Shows a logout confirmation screen: the logout button ends the session through Methods.logout,
 * and the cancel button goes back. The rating prompt runs only when it isn't disabled in Methods
 * and the config flag shwRatingPrmpt is "Y". In that case it stores the app name for widget text,
 * sends a rating-reset request and shows a rate-the-app dialog 500 ms later. The dialog's callback
 * either opens the store listing or goes on with logout. vc_id is set before super.onCreate and
 * again whenever the menu becomes visible.
 */
package com.i2c.mcpcc.Logout.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.rating.api.RatingService
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.GenericInfoDialog
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ContainerWidget

class Logout : DynamicFormFragment() {
    override fun getVCID(): String {
        return Logout::class.java.simpleName
    }

    /**
     * Tags "4" and "5" appear twice without clashing: the button pair is looked up in this
     * fragment's view, while the rating pair is compared against tags reported by the dialog
     * callback.
     */
    private val tagBtnLogout = "4"
    private val tagBtnCancel = "5"
    private val tagRateApp = "4"
    private val tagContinueLogout = "5"
    /**
     * Delay in milliseconds between the reset request and the rating dialog.
     */
    private val rateAppDelayMs = 500

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        manualDataFL = R.id.llMainView
        // All three checks must pass, and the null check on config comes before reading
        // shwRatingPrmpt from it.
        if (!Methods.isRatingPromptDisabled() && ServiceLocator.getInstance().config != null && "Y".equals(ServiceLocator.getInstance().config.shwRatingPrmpt, ignoreCase = true)) {
            // The dollar signs are escaped so the key is the literal text $AppName$ rather than a
            // Kotlin string template.
            CacheManager.getInstance().addWidgetData("\$AppName\$", Methods.getAppProperty("app_name"))
            resetRatingInfo()
            Handler(Looper.getMainLooper()).postDelayed({
                // The flag is cleared before the dialog appears, so later checks against this
                // config see "N" and skip the prompt. The safe call covers config having become
                // null during the delay.
                ServiceLocator.getInstance().config?.shwRatingPrmpt = "N"
                askForRating()
            }, rateAppDelayMs.toLong())
        }

        // Safe casts turn a missing view or an unexpected widget type into null, which just skips
        // the animation.
        val containerView: ContainerWidget? = (contentView.findViewById<View>(R.id.containerView) as? BaseWidgetView)?.widgetView as? ContainerWidget
        containerView?.scheduleLayoutAnimation()

        // Each button is found by tag; if either lookup fails, that button simply gets no
        // listener.
        val btnLogout: ButtonWidget? = (contentView.findViewWithTag<View>(tagBtnLogout) as? BaseWidgetView)?.widgetView as? ButtonWidget
        val btnCancel: ButtonWidget? = (contentView.findViewWithTag<View>(tagBtnCancel) as? BaseWidgetView)?.widgetView as? ButtonWidget

        // Logging out happens straight away on touch, with no further confirmation.
        btnLogout?.setTouchListener { v -> Methods.logout(activity) }
        btnCancel?.setTouchListener { v -> onLeftButtonClicked() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the id is already set when the base onCreate runs.
        vc_id = Logout::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // contentView is kept because onActivityCreated later searches it for the container and
        // buttons.
        contentView = inflater.inflate(R.layout.fragment_logout, container, false)
        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        closeModule()
        return true
    }

    fun closeModule() {
        onBackPressed()
    }

    private fun askForRating() {
        // This runs 500 ms after scheduling, so the activity may be finishing or destroyed by
        // then; showing a dialog on it would then fail.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            val rateAppDialog = GenericInfoDialog(activity, RateAppDialog::class.java.simpleName, this)
            (activity as BaseActivity).showBlurredDialog(rateAppDialog)
            rateAppDialog.setClickCallBack(object : DialogCallback {
                override fun onButtonClick(tag: String, dialogVCId: String) {
                    // Tags other than the two rating tags do nothing here.
                    if (tagRateApp == tag) {
                        goRateApp()
                    } else if (tagContinueLogout == tag) {
                        Methods.logout(activity)
                    }
                }

                override fun onTextChange(tag: String) {

                }
            })
        }
    }

    fun resetRatingInfo() {
        // A progress dialog is shown while the request runs and hidden on both success and
        // failure; the response body is not used.
        val call = ServiceLocator.getServiceManager().getService(RatingService::class.java).resetRatingInfo()
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<String>>(activity) {
            override fun showFailureError(responseCode: ResponseCodes) {
                this@Logout.hideProgressDialog()
            }

            override fun onSuccess(listResponse: ServerResponse<String>) {
                this@Logout.hideProgressDialog()
            }
        })
    }

    private fun goRateApp() {
        // The market scheme lets an installed store app open the listing for this package.
        val uri = Uri.parse("market://details?id=" + activity.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store out of the back stack; NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it in a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            activity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // No market app installed: open the store page in a browser instead.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Only the change to visible re-asserts vc_id and notifies the parent navigation; the safe
        // call skips this when there is no callback.
        if (menuVisible) {
            this.vc_id = Logout::class.java.simpleName
            moduleContainerCallback?.updateParentNavigation(activity, vc_id)
        }
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_logout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
