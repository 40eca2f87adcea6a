package ir.jalrifen.note.view

import android.app.AlertDialog
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.jalrifen.note.R
import java.io.File
import java.io.IOException
import java.util.Locale

 class  RecordingsAdapterL(
private val context: Context,
private var recordings: MutableList<String>,
private var mediaPlayer: MediaPlayer? = null
): RecyclerView.Adapter<RecordingsAdapterL.ViewHolder>()
{
    private var  mediaRecorder: MediaRecorder? = null
    private var isPlaying = false
    private var elapsedMillis: Long = 0//track ellapsed time
    private var countDownTimer: CountDownTimer? = null
    /**
     * -1 means no row is playing. The adapter holds one player for every row, so only one
     * recording plays at a time.
     */
    private var currentPlayingPosition = -1 // Store the position of the currently playing recording
    /** The row whose label and timer show the recording that is playing. */
    private var playingHolder: ViewHolder? = null



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.l_item_recording, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recordingPath = recordings[position]
        holder.bind(recordingPath, position)
    }

    override fun getItemCount(): Int = recordings.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recordingTextView: TextView = itemView.findViewById(R.id.recordingTextViewL)
        private val playButton: Button = itemView.findViewById(R.id.playButtonL)
        private val deleteButton: Button = itemView.findViewById(R.id.deleteButtonL)
        internal val timerTextView: TextView = itemView.findViewById(R.id.timerTextViewL)
        internal val seekBar: SeekBar = itemView.findViewById(R.id.seekBar_rightL)

        fun bind(recordingPath: String, position: Int) {
            val fileName = File(recordingPath).name
            recordingTextView.text = fileName

            playButton.setOnClickListener {
                // Compares with the position captured when this row was bound, not the row's
                // current adapter position.
                if (currentPlayingPosition == position) {
                    // Stop the currently playing recording
                    stopPlaying()
                    playButton.text = "play"
                } else {
                    // Start playing the current recording and switch button text
                    startPlaying(recordingPath, position)
                    playButton.text = "Stop"
                }
            }
            // Update the maximum value of the SeekBar based on the duration of the media
            seekBar.max = mediaPlayer?.duration ?: 0
            // Set the current progress of the SeekBar based on the playback position
            seekBar.progress = mediaPlayer?.currentPosition ?: 0

            // Add a listener to handle SeekBar movement and seek in the media
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser && currentPlayingPosition == position) {
                        // If the user is dragging the playing row's SeekBar, seek to the new position
                        mediaPlayer?.seekTo(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Pause playback when the user starts dragging the playing row's SeekBar
                    if (currentPlayingPosition == position) mediaPlayer?.pause()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Resume playback when the user stops dragging the playing row's SeekBar
                    if (currentPlayingPosition == position) mediaPlayer?.start()
                }
            })

            // Update the SeekBar progress as the media playback progresses
            val handler = Handler()
            handler.post(object : Runnable {
                override fun run() {
                    // The loop re-posts itself only while a player exists. Once stopPlaying()
                    // clears it, updates end until startPlaying() posts a new loop.
                    mediaPlayer?.let { mediaPlayer ->
                        val currentPosition = mediaPlayer.currentPosition
                        seekBar.progress = currentPosition
                        handler.postDelayed(this, 100) // Update progress every 100 milliseconds
                    }
                }
            })

            deleteButton.setOnClickListener {
                val builder = AlertDialog.Builder(context)
                builder.setTitle("توجه!")
                builder.setMessage("آیا از حذف این فایل مطمعن هستید؟")

                builder.setPositiveButton("بله") { _, _ ->
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        recordings.removeAt(position)
                        notifyDataSetChanged()

                        // Update the recordings list in SharedPreferences
                        val sharedPreferences =
                            context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        // Saved as a set, so list order is lost and duplicate paths collapse into
                        // one entry.
                        editor.putStringSet("recordingL", recordings.toHashSet())
                        editor.apply()
                    }
                }

                builder.setNeutralButton("خیر") { dialog, _ ->
                    dialog.dismiss()
                }

                val alertDialog = builder.create()
                alertDialog.show()
            }

        }

        private fun startPlaying(filePath: String, position: Int) {
            // stopPlaying() resets currentPlayingPosition to -1, so the new position must be
            // assigned after it.
            // It runs on the row that was playing, so that row's label and timer go back too.
            playingHolder?.playButton?.text = "play"
            (playingHolder ?: this).stopPlaying() // Stop any currently playing recording
            currentPlayingPosition = position // Update the position of the currently playing recording
            playingHolder = this

            // stopPlaying() always nulls the player, so a fresh one is created on every start.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                seekBar.progress = 0
                mediaPlayer?.setOnCompletionListener {
                    stopPlaying() // Auto-stop playback when completion is reached
                    playButton.text = "play" // Change the play button text back to "play" when the media playback is complete
                }
            }

            try {
                mediaPlayer?.apply {
                    // reset() returns the player to the idle state that setDataSource() requires.
                    reset()
                    setDataSource(filePath)
                    // prepare() is synchronous and throws IOException for an unreadable path,
                    // which the catch below handles.
                    prepare()
                    start()
                }

                playButton.text = "stop" // Change the play button text to "stop" when start

                // Keep the SeekBar in step with playback on the main thread
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (mediaPlayer != null) {
                            seekBar.progress = mediaPlayer?.currentPosition ?: 0
                            handler.postDelayed(this, 100)
                        }
                    }
                }, 0)

                // Start the timer
                startTimer()

                // duration is only valid once the player is prepared.
                seekBar.max = mediaPlayer?.duration ?: 0
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        private fun stopPlaying() {
            if (mediaPlayer != null) {
                // The order is stop, reset, release. A released player cannot be used again, so
                // the reference is cleared.
                mediaPlayer?.stop()
                mediaPlayer?.reset()
                mediaPlayer?.release()
                mediaPlayer = null
                isPlaying = false

                // Stop the timer
                stopTimer()
                currentPlayingPosition = -1 // Reset the position of the currently playing recording
                playingHolder = null
            }
        }

        private fun startTimer() {
            // Countdown length is duration minus elapsed time. For a 5000 ms clip with 0 elapsed,
            // it ticks about once a second for five seconds.
            countDownTimer = object : CountDownTimer((mediaPlayer?.duration?.toLong() ?: 0) - elapsedMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The display counts up with the player position even though the timer counts
                    // down, so seeks and pauses show; 65000 ms shows "01:05".
                    elapsedMillis = (mediaPlayer?.currentPosition ?: 0).toLong()
                    val minutes = elapsedMillis / 60000
                    val seconds = (elapsedMillis % 60000) / 1000
                    timerTextView.text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
                }

                override fun onFinish() {
                    // Timer finished (recording playback completed)
                    timerTextView.text = "00:00" // Reset the timer display
                }
            }
            countDownTimer?.start()
        }

        private fun stopTimer() {
            // Zeroing elapsedMillis makes the next startTimer() run for the full duration.
            if (countDownTimer != null) {
                countDownTimer?.cancel()
                timerTextView.text = "00:00" // Reset the timer display
                elapsedMillis = 0 // Reset the elapsed time
            }
        }
    }
}
