package ir.jalrifen.note

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ir.jalrifen.note.view.MainPage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command: launches MainPage as the launcher intent does, lets the first-launch
 * dialog type and the splash run, and for each screen writes target/screens/NAME.png and prints its
 * texts. Excluded from the test run; started with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainPage::class.java).setup().get()
        looper.idleFor(Duration.ofMillis(300))
        screen("1-splash", activity.window.decorView)
        // The support message types at 70 ms a character; the splash moves on after 1 s meanwhile.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        looper.idleFor(Duration.ofSeconds(30))
        screen("2-support-dialog", activity.window.decorView, dialog)
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        screen("3-main", activity.window.decorView)
    }

    private fun screen(name: String, root: View, dialog: android.app.Dialog? = null) {
        looper.idle()
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        val texts = mutableListOf<String>()
        collect(root, texts)
        if (dialog != null) {
            val top = dialog.window!!.decorView
            canvas.save()
            canvas.translate(((root.width - top.width) / 2).toFloat(), ((root.height - top.height) / 2).toFloat())
            top.draw(canvas)
            canvas.restore()
            collect(top, texts)
        }
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name (${file.absolutePath})")
        texts.forEach { println("  $it") }
    }

    private fun collect(view: View, into: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty())) {
            into += if (view.text.isNotEmpty()) view.text.toString() else "(hint) ${view.hint}"
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }
}
