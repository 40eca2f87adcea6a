package ir.jalrifen.note

import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import ir.jalrifen.note.AppDriver.idle
import ir.jalrifen.note.AppDriver.prefs
import ir.jalrifen.note.AppDriver.shown
import ir.jalrifen.note.view.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var fragment: MainFragment
    private val input get() = fragment.requireView().findViewById<EditText>(R.id.userInputEditText)
    private val submit get() = fragment.requireView().findViewById<Button>(R.id.submitButton)

    @Before
    fun openMain() {
        fragment = AppDriver.mainFragment()
        idle(4000) // the months-left message finishes typing
    }

    private fun ask(question: String): String {
        input.setText(question)
        submit.performClick()
        idle(10_000)
        return fragment.shown()
    }

    @Test
    fun questionGetsTypedReplyThenInputClears() {
        val reply = "اسم من آی تال هست که آی مخفف الکترونیک و تال هم نام قدیمی کمانچه است"
        input.setText("اسمت چیه")
        submit.performClick()
        idle(300)
        assertTrue(reply.startsWith(fragment.shown()) && fragment.shown().length < reply.length)
        assertFalse(submit.isEnabled)
        idle(5000)
        assertEquals(reply, fragment.shown())
        assertEquals("", input.text.toString())
        assertTrue(submit.isEnabled)

        // the keyboard's Done sends as well
        input.setText("فدات")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle(1000)
        assertEquals("قربانت", fragment.shown())
    }

    @Test
    fun replyCutShortByLeavingStillLetsTheChatAnswerOnReturn() {
        prefs("MyPrefs").edit().putBoolean("dialog_shown", true).commit()
        input.setText("اسمت چیه")
        submit.performClick()
        idle(300)
        fragment.requireView().findViewById<Button>(R.id.button_2).performClick()
        idle(100)
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        idle(4000)
        assertEquals("قربانت", ask("فدات"))
    }

    @Test
    fun replyChoice() {
        // several keys contain "سوال": the earliest, "چه سوالی ", wins
        assertEquals("سوال در خصوص این برنامه و نحوه استفاده از قسمت های مختلف آن", ask("سوال"))
        // "نت" is also a word of a built-in text, but the key "نت آهنگ" containing it wins
        assertEquals(
            "به بخش انجام تمرینات برو و تا تمرین درس سوم رو انجام بده، نت آهنگ ها از درس سوم به بعد قابل مشاهده است",
            ask("نت")
        )
        // no key contains it: the built-in text sharing most words (3 here, the tuner text only 1)
        assertTrue(ask("کوک دو سل").startsWith("کوک دو سل دو سل بهترین کوک برای یادگیریه"))
        // no shared word: the apology
        assertTrue(ask("xyz").startsWith("عذرخواهی می‌کنم، من هنوز برای پاسخ کامل"))
    }

    @Test
    fun keywordCommands() {
        input.setText("راهنما")
        idle(100)
        assertTrue(input.hint.startsWith("راهنمای کلی برنامه:\nجهت استفاده درست"))
        assertTrue(input.hint.endsWith("تا توضیحاتش رو بدم."))

        prefs("MyPrefs").edit().putFloat("daysRemaining", 100f).commit()
        input.setText("پیشرفت من")
        idle(5000)
        assertEquals("3 ماه و 10 روز مانده تا دوره مقدماتی رو تمام کنی", fragment.shown())

        prefs("MyPrefs").edit()
            .putString("savedMessages", "\n1403/01/01 10:00\n+ آفرین!! پیشرفتت خوبه\n1403/01/02 10:00\n- خوب نیست. یک روز بدون تمرین")
            .commit()
        input.setText("ارزیابی من")
        val history = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("سابقه ارزیابی های هنرجو", history.title)
        assertTrue(
            history.message.endsWith(
                "میشه:\n- خوب نیست. یک روز بدون تمرین\n1403/01/02 10:00\n+ آفرین!! پیشرفتت خوبه\n1403/01/01 10:00"
            )
        )

        val activity = fragment.requireActivity()
        input.setText("خداحافظ")
        assertEquals("فعلا به امید دیدار", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        idle(3900)
        assertFalse(activity.isFinishing)
        idle(200)
        assertTrue(activity.isFinishing)
    }
}
