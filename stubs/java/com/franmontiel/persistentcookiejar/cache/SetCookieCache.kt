// Stand-in for PersistentCookieJar's cache (see ../PersistentCookieJar.kt): one cookie a name,
// domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val map = LinkedHashMap<String, Cookie>()

    val cookies: Collection<Cookie>
        get() = map.values

    fun addAll(cookies: Collection<Cookie>) {
        cookies.forEach { map[it.key()] = it }
    }

    fun clear() = map.clear()
}

/** The URL a cookie belongs to. */
fun Cookie.url() = (if (secure()) "https" else "http") + "://" + domain() + path()

fun Cookie.key() = url() + "|" + name()
