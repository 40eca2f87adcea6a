/*
 * Posted by DaysRemainingWatcher, each run shows one more character of textToType in
 * randomTextView and reposts itself on handler after 40 ms; the run after the last character
 * re-enables submitButton.
 */
package ir.jalrifen.note.view

import android.os.Handler
import android.widget.TextView
import ir.jalrifen.note.R

class DaysRemainingTypingRunnable(
    private val textToType: String,
    private val fragment: MainFragment,
    private val handler: Handler
) : Runnable {
    private var currentIndex = 0

    override fun run() {
        if (currentIndex < textToType.length) {
            // Requires the fragment's view, since !! throws without it.
            val randomTextView: TextView = fragment.view!!.findViewById(R.id.randomTextView)
            randomTextView.text = textToType.substring(0, currentIndex + 1)
            currentIndex++
            handler.postDelayed(this, 40)
            fragment.submitButton.isEnabled = false
        } else {
            // Enable the submit button after typing finishes
            fragment.submitButton.isEnabled = true
        }
    }
}
