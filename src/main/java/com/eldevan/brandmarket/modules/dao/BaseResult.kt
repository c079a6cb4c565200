/*
 * Generic Gson envelope: the "results" value becomes a single nullable T, next to an optional
 * server error code and message.
 */
package com.eldevan.brandmarket.modules.dao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BaseResult<T> {
    @SerializedName("results")
    @Expose
    var data: T? = null

    @SerializedName("error_code")
    @Expose
    var error_code: Int? = null

    @SerializedName("error_msg")
    @Expose
    var error_msg: String? = null
}
