package com.eldevan.brandmarket

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.facebook.login.LoginManager
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer
import com.linecorp.linesdk.auth.LineLoginApi
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app as a user does, from the launcher activity, with the local server running, and
 * prints each screen (saved as PNG under target/screens too). Not a test: the README's start
 * command runs it. It plays the host too: the user allows every permission the manifest asks for,
 * the device has a back camera and a step counter, started activities are kept on a stack (a
 * finished one's result goes to the one below, shown again) and a shown WebView's page finishes
 * loading. -Dclicks="step,step,..." plays the user, the device and the outside apps, in order:
 * id (click), id=text or id=@id (type text, or what that other view shows), pick=TEXT (item or
 * button of the shown dialog or popup menu), back, link=URL (a tap on a link in the shown WebView),
 * gps=LAT:LNG, steps=N, qr=TEXT (the shown scanner's camera sees that QR code), photo=FILE (the
 * gallery or camera hands back a photo whose text the recognizer reads from FILE),
 * facebook=ID:FIRST:LAST:EMAIL, line=ID:NAME, facebook=cancel, line=cancel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    /** An activity on the stack, with the start that opened it. */
    private class Entry(val controller: ActivityController<out Activity>, val start: IntentForResult?) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    private val stack = ArrayList<Entry>()
    private val shown: Activity get() = stack.last().activity
    /** The last request of the shown activity to an outside app (provider, gallery, camera), not yet answered. */
    private var asked: IntentForResult? = null
    private val app = RuntimeEnvironment.getApplication()
    private val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
    private val finishedPages = HashMap<WebView, String>()
    private var screen = 0

    @Test
    fun start() {
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(sensors).addSensor(stepCounter)
        open(IntentForResult(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1))
        show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        if (settle()) show()
        for (step in System.getProperty("clicks", "").split(",").filter { it.isNotBlank() }) {
            val (name, value) = step.split("=", limit = 2).let { it[0].trim() to it.getOrNull(1) }
            val done = when (name) {
                "back" -> { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.onBackPressed() ?: shown.onBackPressed(); "pressed Back" }
                "pick" -> pick(value!!)
                "link" -> link(value!!)
                "gps" -> value!!.split(":").map { it.toDouble() }.let { giveLocation(it[0], it[1]); "GPS fix at $value" }
                "steps" -> { shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, floatArrayOf(value!!.toFloat())).build()); "the step counter reports $value" }
                "qr" -> scan(value!!)
                "photo" -> photo(value!!)
                "facebook" -> if (value == "cancel") answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null) else value!!.split(":", limit = 4).let { (id, first, last, email) ->
                    answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, "facebook-$id")
                            .putExtra(LoginManager.EXTRA_PROFILE, JSONObject().put("first_name", first).put("last_name", last).put("name", "$first $last").put("email", email).toString()))
                }
                "line" -> if (value == "cancel") answer(LineLoginApi.ACTION_LOGIN, Activity.RESULT_CANCELED, null) else value!!.split(":", limit = 2).let { (id, displayName) ->
                    answer(LineLoginApi.ACTION_LOGIN, Activity.RESULT_OK, Intent().putExtra(LineLoginApi.EXTRA_USER_ID, id)
                            .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-$id").putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, displayName))
                }
                else -> clickOrType(name, value)
            }
            if (done == null) continue
            println("\n>>> $done")
            var changed = false
            do { repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100) } } while (settle().also { changed = changed || it })
            if (stack.isEmpty()) { println("\n>>> the app has closed"); break }
            if (changed || !done.startsWith("typed")) show()
        }
    }

    private fun view(name: String): View? = shown.findViewById<View>(shown.resources.getIdentifier(name, "id", shown.packageName))?.takeIf { it.isShown }

    private fun clickOrType(name: String, text: String?): String? {
        val view = view(name) ?: return println("\n>>> no $name on this screen").let { null }
        if (text == null) { view.performClick(); return "clicked $name" }
        // "=@id" types what the view of that id shows, as a user copies the captcha.
        shadowOf(shown).setCurrentFocus(view)
        (view as EditText).setText(if (text.startsWith("@")) (view(text.substring(1)) as TextView).text else text)
        return "typed into $name"
    }

    /** Chooses the item or button with this text in the shown dialog, or the item of the shown popup menu. */
    private fun pick(text: String): String? {
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        if (dialog != null) {
            val views = all(dialog.window!!.decorView)
            views.filterIsInstance<AbsListView>().forEach { list ->
                val position = (0 until list.adapter.count).firstOrNull { list.adapter.getItem(it).toString() == text }
                if (position != null) { list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position)); return "picked $text" }
            }
            views.filterIsInstance<Button>().firstOrNull { it.isShown && it.text.toString() == text }?.let { it.performClick(); return "picked $text" }
        }
        val popup = ShadowPopupMenu.getLatestPopupMenu()?.takeIf { shadowOf(it).isShowing }
        val item = popup?.menu?.let { menu -> (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title.toString() == text } }
        if (item != null) { shadowOf(popup).onMenuItemClickListener?.onMenuItemClick(item); popup.dismiss(); return "picked $text" }
        return println("\n>>> no $text to pick on this screen").let { null }
    }

    /** A tap on a link to this URL in the shown WebView: its WebViewClient may take it over, else the WebView loads it. */
    private fun link(url: String): String? {
        val web = all(shown.window.decorView).filterIsInstance<WebView>().firstOrNull { it.isShown } ?: return println("\n>>> no web page on this screen").let { null }
        if (shadowOf(web).webViewClient?.shouldOverrideUrlLoading(web, request(url)) != true) web.loadUrl(url)
        return "tapped a link to $url"
    }

    /** The camera of the shown scanner sees a QR code of this text, in one preview frame. */
    private fun scan(text: String): String? {
        val camera = runCatching { shown.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(shown) as Camera? }.getOrNull()
                ?: return println("\n>>> no camera preview on this screen").let { null }
        val size = camera.parameters.previewSize
        shadowOf(camera).invokePreviewCallback(previewFrame(size.width, size.height, text))
        return "the camera sees a QR code of $text"
    }

    /** The gallery or the camera hands back a photo; the recognizer reads the text of this file off it. */
    private fun photo(textFile: String): String? {
        val request = asked?.takeIf { it.intent.action == Intent.ACTION_PICK || it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
                ?: return println("\n>>> no photo asked for").let { null }
        System.setProperty(FirebaseVisionTextRecognizer.TEXT_FILE_PROPERTY, File(textFile).absolutePath)
        val photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val picked = File("target/photo.png").takeIf { request.intent.action == Intent.ACTION_PICK }
        (picked?.outputStream() ?: app.contentResolver.openOutputStream(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!).use {
            photo.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return answer(request.intent.action!!, Activity.RESULT_OK, picked?.let { Intent().setData(Uri.fromFile(it)) })
    }

    /** The outside app that the shown activity asked (for this action) answers, and the activity comes back. */
    private fun answer(action: String, resultCode: Int, data: Intent?): String? {
        val request = asked?.takeIf { it.intent.action == action } ?: return println("\n>>> nothing asked for $action").let { null }
        asked = null
        back(stack.last(), request, resultCode, data)
        return "$action answered ${if (resultCode == Activity.RESULT_OK) "OK" else "cancelled"}"
    }

    /** Opens what the app started, closes finished activities and hands their results down; true when the stack changed. */
    private fun settle(): Boolean {
        if (stack.isEmpty()) return false
        val before = stack.toList()
        // Newest first: the last request to an outside app replaces an unanswered one; the last started activity opens.
        val started = generateSequence { shadowOf(shown).nextStartedActivityForResult }.toList()
        started.firstOrNull { it.intent.component == null && it.requestCode >= 0 }?.let { asked = it; cover(stack.last()) }
        started.firstOrNull { it.intent.component != null }?.let { open(it) }
        stack.filter { it !== stack.last() && it.activity.isFinishing }.forEach { close(it) }
        while (stack.isNotEmpty() && shown.isFinishing) {
            val done = stack.last()
            close(done)
            if (stack.isEmpty()) break
            val start = done.start?.takeIf { it.requestCode >= 0 }
            back(stack.last(), start, shadowOf(done.activity).resultCode, shadowOf(done.activity).resultIntent)
        }
        return stack != before
    }

    private fun open(start: IntentForResult) {
        if (start.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { close(it) } else stack.lastOrNull()?.let { cover(it) }
        val type = Class.forName(start.intent.component!!.className).asSubclass(Activity::class.java)
        stack.add(Entry(Robolectric.buildActivity(type, start.intent).setup(), start))
    }

    /** Another activity or app covers this one. */
    private fun cover(entry: Entry) {
        if (!entry.stopped) entry.controller.pause().stop()
        entry.stopped = true
    }

    /** The activity comes back to the front, with the result of what it started, if it asked for one. */
    private fun back(entry: Entry, request: IntentForResult?, resultCode: Int, data: Intent?) {
        if (entry.stopped) entry.controller.restart()
        if (request != null) shadowOf(entry.activity).receiveResult(request.intent, resultCode, data)
        if (entry.stopped) entry.controller.resume()
        entry.stopped = false
    }

    private fun close(entry: Entry) {
        cover(entry)
        entry.controller.destroy()
        stack.remove(entry)
    }

    private fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    private fun show() {
        val activity = shown
        val root = activity.window.decorView
        // The browser finishes loading each new page of a shown WebView.
        all(root).filterIsInstance<WebView>().filter { it.isShown && it.url != null && finishedPages[it] != it.url }.forEach {
            finishedPages[it] = it.url!!
            shadowOf(it).webViewClient?.onPageFinished(it, it.url)
        }
        println("\n=== screen ${++screen}: ${activity.javaClass.simpleName} (${activity.title}) ===")
        print(root, "")
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { println("dialog:"); print(it.window!!.decorView, "  ") }
        ShadowPopupMenu.getLatestPopupMenu()?.takeIf { shadowOf(it).isShowing }?.menu?.let { menu -> println("popup menu: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title }) }
        asked?.let { println("waiting for another app: ${it.intent.action}") }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        ShadowToast.reset()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(screen, activity.javaClass.simpleName))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(saved ${file.path})")
    }

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.let { (it.text.takeIf { t -> t.isNotEmpty() } ?: it.hint)?.toString()?.replace("\n", " / ") } ?: (view as? WebView)?.url
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { ": $it" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
