/*
 * Wraps FacebookPicture under the JSON key data, as FacebookLogin.picture holds it.
 */
package com.eldevan.brandmarket.dao.facebook

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacebookPictureData {
    @SerializedName("data")
    @Expose
    var facebookPicture: FacebookPicture? = null
}
