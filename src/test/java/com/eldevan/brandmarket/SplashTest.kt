/*
 * Checks the splash screen's timing by moving the main looper's clock: the version label shows at
 * once, the animation is visible after one second, and LoginActivity starts once the clock reaches
 * three seconds.
 */
package com.eldevan.brandmarket

import android.os.Looper
import android.view.View
import com.eldevan.brandmarket.modules.login.LoginActivity
import com.eldevan.brandmarket.modules.splash.SplashScreenActivity
import kotlinx.android.synthetic.main.activity_splash_screen.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashTest : AppTest() {

    @Test
    fun splashShowsVersionAnimatesAndOpensLoginAfterThreeSeconds() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals("2.40", splash.tx_version.text.toString())

        // idleFor advances the looper's clock, so the delays run without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(View.VISIBLE, splash.splash_lottie.visibility)

        // 2000 more milliseconds bring the total to 3000, when the splash screen starts login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
