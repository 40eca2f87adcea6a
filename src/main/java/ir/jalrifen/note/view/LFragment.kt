package ir.jalrifen.note.view

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.jalrifen.note.R

/**
 * Teacher side of ActivityRecorder. Each take is listed, and the newest one is saved under
 * "recordL" as the reference that RFragment compares the student's takes with.
 */
class LFragment : Fragment() {

    private lateinit var mediaRecorder: MediaRecorder
    private lateinit var outputFile: String
    private lateinit var recordButton: Button
    private val recordingsList = ArrayList<String>()
    private lateinit var recordingsAdapter: RecordingsAdapterL
    private var isRecording = false
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.l_fragment, container, false)

        recordButton = rootView.findViewById<Button>(R.id.recordButtonL)

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerViewL)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        sharedPreferences = requireContext().getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE)
        // "recordingL" is also the set RecordingsAdapterL rewrites when a take is deleted.
        val savedRecordings = sharedPreferences.getStringSet("recordingL", HashSet())
        savedRecordings?.let { recordingsList.addAll(it) }

        recordingsAdapter = RecordingsAdapterL(requireContext(), recordingsList, MediaPlayer())
        recyclerView.adapter = recordingsAdapter

        // Check and request audio recording and writing permissions
        if (!checkPermissions()) {
            requestPermissions()
        }

        recordButton.setOnClickListener {
            if (!isRecording) {
                startRecording()
            } else {
                stopRecording()
            }
        }

        return rootView
    }

    private fun startRecording() {
        outputFile = newTakeFile()

        try {
            mediaRecorder = takeRecorder(outputFile)
            mediaRecorder.prepare()
            mediaRecorder.start()
            // Set only after start() succeeds, so a failed start leaves the button in record mode.
            isRecording = true
            recordButton.text = "توقف..."
            Log.d("LFragment", "startRecording - outputFile: $outputFile")
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "ضبط صدا شروع نشد", Toast.LENGTH_SHORT).show()
        }
    }

    private fun stopRecording() {
        stopTake(mediaRecorder, outputFile)
        mediaRecorder.release()
        val editor = sharedPreferences.edit()
        // "recordL" always points to the newest teacher take, the L side of the next comparison.
        editor.putString("recordL", outputFile)
        isRecording = false
        recordButton.text = "ضبط"
        recordingsList.add(outputFile)
        recordingsAdapter.notifyDataSetChanged()

        editor.putStringSet("recordingL", HashSet(recordingsList))
        editor.apply()
    }
}
