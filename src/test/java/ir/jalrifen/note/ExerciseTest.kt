package ir.jalrifen.note

import android.content.Intent
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.shape.MaterialShapeDrawable
import ir.jalrifen.note.AppDriver.app
import ir.jalrifen.note.AppDriver.dao
import ir.jalrifen.note.AppDriver.idle
import ir.jalrifen.note.AppDriver.openApp
import ir.jalrifen.note.AppDriver.prefs
import ir.jalrifen.note.model.Course
import ir.jalrifen.note.model.Practice
import ir.jalrifen.note.model.SSaveKey
import ir.jalrifen.note.view.MainActivity
import ir.jalrifen.note.view.Note
import ir.jalrifen.note.view.NoteParser
import com.jsibbold.zoomage.ZoomageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 8, the note-reading exercise, with its scoring, timing and unlocking rules. Robolectric
 * leaves the app's classes uninstrumented, so their System.currentTimeMillis would be the real
 * clock; instrumenting the view package makes MainActivity's clock follow the paused looper.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ir.jalrifen.note.view"])
class ExerciseTest {
    // Each key's note label as MainActivity appends it (sol3 repeats sol2's label).
    private val keys = mapOf(
        "...,Do" to R.id.do1, "..,.Do" to R.id.do2, ".,..Do" to R.id.do3, ",...Do" to R.id.do4,
        "...,Re" to R.id.re1, "..,.Re" to R.id.re2, ".,..Re" to R.id.re3, ",...Re" to R.id.re4,
        "...,Mi" to R.id.mi1, "..,Mib" to R.id.mib1, ".,..Mi" to R.id.mi3, ".,.Mib" to R.id.mib3,
        "...,Fa" to R.id.fa1, ".,..Fa" to R.id.fa3, "..,Sol" to R.id.sol1, ".,.Sol" to R.id.sol2,
        ",..Sol" to R.id.sol4, "..,.La" to R.id.la2, ",...La" to R.id.la4, "..,.Si" to R.id.si2,
        ".,.Sib" to R.id.sib2, ",...Si" to R.id.si4, ",..Sib" to R.id.sib4
    )
    private val beatMs = mapOf("./" to 500L, ".1" to 1000L, "1/" to 1500L, ".2" to 2000L, ".3" to 3000L, ".4" to 4000L)

    /** Holds a key down for [ms] of the clock, through its touch listener. */
    private fun hold(key: View, ms: Long) {
        val t = SystemClock.uptimeMillis()
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle(ms)
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Opens the exercise as CoursesAdapter does: "position" saved, then MainActivity started. */
    private fun exercise(id: Long): MainActivity {
        SSaveKey.save(app, "position", id.toString())
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
    }

    /**
     * Plays the lesson's notes at their lengths, the first [wrong] of them on a wrong key, with even
     * gaps so that the first press to the last release takes [totalMs].
     */
    private fun MainActivity.play(wrong: Int = 0, totalMs: Long? = null) {
        val blocks = course.correctNote.chunked(8)
        val holds = blocks.map { beatMs.getValue(it.substring(6)) }
        var rest = (totalMs ?: maxOf(holds.sum(), course.time * 1000L)) - holds.sum()
        blocks.forEachIndexed { i, block ->
            val label = block.take(6)
            val key = if (i < wrong) (if (label == ".,..Re") R.id.do3 else R.id.re3) else keys.getValue(label)
            hold(findViewById(key), holds[i])
            if (i < blocks.lastIndex) (rest / (blocks.lastIndex - i)).let { idle(it); rest -= it }
        }
    }

    /** A MaterialButton's background colour: the tint of its shape, layer 1 under the ripple's inset. */
    private fun fill(button: View): Int? {
        val layers = ((button.background as RippleDrawable).getDrawable(0) as InsetDrawable).drawable as LayerDrawable
        return (layers.getDrawable(1) as MaterialShapeDrawable).tintList?.defaultColor
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun lastPractice(): Practice = dao.getAllPractice().blockingGet().last()
    private fun practiceCount() = dao.getAllPractice().blockingGet().size

    @Test
    fun lessonOneIsPlayedScoredAndSaved() {
        prefs("MyPrefs").edit().putBoolean("dialog_shown", true).commit()
        val page = openApp()
        page.findViewById<View>(R.id.button_2).performClick()
        idle(100)
        val grid = page.findViewById<RecyclerView>(R.id.rv_courses)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(page).nextStartedActivity
        val screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val do3 = screen.findViewById<View>(R.id.do3)
        assertEquals(screen.getColor(R.color.red), fill(do3))
        // The note sheet comes through Glide on its own threads.
        val sheet = screen.findViewById<ZoomageView>(R.id.noteIV)
        repeat(100) { if (sheet.drawable == null) { Thread.sleep(20); idle(1) } }
        assertNotNull(sheet.drawable)

        // The metronome plays from the start, so the first tap stops it.
        screen.findViewById<View>(R.id.stop_metr).performClick()
        assertEquals("پخش مترونوم", screen.text(R.id.stop_metr))
        screen.findViewById<View>(R.id.stop_metr).performClick()
        assertEquals("توقف مترونوم", screen.text(R.id.stop_metr))
        screen.findViewById<View>(R.id.gloss_lesson).performClick()
        assertEquals("https://lessons.example/%D8%AF%D8%B1%D8%B3-%D8%A7%D9%88%D9%84/", shadowOf(screen).nextStartedActivity.dataString)

        // A false start, then reset: the note text empties and the clock starts again.
        hold(do3, 4000)
        assertEquals(".,..Do.4", screen.text(R.id.noteholder))
        screen.findViewById<View>(R.id.reset).performClick()
        assertEquals("", screen.text(R.id.noteholder))
        idle(5000)
        repeat(3) { hold(do3, 4000); idle(2000) }

        assertEquals(".,..Do.4.,..Do.4.,..Do.4", screen.text(R.id.noteholder))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.LLScore).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.LLexam).visibility)
        assertEquals("اجرات بسیار عالی بود", screen.text(R.id.score))
        assertEquals("6 بار دیگه باید این تمرین رو انجام بدی تا قفل درس بعدی برات باز بشه", screen.text(R.id.hint0))
        val saved = lastPractice()
        assertEquals(listOf(1L, 100, 1, "درس اول", ".,..Do.4.,..Do.4.,..Do.4", "16"),
            listOf(saved.courseId, saved.score, saved.status, saved.coursename, saved.notehelper, saved.duringTime))
        assertEquals(2, prefs("MyPrefs").getInt("تمرین 1", 0))
        assertEquals(1, prefs("MyPrefs").getInt("dayday", 0))

        screen.findViewById<View>(R.id.returnbtn).performClick()
        assertTrue(screen.isFinishing)
    }

    private class Tier(val lesson: Long, val wrong: Int, val score: Int, val passed: Boolean, val message: String)

    @Test
    fun scoreTiersFromPassToFail() {
        openApp()
        // 13-block lesson 18 gives 100, 92 and 85; 22-block lesson 53 gives 91; 19-block lesson 75
        // gives 84 and 74; 4-block lesson 2 gives 75.
        val tiers = listOf(
            Tier(18, 0, 100, true, "اجرات بسیار عالی بود"),
            Tier(18, 1, 92, true, "اجرات خوب بود"),
            Tier(53, 2, 91, true, "اجرات نسبتا خوب بود"),
            Tier(18, 2, 85, true, "اجرات نسبتا خوب بود"),
            Tier(75, 3, 84, true, "اجرات بد نبود ولی نیاز به دقت بیشتری داری"),
            Tier(2, 1, 75, true, "اجرات بد نبود ولی نیاز به دقت بیشتری داری"),
            Tier(75, 5, 74, false, "در اجرای نت ها بیشتر دقت کن و مجددا تلاش کن")
        )
        for (tier in tiers) {
            val screen = exercise(tier.lesson)
            screen.play(tier.wrong)
            assertEquals("score ${tier.score}", tier.message, screen.text(R.id.score))
            val saved = lastPractice()
            assertEquals(listOf(tier.lesson, tier.score, if (tier.passed) 1 else 0), listOf(saved.courseId, saved.score, saved.status))
        }
        assertEquals(tiers.size, practiceCount())
    }

    @Test
    fun timingMustBeWithin80To120PercentOfTheLessonTime() {
        openApp()
        // Lesson 1 takes 20 s: whole seconds 16 to 24 pass.
        val late = "به نظر میرسه بدون توجه به زمانبندی، نت ها رو اجرا میکنی!! لطفا در اجرای کشش ها دقت بیشتری کرده و اگر تمرین دارای نت سکوت هست، به اندازه زمان سکوت، در اجرای نت ها توقف کن"
        val cases = listOf(15_999L to false, 16_000L to true, 24_999L to true, 25_000L to false)
        cases.forEachIndexed { i, (ms, ok) ->
            val screen = exercise(1)
            screen.play(totalMs = ms)
            assertEquals("$ms ms", if (ok) "اجرات بسیار عالی بود" else late, screen.text(R.id.score))
            assertEquals("$ms ms: one row", i + 1, practiceCount())
            val saved = lastPractice()
            assertEquals(listOf(100, if (ok) 1 else 0, (ms / 1000).toString()), listOf(saved.score, saved.status, saved.duringTime))
        }
    }

    @Test
    fun noteParserDurationCodesAndBlockSimilarity() {
        val codes = listOf(500L to "./", 750L to "./", 1000L to ".1", 1250L to ".1", 1400L to "1/",
            1500L to "1/", 2000L to ".2", 2500L to ".2", 2600L to ".3", 3000L to ".3", 4000L to ".4", 9000L to ".4")
        for ((ms, code) in codes) assertEquals("$ms ms", ".,..Do$code", NoteParser.noteParser(Note(".,..Do", ms)))

        val correct = ".,..Do.4.,..Re.2.,..Mi.1.,..Fa./"
        val similarity = { played: String -> NoteParser.checkSimilaritybase8charachter(played, correct) }
        assertEquals(100, similarity(correct))
        assertEquals(75, similarity(".,..Do.4.,..Re.2.,..Mi.1.,..Fa.1"))
        assertEquals(0, similarity(".,..Re.4.,..Do.2.,..Fa.1.,..Mi./"))
        assertEquals("played shorter", 50, similarity(".,..Do.4.,..Re.2"))
        assertEquals("played longer", 100, similarity(correct + ".,..Do.4"))
        assertEquals("a missing note shifts the rest", 25, similarity(".,..Do.4.,..Mi.1.,..Fa./"))
    }

    @Test
    fun seventhPassUnlocksTheNextLesson() {
        (1L..3L).forEach { dao.insertCourse(Course(id = it, status = if (it < 3) 1 else 0)).blockingGet() }
        val attempt = { status: Int -> Practice(0, "", 2, 100 * status, status, 0, "", "", 0, "") }
        repeat(6) { dao.addPractise(attempt(1)) }
        dao.addPractise(attempt(0))
        assertEquals("six passes and a fail", 0, dao.getCourseInfo("3").blockingGet().status)
        assertEquals(2, dao.getPassCourse())
        dao.addPractise(attempt(1))
        assertEquals("seventh pass", 1, dao.getCourseInfo("3").blockingGet().status)
        assertEquals(3, dao.getPassCourse())
        dao.updateCourse(3, 0)
        dao.addPractise(attempt(1))
        assertEquals("eighth pass", 0, dao.getCourseInfo("3").blockingGet().status)
        assertEquals(8, dao.checkPracticePass(2, 1))
    }
}
