/*
 * Checks each way into the app from the login screen: guest, close, Facebook and LINE. Results
 * from the Facebook and LINE flows are fed straight back to the screen through `receiveResult`.
 * Success is judged by the main screen being started, together with what `UserManager`, `Constant`
 * and the server's `signUps` then hold. Those objects are static state shared across tests, which
 * is why the ids are made unique with `System.nanoTime()`.
 */
package com.eldevan.brandmarket

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.eldevan.brandmarket.appendix.Constant
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.login.LoginActivity
import com.eldevan.brandmarket.modules.main.MainActivity
import com.facebook.login.LoginManager
import com.linecorp.linesdk.auth.LineLoginApi
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    private fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun assertMainStarted() {
        // Skips any other activities started first and fails after the `waitFor` timeout if the
        // main screen never starts.
        waitForStarted(MainActivity::class.java)
    }

    @Test
    fun guestGetsANewIdAndTheMainScreenWithTokenAndSoundChannelReady() {
        val login = openLogin()
        login.guest_button.performClick()
        // The guest id is set during the click itself, before the main screen is started.
        assertNotEquals("", Constant.guest_id)
        assertMainStarted()
        val firstGuest = Constant.guest_id
        login.guest_button.performClick()
        // Each guest click produces a fresh id rather than reusing the last one.
        assertNotEquals(firstGuest, Constant.guest_id)

        // The FCM token arrives asynchronously, so it is polled for.
        waitFor("the FCM token") { Constant.FCM_TOKEN.isNotEmpty() }
        val channel = (login.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel("1234")
        // Channel `1234` must play the app's raw `sound` resource; its URI ends with that
        // resource's id.
        assertTrue(channel.sound.toString().endsWith("/" + R.raw.sound))
    }

    @Test
    fun closeOpensTheMainScreenAndASignedInUserGoesStraightOn() {
        openLogin().close_button.performClick()
        assertMainStarted()

        // A stored id alone counts as signed in, so opening the login screen again forwards
        // straight to the main screen.
        UserManager.id = "0001234"
        openLogin()
        assertMainStarted()
    }

    /**
     * A null `id` leaves out the user-id extra entirely; the profile is passed as a JSON string.
     */
    private fun facebookResult(login: LoginActivity, id: String?, first: String) {
        login.login_button.performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(LoginManager.REQUEST_CODE, request.requestCode)
        val account = Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token-$id")
                .putExtra(LoginManager.EXTRA_PROFILE, """{"email":"$first@example.com","first_name":"$first","last_name":"Lee","name":"$first Lee"}""")
        if (id != null) account.putExtra(LoginManager.EXTRA_USER_ID, id)
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, account)
    }

    @Test
    fun facebookSignsUpANewUserAndSignsInAKnownOne() {
        // A new id each run makes the first attempt a sign-up, shown by `signUps` gaining
        // `facebook:<id>`.
        val id = "fb" + System.nanoTime()
        facebookResult(openLogin(), id, "Ann")
        assertMainStarted()
        assertTrue(server.signUps.contains("facebook:$id"))
        assertEquals(id, UserManager.id)
        // The expected name joins first and last names with no space, so `Ann` and `Lee` give
        // `AnnLee`.
        assertEquals("AnnLee", UserManager.name)
        assertEquals("Ann@example.com", UserManager.email)

        UserManager.logout()
        // Logging out and returning with the same id takes the known-user path, and the id is
        // restored.
        facebookResult(openLogin(), id, "Ann")
        assertMainStarted()
        assertEquals(id, UserManager.id)
    }

    @Test
    fun facebookAnswerWithAnErrorCodeShowsTheServersMessage() {
        // The profile comes back without an id, which the server refuses.
        val login = openLogin()
        login.login_button.performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        // An empty user id with an empty profile is refused; the toast is the server's own
        // message, and nobody is signed in.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "").putExtra(LoginManager.EXTRA_TOKEN, "t").putExtra(LoginManager.EXTRA_PROFILE, "{}"))
        assertEquals("id is missing", waitForToast())
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun lineSignInStoresTheUserAndCancelShowsError() {
        val login = openLogin()
        login.btn_login_line.performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(LineLoginApi.ACTION_LOGIN, request.intent.action)
        // A cancelled LINE result with no data shows the toast `error` and leaves the user signed
        // out.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("error", waitForToast())
        assertFalse(UserManager.isLogin())

        val id = "U" + System.nanoTime()
        login.btn_login_line.performClick()
        // A successful result stores the display name and the picture URL as the profile URL, and
        // signs up `line:<id>`.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putExtra(LineLoginApi.EXTRA_USER_ID, id).putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token")
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Somsri").putExtra(LineLoginApi.EXTRA_PICTURE_URL, "http://127.0.0.1/p.png"))
        assertMainStarted()
        assertTrue(server.signUps.contains("line:$id"))
        assertEquals("Somsri", UserManager.name)
        assertEquals("http://127.0.0.1/p.png", UserManager.profileURL)
    }
}
