package ir.jalrifen.note.view

import android.os.Handler
import android.widget.TextView
import ir.jalrifen.note.R
import kotlin.jvm.internal.Ref

class CompareTimeRunnable(
    private val currentIndex: Ref.IntRef,
    private val textToType: String,
    private val fragment: MainFragment,
    private val handler: Handler
) : Runnable {
    override fun run() {
        // An index equal to the length ends the loop, so an empty string enables submit at once.
        if (currentIndex.element < textToType.length) {
            val randomTextView: TextView = fragment.view!!.findViewById(R.id.randomTextView)
            // Throws if the fragment has no view, such as when a tick fires after the view is
            // destroyed.
            randomTextView.text = textToType.substring(0, currentIndex.element + 1)
            currentIndex.element++
            handler.postDelayed(this, 40)
            fragment.submitButton.isEnabled = false
        } else {
            // Enable the submit button after typing finishes
            fragment.submitButton.isEnabled = true
        }
    }
}
