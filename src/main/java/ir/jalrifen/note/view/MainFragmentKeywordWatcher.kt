/*
 * Whenever an edit leaves the text containing the given keyword, a fixed help message is typed
 * into the fragment's userInputEditText hint, one character per main-thread message. Each matching
 * edit clears this watcher's handler queue before posting a new Runnable. That Runnable builds its
 * own partial hint and reposts itself until the whole message has been shown.
 */
package ir.jalrifen.note.view

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class MainFragmentKeywordWatcher(private val keyword: String,private val fragment: MainFragment) :
    TextWatcher {
    /**
     * Bound to the main looper, so each hint update runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Runs after every edit. Each edit whose text still contains the keyword starts the typing run
     * again from the start, dropping the one before, and an empty keyword matches every edit.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s.toString().contains(keyword))
        {
            handler.removeCallbacksAndMessages(null)
            // Local to this edit and captured by the Runnable, so every new run starts typing from
            // index 0.
            var counter = 0
            val longText = """
        راهنمای کلی برنامه:
        جهت استفاده درست از این برنامه هنرجو باید اول وارد قسمت 'انجام تمرینات' بشه و تمرین های خواسته شده رو روزی دو بار با موفقیت اجرا کنه، در این قسمت مهارت نت خوانی هنرجو سنجیده میشه و بعد هنرجو باید به قسمت 'ضبط آهنگ کتاب' بره و روزی دو بار آهنگی که مدرس براش ضبط کرده رو با موفقیت ضبط کنه و در این قسمت هم مهارت های اجرایی هنرجو ارزیابی میشه و نتیجه تمام ارزیابی ها رو میتونه با تایپ کلمه 'ارزیابی من' مشاهده کنه. در این صورت عملکرد هنرجو آنالیز میشه و میزان پیشرفتش هربار نمایش داده میشه و اگه هنرجو در انجام تمرینات کوتاهی کنه، به صورت مرتب به وی تذکر داده میشه. برای توضیح سایر آیکن ها میتونید عبارت روی هر آیکن رو تایپ کنید تا توضیحاتش رو بدم.
    """.trimIndent()
            handler.post(object : Runnable {
                // Belongs to this Runnable instance, so a restarted run begins from an empty hint.
                var currentHint = ""

                override fun run() {
                    // Update the hint text here
                    if (counter < longText.length) {
                        val char = longText[counter]
                        currentHint += char
                        fragment.userInputEditText.hint = currentHint
                        // A zero delay still queues the next step behind pending messages, so the
                        // hint grows one character per loop pass. Once counter reaches
                        // longText.length nothing is reposted and the run ends.
                        handler.postDelayed(this, 0)
                        counter++
                    }

                }
            })
        }
    }
}
