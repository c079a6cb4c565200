package com.eldevan.brandmarket

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.eldevan.brandmarket.dao.login.UserModel
import com.eldevan.brandmarket.manager.ContexterManager
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.service.ApiService
import localserver.LocalServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app under Robolectric against the local server of stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: LocalServer

    @Before
    fun startServer() {
        server = LocalServer.start()
        ContexterManager.getInstance().applicationContext = RuntimeEnvironment.getApplication()
        // Each test has a new application: drop the clients made over the last one's preferences.
        listOf("retrofitWithoutCache", "retrofitWithoutCacheThirdparty", "retrofitWithoutCacheBrain").forEach {
            RetrofitManager::class.java.getDeclaredField(it).apply { isAccessible = true }.set(RetrofitManager.getInstance(), null)
        }
    }

    /** Runs the main looper until the condition holds, while the app's I/O threads work. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun waitForToast(): String {
        waitFor("a toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** The next activity that the app started. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Waits until the app starts an activity of this type, passing over the others it started. */
    fun waitForStarted(type: Class<out Activity>): Intent {
        var found: Intent? = null
        waitFor("${type.simpleName} to start") {
            while (found == null) found = (nextStarted() ?: break).takeIf { it.component?.className == type.name }
            found != null
        }
        return found!!
    }

    fun <T : Activity> launch(intent: Intent, type: Class<T>): T = Robolectric.buildActivity(type, intent).setup().get()

    /** A member signed in as the captcha screen leaves one: stored user and an app API session. */
    fun signInMember(code: String = "0001234", password: String = "1234") {
        RetrofitManager.getInstance().retrofitWithoutCacheBrain.create(ApiService::class.java).postLogin(code, password).blockingFirst()
        val member = RetrofitManager.getInstance().retrofitWithoutCacheThirdparty.create(ApiService::class.java)
                .authMember(mem_user = code, mem_pass = password).blockingFirst().data!!
        UserManager.setUserData(UserModel().apply {
            mcode = member.mcode; name_t = member.name_t; mobile = member.mobile; user_profile = member.profile_img; ps = password
        })
    }
}
