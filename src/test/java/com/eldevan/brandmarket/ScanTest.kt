/*
 * Covers the QR scan flow from the Scan tab and from the More tab's scan button, down to what
 * reaches the server and the toast the user sees. The main activity starts ScanActivity for a
 * result. scanned() answers that request as the scanner would, with RESULT_SCANNED and the text,
 * or with RESULT_CANCELED when the text is null. The server keeps each scan it receives in
 * server.scans, so the tests compare its last entry or its size. The last test drives ScanActivity
 * itself through the preview frames of a shadowed camera.
 */
package com.eldevan.brandmarket

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Looper
import android.widget.Button
import com.eldevan.brandmarket.modules.login.LoginActivity
import com.eldevan.brandmarket.modules.main.MainActivity
import com.eldevan.brandmarket.modules.scan.ScanActivity
import com.eldevan.brandmarket.modules.scan.ScanFragment
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

class ScanTest : AppTest() {

    /**
     * Idling the main looper runs the tab's fragment transaction, so the Scan tab's button exists
     * before it is returned.
     */
    private fun scanTab(): MainActivity {
        val main = openMain()
        main.navigation.selectedItemId = R.id.navigation_scan
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** Opens the More tab and waits for the member's profile on it. */
    private fun moreTab(main: MainActivity) {
        main.navigation.selectedItemId = R.id.navigation_me
        waitFor("the profile") { main.findViewById<Button>(R.id.me_bt)?.isShown == true }
    }

    /** Answers the scan that the app asked for, as ScanActivity would. */
    private fun scanned(main: MainActivity, text: String?) {
        // Takes the pending start-for-result, so each call answers one scan request and checks
        // that the last click started ScanActivity.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, request.intent.component!!.className)
        // receiveResult delivers the result under the request's code, as happens when ScanActivity
        // finishes.
        if (text == null) shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        else shadowOf(main).receiveResult(request.intent, ScanActivity.RESULT_SCANNED, Intent().putExtra("ScanResult", text))
    }

    @Test
    fun signedOutTheScanButtonOpensLogin() {
        // Signed out, the scan button leads to LoginActivity instead of the scanner.
        scanTab().findViewById<Button>(R.id.btn).performClick()
        waitForStarted(LoginActivity::class.java)
    }

    @Test
    fun aScanFromTheScanTabReachesTheServerWithTheLocation() {
        signInMember()
        giveLocation()
        val main = scanTab()
        main.findViewById<Button>(R.id.btn).performClick()
        // The code sent to the server is the qrcode parameter of the scanned URL, BM2026.
        scanned(main, "https://brandmarket.example/campaign?qrcode=BM2026")
        assertEquals("สแกนสำเร็จ ได้รับ 50 คะแนน", waitForToast())
        val scan = server.scans.last()
        assertEquals("BM2026", scan["qrcode"])
        assertEquals("0001234", scan["id"])
        assertEquals("13.746", scan["lat"])
        // The address is expected as a single string with no spaces.
        assertEquals("12ซอยสยามปทุมวันปทุมวันกรุงเทพมหานคร10330", scan["addressfull"])

        // Clearing the toasts makes waitForToast return the second scan's answer, not the first
        // one's.
        ShadowToast.reset()
        main.findViewById<Button>(R.id.btn).performClick()
        scanned(main, "https://brandmarket.example/campaign?qrcode=NOPE")
        // A code the server does not accept brings the server-problem toast instead of points.
        assertEquals("Server problem please try after sometime (5001).", waitForToast())
    }

    @Test
    fun afterAPauseTheScanTabFollowsTheLocationAgain() {
        signInMember()
        giveLocation()
        // Built with its own controller, unlike openMain, so the test can pause and resume the
        // activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.navigation.selectedItemId = R.id.navigation_scan
        shadowOf(Looper.getMainLooper()).idle()
        // After the pause and resume, a new fix must replace the earlier one, so the tab has to
        // follow the location again.
        controller.pause().resume()
        giveLocation(13.7300, 100.5400)
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<Button>(R.id.btn).performClick()
        scanned(main, "https://brandmarket.example/campaign?qrcode=BM2026")
        waitForToast()
        // The fix of 13.7300 reaches the server as the text 13.73.
        assertEquals("13.73", server.scans.last()["lat"])
    }

    /** Answers the scan, then leaves for the Home tab before the server's answer is back. */
    private fun leaveBeforeTheAnswer(main: MainActivity, text: String) {
        // Counting the scans first lets the wait below end once this particular scan has reached
        // the server.
        val before = server.scans.size
        scanned(main, text)
        // executePendingTransactions swaps in the Home tab at once, so the fragment that asked is
        // gone while its request is still out.
        main.navigation.selectedItemId = R.id.navigation_home
        main.supportFragmentManager.executePendingTransactions()
        waitFor("the scan to reach the server") { server.scans.size > before }
        // The sleep and the idle give the answer time to come back and its callbacks time to run,
        // so an answer that is dropped is not just late.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aScanAnsweredAfterItsTabWasLeftIsDropped() {
        signInMember()
        val main = scanTab()
        // Keeping a reference to the fragment lets its statusDisplay be read after it has been
        // replaced.
        val scanFragment = main.supportFragmentManager.findFragmentById(R.id.main_content_frame) as ScanFragment
        main.findViewById<Button>(R.id.btn).performClick()
        leaveBeforeTheAnswer(main, "https://brandmarket.example/campaign?qrcode=BM2026")
        // An empty status means the late answer was not shown on the fragment.
        assertEquals("", scanFragment.statusDisplay)

        moreTab(main)
        main.findViewById<Button>(R.id.scan_bt).performClick()
        leaveBeforeTheAnswer(main, "brandmarket/XMAS26")
        assertEquals("", main.moreFragment.statusDisplay)
    }

    @Test
    fun backingOutOfTheScannerChangesNothing() {
        signInMember()
        val main = scanTab()
        val before = server.scans.size
        main.findViewById<Button>(R.id.btn).performClick()
        // A null text cancels the scan, the same as backing out of the scanner.
        scanned(main, null)
        moreTab(main)
        main.findViewById<Button>(R.id.scan_bt).performClick()
        scanned(main, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getLatestToast())
        // The server's scan count is unchanged, so neither cancelled scan sent a request.
        assertEquals(before, server.scans.size)
    }

    @Test
    fun theMoreTabsScanButtonSendsTheCodeAfterTheSlash() {
        signInMember()
        val main = openMain()
        moreTab(main)
        main.findViewById<Button>(R.id.scan_bt).performClick()
        // For a text that is not a URL, the code sent is what follows the slash: XMAS26.
        scanned(main, "brandmarket/XMAS26")
        assertEquals("สแกนสำเร็จ ได้รับคูปองส่วนลด 10%", waitForToast())
        assertEquals("XMAS26", server.scans.last()["qrcode"])
    }

    @Test
    fun theScannerReadsAQrCodeFromTheCameraPreview() {
        // The camera permission and a back-facing camera let ScanActivity open its camera during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val controller = Robolectric.buildActivity(ScanActivity::class.java).setup()
        // The activity's private camera field is read by reflection to reach the shadowed Camera.
        val camera = ScanActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(controller.get()) as Camera
        val size = 240
        // The preview size is set to 240 by 240, the same size used to build the frames below.
        camera.parameters = camera.parameters.apply { setPreviewSize(size, size) }

        // A frame without a code is passed over; a frame of a code ends the scan with its text.
        shadowOf(camera).invokePreviewCallback(previewFrame(size, size))
        assertTrue(!controller.get().isFinishing)
        shadowOf(camera).invokePreviewCallback(previewFrame(size, size, "https://brandmarket.example/campaign?qrcode=BM2026"))
        assertTrue(controller.get().isFinishing)
        // The result carries the text under "ScanResult", the same extra that scanned() supplies
        // in the tab tests.
        assertEquals(ScanActivity.RESULT_SCANNED, shadowOf(controller.get()).resultCode)
        assertEquals("https://brandmarket.example/campaign?qrcode=BM2026", shadowOf(controller.get()).resultIntent.getStringExtra("ScanResult"))
    }
}
