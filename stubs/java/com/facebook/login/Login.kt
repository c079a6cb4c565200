// Stand-in for the Facebook SDK's sign-in (see com/facebook/Facebook.kt).
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import org.json.JSONObject

/**
 * LoginResult here holds only the access token, unlike the SDK's, which also carries the granted
 * and denied permissions; a callback manager that is null or not a CallbackManagerImpl fails on
 * the cast, not with a FacebookException as in the SDK.
 */
class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, ArrayList(permissions))
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).register(REQUEST_CODE) { resultCode, data ->
            val userId = data?.getStringExtra(EXTRA_USER_ID)
            val token = data?.getStringExtra(EXTRA_TOKEN)
            when {
                resultCode != Activity.RESULT_OK -> callback.onCancel()
                userId == null || token == null -> callback.onError(FacebookException("no account in the sign-in result"))
                else -> {
                    val accessToken = AccessToken(token, userId, JSONObject(data.getStringExtra(EXTRA_PROFILE) ?: "{}"))
                    AccessToken.setCurrentAccessToken(accessToken)
                    callback.onSuccess(LoginResult(accessToken))
                }
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 64206
        const val ACTION_LOGIN = "com.facebook.sdk.LOGIN"
        const val EXTRA_PERMISSIONS = "facebook.permissions"
        const val EXTRA_USER_ID = "facebook.user_id"
        const val EXTRA_TOKEN = "facebook.token"
        const val EXTRA_PROFILE = "facebook.profile"

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
