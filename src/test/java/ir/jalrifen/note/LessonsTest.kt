/*
 * Drives the lessons grid and the practice history through the real main page under Robolectric,
 * checking what the app stores in its database and preferences against what it draws. Small
 * extensions on MainPage tap a view, go back, read a list row or read the percentage bar, and each
 * idles 100 ms so posted work settles before the next assertion. A first visit to the lessons
 * screen offers a one-time lesson choice, so tests that are not about it set dialog_shown first.
 * The history tests add Practice rows through dao and then reopen or resume the screen before
 * reading rows.
 */
package ir.jalrifen.note

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.jalrifen.note.AppDriver.dao
import ir.jalrifen.note.AppDriver.idle
import ir.jalrifen.note.AppDriver.openApp
import ir.jalrifen.note.AppDriver.prefs
import ir.jalrifen.note.model.Practice
import ir.jalrifen.note.model.SSaveKey
import ir.jalrifen.note.view.MainActivity
import ir.jalrifen.note.view.MainPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 6 and 7: the lessons grid (CoursesFragment) and the practice history (PracticeFragment). */
@RunWith(RobolectricTestRunner::class)
class LessonsTest {
    private fun MainPage.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle(100)
    }

    private fun MainPage.back() {
        onBackPressedDispatcher.onBackPressed()
        idle(100)
    }

    /** A laid-out row of the list on screen (both screens name their list rv_courses). */
    private fun MainPage.row(position: Int): View =
        findViewById<RecyclerView>(R.id.rv_courses).findViewHolderForAdapterPosition(position)!!.itemView

    /** The practice history, opened from the lessons screen while no attempt is saved yet. */
    private fun openEmptyHistory(): MainPage {
        // Marks the lesson choice as already offered, so the lessons screen opens without the
        // choice dialog.
        prefs("MyPrefs").edit().putBoolean("dialog_shown", true).commit()
        val page = openApp()
        page.tap(R.id.button_2)
        page.tap(R.id.practice_icon)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.empty).visibility)
        return page
    }

    /**
     * In the history rows the third argument shows as the course2 text, the second as the note
     * helper, the fourth as the score, the seventh as the time and the eighth as the course name.
     */
    private val passedAttempt = Practice(0, ".,..Do.4.,..Do.4.,..Do.4", 1, 100, 1, 0, "1403/01/02 10:00", "درس اول", 20, "18")

    private fun MainPage.percentage() = findViewById<ProgressBar>(R.id.progress_bar_percentage).progress

    @Test
    fun firstVisitUnlocksTheChosenLessonAndOpenLessonsStartTheExercise() {
        val page = openApp()
        page.tap(R.id.button_2)
        // The choice dialog is read only after six seconds of idle time; it lists 40 lessons.
        idle(6000)
        val choice = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(40, shadowOf(choice).items.size)
        shadowOf(choice).clickOnItem(1) // the second lesson is course 3
        idle(100)
        // Choosing item 1 opens course 3 as well as course 1, so courses 1 and 3 hold status 1 and
        // courses 2 and 4 stay 0.
        assertEquals(listOf(1, 0, 1, 0), (1..4).map { dao.getCourseInfo("$it").blockingGet().status })
        assertEquals("the history opens, still empty", View.VISIBLE, page.findViewById<View>(R.id.empty).visibility)

        page.back()
        // Rows 0 to 3 are courses 1 to 4, so the lock icon hides on exactly the two opened rows.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE),
            (0..3).map { page.row(it).findViewById<View>(R.id.lockIv).visibility })
        // Two open lessons out of 80 is 2.5 percent, and the bar reads 2.
        assertEquals(2, page.percentage()) // 2 of 80 open
        // A locked row only shows the toast and starts no activity.
        page.row(1).performClick()
        assertEquals("برای باز کردن قفل، باید مرحله قبلی را هفت بار با موفقیت انجام دهید", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)
        // An open row saves its course number, 3 here, under position and then starts
        // MainActivity.
        page.row(2).performClick()
        assertEquals("3", SSaveKey.retrieve(page, "position"))
        assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        page.back()
        // Going back and reopening the lessons screen must not raise a fresh dialog, so the latest
        // dialog is still the first one.
        page.tap(R.id.button_2)
        assertSame("no second choice", choice, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun percentageBarShowsTheShareOfOpenLessons() {
        prefs("MyPrefs").edit().putBoolean("dialog_shown", true).commit()
        val page = openApp()
        (2L..20L).forEach { dao.updateCourse(it, 1) }
        page.tap(R.id.button_2)
        assertEquals(25, page.percentage())
    }

    @Test
    fun historyOnScreenShowsAttemptsSavedMeanwhileWhenTheAppResumes() {
        val page = openEmptyHistory()
        // The attempt is saved while the empty history is on screen; the page is then paused and
        // resumed before its rows are read.
        dao.addPractise(passedAttempt)
        AppDriver.pageController.pause().resume()
        idle(100)
        assertEquals(View.GONE, page.findViewById<View>(R.id.empty).visibility)
        assertEquals("1403/01/02 10:00", page.row(0).findViewById<TextView>(R.id.practice_time).text.toString())
    }

    @Test
    fun historyListsEveryAttemptColouredByResult() {
        val page = openEmptyHistory()
        // The history is left before the two attempts are added, so it is built again when
        // practice_icon opens it.
        page.back()
        dao.addPractise(passedAttempt)
        dao.addPractise(Practice(0, ".,..Re.2.,..Do.2.,..Do.2.,..Do.2", 2, 75, 0, 0, "1403/01/03 11:30", "درس اول", 14, "30"))
        page.tap(R.id.practice_icon)
        assertEquals(View.GONE, page.findViewById<View>(R.id.empty).visibility)
        val ids = listOf(R.id.practice_time, R.id.practice_course, R.id.practice_course2, R.id.practice_notehelper, R.id.practice_score)
        // Each row is read as five texts in the order of ids, and row 0 holds the first attempt
        // saved.
        val shown = (0..1).map { row -> ids.map { page.row(row).findViewById<TextView>(it).text.toString() } }
        assertEquals(listOf(
            listOf("1403/01/02 10:00", "درس اول", "1", ".,..Do.4.,..Do.4.,..Do.4", "100"),
            listOf("1403/01/03 11:30", "درس اول", "2", ".,..Re.2.,..Do.2.,..Do.2.,..Do.2", "75")), shown)
        val colours = (0..1).map { page.row(it).findViewById<TextView>(R.id.practice_score).currentTextColor }
        // The attempt scored 100 shows its score in the primary colour, the one scored 75 in red.
        assertEquals(listOf(page.getColor(R.color.primary), page.getColor(R.color.red)), colours)
    }
}
