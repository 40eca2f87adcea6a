/*
 * Turns a set of buttons into a playable instrument. onCreate binds each button to a raw sound.
 * Touching a button plays its sound from the start until the finger lifts. setTouchListener
 * creates one MediaPlayer per button and stores it in mediaPlayerMap under the view id, and
 * onDestroy releases every stored player.
 */
package ir.jalrifen.note.view

import android.media.MediaPlayer
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import ir.jalrifen.note.R

class ActivityInstrument : AppCompatActivity() {
    
    /**
     * Holds every player that setTouchListener creates, keyed by the button's view id, so that
     * onDestroy can release them.
     */
    private val mediaPlayerMap = mutableMapOf<Int, MediaPlayer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instrument)

        val do1Button: Button = findViewById(R.id.do1)
        setTouchListener(do1Button, R.raw.do1)

        val do2Button: Button = findViewById(R.id.do2)
        // Buttons may share a raw resource, as do2 shares do1's, but each call still builds its
        // own MediaPlayer. The two buttons can therefore sound together and stop independently.
        setTouchListener(do2Button, R.raw.do1)

        val do3Button: Button = findViewById(R.id.do3)
        setTouchListener(do3Button, R.raw.do3)
      
        val do4Button: Button = findViewById(R.id.do4)
        setTouchListener(do4Button, R.raw.do3)

        val re1Button: Button = findViewById(R.id.re1)
        setTouchListener(re1Button, R.raw.re1)

        val re2Button: Button = findViewById(R.id.re2)
        setTouchListener(re2Button, R.raw.re1)
      
        val re3Button: Button = findViewById(R.id.re3)
        setTouchListener(re3Button, R.raw.re3)

        val re4Button: Button = findViewById(R.id.re4)
        setTouchListener(re4Button, R.raw.re3)

        val mi1Button: Button = findViewById(R.id.mi1)
        setTouchListener(mi1Button, R.raw.mi1)

        val mib1Button: Button = findViewById(R.id.mib1)
        setTouchListener(mib1Button, R.raw.mib1)
      
        val mi3Button: Button = findViewById(R.id.mi3)
        setTouchListener(mi3Button, R.raw.mi3)
      
        val mib3Button: Button = findViewById(R.id.mib3)
        setTouchListener(mib3Button, R.raw.mib3)
      
        val fa1Button: Button = findViewById(R.id.fa1)
        setTouchListener(fa1Button, R.raw.fa1)
      
        val fa3Button: Button = findViewById(R.id.fa3)
        setTouchListener(fa3Button, R.raw.fa3)
      
        val sol4Button: Button = findViewById(R.id.sol4)
        setTouchListener(sol4Button, R.raw.sol4)
      
        val sol3Button: Button = findViewById(R.id.sol3)
        setTouchListener(sol3Button, R.raw.sol2)
      
        val sol2Button: Button = findViewById(R.id.sol2)
        setTouchListener(sol2Button, R.raw.sol2)
      
        val sol1Button: Button = findViewById(R.id.sol1)
        setTouchListener(sol1Button, R.raw.sol1)
      
        val la2Button: Button = findViewById(R.id.la2)
        setTouchListener(la2Button, R.raw.la2)
      
        val la4Button: Button = findViewById(R.id.la4)
        setTouchListener(la4Button, R.raw.la4)
      
        val si2Button: Button = findViewById(R.id.si2)
        setTouchListener(si2Button, R.raw.si2)
      
        val sib2Button: Button = findViewById(R.id.sib2)
        setTouchListener(sib2Button, R.raw.sib2)
      
        val sib4Button: Button = findViewById(R.id.sib4)
        setTouchListener(sib4Button, R.raw.sib4)
      
        val si4Button: Button = findViewById(R.id.si4)
        setTouchListener(si4Button, R.raw.si4)
    }

    /**
     * Each player is released before the map is cleared, because clearing first would lose track
     * of the players that still need releasing.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayerMap.values.forEach { it.release() }
        mediaPlayerMap.clear()
    }

    private fun setTouchListener(view: View, noteResource: Int) {
        // The player is created once here and captured by the listener below, so every touch
        // reuses it rather than creating a new one.
        val mediaPlayer = MediaPlayer.create(this, noteResource)
        mediaPlayerMap[view.id] = mediaPlayer

        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mediaPlayer.apply {
                        seekTo(0)
                        start()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    mediaPlayer.pause()
                }
            }
            // Returning true consumes the gesture, so later events of the same touch reach this
            // listener and the button's own click handling does not run.
            true
        }
    }
}
