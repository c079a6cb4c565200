// Stand-in for the LINE SDK's sign-in (a sign-in service that can't be reached here). The login
// intent asks for the LINE app; the run plays it and returns an intent with EXTRA_USER_ID,
// EXTRA_ACCESS_TOKEN, EXTRA_DISPLAY_NAME, EXTRA_PICTURE_URL and EXTRA_STATUS_MESSAGE. No intent
// is a cancel; an intent without user or token is an error.
package com.linecorp.linesdk.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineProfile

class LineLoginResult(val responseCode: LineApiResponseCode, val lineProfile: LineProfile? = null, val lineCredential: LineCredential? = null)

object LineLoginApi {
    const val ACTION_LOGIN = "com.linecorp.linesdk.LOGIN"
    const val EXTRA_CHANNEL_ID = "line.channel_id"
    const val EXTRA_USER_ID = "line.user_id"
    const val EXTRA_ACCESS_TOKEN = "line.access_token"
    const val EXTRA_DISPLAY_NAME = "line.display_name"
    const val EXTRA_PICTURE_URL = "line.picture_url"
    const val EXTRA_STATUS_MESSAGE = "line.status_message"

    @JvmStatic
    fun getLoginIntent(context: Context, channelId: String): Intent =
            Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId)

    @JvmStatic
    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult {
        intent ?: return LineLoginResult(LineApiResponseCode.CANCEL)
        val userId = intent.getStringExtra(EXTRA_USER_ID)
        val token = intent.getStringExtra(EXTRA_ACCESS_TOKEN)
        if (userId == null || token == null) return LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR)
        val profile = LineProfile(userId, intent.getStringExtra(EXTRA_DISPLAY_NAME) ?: "",
                intent.getStringExtra(EXTRA_PICTURE_URL)?.let { Uri.parse(it) }, intent.getStringExtra(EXTRA_STATUS_MESSAGE))
        return LineLoginResult(LineApiResponseCode.SUCCESS, profile, LineCredential(LineAccessToken(token)))
    }
}
