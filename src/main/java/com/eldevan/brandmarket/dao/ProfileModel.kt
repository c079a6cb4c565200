/*
 * Holds my_point as a nullable string, kept as the text Gson reads.
 */
package com.eldevan.brandmarket.dao

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ProfileModel {

    @Expose
    @SerializedName("my_point")
    var my_point: String? = null
}
