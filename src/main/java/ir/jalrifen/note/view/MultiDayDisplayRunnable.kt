/*
 * Reveals textToType in randomTextView one character per run, reposting itself on the fragment's
 * handler2 every 40 ms, and enables submitButton on the run after the last character.
 */
package ir.jalrifen.note.view

import android.widget.TextView
import ir.jalrifen.note.R

class MultiDayDisplayRunnable(
    private val textToType: String,
    private val fragment: MainFragment
) : Runnable {
    /**
     * Never reset, so each instance types its text only once.
     */
    private var currentIndex = 0

    override fun run() {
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
