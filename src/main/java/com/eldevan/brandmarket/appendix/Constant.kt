/*
 * Holds app-wide values in one singleton: compile-time codes and status strings, plus a few
 * mutable fields that live for the whole process and are shared by every reader.
 */
package com.eldevan.brandmarket.appendix

object Constant {
    /**
     * Starts empty and can be reassigned from anywhere; readers see whatever was last written.
     */
    var FCM_TOKEN = ""
    val LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID"
    var current_point = 460
    var collect_stamp = 7
    var guest_id = ""
    var ANATOMY_FIRST_OPEN = true


    /**
     * Request codes 1, 2 and 3 are kept distinct so each can be told apart.
     */
    const val LOCATION_REQUEST_CODE = 1
    const val IMAGE_PICKER_REQUEST_CODE = 2
    const val EDITPROFILE_FINISH = 3

    // Rank
    const val RANKING_ALLTIME = "all_time"
    const val RANKING_MONTHLY = "monthly"

    // Profile User Type
    const val OWNER_PROFILE = "myprofile"
    const val OTHER_PROFILE = "other"

    // User Status
    const val USER_STATUS_PUBLIC = "public"
    const val USER_STATUS_PRIVATE = "private"

    // Feed status
    const val FEED_MAIN_STATUS = "normal"
    const val FEED_SEARCH_STATUS = "search"
    const val FEED_NEARBY_STATUS = "nearby"

    const val PROFILE_GIVING = "giving"
    const val PROFILE_TAKING = "taking"

    const val FEED_STATUS_PENDING = "pending"
    const val FEED_STATUS_GIVEN = "given"

    const val NOTIFICATION_LOVE = "love"
    const val NOTIFICATION_WANT = "want"
    const val NOTIFICATION_GIVE = "give"
    const val NOTIFICATION_STAR_THANK = "star_thank"
}
