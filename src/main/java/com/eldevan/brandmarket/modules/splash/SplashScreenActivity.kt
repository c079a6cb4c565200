/*
 * Shows the splash screen: the logo fades in over one second, then a Lottie view appears and
 * plays, and two seconds later the login screen opens as a new task. One Handler holds both
 * delayed steps, and onDestroy empties it.
 */
@file:JvmName("SplashScreenActivityKt")

package com.eldevan.brandmarket.modules.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import com.eldevan.brandmarket.R
import com.eldevan.brandmarket.common.BaseActivity
import com.eldevan.brandmarket.modules.login.LoginActivity
import kotlinx.android.synthetic.main.activity_splash_screen.*

class SplashScreenActivity : BaseActivity() {
    // Both delayed steps are posted here, so one removeCallbacksAndMessages(null) call cancels
    // whichever is still pending.
    private val handler = Handler()

    override fun onBackPressed() {
        // Back navigation is disabled on the splash screen
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        setSupportActionBar(toolbar)

        tx_version.text = "2.40"

        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.interpolator = DecelerateInterpolator()
        fadeIn.duration = 1000

        val animation = AnimationSet(false)
        animation.addAnimation(fadeIn)

        logo_img.setAnimation(animation)

        // The nested delays set the timeline: the fade runs 0–1000 ms, Lottie starts at 1000 ms
        // and login opens at 3000 ms.
        handler.postDelayed({
            splash_lottie.visibility = View.VISIBLE
            splash_lottie.playAnimation()

            handler.postDelayed({
                startLoginActivity()
            }, 2000)
        }, 1000)
    }

    fun startLoginActivity() {
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK works only together with NEW_TASK; the pair drops this splash from the back
        // stack, so Back from login cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash destroyed before its delays run (turned, or closed) opens no login.
        handler.removeCallbacksAndMessages(null)
    }
}

private fun String.invoke(value: String) {}
