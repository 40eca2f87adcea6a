/*
 * Each edit whose text contains keyword reads daysRemaining from MyPrefs, splits it into months
 * and days, and types that message through DaysRemainingTypingRunnable on the fragment's handler.
 */
package ir.jalrifen.note.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

class DaysRemainingWatcher(
    private val keyword: String,
    private val fragment: MainFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val typedText = s.toString()
        if (typedText.contains(keyword)) {
            val prefs = fragment.requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            // The default of 280 gives 9 months (280 / 30) and 10 days (280 % 30), with every
            // month counted as 30 days.
            val daysRemaining = prefs.getFloat("daysRemaining", 280f) % 365
            val months = (daysRemaining / 30).toInt()
            val days = (daysRemaining % 30).toInt()
            val generatedMessage = "$months ماه و $days روز مانده تا دوره مقدماتی رو تمام کنی"

            val handler = fragment.handler
            // Every matching edit posts a new runnable.
            handler.post(DaysRemainingTypingRunnable(generatedMessage, fragment, handler))
        }
    }
}
