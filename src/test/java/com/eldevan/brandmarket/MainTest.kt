/*
 * Tests the main screen: tab titles, the floating button opening Unity, the location report, the
 * web pages and the nearest-shop list. Location comes from `giveLocation` or `turnOnGps`, which
 * set the shadow location manager and the shared geocoder before the screen is opened. Server
 * effects are found by comparing the size of `server.locations` before and after.
 */
package com.eldevan.brandmarket

import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import com.eldevan.brandmarket.appendix.Constant
import com.eldevan.brandmarket.modules.login.LoginActivity
import com.eldevan.brandmarket.modules.main.MainActivity
import com.unity3d.player.UnityPlayerNativeActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainTest : AppTest() {

    @Test
    fun everyTabShowsItsTitleAndTheFabOpensUnityOnlyOnce() {
        val main = openMain()
        val tabs = mapOf(R.id.navigation_map to R.string.title_map, R.id.navigation_product to R.string.title_product,
                R.id.navigation_scan to R.string.title_scan, R.id.navigation_me to R.string.title_profile, R.id.navigation_home to R.string.title_home)
        // Each tab puts its title string into `message`; home comes last, so the screen ends on
        // home.
        for ((tab, title) in tabs) {
            main.navigation.selectedItemId = tab
            assertEquals(main.getString(title), main.message.text.toString())
        }
        // With the flag set, the first tap opens Unity; the second tap starts nothing more.
        Constant.ANATOMY_FIRST_OPEN = true
        main.fab.performClick()
        waitForStarted(UnityPlayerNativeActivity::class.java)
        main.fab.performClick()
        // `generateSequence` drains every remaining started intent, so a second Unity start
        // anywhere in the queue fails the test.
        assertTrue(generateSequence { nextStarted() }.none { it.component?.className == UnityPlayerNativeActivity::class.java.name })
    }

    @Test
    fun aSignedInMembersLocationAndAddressReachTheServer() {
        signInMember()
        giveLocation()
        val before = server.locations.size
        openMain()
        waitFor("the location report") { server.locations.size > before }
        val sent = server.locations.last()
        // The default 13.7460 is sent as `13.746`, and 100.5350 as `100.535`, with no trailing
        // zero.
        assertEquals("13.746", sent["lat"])
        assertEquals("100.535", sent["lng"])
        // The place is the geocoder's address parts joined with no separators, in the order the
        // app builds them.
        assertEquals("12ซอยสยามปทุมวันปทุมวันกรุงเทพมหานคร10330", sent["place"])
        assertEquals("0001234", sent["member"])
    }

    @Test
    fun aMainScreenStoppedBeforeAnyFixKeepsOneLocationRequest() {
        signInMember()
        // GPS is on and allowed, but no fix is ever given, so the request stays open.
        val locations = turnOnGps()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // A full pause, stop, restart and resume must not leave a second GPS request registered.
        controller.pause().stop().restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun homeLoadsItsPageAndBlankPageOpensLogin() {
        val main = openMain()
        val webView = main.findViewById<WebView>(R.id.webview)
        assertEquals(main.getString(R.string.home_page_url), shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        // Finishing the home page hides the loading animation.
        client.onPageFinished(webView, main.getString(R.string.home_page_url))
        assertEquals(View.GONE, main.findViewById<View>(R.id.loading_screen_lottie).visibility)

        // `true` means the WebView does not load the blank page itself; instead the app starts the
        // login screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://127.0.0.1:8808/web/blank.html")))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun partnerTabListsTheShopsNearestFirst() {
        // The fix is at Siam, so the list sorted by distance must begin with the Siam shop.
        giveLocation()
        val main = openMain()
        main.navigation.selectedItemId = R.id.navigation_map
        // The adapter is set only after the shops load, so this waits for it.
        waitFor("the shop list") { main.findViewById<ListView>(R.id.shop_list)?.adapter != null }
        val list = main.findViewById<ListView>(R.id.shop_list)
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Everything from ` (` on is dropped, so only the order of the shop names is compared.
        assertEquals(listOf("ร้านสยาม", "ร้านสีลม", "ร้านบางนา", "ร้านเชียงใหม่"), rows.map { it.substringBefore(" (") })
        // The first row ends with a newline followed by its branch name.
        assertTrue(rows[0].endsWith("\nสาขาสยามสแควร์"))
    }

    @Test
    fun productTabShowsTheProductPage() {
        val main = openMain()
        main.navigation.selectedItemId = R.id.navigation_product
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.product_page_url), shadowOf(main.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
