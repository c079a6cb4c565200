package com.eldevan.brandmarket.manager

import android.content.Context

/**
 * Holds the application context for the managers that are not handed one (SharePrefManager,
 * RetrofitManager, UserManager.logout). The login screens set it in onCreate.
 */
class ContexterManager private constructor() {

    lateinit var applicationContext: Context

    companion object {
        private val instance = ContexterManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
