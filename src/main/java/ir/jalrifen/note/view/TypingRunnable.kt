/*
 * Types textToType into randomTextView one character per run, reposting on the given handler every
 * 40 ms, with submitButton disabled until all of it shows.
 */
package ir.jalrifen.note.view

import android.os.Handler
import android.widget.TextView
import ir.jalrifen.note.R

class TypingRunnable(
    private val textToType: String,
    private val fragment: MainFragment,
    private val handler: Handler
) : Runnable {
    private var currentIndex = 0

    override fun run() {
        if (currentIndex < textToType.length) {
            val randomTextView: TextView = fragment.view!!.findViewById(R.id.randomTextView)
            randomTextView.text = textToType.substring(0, currentIndex + 1)
            currentIndex++
            handler.postDelayed(this, 40)
            fragment.submitButton.isEnabled = false
        } else {
            // Reached on the run after the last character, or at once for empty text.
            fragment.submitButton.isEnabled = true
        }
    }
}
