/*
 * Exercises the recorder screen, where a teacher's take and a pupil's take are recorded into two
 * fragments and the pupil's take is graded against the teacher's. Each test fakes a take by
 * writing bytes into the file named by the fragment's outputFile field between the start click and
 * the stop click. It then reads the outcome from the latest dialog or toast, from preferences and
 * from whether the file still exists. recorder() stores the path of a teacher's take before the
 * activity is built, and inBothModes repeats a check after switching from high to medium accuracy.
 */
package ir.jalrifen.note

import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.jalrifen.note.AppDriver.app
import ir.jalrifen.note.AppDriver.field
import ir.jalrifen.note.AppDriver.idle
import ir.jalrifen.note.AppDriver.open
import ir.jalrifen.note.AppDriver.openApp
import ir.jalrifen.note.AppDriver.prefs
import ir.jalrifen.note.view.ActivityRecorder
import ir.jalrifen.note.view.LFragment
import ir.jalrifen.note.view.RFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Job 9, the recorder. MediaRecorder writes no file under Robolectric, so each take's bytes are
 * written into the file the app records to. A take of bytes c + d, c - d, c + d, ... has FFT power
 * only at bin 0 (c²) and bin 256 (d²); against a teacher take of constant bytes the cosine of the
 * two power spectra is c² / √(c⁴ + d⁴).
 */
@RunWith(RobolectricTestRunner::class)
class RecorderTest {
    @Before
    fun setUp() {
        // Granted before any activity starts, so the recorder finds both permissions already held.
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE)
        // The take lists read their shared idle MediaPlayer's duration: a phone answers 0, the shadow
        // needs media info for it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(0, 0) }
        // Each new MediaPlayer gets a data source as soon as it is created, so the provider above
        // can answer for it even before the app sets one.
        ShadowMediaPlayer.setCreateListener { _, player -> player.doSetDataSource(DataSource.toDataSource("idle")) }
    }

    /** [blocks] blocks of 512 bytes; 26 blocks last 0.302 "seconds" by the app's measure, 25 only 0.29. */
    private fun take(c: Int, d: Int, blocks: Int = 26) = ByteArray(512 * blocks) { (c + if (it % 2 == 0) d else -d).toByte() }

    /**
     * The pupil's fragment sits in blank_container and the teacher's in blank_containerl; the
     * helpers read each fragment's outputFile through these two lookups.
     */
    private val ActivityRecorder.pupil get() = supportFragmentManager.findFragmentById(R.id.blank_container) as RFragment
    private val ActivityRecorder.teacher get() = supportFragmentManager.findFragmentById(R.id.blank_containerl) as LFragment

    /** The pupil's record button: a 2 s countdown, recording (the take's bytes land in its file), stop and compare. */
    private fun ActivityRecorder.pupilTake(bytes: ByteArray): File {
        val button = findViewById<Button>(R.id.recordButton)
        button.performClick()
        // The bytes are written after the countdown, so they land in the path of the recording
        // that is running.
        idle(2000)
        val file = File(pupil.field<String>("outputFile"))
        file.writeBytes(bytes)
        button.performClick()
        // idle() lets the comparison and its dialog finish before the caller checks the returned
        // file.
        idle()
        return file
    }

    /** The recorder opened from its intent, with [teacherTake] stored as the teacher's take if given. */
    private fun recorder(teacherTake: ByteArray? = null): ActivityRecorder {
        if (teacherTake != null) {
            // The path is stored under recordL in MySharedPreferences before the activity is
            // built, so the recorder has a teacher's take when it starts.
            val teacher = File(app.cacheDir, "teacher.mp3").apply { writeBytes(teacherTake) }
            prefs("MySharedPreferences").edit().putString("recordL", teacher.path).commit()
        }
        // setup() runs the activity through create, start and resume, so both fragments and their
        // lists are in place on return.
        return Robolectric.buildActivity(ActivityRecorder::class.java, Intent(app, ActivityRecorder::class.java)).setup().get()
    }

    /** Runs [check] in the high accuracy mode the recorder opens in, then in the medium one. */
    private fun ActivityRecorder.inBothModes(check: () -> Unit) {
        check()
        // This leaves the activity in medium mode, so a second call on the same activity would run
        // the first check in medium mode.
        findViewById<Button>(R.id.sensorMessage).performClick()
        check()
    }

    /**
     * After a take this is the grade, or the warning, from the newest dialog.
     */
    private fun latestMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * Only row 0 is read, so callers expect the take they check to be listed first.
     */
    private fun ActivityRecorder.listed(list: Int, name: Int) = findViewById<RecyclerView>(list)
        .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(name).text.toString()

    @Test
    fun pupilTakeIsComparedWithTheTeachersAndTheHistoryCleared() {
        val recorder = openApp().open(R.id.button_3, ActivityRecorder::class.java)
        val teacherButton = recorder.findViewById<Button>(R.id.recordButtonL)
        // The teacher's button starts recording at once, with no countdown, and switches to the
        // stop text.
        teacherButton.performClick()
        assertEquals("توقف...", teacherButton.text)
        val teacherFile = File(recorder.teacher.field<String>("outputFile"))
        // take(60, 40) alternates bytes 100 and 20; the pupil records the same bytes below, so the
        // two spectra match and the cosine is 1.
        teacherFile.writeBytes(take(60, 40))
        teacherButton.performClick()
        idle()
        assertEquals("ضبط", teacherButton.text)
        assertEquals(teacherFile.path, prefs("MySharedPreferences").getString("recordL", null))
        assertEquals(teacherFile.name, recorder.listed(R.id.recyclerViewL, R.id.recordingTextViewL))

        // Takes are named by the wall-clock second; the pupil's must not land on the teacher's file.
        val second = System.currentTimeMillis() / 1000
        // The loop sleeps in 10 ms steps until the second changes, which takes at most one second.
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(10)
        val button = recorder.findViewById<Button>(R.id.recordButton)
        button.performClick()
        // After the click the button is disabled and counts 0, then 1 a second later, and one more
        // second later it is enabled again with the stop text.
        idle()
        assertFalse(button.isEnabled)
        assertEquals("0", button.text)
        idle(1000)
        assertEquals("1", button.text)
        idle(1000)
        assertEquals("توقف...", button.text)
        assertTrue(button.isEnabled)
        val pupilFile = File(recorder.pupil.field<String>("outputFile"))
        pupilFile.writeBytes(take(60, 40))
        button.performClick()
        idle()

        assertEquals("ضبط", button.text)
        val result = latestMessage()
        // A cosine of 1 clears every threshold, so high mode gives its top grade at the end of the
        // message.
        assertTrue(result, result.endsWith("\n نتیجه با میزان دقت بالا:\nتبریک!!! اجرات بسیار عالی بود"))
        // The whole message is stored as the only entry of the Results set in ComparisonResults.
        assertEquals(setOf(result), prefs("ComparisonResults").getStringSet("Results", null))
        assertTrue(pupilFile.exists())
        assertEquals(pupilFile.name, recorder.listed(R.id.recyclerViewR, R.id.recordingTextView))
        // A graded take sets dayday to 1 in MyPrefs, the value ReminderTest treats as a passed
        // practice.
        assertEquals(1, prefs("MyPrefs").getInt("dayday", 0))

        // store_file opens a history dialog whose message is the stored result.
        recorder.findViewById<Button>(R.id.store_file).performClick()
        val history = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(result, latestMessage())
        // The neutral button raises a second dialog, and that dialog's positive button removes the
        // Results set.
        history.getButton(BUTTON_NEUTRAL).performClick()
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertNull(prefs("ComparisonResults").getStringSet("Results", null))
        // With the set gone, the history dialog opens with an empty message.
        recorder.findViewById<Button>(R.id.store_file).performClick()
        assertEquals("", latestMessage())
    }

    @Test
    fun gradesFollowEachAccuracyModesTableAndPoorTakesAreDeleted() {
        // The teacher's take is a constant 100, so only the pupil's c and d move the cosine: for
        // (44, 40) it is 1936 / √(1936² + 40⁴) = 1936 / 2511.6 ≈ 0.7708.
        val recorder = recorder(take(100, 0))
        // c, d of the pupil's take (cosine just above and just below each boundary), grade shown
        val high = listOf(
            Triple(44, 40, "تبریک!!! اجرات بسیار عالی بود"), // 0.7708
            Triple(56, 51, "تبریک!!! اجرات عالی بود"), // 0.7697
            Triple(54, 53, "تبریک!!! اجرات عالی بود"), // 0.7202
            Triple(55, 54, "تبریک!! اجرات خیلی خوب بود"), // 0.7200-
            Triple(58, 61, "تبریک!! اجرات خیلی خوب بود"), // 0.6706
            Triple(57, 60, "تبریک! اجرات خوب بود"), // 0.6700-
            Triple(57, 64, "تبریک! اجرات خوب بود"), // 0.6214
            Triple(56, 63, "اجرات متوسط بود و باید دقت بیشتری داشته باشی!"), // 0.6200-
            Triple(45, 54, "اجرات متوسط بود و باید دقت بیشتری داشته باشی!"), // 0.5704
            Triple(54, 65, "اجرات خوب نبود و من این فایل رو حذف کردم!"), // 0.5680
            Triple(32, 41, "اجرات خوب نبود و من این فایل رو حذف کردم!"), // 0.5202
            Triple(39, 50, "اجرات بد بود و من این فایل رو حذف کردم!!") // 0.5198
        )
        // In medium mode the pairs straddle boundaries near 0.72, 0.67, 0.63, 0.58, 0.53 and 0.48,
        // against 0.77, 0.72, 0.67, 0.62, 0.57 and 0.52 in high mode.
        val medium = listOf(
            Triple(54, 53, "تبریک!!! اجرات بسیار عالی بود"), // 0.7202
            Triple(55, 54, "تبریک!!! اجرات عالی بود"), // 0.7200-
            Triple(58, 61, "تبریک!!! اجرات عالی بود"), // 0.6706
            Triple(57, 60, "تبریک!! اجرات خیلی خوب بود"), // 0.6700-
            Triple(55, 61, "تبریک!! اجرات خیلی خوب بود"), // 0.6308
            Triple(54, 60, "تبریک! اجرات خوب بود"), // 0.6294
            Triple(38, 45, "تبریک! اجرات خوب بود"), // 0.5806
            Triple(54, 64, "اجرات متوسط بود و باید دقت بیشتری داشته باشی!"), // 0.5800-
            Triple(34, 43, "اجرات متوسط بود و باید دقت بیشتری داشته باشی!"), // 0.5301
            Triple(49, 62, "اجرات خوب نبود و من این فایل رو حذف کردم!"), // 0.5298
            Triple(54, 73, "اجرات خوب نبود و من این فایل رو حذف کردم!"), // 0.4800
            Triple(51, 69, "اجرات خیلی بد بود و من این فایل رو حذف کردم!!") // 0.4794
        )
        val mode = recorder.findViewById<Button>(R.id.sensorMessage)
        // All the cases run one after another on the same activity against the same teacher's
        // take, and the mode is switched only after a mode's twelve cases.
        for ((accuracy, cases) in listOf("بالا" to high, "متوسط" to medium)) {
            for ((c, d, grade) in cases) {
                val file = recorder.pupilTake(take(c, d))
                assertTrue("$c, $d: ${latestMessage()}", latestMessage().endsWith("\n نتیجه با میزان دقت $accuracy:\n$grade"))
                // The grades that contain حذف are the ones whose take is deleted, and every other
                // grade keeps the file.
                assertEquals("$c, $d kept", !grade.contains("حذف"), file.exists())
            }
            mode.performClick()
            assertEquals("the switch names the other mode", "دقت $accuracy", mode.text)
        }
    }

    @Test
    fun aTakeTooShortOnEitherSideIsRefusedAndDeleted() {
        // The teacher's take has 26 blocks and the pupil's 25, which falls below the length the
        // recorder accepts.
        val recorder = recorder(take(60, 40))
        recorder.inBothModes {
            val file = recorder.pupilTake(take(60, 40, blocks = 25))
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("هشدار!", shadowOf(alert).title)
            assertEquals("زمان قطعه ضبط شده مدرس یا هنرجو نباید کمتر از 8 ثانیه باشد", latestMessage())
            // In both modes the refused take is deleted, and nothing reaches the Results set.
            assertFalse(file.exists())
        }
        assertNull(prefs("ComparisonResults").getStringSet("Results", null))
    }

    @Test
    fun withoutATeachersTakeNothingIsGraded() {
        // No teacher's path is stored, so each take is kept and only a toast is shown.
        val recorder = recorder()
        recorder.inBothModes {
            val file = recorder.pupilTake(take(60, 40))
            assertEquals("ضبط مدرس برای مقایسه وجود ندارد", ShadowToast.getTextOfLatestToast())
            assertTrue(file.exists())
            // next, a stored teacher's take whose file is gone
            prefs("MySharedPreferences").edit().putString("recordL", File(app.cacheDir, "gone.mp3").path).commit()
        }
        assertNull(prefs("ComparisonResults").getStringSet("Results", null))
        // dayday stays 0 because no take was graded.
        assertEquals(0, prefs("MyPrefs").getInt("dayday", 0))
    }

    @Test
    fun againstASilentTeachersTakeNothingPassesAndTheTakeIsDeleted() {
        // Against a teacher's take whose bytes are all 0, every pupil take in both modes gets a
        // grade that deletes it, and dayday stays 0.
        val recorder = recorder(ByteArray(512 * 26))
        recorder.inBothModes {
            val file = recorder.pupilTake(take(60, 40))
            assertTrue(latestMessage(), latestMessage().endsWith("و من این فایل رو حذف کردم!!"))
            assertFalse(file.exists())
        }
        assertEquals(0, prefs("MyPrefs").getInt("dayday", 0))
    }

    @Test
    fun leavingDuringTheCountdownStartsNoRecording() {
        val controller = Robolectric.buildActivity(ActivityRecorder::class.java, Intent(app, ActivityRecorder::class.java)).setup()
        controller.get().findViewById<Button>(R.id.recordButton).performClick()
        // Half a second into the countdown the activity is paused, stopped and destroyed; idling
        // past the end of the countdown must then store no pupil recording under recordR.
        idle(500)
        controller.pause().stop().destroy()
        idle(2000)
        assertNull(prefs("MySharedPreferences").getString("recordR", null))
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for two rows in each list
    fun playingAnotherTakeTurnsTheFirstRowBack() {
        // A 5000 ms duration lets the first row's timer move during two seconds of play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        val takes = (1..2).map { File(app.cacheDir, "take$it.mp3").apply { writeBytes(take(60, 40)) }.path }.toSet()
        // The same two paths seed both lists, so each list shows two rows.
        prefs("MySharedPreferences").edit().putStringSet("recordingR", takes).putStringSet("recordingL", takes).commit()
        val recorder = recorder()
        // check plays row 0 and then row 1 of one list, and expects row 0 to reset its button and
        // timer while row 1 shows Stop; its last click stops row 1 before the next list is
        // checked.
        fun check(list: Int, play: Int, timer: Int, stopped: String) {
            val rows = recorder.findViewById<RecyclerView>(list)
            fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView
            row(0).findViewById<Button>(play).performClick()
            idle(2000)
            assertNotEquals("00:00", row(0).findViewById<TextView>(timer).text.toString())
            row(1).findViewById<Button>(play).performClick()
            idle()
            assertEquals(listOf(stopped, "00:00", "Stop"), listOf(row(0).findViewById<Button>(play).text,
                row(0).findViewById<TextView>(timer).text, row(1).findViewById<Button>(play).text).map { it.toString() })
            row(1).findViewById<Button>(play).performClick()
        }
        check(R.id.recyclerViewR, R.id.playButton, R.id.timerTextView, "Start")
        // The teacher's list labels a stopped row play, where the pupil's list uses Start.
        check(R.id.recyclerViewL, R.id.playButtonL, R.id.timerTextViewL, "play")
    }
}
