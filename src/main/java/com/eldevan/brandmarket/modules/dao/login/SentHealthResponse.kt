/*
 * Holds a step count that Gson maps from the JSON key "steps", with a default of zero.
 */
package com.eldevan.brandmarket.modules.dao.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SentHealthResponse {
    @SerializedName("steps")
    @Expose
    var step: Int = 0
}
