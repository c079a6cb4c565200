package com.eldevan.brandmarket.manager

import com.google.gson.GsonBuilder

class GsonConstant private constructor() {

    /**
     * Shared by RetrofitManager's converters and the Facebook profile parsing.
     */
    val gsonBuilder: GsonBuilder = GsonBuilder()

    companion object {
        private val instance = GsonConstant()

        @JvmStatic
        fun getInstance() = instance
    }
}
