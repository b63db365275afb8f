package com.i2c.mobile.social;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

/**
 * Helper class for managing social media-related functionality, including
 * integration with Facebook SDK for user login status, access token retrieval, and logout.
 */
public final class SocialMediaHelper {
    private SocialMediaHelper() {
        // Private constructor to prevent instantiation
    }

    /**
     * Gets the Facebook access token if a user is currently logged in.
     * This method retrieves the token using the Facebook SDK's {@link AccessToken#getCurrentAccessToken()} method.
     *
     * @param context the application context
     * @return the Facebook access token if a user is logged in; {@code null} otherwise
     */
    public static String getFacebookAccessToken(Context context) {
        var accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired() ? accessToken.getToken() : null;
    }

    /**
     * Checks if a user is currently logged in to Facebook.
     *
     * @param context the application context
     * @return {@code true} if a user is logged in, {@code false} otherwise
     */
    public static boolean isFacebookUserLoggedIn(Context context) {
        var accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Logs out the currently logged-in Facebook user.
     * This uses {@link LoginManager#getInstance()} to log out the user.
     *
     * @param context the application context
     */
    public static void logoutFacebookUser(Context context) {
        LoginManager.getInstance().logOut();
    }
}
