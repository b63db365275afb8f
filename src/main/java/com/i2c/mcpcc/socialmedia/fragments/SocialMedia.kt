/*
 * Drives a Facebook sign-in from a fragment and turns the result into a Contact for whichever
 * listener setCallback stored. loginWithFacebook initialises the SDK if needed and reuses a
 * session the device already has. Otherwise it registers a result handler on the shared
 * LoginManager and starts the login for public_profile and user_friends. The login screen's answer
 * comes back through onActivityResult, which must hand it to the same callbackManager so the
 * registered handler runs. loadFacebookProfile then uses the cached Profile when there is one, and
 * otherwise asks the Graph API for the current user.
 */
package com.i2c.mcpcc.socialmedia.fragments

import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mobile.base.bo.Contact
import com.i2c.mobile.social.SocialMediaHelper

/**
 * A screen that signs the user in to Facebook (the Facebook SDK's login) and reports the signed-in
 * user's profile to its FacebookLoginCallback.
 */
open class SocialMedia : MCPBaseFragment() {

    /**
     * Every outcome of loginWithFacebook ends in one of these calls, and each call is skipped when
     * no listener is set.
     */
    interface FacebookLoginCallback {
        fun onFacebookLoginCancelled()
        fun onFacebookLoginFailed(exception: FacebookException?)
        fun onFacebookUserProfileLoaded(currentUser: Contact?)
        fun onFacebookUserProfileLoadingFailed()
    }

    private var facebookLoginCallback: FacebookLoginCallback? = null
    /**
     * Created on first use and kept for the fragment's life, so the handler registered in
     * loginWithFacebook and the result passed on in onActivityResult meet on the same manager.
     */
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    fun setCallback(callback: FacebookLoginCallback?) {
        facebookLoginCallback = callback
    }

    /** Uses the Facebook session the phone has, else opens the Facebook login. */
    fun loginWithFacebook() {
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity.applicationContext)
            }
        } catch (e: FacebookException) {
            // no Facebook app id / client token in the manifest
            facebookLoginCallback?.onFacebookLoginFailed(e)
            return
        }
        if (SocialMediaHelper.isFacebookUserLoggedIn(activity)) {
            loadFacebookProfile()
            return
        }
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                loadFacebookProfile()
            }

            override fun onCancel() {
                facebookLoginCallback?.onFacebookLoginCancelled()
            }

            override fun onError(error: FacebookException) {
                facebookLoginCallback?.onFacebookLoginFailed(error)
            }
        })
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "user_friends"))
    }

    private fun loadFacebookProfile() {
        val profile = Profile.getCurrentProfile()
        if (profile != null) {
            facebookLoginCallback?.onFacebookUserProfileLoaded(Contact().apply {
                id = profile.id
                name = profile.name
            })
            return
        }
        // With no cached Profile, the user is fetched asynchronously with the current access
        // token; a missing object or an error in the answer counts as a failure.
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { me, response ->
            if (me == null || response?.error != null) {
                facebookLoginCallback?.onFacebookUserProfileLoadingFailed()
            } else {
                facebookLoginCallback?.onFacebookUserProfileLoaded(Contact().apply {
                    id = me.optString("id")
                    name = me.optString("name")
                })
            }
        }.executeAsync()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
