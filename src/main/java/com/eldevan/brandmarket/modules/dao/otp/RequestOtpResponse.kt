/*
 * Gson model for the OTP request reply, exposing the server's token_otp field.
 */
package com.eldevan.brandmarket.modules.dao.otp

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestOtpResponse {

    @SerializedName("token_otp")
    @Expose
    var token_otp: String? = null


}
