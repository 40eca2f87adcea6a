package ir.jalrifen.note.view

import android.widget.TextView
import ir.jalrifen.note.R

class SingleDayDisplayRunnable(
    private val textToType: String,
    private val fragment: MainFragment
) : Runnable {
    private var currentIndex = 0

    /**
     * Reposts on fragment.handler2 every 40 ms, one more character each time.
     */
    override fun run() {
        // An empty string skips straight to enabling submit.
        if (currentIndex < textToType.length) {
            val randomTextView: TextView = fragment.view!!.findViewById(R.id.randomTextView)
            randomTextView.text = textToType.substring(0, currentIndex + 1)
            currentIndex++
            fragment.handler2.postDelayed(this, 40)
            fragment.submitButton.isEnabled = false  // Disable submit button only while typing
        } else {
            // Enable the submit button after typing is done
            fragment.submitButton.isEnabled = true
        }
    }
}
