/*
 * Holds one nullable datetime string that Gson fills from the JSON "datetime" key.
 */
package com.eldevan.brandmarket.dao

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class BodyMassModel {

    @Expose
    @SerializedName("datetime")
    var datetime: String? = null
}
