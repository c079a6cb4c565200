/*
 * Gson target for one Facebook picture: its url and whether it is the default silhouette.
 */
package com.eldevan.brandmarket.dao.facebook

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacebookPicture {
    @Expose
    @SerializedName("url")
    var url: String? = null
    @Expose
    @SerializedName("is_silhouette")
    var isSilhouette: Boolean? = null
}
