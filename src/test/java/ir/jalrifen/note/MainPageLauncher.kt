package ir.jalrifen.note

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.widget.TextView
import ir.jalrifen.note.view.MainFragment
import ir.jalrifen.note.view.MainPage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as the launcher does and moves the paused main looper on. */
internal object MainPageLauncher {
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun prefs(name: String): SharedPreferences =
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    /** MainPage with the first-launch support dialog already seen. */
    fun mainPage(): MainPage {
        prefs("MyPreferences").edit().putBoolean("isDialogShown", true).commit()
        return Robolectric.buildActivity(MainPage::class.java).setup().get()
    }

    /** MainFragment, which the splash opens after 1 s. */
    fun mainFragment(): MainFragment {
        val host = mainPage().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        idle(1100)
        return host.childFragmentManager.primaryNavigationFragment as MainFragment
    }

    fun MainFragment.shown(): String =
        requireView().findViewById<TextView>(R.id.randomTextView).text.toString()
}
