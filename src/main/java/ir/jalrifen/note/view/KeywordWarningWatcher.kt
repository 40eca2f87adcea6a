/*
 * When an edit leaves any of the four keywords in the text, schedules finishAffinity on the
 * fragment's handler 4 seconds later and at once shows a farewell AlertDialog. The dialog sets no
 * buttons, so the app simply closes once the delay ends.
 */
package ir.jalrifen.note.view

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher

class KeywordWarningWatcher(
    private val keyword1: String,
    private val keyword2: String,
    private val keyword3: String,
    private val keyword4: String,
    private val fragment: MainFragment
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val typedText = s.toString()
        if (typedText.contains(keyword1) ||
            typedText.contains(keyword2) ||
            typedText.contains(keyword3) ||
            typedText.contains(keyword4)
        ) {
            // The fragment's handler, which its onDestroyView clears, so a fragment that has gone
            // no longer closes the app
            val handler = fragment.handler
            // Every matching edit schedules another close, so typing more after a keyword queues
            // several. The first to fire finishes this activity and those below it in the task
            // with the same affinity.
            handler.postDelayed({
                fragment.requireActivity().finishAffinity()  // Close the app
            }, 4000)

            val builder = AlertDialog.Builder(fragment.requireContext())
            builder.setTitle("فعلا به امید دیدار")
            builder.setMessage("\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "برات آرزوی موفقیت دارم" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "\n")
            // Another dialog opens for each matching edit.
            builder.create().show()
        }
    }
}
