// Stand-in for the LINE SDK's sign-in (a sign-in service that can't be reached here). See
// auth/LineLoginApi.kt for how a run answers in the LINE app's place.
package com.linecorp.linesdk

import android.net.Uri

enum class LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR
}

class LineAccessToken(val accessToken: String)

class LineCredential(val accessToken: LineAccessToken)

class LineProfile(val userId: String, val displayName: String, val pictureUrl: Uri?, val statusMessage: String?)
