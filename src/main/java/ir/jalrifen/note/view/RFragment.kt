package ir.jalrifen.note.view

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.SoundPool
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.jalrifen.note.R
import ir.jalrifen.note.adapter.Utility

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.apache.commons.math3.transform.DftNormalization
import org.apache.commons.math3.transform.FastFourierTransformer
import org.apache.commons.math3.transform.TransformType

class RFragment : Fragment() {

    private lateinit var mediaRecorder: MediaRecorder
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var outputFile: String
    private lateinit var recordButton: Button
    private val recordingsList = ArrayList<String>()
    private lateinit var recordingsAdapter: RecordingsAdapter
    private var isRecording = false
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var viewModel: RecordingViewModel
    private  var recordingStartTime: Long = 0
    private  var recordingEndTime: Long = 0
    private var countDownTimer: CountDownTimer? = null
    private var leftRecordedFilePath: String? = null
    private var  isSensor :Boolean = false

    internal lateinit var soundPool: SoundPool
    internal var countdownSoundId = 0
    private val handler = Handler(Looper.getMainLooper())
    private val detectedNotes = mutableListOf<String>()
    private val noteStartTimes = mutableMapOf<String, Long>()
    private val detectedNotesWithDuration1 = mutableListOf<String>()
    private var audioThread: Thread? = null
    private  var  dayday :Int = 0
    private val sharedPreferencesResults: SharedPreferences by lazy {
        requireContext().getSharedPreferences("ComparisonResults", Context.MODE_PRIVATE)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.r_fragment, container, false)
        val fragmentManager = requireActivity().supportFragmentManager
        val blankFragmentL = fragmentManager.findFragmentById(R.id.blank_containerl)
        // Scoped to the activity, so fragments in the same activity share this view model.
        viewModel = ViewModelProvider(requireActivity()).get(RecordingViewModel::class.java)

        // With one stream, only one horn plays at a time.
        soundPool = SoundPool.Builder().setMaxStreams(1).build()
        countdownSoundId = soundPool.load(requireContext(), R.raw.horn, 1)//صدای هورن یا هر صدای دیگر رو اینجا قرار دهید


        recordButton = rootView.findViewById<Button>(R.id.recordButton)
        recordButton.isEnabled = true

        // Initialize the RecyclerView and its adapter
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerViewR)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        sharedPreferences = requireContext().getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE)
        // Get saved recordings from SharedPreferences
        val savedRecordings = sharedPreferences.getStringSet("recordingR", HashSet())
        // The saved set seeds the list once per view creation. Later changes are written back
        // under the same "recordingR" key.
        savedRecordings?.let { recordingsList.addAll(it) }

        // Create the MediaPlayer shared with the adapter
        mediaPlayer = MediaPlayer()
        recordingsAdapter = RecordingsAdapter(requireContext(), recordingsList, mediaPlayer)
        recyclerView.adapter = recordingsAdapter
        // startRecording replaces this instance. This one only keeps the lateinit field
        // initialized before the first recording.
        mediaRecorder = MediaRecorder()


        // Check and request audio recording and writing permissions
        if (!checkPermissions()) {
            requestPermissions()
        }

        val fileToResults = rootView.findViewById<Button>(R.id.store_file)

        fileToResults.setOnClickListener {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle("نتایج مقایسه")

            // دریافت نتایج از SharedPreferences با استفاده از getStringSet
            val sortedResults = sharedPreferencesResults.getStringSet("Results", setOf())?.toTypedArray() ?: arrayOf()
            // The results are sorted as plain strings, so the order follows the leading date text
            // of each entry.
            builder.setMessage(sortedResults.sortedArrayDescending().joinToString("\n\n"))

            builder.setNeutralButton("پاک کردن تاریخچه") { _, _ ->
                val confirmationBuilder = AlertDialog.Builder(requireContext())
                confirmationBuilder.setTitle("تأیید پاک کردن تاریخچه")
                confirmationBuilder.setMessage("آیا مطمئن هستید که می‌خواهید تاریخچه را پاک کنید؟")
                confirmationBuilder.setPositiveButton("بله") { di, _ ->
                    // Remove the saved results
                    val editor = sharedPreferencesResults.edit()
                    editor.remove("Results")
                    editor.apply()
                    di.dismiss()
                }
                confirmationBuilder.setNeutralButton("خیر") { di, _ ->
                    di.dismiss()
                }
                confirmationBuilder.create().show()
            }
            builder.setPositiveButton("برگشت") { _, _ ->
            }
            builder.create().show()
        }


        val sensorMessage = rootView.findViewById<Button>(R.id.sensorMessage)
        sensorMessage.setOnClickListener {
            isSensor = !isSensor
            if (isSensor == false) {
                sensorMessage.text = "دقت متوسط"
            } else {
                sensorMessage.text = "دقت بالا"
            }
        }
        recordButton.setOnClickListener {
            if (!isRecording) {
                startCountdown(2000)
            } else {
                stopRecording()
                // When isSensor is true, the comparison runs with the 0.72..0.48 table. Otherwise
                // compareRecordHighAccuracy() runs with the 0.77..0.52 table.
                if (isSensor) {
                    compareRecord()
                } else {
                   compareRecordHighAccuracy()
                }
            }
        }

        return rootView
    }

    /**
     * Without a stored "recordL" path, or when its file can no longer be read, there is no
     * teacher take and only a message shows. outputFile must already be set by startRecording,
     * or reading it throws.
     */
    fun compareRecord() {
        // Retrieve the file path for recordL
        val filePathL = sharedPreferences.getString("recordL", null)?.takeIf { File(it).canRead() }

        // Retrieve the file path for recordR
        val filePathR = sharedPreferences.getString("recordR", outputFile)

        if (filePathL != null && filePathR != null) {
            val teacherSpectrum = calculateSpectrum(filePathL)
            val pupilSpectrum = calculateSpectrum(filePathR)
            // Both spectra are cut to the shorter length so their indices line up;
            // calculateSimilarity returns 0 for lists of different sizes. An empty spectrum, for
            // example from a failed read, makes both lists empty.
            val minLength = minOf(teacherSpectrum.size, pupilSpectrum.size)
            val truncatedTeacherSpectrum = teacherSpectrum.take(minLength)
            val truncatedPupilSpectrum = pupilSpectrum.take(minLength)
            // The "duration" is the spectrum size divided by 44100, so it counts bytes read
            // rounded up to whole 512-byte blocks. For example, 25 blocks give 12800 / 44100 ≈
            // 0.29 s (too short), and 26 blocks give 13312 / 44100 ≈ 0.302 s (long enough). The
            // alert appears when either file is at most 25 blocks.
            val pupilDuration = calculateAudioDuration(pupilSpectrum.size, 44100)
            val teacherDuration = calculateAudioDuration(teacherSpectrum.size, 44100)

            if (pupilDuration <= 0.3 || teacherDuration <= 0.3) {
                // If either recording is too short, show an alert and delete the file
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle("هشدار!")
                // The shown text and the 0.3 threshold are separate values. Changing one does not
                // change the other.
                builder.setMessage("زمان قطعه ضبط شده مدرس یا هنرجو نباید کمتر از 8 ثانیه باشد")
                builder.setPositiveButton("بستن") { di, _ ->
                    di.dismiss()
                }
                builder.create().show()

                // Delete the last record file from the list
                deleteLastRecordedFile()
            } else {
                // Perform the comparison
                val similarity = calculateSimilarity(truncatedTeacherSpectrum, truncatedPupilSpectrum)
                var gradeS: String

                if (similarity >= 0.72) {
                    gradeS = "تبریک!!! اجرات بسیار عالی بود"
                } else if (similarity >= 0.67) {
                    gradeS = "تبریک!!! اجرات عالی بود"
                } else if (similarity >= 0.63) {
                    gradeS = "تبریک!! اجرات خیلی خوب بود"
                } else if (similarity >= 0.58) {
                    gradeS = "تبریک! اجرات خوب بود"
                } else if (similarity >= 0.53) {
                    gradeS = "اجرات متوسط بود و باید دقت بیشتری داشته باشی!"
                } else if (similarity >= 0.48) {
                    gradeS = "اجرات خوب نبود و من این فایل رو حذف کردم!"
                } else {
                    gradeS = "اجرات خیلی بد بود و من این فایل رو حذف کردم!!"
                }

                //نمایش نتیجه
                val shamsiDateTime = Utility.getCurrentShamsidate()
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle("")
                builder.setMessage(shamsiDateTime + "\n" +
                        " نتیجه با میزان دقت متوسط:" + "\n" + gradeS)
                builder.setPositiveButton("بستن") { dialog, _ ->
                    dialog.dismiss()
                }
                val dialog = builder.create()
                dialog.show()
              //ذخیره نتیجه در شارد پریفرنسز
                val sharedPreferences = requireContext().getSharedPreferences("ComparisonResults", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()

                val result = "$shamsiDateTime\n نتیجه با میزان دقت متوسط:\n$gradeS"
                // The set returned by getStringSet must not be modified, so it is copied before
                // adding. Identical result strings collapse into one entry.
                val existingResults = sharedPreferences.getStringSet("Results", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
                existingResults.add(result)
                editor.putStringSet("Results", existingResults)

              // ذخیره تغییرات
                editor.apply()
                // 0.53 is also the lowest grade boundary above the two grades whose messages say
                // the file was deleted. Keep the two values equal so the message matches what
                // happens. A NaN similarity meets no boundary, so its take is deleted too.
                if (!(similarity >= 0.53)) {
                    deleteLastRecordedFile()
                }else{
                    // On a kept result, "dayday" is set to 1 in the separate "MyPrefs" file, not
                    // in "MySharedPreferences".
                    val sharedPreferences = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putInt("dayday", 1)
                    editor.apply()
                }
            }
        } else {
            // Handle the case where one or both file paths are null
            Toast.makeText(context, "ضبط مدرس برای مقایسه وجود ندارد", Toast.LENGTH_SHORT).show()
        }
    }
    fun compareRecordHighAccuracy() {
        // Retrieve the file path for recordL
        val filePathL = sharedPreferences.getString("recordL", null)?.takeIf { File(it).canRead() }

        // Retrieve the file path for recordR
        val filePathR = sharedPreferences.getString("recordR", outputFile)

        if (filePathL != null && filePathR != null) {
            val teacherSpectrum = calculateSpectrum(filePathL)
            val pupilSpectrum = calculateSpectrum(filePathR)
            val minLength = minOf(teacherSpectrum.size, pupilSpectrum.size)
            val truncatedTeacherSpectrum = teacherSpectrum.take(minLength)
            val truncatedPupilSpectrum = pupilSpectrum.take(minLength)
            val pupilDuration = calculateAudioDuration(pupilSpectrum.size, 44100)
            val teacherDuration = calculateAudioDuration(teacherSpectrum.size, 44100)

            if (pupilDuration <= 0.3 || teacherDuration <= 0.3) {
                // If either recording is too short, show an alert and delete the file
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle("هشدار!")
                builder.setMessage("زمان قطعه ضبط شده مدرس یا هنرجو نباید کمتر از 8 ثانیه باشد")
                builder.setPositiveButton("بستن") { dialog, _ ->
                    dialog.dismiss()
                }
                builder.create().show()

                // Delete the last record file from the list
                deleteLastRecordedFile()
            } else {
                // Perform the comparison
                val similarity = calculateSimilarity(truncatedTeacherSpectrum, truncatedPupilSpectrum)
                var gradeS: String

                if (similarity >= 0.77) {
                    gradeS = "تبریک!!! اجرات بسیار عالی بود"
                } else if (similarity >= 0.72) {
                    gradeS = "تبریک!!! اجرات عالی بود"
                } else if (similarity >= 0.67) {
                    gradeS = "تبریک!! اجرات خیلی خوب بود"
                } else if (similarity >= 0.62) {
                    gradeS = "تبریک! اجرات خوب بود"
                } else if (similarity >= 0.57) {
                    gradeS = "اجرات متوسط بود و باید دقت بیشتری داشته باشی!"
                } else if (similarity >= 0.52) {
                    gradeS = "اجرات خوب نبود و من این فایل رو حذف کردم!"
                } else {
                    gradeS = "اجرات بد بود و من این فایل رو حذف کردم!!"
                }

                //نمایش نتیجه
                val shamsiDateTime = Utility.getCurrentShamsidate()
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle("")
                builder.setMessage(shamsiDateTime + "\n" +
                        " نتیجه با میزان دقت بالا:" + "\n" + gradeS)
                builder.setPositiveButton("بستن") { dialog, _ ->
                    dialog.dismiss()
                }
                val dialog = builder.create()
                dialog.show()
                //ذخیره نتیجه در شارد پریفرنسز
                val sharedPreferences = requireContext().getSharedPreferences("ComparisonResults", Context.MODE_PRIVATE)
                val editor = sharedPreferences.edit()

                val result = "$shamsiDateTime\n نتیجه با میزان دقت بالا:\n$gradeS"
                val existingResults = sharedPreferences.getStringSet("Results", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
                existingResults.add(result)
                editor.putStringSet("Results", existingResults)

                // ذخیره تغییرات
                editor.apply()
                // Same rule as in compareRecord, but with the higher boundary of 0.57 to match
                // this method's grade table.
                if (!(similarity >= 0.57)) {
                    deleteLastRecordedFile()
                }else{
                    val sharedPreferences = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putInt("dayday", 1)
                    editor.apply()
                }
            }
        } else {
            // Handle the case where one or both file paths are null
            Toast.makeText(context, "ضبط مدرس برای مقایسه وجود ندارد", Toast.LENGTH_SHORT).show()
        }
    }



    fun calculateAudioDuration(spectrumSize: Int, samplingRate: Int): Double {
        // محاسبه مدت زمان به ثانیه.
        return spectrumSize / samplingRate.toDouble()
    }



    private fun deleteLastRecordedFile() {
        // Delete the last record file
        if (recordingsList.isNotEmpty()) {
            // stopRecording appends, so the last entry is the file just recorded in this session.
            // Entries restored from the saved set come first, in the set's iteration order.
            val lastRecording = recordingsList.last()
            recordingsList.remove(lastRecording)
            // Update the RecyclerView
            recordingsAdapter.notifyDataSetChanged()
            // Update SharedPreferences
            val editor = sharedPreferences.edit()
            // The list is written back as a set, which drops its order; that is why entries
            // restored at startup have no guaranteed order.
            editor.putStringSet("recordingR", HashSet(recordingsList))
            editor.apply()

            // Delete the file
            val file = File(lastRecording)
            if (file.exists()) {
                file.delete()
            }
        }
    }
    fun calculateSimilarity(spectrum1: List<Double>, spectrum2: List<Double>): Double {
        // Callers truncate both lists first, so this guard only matters for other callers.
        if (spectrum1.size != spectrum2.size) return 0.0 // اگر طیف ها با هم مطابقت ندارند، شباهت برابر صفر است.

        var dotProduct: Double = 0.0
        var magnitude1: Double = 0.0
        var magnitude2: Double = 0.0

        for (i in spectrum1.indices) {
            dotProduct += spectrum1[i] * spectrum2[i]
            magnitude1 += spectrum1[i] * spectrum1[i]
            magnitude2 += spectrum2[i] * spectrum2[i]
        }

        magnitude1 = Math.sqrt(magnitude1)
        magnitude2 = Math.sqrt(magnitude2)

        // This is cosine similarity. Power values are never negative, so the result falls in 0..1.
        // If either spectrum is all zeros or empty, the division is 0/0 and gives NaN. Every
        // comparison against NaN is false, so no >= grade threshold is met.
        return (dotProduct / (magnitude1 * magnitude2))
    }


    fun calculateSpectrum(audioFilePath: String): DoubleArray {
        try {
            val inputStream = FileInputStream(audioFilePath)
            val bufferSize = 512
            val buffer = ByteArray(bufferSize)
            val spectrum = mutableListOf<Double>()

            // Prepare FastFourierTransformer
            val fft = FastFourierTransformer(DftNormalization.STANDARD)

            // Read data from file
            val data = DoubleArray(bufferSize)
            // Each pass feeds 512 raw bytes of the encoded file, not decoded audio samples, into
            // the FFT. 512 is a power of two, which FastFourierTransformer requires; any other
            // size throws. Every block adds exactly 512 power values, so the spectrum size is the
            // number of blocks read times 512.
            while (inputStream.read(buffer) != -1) {
                for (i in 0 until bufferSize) {
                    data[i] = buffer[i].toDouble()
                }

                // Apply FFT on the data
                val transformed = fft.transform(data, TransformType.FORWARD)

                // Calculate power spectrum and add it to the list
                for (i in 0 until bufferSize) {
                    val real = transformed[i].real
                    val imaginary = transformed[i].imaginary
                    // The power is the squared magnitude of each FFT bin, so its phase is
                    // discarded.
                    val power = real * real + imaginary * imaginary
                    spectrum.add(power)
                }
            }

            inputStream.close()
            // Return the resulting spectrum as DoubleArray
            return spectrum.toDoubleArray()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Return an empty spectrum if there's an issue
        return DoubleArray(0)
    }

    private fun startCountdown(duration: Long) {
        // Disabling the button stops a second tap from starting another timer. It is re-enabled
        // only in onFinish, after startRecording has run.
        recordButton.isEnabled = false  // Disable the button during countdown

        countDownTimer = object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The constant 2 must equal duration / 1000. Worked values: 2000 ms left gives 0,
                // 1999 ms gives 1, and 999 ms gives 2. The range check skips anything outside 0..2
                // if the tick timing drifts.
                val secondsLeft = 2  - (millisUntilFinished / 1000).toInt()
                if (secondsLeft in 0..2) {
                    recordButton.text = secondsLeft.toString()
                    soundPool.play(countdownSoundId, 1f, 1f, 1, 0, 1f)
                }
            }

            override fun onFinish() {
                // Countdown finished, start recording
                startRecording()
                recordButton.isEnabled = true
            }
        }.start()
    }
    internal fun startRecording() {
        outputFile = newTakeFile()

        try {
            // setAudioSource, prepare and start throw without the microphone or its permission.
            mediaRecorder = takeRecorder(outputFile)
            mediaRecorder.prepare()
            mediaRecorder.start()
            // isRecording is set only after start() succeeds. If the recorder fails, the button
            // stays in record mode, a message says so, and the next tap starts another countdown.
            isRecording = true
            recordButton.text = "توقف..."
            // Log statement to check the value of outputFile
            Log.d("RFragment", "startRecording - outputFile: $outputFile")

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "ضبط صدا شروع نشد", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        countDownTimer?.cancel()
        soundPool.release()
        mediaRecorder.release()
    }

  private fun stopRecording(): View? {
        // stop() finalizes the file before its path is saved and compared. The click handler calls
        // stopRecording before the comparison for this reason.
        stopTake(mediaRecorder, outputFile)
        mediaRecorder.release()
      val editor = sharedPreferences.edit()
      // "recordR" always points to the newest recording. It is the R side of the next comparison.
      editor.putString("recordR", outputFile)
      editor.apply()
      isRecording = false
        recordButton.text = "ضبط"
        recordingsList.add(outputFile) // Use outputFile directly
        recordingsAdapter.notifyDataSetChanged()

        // Save recorded file path to SharedPreferences

        val editor2 = sharedPreferences.edit()
        editor2.putStringSet("recordingR", HashSet(recordingsList))
        editor2.apply()

        // Return the root view
        return view
    }

}

// The teacher's side (LFragment) and this pupil's side ask for the same permissions and record
// their takes the same way.
private val RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO
private val WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE
private val REQUEST_PERMISSIONS_CODE = 123

internal fun Fragment.checkPermissions(): Boolean {
    val recordAudioPermissionGranted = ContextCompat.checkSelfPermission(
        requireContext(), RECORD_AUDIO_PERMISSION
    ) == PackageManager.PERMISSION_GRANTED
    val writeExternalStoragePermissionGranted = ContextCompat.checkSelfPermission(
        requireContext(), WRITE_EXTERNAL_STORAGE_PERMISSION
    ) == PackageManager.PERMISSION_GRANTED
    return recordAudioPermissionGranted && writeExternalStoragePermissionGranted
}

internal fun Fragment.requestPermissions() {
    ActivityCompat.requestPermissions(
        requireActivity(),
        arrayOf(RECORD_AUDIO_PERMISSION, WRITE_EXTERNAL_STORAGE_PERMISSION),
        REQUEST_PERMISSIONS_CODE
    )
}

/**
 * File names resolve to the second, so two recordings started within the same second share one
 * path.
 */
internal fun Fragment.newTakeFile(): String {
    val dateFormat = SimpleDateFormat("yyyy_MM_dd  HH_mm_ss", Locale.getDefault())
    val currentDate = Date()
    val formattedDate = dateFormat.format(currentDate) + ".mp3"
    return "${requireActivity().externalCacheDir?.absolutePath}/$formattedDate"
}

/** stop() throws when a take holds no audio yet, as right after start; its file is then dropped. */
internal fun stopTake(mediaRecorder: MediaRecorder, outputFile: String) {
    try {
        mediaRecorder.stop()
    } catch (e: RuntimeException) {
        File(outputFile).delete()
    }
}

internal fun takeRecorder(outputFile: String) = MediaRecorder().apply {
    setAudioSource(MediaRecorder.AudioSource.MIC)
    setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
    setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
    setAudioSamplingRate(44100)
    setAudioEncodingBitRate(320000)
    setOutputFile(outputFile)
}
