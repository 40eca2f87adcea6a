/*
 * Plays ten looping audio clips from the app's assets. Each clip is started and paused by its own
 * button, and slowed or sped up by its own seek bar. onCreate must build all ten players before it
 * wires the buttons and then the seek bars, because setupSeekBar2 through setupSeekBar10 capture
 * the player reference they are given at that moment. Each button keeps a boolean flag in step
 * with what it last asked its player to do and swaps its label to match. Every seek bar position
 * is an index into one shared table of speed factors. On API 23 and lower only the first player
 * follows the activity's pause and resume, and all ten are released in onDestroy.
 */
package ir.jalrifen.note.view

import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.util.Util
import ir.jalrifen.note.R

/**
 * Player N goes with button playRhythmN, flag isPlayingN and seek bar seekBarN, except player 1,
 * whose seek bar uses the id seekBarspeed. A change to one slot's wiring has to be repeated by
 * hand for the other nine to keep them alike.
 */
class ActivityRhythmBox: AppCompatActivity() {

    /**
     * These are nullable because they are created in onCreate, not at construction; every use goes
     * through ?. so a call made before onCreate is skipped instead of throwing.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private var exoPlayer2: SimpleExoPlayer? = null
    private var exoPlayer3: SimpleExoPlayer? = null
    private var exoPlayer4: SimpleExoPlayer? = null
    private var exoPlayer5: SimpleExoPlayer? = null
    private var exoPlayer6: SimpleExoPlayer? = null
    private var exoPlayer7: SimpleExoPlayer? = null
    private var exoPlayer8: SimpleExoPlayer? = null
    private var exoPlayer9: SimpleExoPlayer? = null
    private var exoPlayer10: SimpleExoPlayer? = null

    /**
     * Speed control for player 1; setupSeekBar reads this field and the exoPlayer field directly
     * instead of taking them as arguments.
     */
    private var seekBar: SeekBar? = null
    /**
     * True after the button last started player 1, false after it last paused it. Only the button
     * flips it, so it records the last request, not the player's real state; onPause on older APIs
     * silences the player without clearing it.
     */
    private var isPlaying1 = false
    private var isPlaying2 = false
    private var isPlaying3 = false
    private var isPlaying4 = false
    private var isPlaying5 = false
    private var isPlaying6 = false
    private var isPlaying7 = false
    private var isPlaying8 = false
    private var isPlaying9 = false
    private var isPlaying10 = false
    /**
     * Speed controls for players 2 to 10, each handed to its own setupSeekBarN together with the
     * matching player.
     */
    private var seekBar2: SeekBar? = null
    private var seekBar3: SeekBar? = null
    private var seekBar4: SeekBar? = null
    private var seekBar5: SeekBar? = null
    private var seekBar6: SeekBar? = null
    private var seekBar7: SeekBar? = null
    private var seekBar8: SeekBar? = null
    private var seekBar9: SeekBar? = null
    private var seekBar10: SeekBar? = null

    /**
     * Speed factors indexed by seek bar position, rising from 0.3 to 1.1 over 31 entries, so each
     * seek bar's max becomes 30 and every progress from 0 to 30 is a valid index. The steps are
     * uneven: four steps from 0.3 to 0.5, then mostly 0.025 apart, with index 26 at 1.0. Adding or
     * removing entries resizes every seek bar, but the hard-coded start positions 21, 27 and 30
     * would then point at other speeds.
     */
    private var playbackSpeedValuse: Array<Float> = arrayOf(0.3F,0.34F,0.38F,0.44F,0.5F,0.52F,0.525F,0.55F,0.575F,0.6F,0.625F, 0.637F, 0.65F,0.675F,0.7F, 0.725F, 0.75F, 0.775F, 0.8F, 0.825F, 0.85F, 0.875F, 0.9F, 0.925F, 0.95F, 0.975F, 1F, 1.025F, 1.05f, 1.075F, 1.1F  )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rhytmbox)

        // Every player is built the same way: one asset URI, REPEAT_MODE_ONE so the single clip
        // restarts when it ends, and playWhenReady false so nothing sounds until its button is
        // pressed. Because the clip loops, playback does not stop on its own, so the button flag
        // cannot fall out of step through the clip finishing.
        exoPlayer = SimpleExoPlayer.Builder(this).build()
        val mediaItem = MediaItem.fromUri("file:///android_asset/metr2.mp3")
        exoPlayer?.setMediaItem(mediaItem)
        exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer?.playWhenReady = false

        exoPlayer2 = SimpleExoPlayer.Builder(this).build()
        val mediaItem2 = MediaItem.fromUri("file:///android_asset/d4160.mp3")
        exoPlayer2?.setMediaItem(mediaItem2)
        exoPlayer2?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer2?.playWhenReady = false

        exoPlayer3 = SimpleExoPlayer.Builder(this).build()
        val mediaItem3 = MediaItem.fromUri("file:///android_asset/d4130.mp3")
        exoPlayer3?.setMediaItem(mediaItem3)
        exoPlayer3?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer3?.playWhenReady = false

        exoPlayer4 = SimpleExoPlayer.Builder(this).build()
        val mediaItem4 = MediaItem.fromUri("file:///android_asset/s4161.mp3")
        exoPlayer4?.setMediaItem(mediaItem4)
        exoPlayer4?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer4?.playWhenReady = false

        exoPlayer5 = SimpleExoPlayer.Builder(this).build()
        // This asset and those for players 8, 9 and 10 are WAV files with an upper-case extension;
        // asset names are matched exactly, so the case here must agree with the packaged file.
        val mediaItem5 = MediaItem.fromUri("file:///android_asset/ch4120.WAV")
        exoPlayer5?.setMediaItem(mediaItem5)
        exoPlayer5?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer5?.playWhenReady = false

        exoPlayer6 = SimpleExoPlayer.Builder(this).build()
        val mediaItem6 = MediaItem.fromUri("file:///android_asset/ch4130.mp3")
        exoPlayer6?.setMediaItem(mediaItem6)
        exoPlayer6?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer6?.playWhenReady = false

        exoPlayer7 = SimpleExoPlayer.Builder(this).build()
        val mediaItem7 = MediaItem.fromUri("file:///android_asset/sh4150.mp3")
        exoPlayer7?.setMediaItem(mediaItem7)
        exoPlayer7?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer7?.playWhenReady = false

        exoPlayer8 = SimpleExoPlayer.Builder(this).build()
        val mediaItem8 = MediaItem.fromUri("file:///android_asset/sh8126.WAV")
        exoPlayer8?.setMediaItem(mediaItem8)
        exoPlayer8?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer8?.playWhenReady = false

        exoPlayer9 = SimpleExoPlayer.Builder(this).build()
        val mediaItem9 = MediaItem.fromUri("file:///android_asset/sh8150.WAV")
        exoPlayer9?.setMediaItem(mediaItem9)
        exoPlayer9?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer9?.playWhenReady = false

        exoPlayer10 = SimpleExoPlayer.Builder(this).build()
        val mediaItem10 = MediaItem.fromUri("file:///android_asset/bandar.WAV")
        exoPlayer10?.setMediaItem(mediaItem10)
        exoPlayer10?.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer10?.playWhenReady = false


        // Each click handler follows one pattern: the flag chooses the branch, the branch acts on
        // the player and relabels the button, and the flag is inverted last. Example: the first
        // press with isPlaying1 false prepares and plays, shows the stop label and sets the flag
        // to true. The next press pauses, shows the play label and sets the flag back to false.
        findViewById<Button>(R.id.playRhythm1).setOnClickListener{
            if(isPlaying1){
                // Pause media player
                exoPlayer?.pause()
                this.findViewById<Button>(R.id.playRhythm1).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer?.prepare()
                exoPlayer?.play()
                this.findViewById<Button>(R.id.playRhythm1).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying1 = !isPlaying1
        }

        // Same toggle for player 2, driven by isPlaying2; it shares no state with the other
        // buttons, so several clips can sound at once.
        findViewById<Button>(R.id.playRhythm2).setOnClickListener{
            if(isPlaying2){
                // Pause media player
                exoPlayer2?.pause()
                this.findViewById<Button>(R.id.playRhythm2).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer2?.prepare()
                exoPlayer2?.play()
                this.findViewById<Button>(R.id.playRhythm2).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying2 = !isPlaying2
        }

        // Buttons 3 to 10 repeat the same toggle with their own player, flag and button id.
        findViewById<Button>(R.id.playRhythm3).setOnClickListener{
            if(isPlaying3){
                // Pause media player
                exoPlayer3?.pause()
                this.findViewById<Button>(R.id.playRhythm3).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer3?.prepare()
                exoPlayer3?.play()
                this.findViewById<Button>(R.id.playRhythm3).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying3 = !isPlaying3
        }

        findViewById<Button>(R.id.playRhythm4).setOnClickListener{
            if(isPlaying4){
                // Pause media player
                exoPlayer4?.pause()
                this.findViewById<Button>(R.id.playRhythm4).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer4?.prepare()
                exoPlayer4?.play()
                this.findViewById<Button>(R.id.playRhythm4).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying4 = !isPlaying4
        }

        findViewById<Button>(R.id.playRhythm5).setOnClickListener{
            if(isPlaying5){
                // Pause media player
                exoPlayer5?.pause()
                this.findViewById<Button>(R.id.playRhythm5).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer5?.prepare()
                exoPlayer5?.play()
                this.findViewById<Button>(R.id.playRhythm5).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying5 = !isPlaying5
        }

        findViewById<Button>(R.id.playRhythm6).setOnClickListener{
            if(isPlaying6){
                // Pause media player
                exoPlayer6?.pause()
                this.findViewById<Button>(R.id.playRhythm6).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer6?.prepare()
                exoPlayer6?.play()
                this.findViewById<Button>(R.id.playRhythm6).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying6 = !isPlaying6
        }

        findViewById<Button>(R.id.playRhythm7).setOnClickListener{
            if(isPlaying7){
                // Pause media player
                exoPlayer7?.pause()
                this.findViewById<Button>(R.id.playRhythm7).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer7?.prepare()
                exoPlayer7?.play()
                this.findViewById<Button>(R.id.playRhythm7).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying7 = !isPlaying7
        }

        findViewById<Button>(R.id.playRhythm8).setOnClickListener{
            if(isPlaying8){
                // Pause media player
                exoPlayer8?.pause()
                this.findViewById<Button>(R.id.playRhythm8).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer8?.prepare()
                exoPlayer8?.play()
                this.findViewById<Button>(R.id.playRhythm8).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying8 = !isPlaying8
        }

        findViewById<Button>(R.id.playRhythm9).setOnClickListener{
            if(isPlaying9){
                // Pause media player
                exoPlayer9?.pause()
                this.findViewById<Button>(R.id.playRhythm9).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer9?.prepare()
                exoPlayer9?.play()
                this.findViewById<Button>(R.id.playRhythm9).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying9 = !isPlaying9
        }

        findViewById<Button>(R.id.playRhythm10).setOnClickListener{
            if(isPlaying10){
                // Pause media player
                exoPlayer10?.pause()
                this.findViewById<Button>(R.id.playRhythm10).setText("پخش")
            } else {
                // if song is not playing / paused - Start media player
                exoPlayer10?.prepare()
                exoPlayer10?.play()
                this.findViewById<Button>(R.id.playRhythm10).setText("توقف...")
            }
            // For each pause or start media player change the boolean value of isPlaying.
            isPlaying10 = !isPlaying10
        }

        // Player 1's seek bar is set up without arguments, so its listener reads the exoPlayer
        // field at the time of each drag.
        seekBar = findViewById(R.id.seekBarspeed)
        setupSeekBar()

        seekBar2 = findViewById(R.id.seekBar2)
        // The player passed here is captured by the listener, so this call has to stay after
        // exoPlayer2 is built; moving it earlier would bind the seek bar to null and leave it with
        // no effect.
        setupSeekBar2(exoPlayer2, seekBar2)

        seekBar3 = findViewById(R.id.seekBar3)
        setupSeekBar3(exoPlayer3, seekBar3)

        seekBar4 = findViewById(R.id.seekBar4)
        setupSeekBar4(exoPlayer4, seekBar4)

        seekBar5 = findViewById(R.id.seekBar5)
        setupSeekBar5(exoPlayer5, seekBar5)

        seekBar6 = findViewById(R.id.seekBar6)
        setupSeekBar6(exoPlayer6, seekBar6)

        seekBar7 = findViewById(R.id.seekBar7)
        setupSeekBar7(exoPlayer7, seekBar7)

        seekBar8 = findViewById(R.id.seekBar8)
        setupSeekBar8(exoPlayer8, seekBar8)

        seekBar9 = findViewById(R.id.seekBar9)
        setupSeekBar9(exoPlayer9,seekBar9)

        seekBar10 = findViewById(R.id.seekBar10)
        setupSeekBar10(exoPlayer10, seekBar10)

    }

    /**
     * Binds player 1's seek bar to the speed table. The thumb starts at index 21, which is 0.875.
     * Setting progress here does not change the player, because the listener is attached
     * afterwards and ignores changes that are not fromUser. The player keeps its current speed
     * until the first drag.
     */
    private fun setupSeekBar() {

        // max is the last valid index, 30 for the 31-entry table, so progress can never index past
        // the end.
        seekBar?.max = playbackSpeedValuse.size - 1
        seekBar?.progress = 21

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the user's own changes set the speed; progress set from code is ignored.
                // The speed is applied at every step of a drag, so moving to 26 sets 1.0 and
                // moving to 30 sets 1.1.
                if (fromUser) {
                    val speed = playbackSpeedValuse[progress]
                    // The one-argument PlaybackParameters keeps pitch at 1, so the clip gets
                    // faster or slower while its pitch stays the same.
                    exoPlayer?.playbackParameters = PlaybackParameters(speed)
                }
            }

            // The start and end of a drag need no work, because the speed is already applied on
            // each progress change.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

        /**
         * Same binding as setupSeekBar, but for a player and seek bar passed in. The parameters
         * shadow the fields of the same name, so the listener keeps the reference given at call
         * time even if the field is reassigned later.
         */
        private fun setupSeekBar2(exoPlayer2: SimpleExoPlayer?, seekBar2: SeekBar?) {

            seekBar2?.max = playbackSpeedValuse.size - 1
            // Index 21 shows 0.875, as for player 1; players 3, 4 and 5 start at the same
            // position.
            seekBar2?.progress = 21

            seekBar2?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer2?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
    }


        /**
         * Identical to setupSeekBar2 apart from the player and seek bar it receives.
         */
        private fun setupSeekBar3(exoPlayer3: SimpleExoPlayer?, seekBar3: SeekBar?) {

            seekBar3?.max = playbackSpeedValuse.size - 1
            seekBar3?.progress = 21

            seekBar3?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer3?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }

        /**
         * Identical to setupSeekBar2 apart from the player and seek bar it receives.
         */
        private fun setupSeekBar4(exoPlayer4: SimpleExoPlayer?, seekBar4: SeekBar?) {

            seekBar4?.max = playbackSpeedValuse.size - 1
            seekBar4?.progress = 21

            seekBar4?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer4?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }

        /**
         * Identical to setupSeekBar2 apart from the player and seek bar it receives.
         */
        private fun setupSeekBar5(exoPlayer5: SimpleExoPlayer?, seekBar5: SeekBar?) {

            seekBar5?.max = playbackSpeedValuse.size - 1
            seekBar5?.progress = 21

            seekBar5?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer5?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }

        /**
         * Differs from setupSeekBar2 only in its starting position.
         */
        private fun setupSeekBar6(exoPlayer6: SimpleExoPlayer?, seekBar6: SeekBar?) {

            seekBar6?.max = playbackSpeedValuse.size - 1
            // Players 6 and 7 start the thumb at index 30, the table's last entry, 1.1; as
            // elsewhere, this only positions the thumb and leaves the player's speed alone.
            seekBar6?.progress = 30

            seekBar6?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer6?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }

        private fun setupSeekBar7(exoPlayer7: SimpleExoPlayer?, seekBar7: SeekBar?) {

            seekBar7?.max = playbackSpeedValuse.size - 1
            // Same end position as player 6, so a drag from here can only select lower entries of
            // the table.
            seekBar7?.progress = 30

            seekBar7?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer7?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }


        /**
         * Differs from setupSeekBar2 only in its starting position.
         */
        private fun setupSeekBar8(exoPlayer8: SimpleExoPlayer?, seekBar8: SeekBar?) {

            seekBar8?.max = playbackSpeedValuse.size - 1
            // Players 8, 9 and 10 start at index 27, which is 1.025.
            seekBar8?.progress = 27

            seekBar8?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer8?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }

        private fun setupSeekBar9(exoPlayer9: SimpleExoPlayer?, seekBar9: SeekBar?) {

            seekBar9?.max = playbackSpeedValuse.size - 1
            // Index 27, the same 1.025 start as player 8.
            seekBar9?.progress = 27

            seekBar9?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer9?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }

        private fun setupSeekBar10(exoPlayer10: SimpleExoPlayer?, seekBar10: SeekBar?) {

            seekBar10?.max = playbackSpeedValuse.size - 1
            // Index 27, the same 1.025 start as players 8 and 9.
            seekBar10?.progress = 27

            seekBar10?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val speed = playbackSpeedValuse[progress]
                        exoPlayer10?.playbackParameters = PlaybackParameters(speed)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }


        override fun onResume() {
        super.onResume()
        // On API 23 and lower, only player 1 follows the activity's foreground state. The other
        // players, and all players on newer versions, keep their state across onPause. Player 1
        // resumes only if isPlaying1 says it was playing, so the flag and the label stay true.
        if(Util.SDK_INT<= Build.VERSION_CODES.M) {
            exoPlayer?.playWhenReady = isPlaying1
        }
    }

    /**
     * Counterpart of onResume. On API 23 and lower, leaving the foreground silences player 1 by
     * clearing playWhenReady. It does not go through the button handler, so isPlaying1 and the
     * button label stay as they were.
     */
    override fun onPause() {
        super.onPause()
        // Util.SDK_INT is compared with M, API 23, the same bound onResume uses, so pause and
        // resume always act on the same devices.
        if(Util.SDK_INT<= Build.VERSION_CODES.M) {
            exoPlayer?.playWhenReady = false
        }
    }

    /**
     * Each player holds its own decoding and audio resources until released, so all ten are
     * released whether or not they ever played. The fields keep the released players, which must
     * not be used after this point.
     */
    override fun onDestroy() {
        super.onDestroy()
        exoPlayer?.release()
        exoPlayer2?.release()
        exoPlayer3?.release()
        exoPlayer4?.release()
        exoPlayer5?.release()
        exoPlayer6?.release()
        exoPlayer7?.release()
        exoPlayer8?.release()
        exoPlayer9?.release()
        exoPlayer10?.release()
    }

}
