/*
 * The main activity inflates its layout, shows a one-time support dialog on first launch and sends
 * options-menu items to other activities. The first-launch check reads "isDialogShown" from
 * "MyPreferences". When the flag is false, a non-cancelable dialog is shown and a fixed message is
 * typed into it one character every 70 ms through the activity's main-looper handler. The flag is
 * then stored as true so later launches skip the dialog. onDestroy clears the handler queue so the
 * typing stops with the activity.
 */
package ir.jalrifen.note.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import ir.jalrifen.note.Alarm
import ir.jalrifen.note.R

class MainPage : AppCompatActivity() {
    /** Types the first-launch message; onDestroy drops what is still queued. */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_page)

        val sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE)
        // A missing key reads as false, so a fresh install shows the dialog.
        val isDialogShown = sharedPreferences.getBoolean("isDialogShown", false)

        if (!isDialogShown) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("")
                .setCancelable(false)
                .setPositiveButton("اکنون خرید و یا پرداخت میکنم") { dialog, _ ->
                    startActivity(Intent(this, ActivitySupport::class.java))
                    // Opens the support screen first, then closes the dialog.
                    dialog.dismiss()
                }
                .setNeutralButton("هی بذار ببینم این برنامه چجوریه بعد!!") { dialog, _ ->
                    // Do nothing, the dialog closes by itself
                }
            val alert = builder.create()

            val message = "سلام، \n" +
                    "نام من آی تال است که با هدف آموزش موسیقی برای همه، به صورت رایگان انتشار پیدا کرده ام، اما برای ساخت و توسعه ی من سال ها وقت و هزینه صرف شده و چنانچه قصد حمایت مالی از توسعه دهنده ی این برنامه را دارید میتوانید یا از طریق خرید کتاب آی تال و یا از طریق واریز مستقیم وجه به حساب، در توسعه و بهبود این برنامه سهیم باشید."

            var i = 0
            val messageBuilder = StringBuilder()

            // Types the message into the dialog one character at a time
            handler.post(object : Runnable {
                override fun run() {
                    // Stops once every character is shown. A message of N characters takes roughly
                    // N times 70 ms to appear in full.
                    if (i < message.length) {
                        val char = message[i]
                        messageBuilder.append(char)
                        alert.setMessage(messageBuilder.toString())
                        handler.postDelayed(this, 70)
                        // Incremented after the repost, which is fine because the next run
                        // executes later on this same thread.
                        i++
                    }
                }
            })

            // The first typing step is already queued and runs on a later loop pass, after the
            // dialog is showing.
            alert.show()

            // The flag is saved as soon as the dialog is shown, not when a button is pressed. This
            // way the dialog appears only once even if the user never answers. apply writes in the
            // background.
            val editor = sharedPreferences.edit()
            editor.putBoolean("isDialogShown", true)
            editor.apply()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.options_menu, menu)

        return super.onCreateOptionsMenu(menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.alarm -> startActivity(Intent(this@MainPage, Alarm::class.java))
            R.id.traitApp -> startActivity(Intent(this@MainPage, ActivityAttribute::class.java))
            R.id.darbare -> startActivity(Intent(this@MainPage, ActivityAbout::class.java))
            R.id.guide -> startActivity(Intent(this@MainPage, ActivityGuide::class.java))
            R.id.support -> startActivity(Intent(this@MainPage, ActivitySupport::class.java))

            else -> {}
        }
        // Handled items also fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item)
    }

}
