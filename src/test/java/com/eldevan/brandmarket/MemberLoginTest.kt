/*
 * Tests member sign-in: code, password and phone go to `MemberLoginActivity`, which asks the
 * server and then opens `VerifyCaptchaActivity` with the member and the phone number. That captcha
 * screen is launched from the captured intent, and its typed text is checked as it changes. A
 * correct captcha stores the user, opens an app API session and registers the device, all of which
 * are read back from `server`.
 */
package com.eldevan.brandmarket

import com.eldevan.brandmarket.dao.login.UserModel
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.login.MemberLoginActivity
import com.eldevan.brandmarket.modules.login.otp.VerifyCaptchaActivity
import com.eldevan.brandmarket.modules.main.MainActivity
import com.eldevan.brandmarket.service.ApiService
import kotlinx.android.synthetic.main.activity_member_login.*
import kotlinx.android.synthetic.main.activity_verify_captcha.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MemberLoginTest : AppTest() {

    /**
     * Fills all three fields and taps sign-in; every test starts here.
     */
    private fun signIn(code: String, password: String, phone: String): MemberLoginActivity {
        val activity = Robolectric.buildActivity(MemberLoginActivity::class.java).setup().get()
        activity.user_tx.setText(code)
        activity.pass_tx.setText(password)
        activity.phone_et.setText(phone)
        activity.member_button.performClick()
        return activity
    }

    @Test
    fun anEmptyFieldIsRefusedBeforeAnyRequest() {
        // An empty phone number is refused with a toast on the tap itself, before anything is
        // sent.
        signIn("1234", "1234", "")
        assertEquals("กรุณากรอกข้อมูลให้ครบถ้วน", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        signIn("1234", "wrong", "0812345678")
        assertEquals("รหัสสมาชิกหรือรหัสผ่านไม่ถูกต้อง", waitForToast())
        assertFalse(UserManager.isLogin())
    }

    @Test
    fun aShortCodeIsZeroPaddedAndOpensTheCaptchaWithMobileAndUser() {
        signIn("1234", "1234", "0811111111")
        val intent = waitForStarted(VerifyCaptchaActivity::class.java)
        assertEquals("0811111111", intent.getStringExtra("mobile"))
        val user = intent.getSerializableExtra("user") as UserModel
        // A four-digit code is zero-padded to seven digits: `1234` becomes `0001234`.
        assertEquals("0001234", user.mcode)
        assertEquals("สมชาย ใจดี", user.name_t)
        assertEquals("1234", user.ps)
    }

    private fun captcha(): VerifyCaptchaActivity {
        // `42` pads to `0000042`, which the success test expects as the stored id.
        signIn("42", "secret", "0899999999")
        val activity = launch(waitForStarted(VerifyCaptchaActivity::class.java), VerifyCaptchaActivity::class.java)
        // The user types into the field, which has the focus (Robolectric keeps it in the shadow).
        activity.otp_et.requestFocus()
        // Focus is set in the shadow as well, so the activity sees the field as focused.
        shadowOf(activity).setCurrentFocus(activity.otp_et)
        return activity
    }

    @Test
    fun aWrongCaptchaIsRefusedAndRequestAgainRenewsIt() {
        val activity = captcha()
        val shown = activity.otp_title_tv.text.toString()
        assertEquals(6, shown.length)
        // Picks a six-character text that is sure to differ from the captcha shown.
        activity.otp_et.setText(if (shown == "AAAAAA") "BBBBBB" else "AAAAAA")
        // The check runs as soon as the text changes, so the toast is there at once.
        assertEquals("รหัส Captcha ไม่ถูกต้อง", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.isLogin())

        // Twenty renewals must show at least two different codes, so one chance repeat cannot fail
        // the test.
        val codes = (1..20).map { activity.request_again.performClick(); activity.otp_title_tv.text.toString() }.toSet()
        assertTrue(codes.size > 1)
    }

    @Test
    fun theRightCaptchaStoresTheMemberOpensASessionAndRegistersTheDevice() {
        val activity = captcha()
        activity.otp_et.setText(activity.otp_title_tv.text.toString())
        waitForStarted(MainActivity::class.java)
        assertEquals("0000042", UserManager.id)
        assertEquals("มานี มีนา", UserManager.name)
        assertTrue(server.sessions.containsValue("0000042"))
        // The device is registered for this member with type `2`.
        assertTrue(server.devices.any { it["member"] == "0000042" && it["type"] == "2" })
        // The session is the app API's: messages answer, and signing out ends it.
        val api = RetrofitManager.getInstance().retrofitWithoutCacheBrain.create(ApiService::class.java)
        // The session is accepted: the message list answers with a count of `1`.
        assertEquals("1", api.getMsgList().blockingFirst().count)
        UserManager.logout()
        assertFalse(UserManager.isLogin())
        // After logout the call must fail with HTTP 403; success maps to an empty string, so the
        // `takeIf` is non-null only for 403.
        assertNotEquals(null, api.getMsgList().map { "" }.onErrorReturn { (it as retrofit2.HttpException).code().toString() }.blockingFirst().takeIf { it == "403" })
    }
}
