package ir.jalrifen.note.view

import android.widget.TextView
import ir.jalrifen.note.R
import kotlin.jvm.internal.Ref

class CompareTimeDisplayRunnable1(
    private val currentIndex: Ref.IntRef,
    private val textToType: String,
    private val fragment: MainFragment
) : Runnable {
    /**
     * Reposts on fragment.handler2 every 40 ms; currentIndex is shared by reference, so its
     * holders see the progress.
     */
    override fun run() {
        // An empty string skips straight to enabling submit.
        if (currentIndex.element < textToType.length) {
            val randomTextView: TextView = fragment.view!!.findViewById(R.id.randomTextView)
            randomTextView.text = textToType.substring(0, currentIndex.element + 1)
            currentIndex.element++
            fragment.handler2.postDelayed(this, 40)
            fragment.submitButton.isEnabled = false  // Disable submit button only while typing
        } else {
            // Enable the submit button after typing is done
            fragment.submitButton.isEnabled = true
        }
    }
}
