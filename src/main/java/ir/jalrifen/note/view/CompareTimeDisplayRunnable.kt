package ir.jalrifen.note.view

import android.widget.TextView
import ir.jalrifen.note.R
import kotlin.jvm.internal.Ref

class CompareTimeDisplayRunnable(
    private val currentIndex: Ref.IntRef,
    private val textToType: String,
    private val fragment: MainFragment
) : Runnable {
    /**
     * Reposts itself on fragment.handler2 every 40 ms until all of textToType shows, keeping
     * submit disabled meanwhile.
     */
    override fun run() {
        if (currentIndex.element < textToType.length) {
            // Throws if the fragment has no view, for example after its view is destroyed.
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
