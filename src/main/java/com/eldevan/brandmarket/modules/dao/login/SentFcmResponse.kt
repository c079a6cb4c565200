/*
 * Holds a token and its type, mapped by Gson from the JSON keys token and type; a missing key
 * leaves null.
 */
package com.eldevan.brandmarket.modules.dao.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SentFcmResponse {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null
}
