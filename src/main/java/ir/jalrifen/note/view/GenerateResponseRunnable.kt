/*
 * Types response into randomTextView one character per run every 30 ms on the fragment's handler,
 * then re-enables submitButton, clears isAnswering and empties userInputEditText.
 */
package ir.jalrifen.note.view

import android.widget.TextView
import ir.jalrifen.note.R

class GenerateResponseRunnable(
    private val response: String,
    private val fragment: MainFragment
) : Runnable {
    private var currentIndex = 0

    override fun run() {
        if (currentIndex < response.length) {
            val randomTextView =
                fragment.view!!.findViewById<TextView>(R.id.randomTextView)
            randomTextView.text =
                response.substring(0, currentIndex + 1)
            currentIndex++
            fragment.handler.postDelayed(this, 30) // 30 ms typing effect

        } else {
            fragment.submitButton.isEnabled = true
            fragment.isAnswering = false
            // Emptying the input also fires any TextWatchers attached to it, this time with empty
            // text.
            fragment.userInputEditText.setText("")
        }
    }
}
