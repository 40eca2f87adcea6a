/*
 * On each edit whose text contains keyword, reads the newline-separated savedMessages string from
 * MyPrefs, reverses the line order and drops blank lines. The result is shown under a fixed notice
 * in an AlertDialog whose single button only closes it.
 */
package ir.jalrifen.note.view

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher

class SavedMessagesWatcher(
    private val keyword: String,
    private val fragment: MainFragment
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Each edit that still contains keyword opens another dialog.
     */
    override fun afterTextChanged(s: Editable?) {
        val typedText = s.toString()
        if (typedText.contains(keyword)) {
            val prefs = fragment.requireContext()
                .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            val savedMessages = prefs.getString("savedMessages", "")
            val builder = AlertDialog.Builder(fragment.requireContext())
            builder.setTitle("سابقه ارزیابی های هنرجو")
            // Newest messages first, blank lines dropped
            var formattedMessages = savedMessages?.split("\n")?.reversed()?.joinToString("\n")
            // The join keeps the reversed order: "a\n\nb" becomes "b\n\na" and is filtered to
            // "b\na".
            formattedMessages = formattedMessages?.lines()?.filterNot { it.isBlank() }?.joinToString("\n")
            builder.setMessage("توجه! در صورتی که در طول روز تمرین مورد تایید قرار نگیره، اون روز بدون تمرین محسوب میشه:\n" + formattedMessages)
            // The empty listener is enough, because AlertDialog dismisses itself when a button is
            // clicked.
            builder.setPositiveButton("بستن") { dialog, which ->
            }
            builder.create().show()
        }
    }
}
