/*
 * Gathers shared string keys as compile-time constants; the side that stores a value and the side
 * that reads it back must use the same key.
 */
package com.eldevan.brandmarket.appendix

object BundleKey {
    const val WEBVIEW_URL = "webview_url"
    const val PROFILE_ID = "profile_id"
    const val RANKTYPE = "rank_type"
    const val CONTENT_ID = "content_id"
    const val PROFILE_TYPE = "profile_type"
    const val IS_BLOCK = "block"
    const val LIKE_STATUS = "like"
    const val TOTAL_WANT = "total_want"
    const val FEED_MODEL = "profile_model"
    const val NOTIFICATION_ID = "noti_id"
    const val NOTIFICATION_TYPE = "noti_type"
    const val IS_GIVEN_STAR = "is_given_star"
    const val MOBILE = "mobile"
    const val USER = "user"
    const val IMAGE_URL = "image_url"
}
