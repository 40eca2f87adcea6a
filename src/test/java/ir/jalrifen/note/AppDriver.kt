package ir.jalrifen.note

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import ir.jalrifen.note.view.MainFragment
import ir.jalrifen.note.view.MainPage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** What the tests of lessons, exercise, recorder, tuner and players share. */
object AppDriver {
    val app get() = RuntimeEnvironment.getApplication() as App
    val dao get() = App.appDB!!.provideCartDao()

    /** Runs the main looper for [ms] of the paused clock (SystemClock and System.currentTimeMillis move). */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Launches MainPage as the launcher does on the second launch of the day (a currentDate saved),
     * past the first-launch dialog, until the splash has seeded the lessons and shown MainFragment,
     * which is still typing its months-left line with its 4 s reminder to come.
     */
    fun openApp(): MainPage {
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        prefs("MyPrefs").edit().putString("currentDate", now).commit()
        return mainPage().also { idle(1100) }
    }

    /** The controller of the MainPage last launched, to pause and resume it. */
    lateinit var pageController: ActivityController<MainPage>

    /** MainPage as the launcher starts it, with the first-launch support dialog already seen. */
    fun mainPage(): MainPage {
        prefs("MyPreferences").edit().putBoolean("isDialogShown", true).commit()
        pageController = Robolectric.buildActivity(MainPage::class.java)
        return pageController.setup().get()
    }

    /** MainFragment, which the splash opens after 1 s. */
    fun mainFragment(): MainFragment {
        val host = mainPage().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        idle(1100)
        return host.childFragmentManager.primaryNavigationFragment as MainFragment
    }

    fun MainFragment.shown(): String =
        requireView().findViewById<TextView>(R.id.randomTextView).text.toString()

    /** Taps a MainFragment button that leaves for another activity and builds that activity from the app's own intent. */
    fun <T : Activity> MainPage.open(buttonId: Int, type: Class<T>): T {
        findViewById<Button>(buttonId).performClick()
        val intent = shadowOf(this).nextStartedActivity
        require(intent.component?.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A private field of the app's object, for state the screen does not show (players, recorder paths). */
    @Suppress("UNCHECKED_CAST")
    fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
}
