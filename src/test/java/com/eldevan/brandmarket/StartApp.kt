package com.eldevan.brandmarket

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.eldevan.brandmarket.modules.splash.SplashScreenActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app as a user does, from the launcher activity, with the local server running, and
 * prints each screen (saved as PNG under target/screens too). Not a test: the README's start
 * command runs it. -Dclicks="id,id=text,id=@id,..." clicks views by id, or types text, or what another view shows, into them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    private var shown: Activity? = null
    private var screen = 0

    @Test
    fun start() {
        show(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        follow()
        for (step in System.getProperty("clicks", "").split(",").filter { it.isNotBlank() }) {
            val (name, text) = step.split("=", limit = 2).let { it[0].trim() to it.getOrNull(1) }
            val view = shown!!.findViewById<View>(shown!!.resources.getIdentifier(name, "id", shown!!.packageName))
            if (view == null || !view.isShown) { println("\n>>> no $name on this screen"); continue }
            // "=@id" types what the view of that id shows, as a user copies the captcha.
            val typed = if (text?.startsWith("@") == true) shown!!.findViewById<TextView>(shown!!.resources.getIdentifier(text.substring(1), "id", shown!!.packageName)).text else text
            if (typed != null) { shadowOf(shown).setCurrentFocus(view); (view as EditText).setText(typed); repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }; if (follow()) println("\n>>> typed into $name"); continue }
            view.performClick()
            println("\n>>> clicked $name")
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100) }
            if (!follow()) show(shown!!)
        }
    }

    /** Opens the activity the app started last, if it started one. */
    private fun follow(): Boolean {
        var next: android.content.Intent? = null
        while (true) next = (nextStarted() ?: break).takeIf { it.component != null } ?: next
        val intent = next ?: return false
        show(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get())
        return true
    }

    private fun show(activity: Activity) {
        shown = activity
        val root = activity.window.decorView
        println("\n=== screen ${++screen}: ${activity.javaClass.simpleName} (${activity.title}) ===")
        print(root, "")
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
        val text = (view as? TextView)?.let { (it.text.takeIf { t -> t.isNotEmpty() } ?: it.hint)?.toString()?.replace("\n", " / ") }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { ": $it" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
