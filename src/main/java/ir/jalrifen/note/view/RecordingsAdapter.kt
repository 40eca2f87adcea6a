/*
 * Shows a list of recording file paths as rows, each with a name, a play/stop button, a seek bar,
 * a timer and a delete button. Every row shares one adapter-level MediaPlayer. The fields
 * currentPlayingPosition and playingHolder mark which row owns that player. startPlaying first
 * stops whatever row is playing, then builds a fresh player, starts it, and drives the seek bar
 * and the timer. stopPlaying releases the player and clears that state. Deleting a row asks for
 * confirmation, then removes the path and stores the remaining list in shared preferences.
 */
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

/**
 * recordings holds file paths shown by name only. The optional mediaPlayer is shared by all rows,
 * so each row reads and replaces the same instance.
 */
class RecordingsAdapter(
    private val context: Context,
    private val recordings: MutableList<String>,
    var mediaPlayer: MediaPlayer? = null
) : RecyclerView.Adapter<RecordingsAdapter.ViewHolder>() {
    private var mediaRecorder: MediaRecorder? = null
    private var isPlaying = false
    private var countDownTimer : CountDownTimer? = null
    /**
     * Holds the shared player's position in milliseconds. startTimer subtracts it from the
     * duration, and stopTimer sets it back to 0.
     */
    var elapsedMillis: Long = 0
    /**
     * A value of -1 means no row is playing. startPlaying sets it to the row's bound position, and
     * stopPlaying resets it.
     */
    private var currentPlayingPosition: Int = -1
    /** The row whose label and timer show the recording that is playing. */
    private var playingHolder: ViewHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.r_item_recording, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position captured here is fixed into the row's listeners until the row is bound
        // again.
        holder.bind(recordings[position], position)
    }

    override fun getItemCount(): Int {
        return recordings.size
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val recordingTextView = itemView.findViewById<TextView>(R.id.recordingTextView)
        private val playButton = itemView.findViewById<Button>(R.id.playButton)
        private val deleteButton = itemView.findViewById<Button>(R.id.deleteButton)
        val timerTextView = itemView.findViewById<TextView>(R.id.timerTextView)
        val seekBar = itemView.findViewById<SeekBar>(R.id.seekBar_right)



        /**
         * recordingPath and position are captured by every listener set here, so they all act on
         * the data the row had when it was last bound.
         */
        fun bind(recordingPath:String, position: Int){
            val fileName = File(recordingPath).name

            recordingTextView.text = fileName
            playButton.setOnClickListener {
                // A click on the row that is playing stops it. A click on any other row starts
                // that row, and startPlaying stops the previous row first.
                if(currentPlayingPosition == position){

                    stopPlaying()
                    playButton.text = "Start"
                } else {

                    startPlaying(recordingPath,position)
                  playButton.text = "Stop"
                }
            }




            // تنظیم مقدار‌های اولیه SeekBar

            seekBar.max = mediaPlayer?.duration ?: 0
            seekBar.progress = mediaPlayer?.currentPosition ?: 0

            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags on the playing row seek, so progress set by the sync loop
                    // does not seek the player back onto itself.
                    if (fromUser && currentPlayingPosition == position) {
                        mediaPlayer?.seekTo(progress) // جایگذاری به مدت زمان انتخاب شده توسط کاربر
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    if (currentPlayingPosition == position) mediaPlayer?.pause() // مدت زمان موقعی که کاربر شروع به تغییر مدت زمان می‌کند، پلیر را متوقف کنیم

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                if (currentPlayingPosition == position) mediaPlayer?.start() // پس از پایان تغییر مدت زمان، پلیر را دوباره شروع کنیم
                }
            })



            // تنظیم SeekBar همگام با مدت زمان پخش
            val handler = Handler()
            // The loop posts itself again every 100 ms only while a player exists. Once
            // stopPlaying nulls the player, the next run skips the repost and the loop ends.
            handler.post(object : Runnable {
                override fun run() {
                    mediaPlayer?.let {
                        seekBar.progress = it.currentPosition
                        handler.postDelayed(this, 100) // همگام‌سازی هر 100 میلی‌ثانیه یکبار
                    }
                }
            })



            deleteButton.setOnClickListener {
                val alertDialog = AlertDialog.Builder(context)
                alertDialog.setTitle("توجه!")
                alertDialog.setMessage("آیا از حذف این فایل مطمعن هستید؟")
                alertDialog.setPositiveButton("بله") { _, _ ->
                    val adapterPosition = adapterPosition
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        recordings.removeAt(adapterPosition)
                        // Rebinding every row refreshes the positions the listeners captured, so
                        // later clicks index the shortened list.
                        notifyDataSetChanged()
                        val sharedPreferences =
                            context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE)
                        val edit = sharedPreferences.edit()
                        // A set keeps no order and merges equal paths. Two identical entries are
                        // stored once.
                        edit.putStringSet("recordingR", recordings.toHashSet())
                        edit.apply()
                    }
                }
                alertDialog.setNeutralButton("خیر") { dialog, _ ->
                    dialog.dismiss()
                }

                val dialog: AlertDialog = alertDialog.create() // پنجره پیام را ایجاد و نمایش دهیم
                dialog.show()
            }
        }
        private fun startPlaying(filePath: String,position: Int) {
            // stopPlaying releases and nulls the shared player, so the check below then always
            // builds a fresh one. It runs on the row that was playing, so that row's label and
            // timer go back too.
            playingHolder?.playButton?.text = "Start"
            (playingHolder ?: this).stopPlaying()
            currentPlayingPosition = position
            playingHolder = this

            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                seekBar.progress =0

                // The listener belongs to the row that started the player, so a finished track
                // resets that row's state, timer and label.
                mediaPlayer?.setOnCompletionListener {
                    stopPlaying()
                    playButton.text = "play"

                }
            }

            try {
                // MediaPlayer needs this exact sequence of calls. prepare blocks until the file is
                // ready, so duration is valid afterwards.
                mediaPlayer?.reset()
                mediaPlayer?.setDataSource(filePath)
                mediaPlayer?.prepare()
                mediaPlayer?.start()
                playButton.text = "stop"
                // تنظیم SeekBar همگام با مدت زمان پخش
                val handler = Handler()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        mediaPlayer?.let {
                            seekBar.progress = it.currentPosition
                            handler.postDelayed(this, 100) // همگام‌سازی هر 100 میلی‌ثانیه یکبار
                        }
                    }
                }, 0)
                // The timer and seekBar.max read the duration, so they must come after prepare.
                startTimer()
                seekBar.max = mediaPlayer?.duration ?: 0

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        private fun stopPlaying() {
            // Does nothing when no player exists, so calling it twice, or on an idle row, is
            // harmless.
            mediaPlayer?.let {
                it.stop()
                it.reset()
                it.release()
                mediaPlayer = null
                isPlaying = false
                stopTimer()
                currentPlayingPosition = -1
                playingHolder = null
            }
        }
        private fun startTimer() {
            // The countdown length is the duration minus elapsedMillis. For example, a 90000 ms
            // track with elapsedMillis at 0 ticks once a second for 90 seconds.
            countDownTimer = object : CountDownTimer(
                (mediaPlayer?.duration?.toLong() ?: 0L) - elapsedMillis,
                1000
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    elapsedMillis = (mediaPlayer?.currentPosition ?: 0).toLong()
                    // elapsedMillis follows the player position, so seeks and pauses show; 61000 ms
                    // shows "01:01".
                    val minutes = elapsedMillis / 60000
                    val seconds = (elapsedMillis % 60000) / 1000
                    timerTextView.text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
                }

                // The timer hits zero once the countdown's length has run out.
                override fun onFinish() {
                    timerTextView.text = "00:00"
                }
            }

            countDownTimer?.start()
        }
        private fun stopTimer() {
            // The timer field is never cleared after a cancel. Once any timer has existed, each
            // call cancels it and resets the label and elapsedMillis.
            if (countDownTimer != null) {
                countDownTimer?.cancel()
                timerTextView.text = "00:00"
                elapsedMillis = 0
            }
        }
    }
}
