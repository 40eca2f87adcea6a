package ir.jalrifen.note.view

import android.os.Handler
import android.widget.TextView
import ir.jalrifen.note.R
import kotlin.jvm.internal.Ref

class TypingRunnable(
    private val currentIndex: Ref.IntRef,
    private val textToType: String,
    private val fragment: MainFragment,
    private val handler: Handler
) : Runnable {
    /**
     * Shows one more character every 40 ms on the given handler, keeping submit disabled until all
     * text is shown.
     */
    override fun run() {
        if (currentIndex.element < textToType.length) {
            val randomTextView: TextView = fragment.view!!.findViewById(R.id.randomTextView)
            randomTextView.text = textToType.substring(0, currentIndex.element + 1)
            currentIndex.element++
            handler.postDelayed(this, 40)
            fragment.submitButton.isEnabled = false
        } else {
            // Also reached immediately for empty text.
            fragment.submitButton.isEnabled = true
        }
    }
}
