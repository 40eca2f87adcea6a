/*
 * Robolectric tests of MainPage's start and its options menu. On a first launch the splash
 * destination comes first with a dialog whose message grows over time; the cart database is then
 * seeded and navigation moves to the main destination. A rotation during that splash must still
 * end on main with the rows seeded once. Each menu item must start its own screen. The checks
 * depend on the order and sizes of the idle steps between them.
 */
package ir.jalrifen.note

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import ir.jalrifen.note.AppDriver.idle
import ir.jalrifen.note.AppDriver.prefs
import ir.jalrifen.note.model.SSaveKey
import ir.jalrifen.note.view.ActivityAbout
import ir.jalrifen.note.view.ActivityAttribute
import ir.jalrifen.note.view.ActivityGuide
import ir.jalrifen.note.view.ActivitySupport
import ir.jalrifen.note.view.MainPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartAndMenuTest {

    @Test
    fun firstLaunchShowsSplashSupportDialogThenMain() {
        val activity = Robolectric.buildActivity(MainPage::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Straight after setup the navigation graph is still on the splash destination.
        assertEquals(R.id.splashFragment, nav.currentDestination!!.id)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The flag is already stored while the dialog is still on screen.
        assertTrue(prefs("MyPreferences").getBoolean("isDialogShown", false))

        idle(700)
        val message = dialog.findViewById<TextView>(android.R.id.message)!!
        // After 700 ms the message starts with its greeting but is shorter than 20 characters, so
        // its text is still being filled in.
        assertTrue(message.text.toString(), message.text.startsWith("سلام") && message.text.length < 20)

        idle(400)
        // By 1100 ms in total the splash has ended and navigation is on the main destination.
        assertEquals(R.id.mainFragment, nav.currentDestination!!.id)
        assertTrue(activity.getDatabasePath("cart").exists())
        // Exactly 80 cart rows are expected; blockingGet waits for the DAO's result on the test
        // thread.
        assertEquals(80, App.appDB!!.provideCartDao().getCarts().blockingGet().size)
        assertEquals("true", SSaveKey.retrieve(activity, "datainsert"))

        idle(30_000)
        assertTrue(message.text.startsWith("سلام، \nنام من آی تال است"))
        assertTrue(message.text.endsWith("در توسعه و بهبود این برنامه سهیم باشید."))
        // The positive button must both close the dialog and start the support screen, checked
        // after a short idle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertFalse(dialog.isShowing)
        assertEquals(ActivitySupport::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun turningThePhoneDuringTheFirstSplashStillSeedsAndOpensMain() {
        val controller = Robolectric.buildActivity(MainPage::class.java).setup()
        idle(500)
        // The activity is recreated 500 ms into the splash, before the 1100 ms mark at which the
        // first test reaches main.
        controller.recreate()
        idle(1100)
        // After recreate, get returns the new activity, so the navigation controller must be taken
        // from it.
        val nav = (controller.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        assertEquals(R.id.mainFragment, nav.currentDestination!!.id)
        // A count of 80 rather than a multiple of it shows that the rotation neither skipped the
        // seeding nor ran it twice.
        assertEquals(80, App.appDB!!.provideCartDao().getCarts().blockingGet().size)
    }

    @Test
    fun optionsMenuOpensEachScreen() {
        val activity = AppDriver.mainPage()
        idle(100)
        // The menu is read from the toolbar that holds the support action bar.
        val menu = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu
        mapOf(
            R.id.alarm to Alarm::class.java,
            R.id.traitApp to ActivityAttribute::class.java,
            R.id.darbare to ActivityAbout::class.java,
            R.id.guide to ActivityGuide::class.java,
            R.id.support to ActivitySupport::class.java,
        ).forEach { (id, screen) ->
            activity.onOptionsItemSelected(menu.findItem(id))
            // mapOf keeps insertion order, and each nextStartedActivity call consumes one intent,
            // so every item is matched with the screen it started.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
