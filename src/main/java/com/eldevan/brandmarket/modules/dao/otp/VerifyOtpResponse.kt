/*
 * Gson model for the OTP verification reply, read from the JSON key "verfiy".
 */
package com.eldevan.brandmarket.modules.dao.otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyOtpResponse {
    @SerializedName("verfiy")
    @Expose
    var verify:String? = null
}
