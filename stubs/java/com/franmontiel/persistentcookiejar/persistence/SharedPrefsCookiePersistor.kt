// Stand-in for PersistentCookieJar's persistor (see ../PersistentCookieJar.kt).
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.cache.key
import com.franmontiel.persistentcookiejar.cache.url
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Each cookie is kept under its key as the URL it came from, a newline and its Set-Cookie text.
 */
class SharedPrefsCookiePersistor(context: Context) {
    private val preferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = preferences.all.values.mapNotNull { value ->
        val (url, text) = (value as String).split("\n", limit = 2)
        HttpUrl.parse(url)?.let { Cookie.parse(it, text) }
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = preferences.edit()
        cookies.forEach { editor.putString(it.key(), it.url() + "\n" + it) }
        editor.apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }
}
