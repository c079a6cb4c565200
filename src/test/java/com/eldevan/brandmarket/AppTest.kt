package com.eldevan.brandmarket

import android.app.Activity
import android.content.Intent
import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.robolectric.RuntimeEnvironment
import com.eldevan.brandmarket.dao.login.UserModel
import com.eldevan.brandmarket.manager.ContexterManager
import com.eldevan.brandmarket.manager.RetrofitManager
import com.eldevan.brandmarket.manager.UserManager
import com.eldevan.brandmarket.modules.main.MainActivity
import com.eldevan.brandmarket.service.ApiService
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import localserver.LocalServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocationManager
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/**
 * Runs the app under Robolectric against the local server of stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SharedGeocoder::class])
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

    /** A GPS fix (at Siam unless another place is given) and the geocoder's Siam address, as the device would give them. */
    fun giveLocation(latitude: Double = 13.7460, longitude: Double = 100.5350) {
        turnOnGps().simulateLocation(Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis() })
        SharedGeocoder.addresses = listOf(Address(Locale("th", "TH")).apply {
            subThoroughfare = "12"; thoroughfare = "ซอยสยาม"; subLocality = "เขตปทุมวัน"; adminArea = "กรุงเทพมหานคร"; postalCode = "10330"
        })
    }

    /** Location allowed and the GPS on, with no fix yet. */
    fun turnOnGps(): ShadowLocationManager {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply { setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
    }

    /** A tap on a link to this URL, as a WebViewClient is asked about it. */
    fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** A camera preview frame (NV21) of a flat grey picture, or of a QR code of this text. */
    fun previewFrame(width: Int, height: Int, text: String? = null): ByteArray {
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        val code = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, width, height) } ?: return frame
        for (y in 0 until height) for (x in 0 until width) frame[y * width + x] = if (code[x, y]) 0 else 255.toByte()
        return frame
    }

    fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()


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

/**
 * The device's geocoder: Robolectric's answers only on the Geocoder a test made, the app makes its own.
 */
@Implements(Geocoder::class)
class SharedGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses.take(maxResults)

    companion object {
        var addresses: List<Address> = emptyList()
    }
}
