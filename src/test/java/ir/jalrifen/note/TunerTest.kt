/*
 * Robolectric test that opens the tuner fragment from MainPage and drives it against a simulated
 * microphone. The microphone source is a sine wave whose frequency hz the test can change while
 * the dispatcher's thread reads it. The test checks the string spinners, that a reference string
 * plays and stops, and the guide dialog. It then checks that the detected pitch appears as hertz
 * and note on green backgrounds, that a second start replaces the first dispatcher, and that
 * leaving the screen clears it. The fragment's private mediaPlayer and dispatcher are read through
 * field.
 */
package ir.jalrifen.note

import android.Manifest.permission.RECORD_AUDIO
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import ir.jalrifen.note.AppDriver.app
import ir.jalrifen.note.AppDriver.field
import ir.jalrifen.note.AppDriver.idle
import ir.jalrifen.note.AppDriver.openApp
import be.tarsos.dsp.AudioDispatcher
import ir.jalrifen.note.view.TunerKamanche
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import kotlin.math.PI
import kotlin.math.sin

/** Job 10, the tuner: string pickers, reference strings, guides, and the microphone's pitch. */
@RunWith(RobolectricTestRunner::class)
class TunerTest {
    /**
     * Volatile because the dispatcher's thread reads hz while the test thread changes it to 440.
     */
    @Volatile
    private var hz = 392.0

    /** The microphone: a sine at [hz], 16-bit little-endian, at about real-time pace. */
    private val microphone = object : ShadowAudioRecord.AudioRecordSource {
        // Phase persists across reads, so consecutive blocks join without a jump in the wave.
        private var phase = 0.0
        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            // Each sample takes two bytes. The amplitude of 12000 stays well inside the 16-bit
            // range of ±32767.
            for (i in 0 until size / 2) {
                val sample = (sin(phase) * 12000).toInt()
                // Per sample the phase advances by 2π·hz/44100, about 0.0559 rad at 392 Hz. The
                // modulo keeps it within one cycle.
                phase = (phase + 2 * PI * hz / 44100) % (2 * PI)
                data[offset + 2 * i] = sample.toByte()
                // Low byte first, then high byte. For example, 12000 is 0x2EE0 and is written as
                // 0xE0 then 0x2E.
                data[offset + 2 * i + 1] = (sample shr 8).toByte()
            }
            // The source sleeps for as long as the samples would take at 44100 per second. For
            // example, 4096 bytes are 2048 samples, and 2048·1000/44100 gives 46 ms after integer
            // division.
            Thread.sleep(size / 2 * 1000L / 44100)
            return size
        }
    }

    /** Runs the main looper until [done], for at most 10 s of real time (the dispatcher has its own thread). */
    private fun await(what: String, done: () -> Boolean) {
        // The limit is 10 s in nanoseconds.
        val end = System.nanoTime() + 10_000_000_000
        while (!done()) {
            // On timeout check throws IllegalStateException with the message "no " followed by
            // what.
            check(System.nanoTime() < end) { "no $what" }
            Thread.sleep(20)
            // Idling on each pass lets queued main-looper work run, so text set from the
            // dispatcher's results can appear.
            idle()
        }
    }

    @Test
    fun tunerShowsTheMicrophonesPitchAsHertzAndNote() {
        // Recording permission is granted before the app opens, so the tuner can use the
        // microphone.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // Any AudioRecord created from now on reads from the sine source above.
        ShadowAudioRecord.setSourceProvider { microphone }
        // Any media player gets a 400 ms duration and no preparation delay, so a reference string
        // can play at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }
        val page = openApp()
        page.findViewById<View>(R.id.button_4).performClick()
        // Six seconds let MainFragment's timed work finish once its view is gone, before the tuner
        // is inspected.
        idle(6000) // MainFragment's typing and reminder stop with its view
        val tuner = page.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.single() as TunerKamanche

        val strings = listOf(R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4).map { id ->
            val adapter = page.findViewById<Spinner>(id).adapter
            (0 until adapter.count).map { adapter.getItem(it).toString() }
        }
        assertEquals(listOf("دست باز - 523Hz -Do", "انگشت1 - 587Hz -Re", "انگشت2 - 659Hz -Mi", "انگشت3 - 698Hz -Fa", "انگشت4 - 783Hz -Sol"), strings[0])
        // The other three spinners are checked by their first item only, and then by their sizes.
        assertEquals(listOf("دست باز - 392Hz -Sol", "دست باز - 261Hz -Do", "دست باز - 196Hz -Sol"), strings.drop(1).map { it[0] })
        assertEquals(listOf(5, 5, 5), strings.drop(1).map { it.size })

        page.findViewById<View>(R.id.butt3).performClick()
        assertTrue("a reference string sounds", tuner.field<MediaPlayer>("mediaPlayer").isPlaying)
        page.findViewById<View>(R.id.StopStringButtonK).performClick()
        // Stopping releases the player and leaves the field null, not only paused.
        assertNull(tuner.field<MediaPlayer?>("mediaPlayer"))
        page.findViewById<View>(R.id.showGuide2).performClick()
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith("در صورتی که با روش بالا"))

        page.findViewById<View>(R.id.startStopButton).performClick()
        val frequency = page.findViewById<TextView>(R.id.frequencyTextView)
        val note = page.findViewById<TextView>(R.id.frequencyTextViewK)
        await("392 Hz") { frequency.text == "392 Hz" }
        assertEquals("...Sol...", note.text)
        val green = page.getColor(R.color.forestgreen)
        // Both views must have exactly the forestgreen colour when the pitch matches the note.
        assertEquals(listOf(green, green), listOf(frequency, note).map { (it.background as ColorDrawable).color })
        // The first dispatcher is kept so that its stop can be checked after the second press.
        val first = tuner.field<AudioDispatcher>("dispatcher")
        page.findViewById<View>(R.id.startStopButton).performClick() // a second press replaces the first listening
        assertTrue("the first dispatcher stops", first.isStopped)
        // The new dispatcher reads the same source, so changing hz moves the detected pitch to 440
        // Hz.
        hz = 440.0
        await("440 Hz") { frequency.text == "440 Hz" }
        assertEquals("...La...", note.text)

        page.onBackPressedDispatcher.onBackPressed() // the fragment's view goes and the dispatcher stops
        idle()
        // Once the fragment's view is destroyed, the dispatcher field is null.
        assertNull(tuner.field<Any?>("dispatcher"))
    }
}
