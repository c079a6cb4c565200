/*
 * Holds a latitude, longitude and place name, all as strings, mapped by Gson from lat, lng and
 * place; a missing key stays null.
 */
package com.eldevan.brandmarket.modules.dao.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SentLocationResponse {
    @SerializedName("lat")
    @Expose
    var lat: String? = null

    @SerializedName("lng")
    @Expose
    var lng: String? = null

    @SerializedName("place")
    @Expose
    var place: String? = null
}
