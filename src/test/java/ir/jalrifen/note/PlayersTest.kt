/*
 * Opens the rhythm box and the virtual instrument from the main page and checks, through each
 * screen's player fields, that every control drives the player it belongs to. The rhythm test
 * walks ten assets, buttons and speed bars by the same index, so the three lists must stay in the
 * same order. Each rhythm is started, slowed and stopped before the next one is tried. The
 * instrument test presses and releases each of 24 keys with synthetic touch events.
 */
package ir.jalrifen.note

import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import ir.jalrifen.note.AppDriver.field
import ir.jalrifen.note.AppDriver.open
import ir.jalrifen.note.AppDriver.openApp
import ir.jalrifen.note.view.ActivityInstrument
import ir.jalrifen.note.view.ActivityRhythmBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

/** Jobs 11 and 12: the rhythm box and the virtual instrument. */
@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    /**
     * Builds a one-pointer MotionEvent at (x, 1), stamped with the current uptime, and dispatches
     * it straight to the view, so seek bars and keys get the same down and up that a finger would
     * give.
     */
    private fun touch(view: View, action: Int, x: Float = 1f) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 1f, 0))
    }

    @Test
    fun eachRhythmLoopsItsAssetWithPlayPauseAndSpeed() {
        val box = openApp().open(R.id.button_5, ActivityRhythmBox::class.java)
        val assets = listOf("metr2.mp3", "d4160.mp3", "d4130.mp3", "s4161.mp3", "ch4120.WAV",
            "ch4130.mp3", "sh4150.mp3", "sh8126.WAV", "sh8150.WAV", "bandar.WAV")
        val buttons = listOf(R.id.playRhythm1, R.id.playRhythm2, R.id.playRhythm3, R.id.playRhythm4, R.id.playRhythm5,
            R.id.playRhythm6, R.id.playRhythm7, R.id.playRhythm8, R.id.playRhythm9, R.id.playRhythm10)
        val bars = listOf(R.id.seekBarspeed, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5,
            R.id.seekBar6, R.id.seekBar7, R.id.seekBar8, R.id.seekBar9, R.id.seekBar10)
        assets.forEachIndexed { i, asset ->
            val player = box.field<SimpleExoPlayer>(if (i == 0) "exoPlayer" else "exoPlayer${i + 1}")
            val button = box.findViewById<Button>(buttons[i])
            assertEquals("file:///android_asset/$asset", player.currentMediaItem!!.localConfiguration!!.uri.toString())
            // Every rhythm loops its single item and stays paused until its button is pressed.
            assertEquals(Player.REPEAT_MODE_ONE, player.repeatMode)
            assertFalse(player.playWhenReady)

            button.performClick()
            assertEquals("توقف...", button.text)
            assertTrue(asset, player.playWhenReady)
            // Tapping the bar's start picks its slowest speed.
            val bar = box.findViewById<SeekBar>(bars[i])
            // A down and an up at x = 0 land on the left edge of the bar; the player then reports
            // speed 0.3.
            touch(bar, MotionEvent.ACTION_DOWN, 0f)
            touch(bar, MotionEvent.ACTION_UP, 0f)
            assertEquals(asset, 0.3f, player.playbackParameters.speed)
            button.performClick()
            assertEquals("پخش", button.text)
            assertFalse(asset, player.playWhenReady)
        }
    }

    @Test
    fun eachInstrumentKeySoundsWhileHeld() {
        // Every MediaPlayer the shadow creates reports a 400 ms duration and a preparation delay
        // of 0, so a key can play as soon as it is touched.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }
        val instrument = openApp().open(R.id.button_6, ActivityInstrument::class.java)
        val players = instrument.field<Map<Int, MediaPlayer>>("mediaPlayerMap")
        val keys = listOf(R.id.do1, R.id.do2, R.id.do3, R.id.do4, R.id.re1, R.id.re2, R.id.re3, R.id.re4,
            R.id.mi1, R.id.mib1, R.id.mi3, R.id.mib3, R.id.fa1, R.id.fa3, R.id.sol1, R.id.sol2, R.id.sol3, R.id.sol4,
            R.id.la2, R.id.la4, R.id.si2, R.id.sib2, R.id.si4, R.id.sib4)
        // The map must hold exactly the 24 key ids, no more and no fewer.
        assertEquals(keys.toSet(), players.keys)
        for (key in keys) {
            // The resource entry name serves only to label the assertion messages.
            val name = instrument.resources.getResourceEntryName(key)
            val view = instrument.findViewById<View>(key)
            touch(view, MotionEvent.ACTION_DOWN)
            assertTrue("$name held", players.getValue(key).isPlaying)
            touch(view, MotionEvent.ACTION_UP)
            assertFalse("$name released", players.getValue(key).isPlaying)
        }
    }
}
