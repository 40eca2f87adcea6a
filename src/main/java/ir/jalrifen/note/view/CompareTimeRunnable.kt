/*
 * Types textToType into randomTextView one character per run, reposting itself on handler every 40
 * ms; submitButton stays disabled until a final run finds the whole string already shown.
 */
package ir.jalrifen.note.view

import android.os.Handler
import android.widget.TextView
import ir.jalrifen.note.R

class CompareTimeRunnable(
    private val textToType: String,
    private val fragment: MainFragment,
    private val handler: Handler
) : Runnable {
    private var currentIndex = 0

    override fun run() {
        if (currentIndex < textToType.length) {
            val randomTextView: TextView = fragment.view!!.findViewById(R.id.randomTextView)
            // For "abc", the runs show "a", "ab" and "abc", and a fourth run enables the button.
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
