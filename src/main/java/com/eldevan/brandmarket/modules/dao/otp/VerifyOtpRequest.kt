/*
 * Carries an OTP id and the code for verification, both nullable until set.
 */
package com.eldevan.brandmarket.modules.dao.otp

class VerifyOtpRequest {
    var otp_id: String? = null
    var otp :String? = null
}
