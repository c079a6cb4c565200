/*
 * Holds the three strings Gson reads from the status_code, status_display and status_msg keys,
 * each null when absent; @Keep protects the class from shrinking.
 */
package com.eldevan.brandmarket.dao

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ScanModel {
    @Expose
    @SerializedName("status_code")
    var status_code: String? = null

    @Expose
    @SerializedName("status_display")
    var status_display: String? = null

    @Expose
    @SerializedName("status_msg")
    var status_msg: String? = null
}
