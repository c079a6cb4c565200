/*
 * Plain holder for an FCM token, a user id and a device string, all unset by default.
 */
package com.eldevan.brandmarket.modules.dao.login

class SentFcmRequest {
    var fcm_token: String? = null
    var user_id: String? = null
    var device: String? = null
}
