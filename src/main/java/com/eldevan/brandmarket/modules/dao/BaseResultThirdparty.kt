package com.eldevan.brandmarket.modules.dao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The member server's envelope: status_code 0 with status "SUCCESS" carries data; otherwise
 * message says what went wrong.
 */
class BaseResultThirdparty<T> {
    @SerializedName("status_code")
    @Expose
    var status_code: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: T? = null
}
