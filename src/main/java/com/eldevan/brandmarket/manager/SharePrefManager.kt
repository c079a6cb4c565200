/*
 * Wraps one private SharedPreferences file for string reads, writes and a full clear; writes use
 * apply, so they return before the data reaches disk.
 */
package com.eldevan.brandmarket.manager

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store, over the application context that ContexterManager holds.
 */
class SharePrefManager private constructor() {

    /**
     * Looked up again on each access instead of stored, so the singleton can exist before
     * ContexterManager's context is set, as long as it is set before the first read or write.
     */
    private val preferences: SharedPreferences
        get() = ContexterManager.getInstance().applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * "" when the key was never stored.
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun clearSharePreferences() {
        preferences.edit().clear().apply()
    }

    companion object {
        private const val PREF_NAME = "brandmarket"
        private val instance = SharePrefManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
