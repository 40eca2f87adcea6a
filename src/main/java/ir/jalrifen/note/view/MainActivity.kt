/*
 * Runs one note-playing exercise screen: it loads a course chosen by a saved position, shows its
 * sheet image, and turns presses on a grid of note keys into sounds and a growing text transcript.
 * Each key's touch listener times the press, plays a sample from a shared SoundPool and appends a
 * parsed note to notehelper; once notehelper is as long as correctNote, the elapsed time is fixed
 * and showResult grades the attempt. showResult asks checkTime whether the whole attempt fit the
 * course's expected time, then records a Practice row and, on a pass, raises a per-lesson count in
 * SharedPreferences that drives the unlock message. A metronome ExoPlayer runs alongside; onCreate
 * starts it, and the result, the toggle and onStop stop it. setData must run before setBackground
 * and before the listeners that read course.
 */
package ir.jalrifen.note.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.jsibbold.zoomage.ZoomageView

import ir.jalrifen.note.App
import ir.jalrifen.note.R
import ir.jalrifen.note.adapter.Utility
import ir.jalrifen.note.model.Course
import ir.jalrifen.note.model.Practice
import ir.jalrifen.note.model.SSaveKey

/**
 * Keeps all exercise state in fields shared by every touch listener: notehelper grows with each
 * release and is cleared only by the reset button, startTime is set on the first press of an
 * attempt, and during_time is filled when the transcript reaches the target length. course is
 * lateinit, so any member that reads it before setData has run throws
 * UninitializedPropertyAccessException.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Filled by setData from the database. It supplies correctNote, the expected duration in time,
     * the id that setBackground switches on, the URLs for the popup menu and gloss button, and the
     * description used as the SharedPreferences key for the pass count.
     */
    lateinit var course: Course
    /**
     * Built once in onCreate and nullable, so the safe calls in onStop, onDestroy, the toggle, the
     * reset button and showResult do nothing if it was never built.
     */
    private var metronomePlayer: SimpleExoPlayer? = null
    // Members for sound playback
    private var soundIdDo1: Int = 0
    private var soundIdDo3: Int = 0
    private var soundIdFa1: Int = 0
    private var soundIdFa3: Int = 0
    private var soundIdLa2: Int = 0
    private var soundIdLa4: Int = 0
    private var soundIdMi1: Int = 0
    private var soundIdMi3: Int = 0
    private var soundIdMib1: Int = 0
    private var soundIdMib3: Int = 0
    private var soundIdRe1: Int = 0
    private var soundIdRe3: Int = 0
    private var soundIdSi2: Int = 0
    private var soundIdSi4: Int = 0
    private var soundIdSib2: Int = 0
    private var soundIdSib4: Int = 0
    private var soundIdSol1: Int = 0
    private var soundIdSol2: Int = 0
    private var soundIdSol4: Int = 0
    /**
     * Created afresh by initSoundPool in onCreate and again in every onResume, each time releasing
     * the one before. The soundId fields are only meaningful for the pool that loadSounds last
     * filled.
     */
    private lateinit var soundPool: SoundPool
    private var zoomImageView: ZoomageView? = null

    /**
     * Transcript of the current attempt: the concatenation of NoteParser.noteParser results for
     * every completed press, in release order. Whether it is empty is how checkStartTime tells
     * that a press opens a new attempt, so anything that clears it also restarts the timing.
     */
    var notehelper: String = ""
    /**
     * Target transcript. This default, 27 characters long, holds only until setData replaces it
     * with course.correctNote; the release handlers compare lengths against whichever value is
     * current when they run.
     */
    var correctNote: String = "Do2Re2Do2Re2Do1Re1Do1Re1Do2"
    /**
     * Key handed to the DAO; setData overwrites this default with whatever SSaveKey returns for
     * "position" before anything reads it.
     */
    var position: String = "5"
    /**
     * Milliseconds from the first key down of an attempt to the release that completed it, written
     * by checkStopTime. It stays -1 until an attempt finishes; checkTime and the saved Practice
     * rows read it as whole seconds after integer division by 1000.
     */
    var during_time: Long = -1L

    // player timing ...
    private var startTime: Long = -1
    /**
     * Wall-clock bounds of an attempt from System.currentTimeMillis, paired with startTime above;
     * only their difference, stored in during_time, is used.
     */
    private var endTime: Long = -1
    var scoreCounterMap: MutableMap<String, Int> = mutableMapOf() // Map to store counts for each lesson

    /**
     * Releases the sample pool and stops the metronome when the screen leaves view. onResume
     * builds a new pool, so notes sound again on return, but neither method restarts the
     * metronome; it plays again only through the toggle or the reset button.
     */
    override fun onStop() {
        super.onStop()
        // Release SoundPool resources when the activity is stopped
        soundPool.release()
        // Stop the metronome player
        metronomePlayer?.stop()
    }

    /**
     * Builds a fresh pool and reloads every sample, since onStop released the previous one. On
     * first launch this runs right after onCreate, so the pool onCreate built is released and
     * replaced at once, and the soundId fields are reassigned to ids from the new pool.
     */
    override fun onResume() {
        super.onResume()
        // Initialize SoundPool when the activity resumes
        initSoundPool()
        loadSounds()
    }

    /**
     * Frees the player's decoders and other resources; a released player cannot be prepared again,
     * which fits the activity ending here.
     */
    override fun onDestroy() {
        super.onDestroy()
        metronomePlayer?.release()
    }

    /**
     * Sets up the whole screen in a fixed order: the layout first so findViewById works, then the
     * sounds, then setData, which assigns course, then setBackground and the listeners that read
     * course. The suppressions cover touch listeners that return true without calling
     * performClick, and an id lookup lint could not match to the inflated layout.
     */
    @SuppressLint("ClickableViewAccessibility", "MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newactivity_main)
        // This pool is short-lived: onResume follows and replaces it, releasing this one first.
        initSoundPool()
        loadSounds()
        // Must come before setBackground and the gloss lookup further down, since both read
        // course, which only setData assigns.
        setData()
        setBackground()

        // popup menu over the button
        val btnMusicLesson = findViewById<Button>(R.id.music_lesson)
        // Each tap builds a new PopupMenu anchored to the tapped button, so no menu state carries
        // over between taps.
        btnMusicLesson.setOnClickListener {
            // Create a PopupMenu associated with the button
            val popupMenu = PopupMenu(this, it)
            // Inflate the menu resource
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            // Set up click listener for menu items
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    // Opens the course's music link in whatever app handles ACTION_VIEW for that
                    // URI; when the course has no link, a long toast appears instead. Returning
                    // true tells the menu the item was handled.
                    R.id.action_open_website -> {
                        val url = course.musicUrl
                        if (url != null) {
                            val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(openUrlIntent)
                        } else {
                            Toast.makeText(this, "هنوز آهنگی برای این درس وجود ندارد", Toast.LENGTH_LONG).show()
                        }
                        true
                    }

                    // Same flow as the item above but reads musicAllUrl, with its own long toast
                    // when that value is null.
                    R.id.action_open_all_website -> {
                        val url = course.musicAllUrl
                        if (url != null) {
                            val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(openUrlIntent)
                        } else {
                            Toast.makeText(this, "این گزینه تنها در درس بیستم فعال خواهد شد", Toast.LENGTH_LONG).show()
                        }
                        true
                    }
                    // Shows course.image_music in a pinch-zoomable view inside a plain
                    // AlertDialog. The layout is inflated with a null parent because the dialog,
                    // not this activity's layout, becomes its container.
                    R.id.action_show_image -> {
                        // Inflate the custom layout
                        val builder = AlertDialog.Builder(this)
                        val inflater = LayoutInflater.from(this)
                        val dialogView = inflater.inflate(R.layout.dialog_zoom_image, null)
                        val zoomageView: ZoomageView = dialogView.findViewById(R.id.zoomImageView)

                        // Glide loads asynchronously, so the dialog may appear before the picture
                        // arrives; with(this) ties the request to this activity's lifecycle.
                        Glide.with(this)
                            .load(course.image_music)
                            .into(zoomageView)

                        // Create the AlertDialog
                        val dialog = builder.create()
                        // The view is set on the created dialog rather than on the builder; either
                        // way it is attached before show() is called.
                        dialog.setView(dialogView)

                        // Show the dialog
                        dialog.show()

                        true
                    }
                    else -> false
                }
            }
            // Show the PopupMenu
            popupMenu.show()
        }

        // Read once while onCreate runs; the click listener below captures this value rather than
        // reading course on each tap.
        val gloss = course.glossUrl
        val openRahNavazi_btn = findViewById<Button>(R.id.gloss_lesson)

        // when user clicks the Gloss button
        openRahNavazi_btn.setOnClickListener {
            // A null gloss URL leads to a long toast instead of an intent.
            if (gloss != null) {
                val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(gloss))
                startActivity(openUrlIntent)
            } else {
                Toast.makeText(this, "توضیحات این درس در نسخه های بعدی اضافه خواهد شد", Toast.LENGTH_LONG).show()
            }
        }

        // metronome player part
        val mediaItem = MediaItem.fromUri(Uri.parse("android.resource://" + packageName + "/" + R.raw.metronome))

        // Create a player instance.
        metronomePlayer = SimpleExoPlayer.Builder(this).build()
        // The media item points at an android.resource URI built from the package name and the raw
        // resource id, so ExoPlayer reads the metronome clip straight from the app package.
        metronomePlayer?.setMediaItem(mediaItem)

        // Setting playWhenReady before prepare means playback begins by itself as soon as the
        // player is ready, so the metronome starts when the screen opens without a separate play
        // call.
        metronomePlayer?.playWhenReady = true
        // prepare starts loading the clip; once the player reaches the ready state, the
        // playWhenReady flag set above starts playback.
        metronomePlayer?.prepare()

        val stopMetr=findViewById<TextView>(R.id.stop_metr)
        // Local toggle state kept by the listener. True means the next tap stops the metronome,
        // which plays from the moment the screen opens.
        var isstopMetr = true
        // Switches between stop and prepare rather than pause and play: stop returns the player to
        // its idle state, and prepare, with playWhenReady still true from setup, brings it back to
        // playing. The label is swapped each time to name the next action.
        stopMetr.setOnClickListener{
            if(isstopMetr){
                metronomePlayer?.stop()
                isstopMetr=false
                stopMetr.text = "پخش مترونوم"
            }
            else{
                metronomePlayer?.prepare()
                isstopMetr=true
                stopMetr.text = "توقف مترونوم"
            }
        }


        // reset button function ...
        val resetBtn = findViewById<Button>(R.id.reset)
        // Transcript view; the release handlers and the reset button both write notehelper into
        // it, so it mirrors the current attempt.
        val noteHolder = findViewById<TextView>(R.id.noteholder)
        // Starts a new attempt: clearing notehelper makes the next key down reset startTime in
        // checkStartTime, and the metronome is rewound and played whether or not the toggle had
        // stopped it. The toggle's flag and label are forced back to the playing state so that the
        // next toggle tap stops it.
        resetBtn.setOnClickListener {
            // action...
            notehelper = ""
            noteHolder.text = ""
            // Rewinds to the start of the clip so the beat begins again together with the new
            // attempt.
            metronomePlayer?.seekTo(0)
            // After a stop the player is idle and needs prepare() before it plays again.
            metronomePlayer?.prepare()
            metronomePlayer?.play()
            // isstopMetr is the local captured by the toggle listener above; both lambdas share
            // and change the same variable.
            isstopMetr = true
            stopMetr.text = "توقف مترونوم"
        }

        // return button function ...
        val returnbutton = findViewById<Button>(R.id.returnbtn)

        returnbutton.setOnClickListener {
            // Goes through the standard back path, so the activity is left as if the system back
            // action had been used.
            this.onBackPressed()
        }


// do ....

        val do1_btn = findViewById<Button>(R.id.do1)

        // Every key below repeats this pattern with its own anonymous listener, so isPlaying,
        // pressTime and duration belong to one key while notehelper, startTime and the result
        // logic are shared by all. A key down plays the key's sample and notes the time; the
        // matching key up turns the held time into text through NoteParser and may end the
        // attempt.
        do1_btn.setOnTouchListener(object : View.OnTouchListener {
            // Guards the release branch, so an UP that arrives without an earlier DOWN on this key
            // appends nothing.
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Only ACTION_DOWN and ACTION_UP do work; ACTION_MOVE, ACTION_CANCEL and every
                // other action reach the empty else branch and change nothing.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Runs before pressTime is set and acts only while notehelper is still
                        // empty, so the attempt clock starts at the first key down, not at the
                        // first release.
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        // The pool allows one stream and every note plays at the same priority, so
                        // starting this sample ends any note still sounding.
                        playSound(soundIdDo1)
                        isPlaying = true
                        // Handle button press here
                    }

                    MotionEvent.ACTION_UP -> {
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            // Held time in milliseconds: a press at 10,000 and a release at 10,450
                            // gives 450. The clock is read again here rather than reusing
                            // releaseTime, so the two can differ by a millisecond.
                            duration = System.currentTimeMillis() - pressTime
                            // Each label is six characters: dots and one comma padding the note
                            // name. For the Do keys the comma sits fourth on do1 and moves one
                            // place left per key, up to first on do4. NoteParser turns the label
                            // and duration into the text appended here.
                            notehelper = notehelper + NoteParser.noteParser(Note("...,Do", duration))
                            noteHolder.text = notehelper
                            // autoPause pauses every active stream in the pool, so this release
                            // silences whichever sample is sounding, even one another key started.
                            // The paused stream is never resumed.
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                // Reaching at least the target's length ends the attempt; only
                                // length is checked here, and content is judged afterwards by the
                                // similarity score. With the default 27-character target, the
                                // release that takes notehelper from, say, 25 to 28 characters
                                // triggers it. checkStopTime must run first so the timing check in
                                // showResult sees the finished duration.
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                // Swapping the two panels hides the exam panel and reveals the
                                // score panel that showResult then fills in.
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                // The score is an Int measured against the current correctNote;
                                // showResult treats anything above 74 as a pass and exactly 100 as
                                // the top tier.
                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                        // Handle button release here
                    }

                    else -> {}
                }
                // Returning true consumes every event, including those the else branch ignores, so
                // the button's own touch handling never receives them.
                return true
            }
        })

        val do2_btn = findViewById<Button>(R.id.do2)
        // No do2 sample is loaded, so this key plays soundIdDo1; only the label below tells it
        // apart from do1 in the transcript.
        do2_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdDo1)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma third in the label, one place left of do1's.
                            notehelper = notehelper + NoteParser.noteParser(Note("..,.Do", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val do3_btn = findViewById<Button>(R.id.do3)
        // Plays the do3 sample. setBackground marks this key red for courses 1 to 6 and for many
        // later ones, more often than any other key.
        do3_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdDo3)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime


                            // Comma second in the label, between do2's position and do4's.
                            notehelper = notehelper + NoteParser.noteParser(Note(".,..Do", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val do4_btn = findViewById<Button>(R.id.do4)
        // Shares the do3 sample, since none is loaded for do4. setBackground colours this key only
        // for course 29.
        do4_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdDo3)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma first, the leftmost position among the Do labels.
                            notehelper = notehelper + NoteParser.noteParser(Note(",...Do", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        // re
        val re1_btn = findViewById<Button>(R.id.re1)
        // Same handler shape as do1, with the re1 sample. setBackground marks it red for courses
        // 33, 34, 36, 38, 39 and 40.
        re1_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdRe1)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma fourth, matching the position do1 uses for Do.
                            notehelper = notehelper + NoteParser.noteParser(Note("...,Re", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val re2_btn = findViewById<Button>(R.id.re2)
        // Reuses soundIdRe1, as no re2 sample is loaded; setBackground colours this key only for
        // courses 21 and 22.
        re2_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdRe1)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma third, the same position do2 uses.
                            notehelper = notehelper + NoteParser.noteParser(Note("..,.Re", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val re3_btn = findViewById<Button>(R.id.re3)
        // Plays the re3 sample. Because isPlaying and pressTime live in each listener, holding
        // this key and another at once keeps two separate timers, and each appends to the shared
        // transcript on its own release.
        re3_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdRe3)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma second, as on do3.
                            notehelper = notehelper + NoteParser.noteParser(Note(".,..Re", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val re4_btn = findViewById<Button>(R.id.re4)
        // Reuses soundIdRe3, as no re4 sample is loaded; setBackground colours this key only for
        // course 29, together with do4.
        re4_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdRe3)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma first, as on do4.
                            notehelper = notehelper + NoteParser.noteParser(Note(",...Re", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        // mi ...
        val mi1_btn = findViewById<Button>(R.id.mi1)
        // Plays the mi1 sample; setBackground marks it for courses 33 to 36, 39 and 40.
        mi1_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdMi1)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma fourth, as on do1 and re1.
                            notehelper = notehelper + NoteParser.noteParser(Note("...,Mi", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val mib1_btn = findViewById<Button>(R.id.mib1)
        // Plays the mib1 sample. No branch of setBackground colours this key.
        mib1_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdMib1)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // The three-letter name leaves room for only two dots, so the comma is
                            // third while the label stays six characters.
                            notehelper = notehelper + NoteParser.noteParser(Note("..,Mib", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val mi3_btn = findViewById<Button>(R.id.mi3)
        // Plays the mi3 sample. If this release is the one that completes the attempt, the panels
        // swap and the result is graded before the handler returns.
        mi3_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdMi3)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma second, as on the other keys whose samples end in 3.
                            notehelper = notehelper + NoteParser.noteParser(Note(".,..Mi", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val mib3_btn = findViewById<Button>(R.id.mib3)
        // Plays the mib3 sample; like mib1, it is never coloured by setBackground.
        mib3_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdMib3)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma second of six characters, one place left of mib1's.
                            notehelper = notehelper + NoteParser.noteParser(Note(".,.Mib", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        // fa
        val fa1_btn = findViewById<Button>(R.id.fa1)
        // Plays the fa1 sample; setBackground marks it for courses 35, 36, 37, 39 and 40.
        fa1_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdFa1)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma fourth, as on the other two-letter names with a 1 sample.
                            notehelper = notehelper + NoteParser.noteParser(Note("...,Fa", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val fa3_btn = findViewById<Button>(R.id.fa3)
        // Plays the fa3 sample. Two keys held together: the second key down ends the first sample
        // because the pool holds one stream, and the first key up then pauses the second key's
        // sample while it is still held.
        fa3_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdFa3)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma second, matching mi3 and re3.
                            notehelper = notehelper + NoteParser.noteParser(Note(".,..Fa", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        // sol
        val sol1_btn = findViewById<Button>(R.id.sol1)
        // Plays the sol1 sample; setBackground marks it for courses 37, 39 and 40.
        sol1_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdSol1)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Three-letter name, so two dots then the comma, keeping the
                            // six-character width.
                            notehelper = notehelper + NoteParser.noteParser(Note("..,Sol", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val sol2_btn = findViewById<Button>(R.id.sol2)
        // Plays the sol2 sample, which sol3 also uses.
        sol2_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdSol2)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma second, one place left of sol1's.
                            notehelper = notehelper + NoteParser.noteParser(Note(".,.Sol", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val sol3_btn = findViewById<Button>(R.id.sol3)
        // No sol3 sample is loaded, so this key plays soundIdSol2. setBackground marks it for
        // courses 26, 30, 39 and 40.
        sol3_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdSol2)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            notehelper = notehelper + NoteParser.noteParser(Note(".,.Sol", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val sol4_btn = findViewById<Button>(R.id.sol4)
        // Plays the sol4 sample; setBackground marks it for every course from 25 to 32 and for 39
        // and 40.
        sol4_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdSol4)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma first, the leftmost position for Sol.
                            notehelper = notehelper + NoteParser.noteParser(Note(",..Sol", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        //la
        val la2_btn = findViewById<Button>(R.id.la2)
        // Plays the la2 sample. The duration passed to Note covers only this key's press; the gaps
        // between presses count only toward the whole-attempt time in during_time.
        la2_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdLa2)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {
                        // Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma third of six, as on do2 and re2.
                            notehelper = notehelper + NoteParser.noteParser(Note("..,.La", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val la4_btn = findViewById<Button>(R.id.la4)
        // Plays the la4 sample; setBackground marks it for courses 27 to 30, 32, 39 and 40.
        la4_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdLa4)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma first, as on do4 and re4.
                            notehelper = notehelper + NoteParser.noteParser(Note(",...La", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        //si
        val si2_btn = findViewById<Button>(R.id.si2)
        // Plays the si2 sample. The key down still calls checkStartTime, so any key, not only the
        // first in the target, can open an attempt.
        si2_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdSi2)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma third, as on la2.
                            notehelper = notehelper + NoteParser.noteParser(Note("..,.Si", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val sib2_btn = findViewById<Button>(R.id.sib2)
        // Plays the sib2 sample; no branch of setBackground colours this key.
        sib2_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdSib2)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma second of six characters, as on the other three-letter names
                            // with a 2 sample.
                            notehelper = notehelper + NoteParser.noteParser(Note(".,.Sib", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val si4_btn = findViewById<Button>(R.id.si4)
        // Plays the si4 sample; setBackground marks it for courses 29, 30, 32, 39 and 40.
        si4_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdSi4)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma first, matching la4.
                            notehelper = notehelper + NoteParser.noteParser(Note(",...Si", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })

        val sib4_btn = findViewById<Button>(R.id.sib4)
        // Plays the sib4 sample, the last of the nineteen that loadSounds fills for these
        // twenty-four keys.
        sib4_btn.setOnTouchListener(object : View.OnTouchListener {
            private var isPlaying = false
            private var pressTime: Long = -1
            private var releaseTime: Long = 1
            private var duration: Long = -1

            @SuppressLint("SetTextI18n")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Handle button press here
                        checkStartTime()
                        pressTime = System.currentTimeMillis()
                        playSound(soundIdSib4)
                        isPlaying = true
                    }

                    MotionEvent.ACTION_UP -> {// Handle button release here
                        if (isPlaying) {
                            releaseTime = System.currentTimeMillis()
                            duration = System.currentTimeMillis() - pressTime

                            // Comma first, leaving two dots before the name, as on sol4.
                            notehelper = notehelper + NoteParser.noteParser(Note(",..Sib", duration))

                            noteHolder.text = notehelper
                            stopSound()
                            isPlaying = false

                            // auto to score activity
                            if (noteHolder.text.length >= correctNote.length) {
                                checkStopTime()
                                // show the score LL and hide the exam LL
                                findViewById<ConstraintLayout>(R.id.LLScore).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.GONE

                                val terminalScore =
                                    NoteParser.checkSimilaritybase8charachter(notehelper, correctNote)

                                // show the result
                                showResult(terminalScore)
                            }
                        }
                    }

                    else -> {}
                }
                return true
            }
        })


    }

    /**
     * Reads the stored position, fetches that course, copies its correctNote, resets the panels to
     * the exam view and loads the sheet image. It runs once per onCreate, so the course stays
     * fixed for the activity's lifetime.
     */
    private fun setData() {

        // The returned value goes to the DAO unchanged, with no parsing or check here.
        position = SSaveKey.retrieve(this, "position")

        // blockingGet waits on the calling thread, here the main thread, until the query emits. If
        // App.appDB or the DAO call yields null, the !! throws NullPointerException and onCreate
        // stops at this point.
        course = App.appDB?.provideCartDao()?.getCourseInfo(position)?.blockingGet()!!
        // From here on, the release handlers measure length against the course's target rather
        // than the field's default.
        correctNote = course.correctNote

        // Logged at error level under the tag coursetitle.
        Log.e("coursetitle", course.title)
        // Exam panel visible and score panel gone is the starting state that the release handlers
        // later swap.
        findViewById<ConstraintLayout>(R.id.LLexam).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.LLScore).visibility = View.GONE


        // The sheet image goes into a zoomable view so it can be pinched; Glide fills it
        // asynchronously.
        val noteIV = findViewById<ZoomageView>(R.id.noteIV)
        Glide.with(this)
            .load(course.noteImage)
            .into(noteIV)
    }


    /**
     * Allows a single stream, so with every note at the same priority, starting one ends any other
     * still playing. USAGE_GAME with CONTENT_TYPE_SONIFICATION marks the samples as short
     * interactive sounds rather than media playback.
     */
    private fun initSoundPool() {
        // onResume follows onCreate, and a pause need not come with a stop, so a pool may still be live
        if (::soundPool.isInitialized) soundPool.release()
        // Initialize SoundPool
        soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
    }

    // Load sounds into the SoundPool
    private fun loadSounds() {
        // Each load returns an id at once while decoding continues in the background; a key
        // pressed before its sample is ready plays nothing. Nineteen samples are loaded, and the
        // five keys without their own sample reuse a neighbour's id.
        soundIdDo1 = soundPool.load(this, R.raw.do1, 1)
        soundIdDo3 = soundPool.load(this, R.raw.do3, 1)
        soundIdRe1 = soundPool.load(this, R.raw.re1, 1)
        soundIdRe3 = soundPool.load(this, R.raw.re3, 1)
        soundIdMi1 = soundPool.load(this, R.raw.mi1, 1)
        soundIdMib1 = soundPool.load(this, R.raw.mib1, 1)
        soundIdMi3 = soundPool.load(this, R.raw.mi3, 1)
        soundIdMib3 = soundPool.load(this, R.raw.mib3, 1)
        soundIdFa1 = soundPool.load(this, R.raw.fa1, 1)
        soundIdFa3 = soundPool.load(this, R.raw.fa3, 1)
        soundIdSol1 = soundPool.load(this, R.raw.sol1, 1)
        soundIdSol2 = soundPool.load(this, R.raw.sol2, 1)
        soundIdSol4 = soundPool.load(this, R.raw.sol4, 1)
        soundIdLa2 = soundPool.load(this, R.raw.la2, 1)
        soundIdLa4 = soundPool.load(this, R.raw.la4, 1)
        soundIdSi2 = soundPool.load(this, R.raw.si2, 1)
        soundIdSib2 = soundPool.load(this, R.raw.sib2, 1)
        soundIdSi4 = soundPool.load(this, R.raw.si4, 1)
        soundIdSib4 = soundPool.load(this, R.raw.sib4, 1)
    }

    // Function to play a sound by its ID
    private fun playSound(soundId: Int) {
        // Full volume on both channels, priority 1, loop 0 so the sample plays once, and rate 1.0
        // for normal speed. The returned stream id is not kept, and stopSound pauses all streams
        // rather than one.
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    /**
     * Paused streams are never resumed; the next key down starts a new stream with play.
     */
    private fun stopSound() {
        // stop playing the sound
        soundPool.autoPause()
    }

    /**
     * Marks in red the keys a course uses, chosen by course.id from 1 to 40; any other id leaves
     * every key in its layout colour. It reads course, so it must follow setData, and it only sets
     * red, never clears it. For example, course 7 colours re3 and mi3, and course 14 colours do3,
     * re3, mi3, fa3 and sol2.
     */
    fun setBackground() {
        // Courses 1 to 4 share the single key do3; several later pairs also repeat the same set,
        // such as 5 and 6, 7 and 8, 9 and 10, 19 and 20, 33 and 34, and 39 and 40.
        if (course.id == 1L) {
            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 2L) {
            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 3L) {
            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 4L) {

            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 5L) {

            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 6L) {

            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 7L) {
            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 8L) {
            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 9L) {
            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 10L) {
            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 11L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 12L) {
            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 13L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 14L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 15L) {
            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 16L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 17L) {
            // Course 17 is the first to leave every key with a 3 or 1 sample uncoloured, marking
            // only si2 and la2.
            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 18L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 19L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do2 = findViewById<Button>(R.id.do2)
            do2.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 20L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do2 = findViewById<Button>(R.id.do2)
            do2.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 21L) {
            val do2 = findViewById<Button>(R.id.do2)
            do2.setBackgroundColor(getColor(R.color.red))

            val re2 = findViewById<Button>(R.id.re2)
            re2.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 22L) {
            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do2 = findViewById<Button>(R.id.do2)
            do2.setBackgroundColor(getColor(R.color.red))

            val re2 = findViewById<Button>(R.id.re2)
            re2.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 23L) {
            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do2 = findViewById<Button>(R.id.do2)
            do2.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 24L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do2 = findViewById<Button>(R.id.do2)
            do2.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 25L) {
            // From course 25 onward, sol4 joins the coloured keys.
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 26L) {
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol3 = findViewById<Button>(R.id.sol3)
            sol3.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 27L) {
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val la4 = findViewById<Button>(R.id.la4)
            la4.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 28L) {
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val la4 = findViewById<Button>(R.id.la4)
            la4.setBackgroundColor(getColor(R.color.red))
            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 29L) {
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val la4 = findViewById<Button>(R.id.la4)
            la4.setBackgroundColor(getColor(R.color.red))

            val si4 = findViewById<Button>(R.id.si4)
            si4.setBackgroundColor(getColor(R.color.red))

            // Course 29 is the only branch that reaches do4 and re4.
            val do4 = findViewById<Button>(R.id.do4)
            do4.setBackgroundColor(getColor(R.color.red))

            val re4 = findViewById<Button>(R.id.re4)
            re4.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 30L) {
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val la4 = findViewById<Button>(R.id.la4)
            la4.setBackgroundColor(getColor(R.color.red))

            val si4 = findViewById<Button>(R.id.si4)
            si4.setBackgroundColor(getColor(R.color.red))

            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol3 = findViewById<Button>(R.id.sol3)
            sol3.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 31L) {
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))
            // do1 first appears in the coloured set here, at course 31.
            val do1 = findViewById<Button>(R.id.do1)
            do1.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 32L) {
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val la4 = findViewById<Button>(R.id.la4)
            la4.setBackgroundColor(getColor(R.color.red))

            val si4 = findViewById<Button>(R.id.si4)
            si4.setBackgroundColor(getColor(R.color.red))

            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do1 = findViewById<Button>(R.id.do1)
            do1.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 33L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))
            val do1 = findViewById<Button>(R.id.do1)
            do1.setBackgroundColor(getColor(R.color.red))

            val re1 = findViewById<Button>(R.id.re1)
            re1.setBackgroundColor(getColor(R.color.red))

            val mi1 = findViewById<Button>(R.id.mi1)
            mi1.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 34L) {
            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))
            val do1 = findViewById<Button>(R.id.do1)
            do1.setBackgroundColor(getColor(R.color.red))

            val re1 = findViewById<Button>(R.id.re1)
            re1.setBackgroundColor(getColor(R.color.red))

            val mi1 = findViewById<Button>(R.id.mi1)
            mi1.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 35L) {

            val mi1 = findViewById<Button>(R.id.mi1)
            mi1.setBackgroundColor(getColor(R.color.red))

            val fa1 = findViewById<Button>(R.id.fa1)
            fa1.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 36L) {
            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do1 = findViewById<Button>(R.id.do1)
            do1.setBackgroundColor(getColor(R.color.red))

            val re1 = findViewById<Button>(R.id.re1)
            re1.setBackgroundColor(getColor(R.color.red))

            val mi1 = findViewById<Button>(R.id.mi1)
            mi1.setBackgroundColor(getColor(R.color.red))

            val fa1 = findViewById<Button>(R.id.fa1)
            fa1.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 37L) {
            val fa1 = findViewById<Button>(R.id.fa1)
            fa1.setBackgroundColor(getColor(R.color.red))

            val sol1 = findViewById<Button>(R.id.sol1)
            sol1.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 38L) {

            val Do3 = findViewById<Button>(R.id.do3)
            Do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do1 = findViewById<Button>(R.id.do1)
            do1.setBackgroundColor(getColor(R.color.red))

            val re1 = findViewById<Button>(R.id.re1)
            re1.setBackgroundColor(getColor(R.color.red))

        } else if (course.id == 39L) {

            // Courses 39 and 40 colour the same sixteen keys, the largest set in this method.
            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val la4 = findViewById<Button>(R.id.la4)
            la4.setBackgroundColor(getColor(R.color.red))

            val si4 = findViewById<Button>(R.id.si4)
            si4.setBackgroundColor(getColor(R.color.red))

            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol3 = findViewById<Button>(R.id.sol3)
            sol3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do1 = findViewById<Button>(R.id.do1)
            do1.setBackgroundColor(getColor(R.color.red))

            val re1 = findViewById<Button>(R.id.re1)
            re1.setBackgroundColor(getColor(R.color.red))

            val mi1 = findViewById<Button>(R.id.mi1)
            mi1.setBackgroundColor(getColor(R.color.red))

            val fa1 = findViewById<Button>(R.id.fa1)
            fa1.setBackgroundColor(getColor(R.color.red))

            val sol1 = findViewById<Button>(R.id.sol1)
            sol1.setBackgroundColor(getColor(R.color.red))
        } else if (course.id == 40L) {

            val sol4 = findViewById<Button>(R.id.sol4)
            sol4.setBackgroundColor(getColor(R.color.red))

            val la4 = findViewById<Button>(R.id.la4)
            la4.setBackgroundColor(getColor(R.color.red))

            val si4 = findViewById<Button>(R.id.si4)
            si4.setBackgroundColor(getColor(R.color.red))

            val do3 = findViewById<Button>(R.id.do3)
            do3.setBackgroundColor(getColor(R.color.red))

            val re3 = findViewById<Button>(R.id.re3)
            re3.setBackgroundColor(getColor(R.color.red))

            val mi3 = findViewById<Button>(R.id.mi3)
            mi3.setBackgroundColor(getColor(R.color.red))

            val fa3 = findViewById<Button>(R.id.fa3)
            fa3.setBackgroundColor(getColor(R.color.red))

            val sol3 = findViewById<Button>(R.id.sol3)
            sol3.setBackgroundColor(getColor(R.color.red))

            val sol2 = findViewById<Button>(R.id.sol2)
            sol2.setBackgroundColor(getColor(R.color.red))

            val la2 = findViewById<Button>(R.id.la2)
            la2.setBackgroundColor(getColor(R.color.red))

            val si2 = findViewById<Button>(R.id.si2)
            si2.setBackgroundColor(getColor(R.color.red))

            val do1 = findViewById<Button>(R.id.do1)
            do1.setBackgroundColor(getColor(R.color.red))

            val re1 = findViewById<Button>(R.id.re1)
            re1.setBackgroundColor(getColor(R.color.red))

            val mi1 = findViewById<Button>(R.id.mi1)
            mi1.setBackgroundColor(getColor(R.color.red))

            val fa1 = findViewById<Button>(R.id.fa1)
            fa1.setBackgroundColor(getColor(R.color.red))

            val sol1 = findViewById<Button>(R.id.sol1)
            sol1.setBackgroundColor(getColor(R.color.red))
        }

    }

    /**
     * Called on every key down, but it records startTime only while notehelper is empty, so later
     * presses in the same attempt leave it alone. After the reset button clears notehelper, the
     * next key down starts a fresh clock.
     */
    private fun checkStartTime() {
        if (notehelper == "") {
            startTime = System.currentTimeMillis()
        }

    }

    /**
     * Fixes the attempt's length: a first key down at 100,000 and a final release at 131,250 gives
     * during_time 31,250. It is called once per completed attempt, just before showResult.
     */
    private fun checkStopTime() {
        endTime = System.currentTimeMillis()

        during_time = (endTime - startTime)

        Log.e("duringtime", during_time.toString())

    }

    /**
     * Accepts the attempt if its whole-second length lies from 80% to 120% of course.time, both
     * ends included. On failure it writes the timing message, paints the score panel red, stores a
     * Practice with 0 in its fifth field, fills the hint views and returns false; on success it
     * changes nothing and returns true.
     */
    private fun checkTime(score: Int): Boolean {

        // during_time / 1000 is Long division, so seconds are truncated before the comparison.
        // With course.time 30 the window is 24 to 36: 36,999 ms gives 36 and passes, 37,000 gives
        // 37 and fails, and 23,999 gives 23 and fails. The initial -1 would give 0 and fail for
        // any positive course.time.
        if (
            (during_time / 1000).toDouble() > course.time * 1.2 ||
            (during_time / 1000).toDouble() < course.time * 0.8
        ) {
            findViewById<TextView>(R.id.score).text =
                "زمان بندی نامناسب اجرای نت. مجددا تلاش کن"
            findViewById<ConstraintLayout>(R.id.LLScore)
                .setBackgroundColor(Color.RED)

            // The row gets notehelper, the course id and title, the score, 0 in the fifth slot
            // where a pass writes 1, the current epoch milliseconds, the date string from
            // Utility.getCurrentShamsidate, course.time and the truncated seconds as text.
            val practice = Practice(
                0,
                notehelper,
                course.id, //  course id
                score,
                0,
                System.currentTimeMillis(),
                Utility.getCurrentShamsidate(),
                course.title,
                course.time,
                (during_time / 1000).toString()

            )
            // Saved on the calling thread; if App.appDB is null, the safe calls skip the save
            // without any message.
            App.appDB?.provideCartDao()?.addPractise(practice)

            findViewById<TextView>(R.id.score).text =
                "به نظر میرسه بدون توجه به زمانبندی، نت ها رو اجرا میکنی!! لطفا در اجرای کشش ها دقت بیشتری کرده و اگر تمرین دارای نت سکوت هست، به اندازه زمان سکوت، در اجرای نت ها توقف کن"

            // The hint views show both transcripts one above the other so the player can compare
            // them.
            findViewById<TextView>(R.id.hint1).text = "نت اجرا شده توسط شما: "
            findViewById<TextView>(R.id.hint2).text = notehelper
            findViewById<TextView>(R.id.hint3).text = "نت صحیح که باید اجرا میشد:"
            findViewById<TextView>(R.id.hint4).text = correctNote

            // false makes showResult skip its own message and save, so this path writes exactly
            // one set of texts.
            return false
        }
        return true
    }

    /**
     * Grades a finished attempt: stops the metronome, runs the timing check once, then takes one
     * of three paths. These are a pass (score above 74 and timing within range), a note failure
     * with acceptable timing, or a timing failure whose messages and Practice row checkTime has
     * already written. Each path makes one addPractise call.
     */
    private fun showResult(score: Int) {
        // Stop playing the metronome
        metronomePlayer?.stop()
        // check the timing once; a failed check already saves the practice
        val timeOk = checkTime(score)
        // 75 is the lowest passing score; 74 with good timing goes to the failure branch, and a
        // timing failure fails whatever the score.
        if (score > 74 && timeOk) {
            // Access the SharedPreferences file
            val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            // Preferences live in the private file MyPrefs, shared by every course, with one entry
            // per lesson key.
            val editor = sharedPreferences.edit()

            // course.description is the preference key, so courses with the same description share
            // one pass counter.
            val key = course.description
            // Update the count for the specific lesson
            if (scoreCounterMap.containsKey(key)) {
                // Increment the count
                val count = scoreCounterMap[key] ?: 1
                scoreCounterMap[key] = count + 1
            }
            // Retrieve the count for the current lesson
            val count = sharedPreferences.getInt(key, 1)

            // Update the count for the specific lesson
            editor.putInt(key, count + 1)
            // getInt defaults to 1, so the first pass reads 1 and stores 2. count keeps the value
            // read before this increment and feeds the remaining-count message below.
            editor.apply()



            // A separate flag, dayday, is set to 1 on every pass; each apply schedules its own
            // asynchronous write, so both values reach storage.
            editor.putInt("dayday", 1)
            editor.apply()

            // Calculate remaining count and update lock status text
            val remainingCount = 7 - count

            // remainingCount is 7 minus the count read before this pass: the first pass gives 6,
            // the sixth gives 1, and the seventh gives 0, which shows the unlock message. Every
            // later pass goes negative and shows the same message.
            if (remainingCount <= 0) {
                findViewById<TextView>(R.id.hint0).text =
                    "قفل درس بعدی باز شده و نیازی به انجام مجدد این تمرین نیست"
            } else {
                // Inform the user about the remaining count
                findViewById<TextView>(R.id.hint0).text =
                    "$remainingCount بار دیگه باید این تمرین رو انجام بدی تا قفل درس بعدی برات باز بشه"
            }


            // Score tiers: exactly 100, 92 to 99, 85 to 91, and 75 to 84 each get their own
            // message; a score of 90 lands in the third tier.
            findViewById<TextView>(R.id.score).text =

                if (score == 100)
                    "اجرات بسیار عالی بود"
                else if (score >= 92)
                    "اجرات خوب بود"
                else if (score >= 85)
                    "اجرات نسبتا خوب بود"
                else
                    "اجرات بد نبود ولی نیاز به دقت بیشتری داری"

            // Same hint layout as the failure paths, so the score panel reads the same whichever
            // branch ran.
            findViewById<TextView>(R.id.hint1).text = "نت اجرا شده توسط شما:"
            findViewById<TextView>(R.id.hint2).text = notehelper
            findViewById<TextView>(R.id.hint3).text = "نت صحیح که باید اجرا میشد:"
            findViewById<TextView>(R.id.hint4).text = correctNote
            // Pass styling uses the secondary design colour and the pass drawable, in contrast to
            // the red panel of both failure paths.
            findViewById<ConstraintLayout>(R.id.LLScore)
                .setBackgroundColor(resources.getColor(R.color.design_default_color_secondary))

            findViewById<ImageView>(R.id.scoreimage).setImageDrawable(
                resources.getDrawable(
                    R.drawable.pass
                )
            )

            // saving the score
            val practice = Practice(
                0,
                notehelper,
                course.id, //  course id
                score,
                1,
                System.currentTimeMillis(),
                Utility.getCurrentShamsidate(),
                course.title,
                course.time,
                (during_time / 1000).toString()

            )
            // Stored with 1 in the fifth field, the only place in this file that writes 1 there.
            App.appDB?.provideCartDao()?.addPractise(practice)

        } else {
            // Reached when the score is 74 or lower and also when checkTime failed, so the fail
            // image appears in either case.
            findViewById<ImageView>(R.id.scoreimage).setImageDrawable(
                resources.getDrawable(
                    R.drawable.fail
                )
            )

            // Only a note failure with acceptable timing writes messages and a row here. When the
            // timing failed, checkTime has already done both, and skipping them here keeps its
            // text on screen and avoids a second row.
            if (timeOk) {
                findViewById<TextView>(R.id.score).text =
                    "در اجرای نت ها بیشتر دقت کن و مجددا تلاش کن"

                findViewById<TextView>(R.id.hint1).text = "نت اجرا شده توسط شما:"
                findViewById<TextView>(R.id.hint2).text = notehelper
                findViewById<TextView>(R.id.hint3).text = "نت صحیح که باید اجرا میشد:"
                findViewById<TextView>(R.id.hint4).text = correctNote
                // Red panel, matching the colour checkTime uses for a timing failure.
                findViewById<ConstraintLayout>(R.id.LLScore).setBackgroundColor(Color.RED)
                // saving the score
                val practice = Practice(
                    0,
                    notehelper,
                    course.id, //  course id
                    score,
                    0,
                    System.currentTimeMillis(),
                    Utility.getCurrentShamsidate(),
                    course.title,
                    course.time,
                    (during_time / 1000).toString()

                )

                // Same row shape as the timing failure, with 0 in the fifth field and the score
                // that fell short.
                App.appDB?.provideCartDao()?.addPractise(practice)


            }
        }

    }
}
