/*
 * Runs a four-string tuner screen that plays looping reference tones and listens to the microphone
 * to show the detected pitch. onCreateView fills four spinners with fixed note lists. It wires the
 * tone buttons to handleButtonClicked and stopMedia, and wires the start button to a permission
 * check that leads to startRecording. startRecording feeds microphone audio through a TarsosDSP
 * pitch processor on a background thread, and each detected pitch is posted to the main-looper
 * handler. updateFrequencyText then writes the hertz value and a note label, turning both text
 * views green on selected notes. The fields mediaPlayer, dispatcher and audioThread hold the
 * single active player and recorder; they are replaced on each new request and released in
 * onDestroyView.
 */
package ir.jalrifen.note.view

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import be.tarsos.dsp.AudioDispatcher
import be.tarsos.dsp.io.android.AudioDispatcherFactory
import be.tarsos.dsp.pitch.PitchDetectionHandler
import be.tarsos.dsp.pitch.PitchProcessor

import ir.jalrifen.note.R

class TunerKamanche : Fragment() {
    /**
     * Holds at most one reference-tone player. handleButtonClicked replaces it, and stopMedia and
     * onDestroyView release it and set it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    private val mHandler: Handler = Handler()
    /**
     * The current microphone dispatcher. startRecording stops and replaces it, and onDestroyView
     * stops it and clears the field.
     */
    private var dispatcher: AudioDispatcher? = null
    /**
     * The thread running the current dispatcher; it keeps running until that dispatcher is
     * stopped.
     */
    private var audioThread: Thread? = null
    /**
     * Set only from the permission result. The start button checks the permission itself through
     * ContextCompat and does not read this flag.
     */
    private var permissionToRecordAccepted = false
    /**
     * Shows the note label chosen in updateFrequencyText, while frequencyTextView shows the
     * numeric pitch.
     */
    private var frequencyTextViewK: TextView? = null
    private val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    /**
     * Pitch results pass through this main-looper handler when they leave the audio thread, before
     * any view is touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var frequencyTextView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.tunerkamanche, container, false)
        // Each list shows one string's open note and four fingered notes with their frequencies.
        // The lists are only displayed, since no selection listener is set on the spinners.
        val firstStringNotes =
            arrayOf(
                "دست باز - 523Hz -Do",
                "انگشت1 - 587Hz -Re",
                "انگشت2 - 659Hz -Mi",
                "انگشت3 - 698Hz -Fa",
                "انگشت4 - 783Hz -Sol"
            )
        val secondStringNotes = arrayOf(
                "دست باز - 392Hz -Sol",
                "انگشت1 - 440Hz -La",
                "انگشت2 - 493Hz -Si",
                "انگشت3 - 523Hz -Do",
                "انگشت4 - 587Hz -Re"
            )
        val thirdStringNotes = arrayOf(
                "دست باز - 261Hz -Do",
                "انگشت1 - 293Hz -Re",
                "انگشت2 - 329Hz -Mi",
                "انگشت3 - 349Hz -Fa",
                "انگشت4 - 392Hz -Sol"
            )
        val fourthStringNotes = arrayOf(
                "دست باز - 196Hz -Sol",
                "انگشت1 - 220Hz -La",
                "انگشت2 - 246Hz -Si",
                "انگشت3 - 261Hz -Do",
                "انگشت4 - 293Hz -Re"
            )
        val firstStringSpinner = view.findViewById<Spinner>(R.id.spinner1)
        val secondStringSpinner = view.findViewById<Spinner>(R.id.spinner2)
        val thirdStringSpinner = view.findViewById<Spinner>(R.id.spinner3)
        val fourthStringSpinner = view.findViewById<Spinner>(R.id.spinner4)
        // The four spinners each get their own adapter over the matching string's list.
        val firstStringAdapter =
            CustomSpinnerAdapter(requireContext(), android.R.layout.simple_spinner_item, firstStringNotes)
        firstStringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        firstStringSpinner.adapter = firstStringAdapter
        val secondStringAdapter =
            CustomSpinnerAdapter(requireContext(), android.R.layout.simple_spinner_item, secondStringNotes)
        secondStringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        secondStringSpinner.adapter = secondStringAdapter
        val thirdStringAdapter =
            CustomSpinnerAdapter(requireContext(), android.R.layout.simple_spinner_item, thirdStringNotes)
        thirdStringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        thirdStringSpinner.adapter = thirdStringAdapter
        val fourthStringAdapter =
            CustomSpinnerAdapter(requireContext(), android.R.layout.simple_spinner_item, fourthStringNotes)
        fourthStringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fourthStringSpinner.adapter = fourthStringAdapter
        val firstStringButton = view.findViewById<Button>(R.id.butt1)
        val secondStringButton = view.findViewById<Button>(R.id.butt3)
        val thirdStringButton = view.findViewById<Button>(R.id.butt5)
        val fourthStringButton = view.findViewById<Button>(R.id.butt7)
        val stopStringButton = view.findViewById<Button>(R.id.StopStringButtonK)
        val showGuide1Button = view.findViewById<Button>(R.id.showGuide1)
        val showGuide2Button = view.findViewById<Button>(R.id.showGuide2)

        showGuide1Button.setOnClickListener { showPopup1() }
        showGuide2Button.setOnClickListener { showPopup2() }
        // Each string button starts its own raw tone resource in a loop. Pressing another button
        // releases the current player first, so the fragment holds only one tone at a time.
        firstStringButton.setOnClickListener { handleButtonClicked(R.raw.do1) }
        secondStringButton.setOnClickListener { handleButtonClicked(R.raw.sol2) }
        thirdStringButton.setOnClickListener { handleButtonClicked(R.raw.do3) }
        fourthStringButton.setOnClickListener { handleButtonClicked(R.raw.sol4) }
        // This stops only a tone that is currently playing; see stopMedia.
        stopStringButton.setOnClickListener { stopMedia() }
        // Both views are kept in fields so updateFrequencyText can write to them after
        // onCreateView returns. They are read with !! and are never reset to null.
        frequencyTextView = view.findViewById<TextView>(R.id.frequencyTextView)
        frequencyTextViewK = view.findViewById<TextView>(R.id.frequencyTextViewK)
        view.findViewById<Button>(R.id.startStopButton).setOnClickListener {
            // When RECORD_AUDIO is already granted, each press starts a fresh recording. Otherwise
            // the press asks for the permission under REQUEST_RECORD_AUDIO_PERMISSION and records
            // nothing.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
            ) {
                startRecording()
            } else {
                requestPermissions(
                    permissions,
                    REQUEST_RECORD_AUDIO_PERMISSION
                )
            }
        }

        return view
    }

    /**
     * The player is stopped, released and cleared only while it is playing. A paused or finished
     * player stays in the field until the next handleButtonClicked or onDestroyView releases it.
     */
    private fun stopMedia() {
        mediaPlayer?.let { mediaPlayer ->
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
                mediaPlayer.release()
                this.mediaPlayer = null
            }
        }
    }

    /**
     * Shows the first guide text in a dialog whose only button just closes it.
     */
    private fun showPopup1() {
        AlertDialog.Builder(requireContext())
            .setMessage(POPUP_MESSAGE1)
            .setPositiveButton("باشه") { _: DialogInterface?, _: Int -> }
            .show()
    }

    /**
     * The same dialog as showPopup1, with the second guide text.
     */
    private fun showPopup2() {
        AlertDialog.Builder(requireContext())
            .setMessage(POPUP_MESSAGE2)
            .setPositiveButton("باشه") { _: DialogInterface?, _: Int -> }
            .show()
    }

    companion object {
        /**
         * This request code is sent with requestPermissions and matched in
         * onRequestPermissionsResult; results carrying any other code are ignored there.
         */
        private const val REQUEST_RECORD_AUDIO_PERMISSION = 200
        private const val POPUP_MESSAGE1 =
            "ابتدا صدای سیم مورد نظر را با کلیک بر روی یکی از چهار دکمه پایین پخش نموده و سپس همزمان با آرشه کشی، با استفاده از پیچ های تنظیم دقیق، سیم را آنقدر شل و یا سفت کنید که صدای سیم با صدای پخش شده برابر شود."
        private const val POPUP_MESSAGE2 =
            "در صورتی که با روش بالا موفق به کوک سیم نشدید،  بر روی دکمه START TUNING کلیک نموده تا بتوانید فرکانس سیم مورد نظر را دیده و بر اساس آن سیم را شل و یا سفت نمایید. فرکانس برای هر سیم متفاوت بوده و در زیر نام همان سیم نمایش داده شده است."
    }

    /**
     * The previous player is released before the new one is created, so switching strings never
     * leaves two tones playing. The new player loops until stopMedia, another button press or
     * onDestroyView ends it.
     */
    private fun handleButtonClicked(audioResource: Int) {
        mediaPlayer?.let { previousPlayer ->
            previousPlayer.release()
        }
        mediaPlayer = MediaPlayer.create(requireContext(), audioResource).apply {
            isLooping = true
            start()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // An empty result array counts as denied. Only the first entry is read, because just
            // one permission is requested.
            permissionToRecordAccepted = (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            // A denial only shows a short toast. Pressing start again re-runs the check and asks
            // again.
            if (!permissionToRecordAccepted) {
                Toast.makeText(
                    requireContext(),
                    "Microphone permission is required to use the tuner.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun startRecording() {
        // This runs on the audio thread for every processed block. The pitch is posted to the
        // main-looper handler so that views are changed only on the UI thread. The exception
        // argument e is not used.
        val pitchHandler = PitchDetectionHandler { res, e ->
            val pitchInHz = res.pitch
            handler.post { updateFrequencyText(pitchInHz) }
        }
        // This is the minimum AudioRecord buffer for 44100 Hz mono 16-bit PCM. The same size goes
        // to both the dispatcher and the PitchProcessor, so the processor receives blocks of the
        // size it was built for.
        val bufferSize =
            AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        dispatcher?.stop()
        // An overlap of 0 means consecutive blocks share no samples, so each pitch result comes
        // from new audio.
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(44100, bufferSize, 0)
        // FFT_YIN is given the same 44100 sample rate as the dispatcher, so its pitch values come
        // out in hertz for the audio it actually receives.
        dispatcher!!.addAudioProcessor(
            PitchProcessor(
                PitchProcessor.PitchEstimationAlgorithm.FFT_YIN,
                44100F,
                bufferSize,
                pitchHandler
            )
        )
        // dispatcher.run() blocks while it reads the microphone, so it gets its own thread. Each
        // press of the start button builds a new dispatcher and thread and overwrites these
        // fields, after the earlier dispatcher is stopped so that its thread ends.
        audioThread = Thread(dispatcher, "Audio Thread")
        audioThread!!.start()
    }

    /**
     * This runs on the main looper via handler.post. The isAdded check matters because
     * requireActivity throws once the fragment is detached.
     */
    private fun updateFrequencyText(pitchInHz: Float) {
        if (!isAdded) return // Check if the fragment is still attached before updating UI

        requireActivity().runOnUiThread {
            // The pitch is truncated, not rounded, so 196.9 shows as "196 Hz".
            frequencyTextView!!.text = String.format("%d Hz", pitchInHz.toInt())

            // Branches are tried top to bottom, and the first matching range wins. Only the bands
            // around 196, 261, 392 and 523 Hz turn both views green. Other matches change just the
            // label and leave the background as it was. For example, 196.4 sets "...Sol..." with
            // green, a later 220.0 sets "...La..." and stays green, and a later 300 matches
            // nothing and clears the background.
            when {
                pitchInHz in 145.0..147.0 -> frequencyTextViewK!!.text = "....Re...."
                pitchInHz in 154.0..156.0 -> frequencyTextViewK!!.text = "....bMi...."
                pitchInHz in 163.0..165.0 -> frequencyTextViewK!!.text = "....Mi...."
                pitchInHz in 173.0..175.0 -> frequencyTextViewK!!.text = "....Fa...."
                pitchInHz in 183.0..185.0 -> frequencyTextViewK!!.text = "...bSol..."
                pitchInHz in 195.0..197.0 -> {
                    frequencyTextViewK!!.text = "...Sol..."
                    frequencyTextView!!.setBackgroundColor(
                        resources.getColor(R.color.forestgreen)
                    )
                    frequencyTextViewK!!.setBackgroundColor(
                        resources.getColor(R.color.forestgreen)
                    )
                }

                pitchInHz in 206.5..207.5 -> frequencyTextViewK!!.text = "...bLa..."
                pitchInHz in 212.0..213.0 -> frequencyTextViewK!!.text = "...>La..."
                pitchInHz in 219.5..220.5 -> frequencyTextViewK!!.text = "...La..."
                pitchInHz in 232.5..233.5 -> frequencyTextViewK!!.text = "...bSi..."
                pitchInHz in 238.0..239.0 -> frequencyTextViewK!!.text = "...>Si..."
                pitchInHz in 245.5..246.5 -> frequencyTextViewK!!.text = "Si"
                pitchInHz in 260.0..262.0 -> {
                    frequencyTextViewK!!.text = "...Do..."
                    frequencyTextView!!.setBackgroundColor(
                        resources.getColor(R.color.forestgreen)
                    )        // change it to color green
                    frequencyTextViewK!!.setBackgroundColor(
                        resources.getColor(R.color.forestgreen)
                    )        // change it to color green
                }

                // This open range fills the gap between the Do and bRe bands. Exactly 262 is
                // caught by the Do branch above, and exactly 276.5 by the bRe branch below, so 270
                // Hz shows "Do....bRe".
                pitchInHz > 262 && pitchInHz < 276.5 -> frequencyTextViewK!!.text = "Do....bRe"
                pitchInHz in 276.5..277.5 -> frequencyTextViewK!!.text = "...bRe..."
                pitchInHz in 284.0..285.0 -> frequencyTextViewK!!.text = "...>Re..."
                pitchInHz in 292.5..293.5 -> frequencyTextViewK!!.text = "...Re..."
                pitchInHz in 310.5..311.5 -> frequencyTextViewK!!.text = "...bMi..."
                pitchInHz in 319.0..320.0 -> frequencyTextViewK!!.text = "...>Mi..."
                pitchInHz in 328.5..329.5 -> frequencyTextViewK!!.text = "...Mi..."
                pitchInHz in 348.5..349.5 -> frequencyTextViewK!!.text = "...Fa..."
                pitchInHz in 368.5..369.5 -> frequencyTextViewK!!.text = "...bSol..."
                pitchInHz in 391.0..393.0 -> {
                    frequencyTextViewK!!.text = "...Sol..."
                    frequencyTextView!!.setBackgroundColor(
                        resources.getColor(R.color.forestgreen)
                    )        // change it to color green
                    frequencyTextViewK!!.setBackgroundColor(
                        resources.getColor(R.color.forestgreen)
                    )        // change it to color green
                }

                pitchInHz in 414.5..415.5 -> frequencyTextViewK!!.text = "...bLa..."
                pitchInHz in 426.0..427.0 -> frequencyTextViewK!!.text = "...>La..."
                pitchInHz in 439.5..440.5 -> frequencyTextViewK!!.text = "...La..."
                pitchInHz in 465.5..466.5 -> frequencyTextViewK!!.text = "...bSi..."
                pitchInHz in 477.0..478.0 -> frequencyTextViewK!!.text = "...>Si..."
                pitchInHz in 491.5..492.5 -> frequencyTextViewK!!.text = "...Si..."
                pitchInHz in 522.0..524.0 -> {
                    frequencyTextViewK!!.text = "...Do..."
                    frequencyTextView!!.setBackgroundColor(resources.getColor(R.color.forestgreen))
                    frequencyTextViewK!!.setBackgroundColor(resources.getColor(R.color.forestgreen))
                }

                pitchInHz in 553.5..554.5 -> frequencyTextViewK!!.text = "...bRe..."
                pitchInHz in 569.0..570.0 -> frequencyTextViewK!!.text = "...>Re..."
                pitchInHz in 585.5..586.5 -> frequencyTextViewK!!.text = "...Re..."
                pitchInHz in 621.5..622.5 -> frequencyTextViewK!!.text = "...bMi..."
                pitchInHz in 639.0..640.0 -> frequencyTextViewK!!.text = "...>Mi..."
                pitchInHz in 657.5..658.5 -> frequencyTextViewK!!.text = "...Mi..."
                pitchInHz in 697.5..698.5 -> frequencyTextViewK!!.text = "...Fa..."
                pitchInHz in 738.5..739.5 -> frequencyTextViewK!!.text = "...bSol..."
                pitchInHz in 782.5..783.5 -> frequencyTextViewK!!.text = "...Sol..."
                pitchInHz in 829.5..830.5 -> frequencyTextViewK!!.text = "...bLa..."
                pitchInHz in 853.0..854.0 -> frequencyTextViewK!!.text = "...>La..."
                pitchInHz in 879.5..880.5 -> frequencyTextViewK!!.text = "...La..."
                pitchInHz in 931.5..932.5 -> frequencyTextViewK!!.text = "...bSi..."
                pitchInHz in 983.5..984.5 -> frequencyTextViewK!!.text = "...Si..."
                // The bands above 1000 Hz set labels only; none of them turns the views green.
                pitchInHz in 1047.5..1048.5 -> frequencyTextViewK!!.text = "...Do..."
                pitchInHz in 1171.5..1172.5 -> frequencyTextViewK!!.text = "...Re..."
                pitchInHz in 1315.5..1316.5 -> frequencyTextViewK!!.text = "...Mi..."
                pitchInHz in 1395.5..1396.5 -> frequencyTextViewK!!.text = "...Fa..."
                pitchInHz in 1565.5..1566.5 -> frequencyTextViewK!!.text = "...Sol..."
                else -> {
                    frequencyTextView!!.setBackgroundColor(
                        resources.getColor(
                            android.R.color.transparent
                        )
                    )
                    frequencyTextViewK!!.setBackgroundColor(resources.getColor(android.R.color.transparent))
                }
            }
        }
    }

    /**
     * The player is released without being stopped first. The dispatcher is stopped so that its
     * blocking run loop can return, and then the thread is interrupted. All three fields are
     * cleared so that a recreated view starts with no player or recorder.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Stop the media player and release the resources
        mediaPlayer?.let { mediaPlayer ->
            mediaPlayer.release()
            this.mediaPlayer = null
        }
        // Stop the audio dispatcher and release the resources
        dispatcher?.let { dispatcher ->
            dispatcher.stop()
            this.dispatcher = null
        }
        // Interrupt the audio thread and release the resources
        audioThread?.let { audioThread ->
            audioThread.interrupt()
            this.audioThread = null
        }
    }
}
