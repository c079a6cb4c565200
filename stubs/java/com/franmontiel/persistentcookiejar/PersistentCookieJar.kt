// Stand-in for PersistentCookieJar (not served): an okhttp3 CookieJar whose cookies live in
// SharedPreferences, so that a jar made elsewhere over the same persistor clears them too.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar(private val cache: SetCookieCache, private val persistor: SharedPrefsCookiePersistor) : CookieJar {

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies)
    }

    /**
     * The persisted cookies are the truth: the cache is refilled from them on each request.
     */
    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        cache.clear()
        cache.addAll(persistor.loadAll().filter { it.expiresAt() > System.currentTimeMillis() })
        return cache.cookies.filter { it.matches(url) }
    }

    @Synchronized
    fun clear() {
        cache.clear()
        persistor.clear()
    }
}
