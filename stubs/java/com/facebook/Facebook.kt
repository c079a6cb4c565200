// Stand-in for the Facebook SDK's sign-in (a sign-in service whose servers can't be reached here).
// LoginManager starts the provider's sign-in for a result; the run plays the provider and answers
// with RESULT_OK and the account (EXTRA_USER_ID, EXTRA_TOKEN, EXTRA_PROFILE as JSON) or with
// RESULT_CANCELED. GraphRequest's "me" request answers with that account's profile.
package com.facebook

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class AccessToken(val token: String, val userId: String, internal val profile: JSONObject) {
    companion object {
        private lateinit var current: AccessToken

        /**
         * The token of the last sign-in; only asked for after one succeeded.
         */
        @JvmStatic
        fun getCurrentAccessToken(): AccessToken = current

        @JvmStatic
        fun setCurrentAccessToken(token: AccessToken) {
            current = token
        }
    }
}

class FacebookException(message: String) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

/**
 * Hands activity results to the callback registered for their request code.
 */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

internal class CallbackManagerImpl : CallbackManager {
    private val callbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    fun register(requestCode: Int, callback: (Int, Intent?) -> Unit) {
        callbacks[requestCode] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }
}

class GraphResponse(val jsonObject: JSONObject)

class GraphRequest private constructor(private val accessToken: AccessToken, private val callback: GraphJSONObjectCallback) {

    var parameters: Bundle = Bundle()

    fun interface GraphJSONObjectCallback {
        fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?)
    }

    /**
     * Answers on the main thread with the id and the asked-for top-level fields of the profile.
     */
    fun executeAsync() {
        val fields = (parameters.getString("fields") ?: "").split(",").map { it.substringBefore('.').substringBefore('(').trim() }
        val answer = JSONObject().put("id", accessToken.userId)
        fields.filter { accessToken.profile.has(it) }.forEach { answer.put(it, accessToken.profile.get(it)) }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(answer, GraphResponse(answer)) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken, callback: GraphJSONObjectCallback) = GraphRequest(accessToken, callback)
    }
}
