/*
 * Checks the reminder MainFragment types, which depends on the last saved practice date and the
 * days left, and what it appends to the savedMessages log; it also checks the conversion of
 * Gregorian dates to Shamsi ones. savedAgo clears MyPrefs and stores a date a given number of
 * milliseconds in the past, so each branch of compareTimeBranches starts from that one key. Tests
 * that read the fragment's text after it finishes wait through reminderShown.
 */
package ir.jalrifen.note

import ir.jalrifen.note.AppDriver.idle
import ir.jalrifen.note.AppDriver.prefs
import ir.jalrifen.note.AppDriver.shown
import ir.jalrifen.note.adapter.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val hour = 3_600_000L
    /**
     * 280 days at 30 days a month is 9 months and 10 days.
     */
    private val months280 = "9 ماه و 10 روز مانده تا دوره مقدماتی رو تمام کنی"
    private val shamsiLine = "\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"

    private fun savedAgo(ms: Long) {
        // The date is stored to the second in this pattern, the same one the dayday case parses
        // back.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() - ms))
        prefs("MyPrefs").edit().clear().putString("currentDate", date).commit()
    }

    /** Opens MainFragment and returns what it types once every reminder has finished. */
    private fun reminderShown(): String {
        val fragment = AppDriver.mainFragment()
        // Fifteen seconds outlast every message the fragment types in turn.
        idle(15_000)
        return fragment.shown()
    }

    private fun log() = prefs("MyPrefs").getString("savedMessages", null)

    @Test
    fun dayWithoutPracticeIsRemindedAndLogged() {
        savedAgo(25 * hour)
        val fragment = AppDriver.mainFragment()
        // After 2.9 s only the days-left line is shown, yet the log entry is already written; the
        // reminder itself follows within the next 12 s.
        idle(2900)
        assertEquals(months280, fragment.shown())
        assertTrue(log()!!.matches(Regex("\n$shamsiLine\n- خوب نیست. یک روز بدون تمرین")))
        idle(12_000)
        assertEquals("الان حدود یک روزه تمرین مورد تاییدی نداشتی. لطفا یک تمرین مورد تایید انجام بده یا ضبط کن.", fragment.shown())
    }

    @Test
    fun compareTimeBranches() {
        // no saved date: only the time left
        assertEquals(months280, reminderShown())
        // With no date stored, nothing is logged.
        assertNull(log())

        // the same day
        savedAgo(hour)
        assertEquals("آفرین!! پیشرفتت خوبه. اگه همینطوری ادامه بدی، خیلی زود به سطح حرفه ای میرسی.", reminderShown())
        assertTrue(log()!!.matches(Regex("\n$shamsiLine\n\\+ آفرین!! پیشرفتت خوبه")))

        // several days later
        savedAgo(3 * 24 * hour + hour)
        assertTrue(reminderShown().startsWith("الان بیشتر از 3 روزه تمرین مورد تاییدی رو انجام ندادی."))
        assertTrue(log()!!.matches(Regex("\n$shamsiLine\n- خوب نیست.3 روز بدون تمرین")))

        // dayday set (a passed practice): the date is stamped anew, no reminder, 0.25 day less
        savedAgo(3 * 24 * hour)
        prefs("MyPrefs").edit().putInt("dayday", 1).putFloat("daysRemaining", 100f).commit()
        // One second of slack, because the stored date drops milliseconds.
        val before = System.currentTimeMillis() - 1000
        // 100 days remaining reads as 3 months and 10 days.
        assertEquals("3 ماه و 10 روز مانده تا دوره مقدماتی رو تمام کنی", reminderShown())
        val stamped = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            .parse(prefs("MyPrefs").getString("currentDate", null)!!)!!.time
        assertTrue(stamped >= before && stamped <= System.currentTimeMillis())
        // The dayday flag is consumed, so a later run of the fragment takes the date branches
        // again.
        assertEquals(0, prefs("MyPrefs").getInt("dayday", -1))
        assertEquals(99.75f, prefs("MyPrefs").getFloat("daysRemaining", 0f))
        assertNull(log())
    }

    @Test
    fun shamsiDateAcrossEsfandAndFarvardin() {
        // GregorianCalendar counts months from 0, so shamsi passes m - 1.
        fun shamsi(y: Int, m: Int, d: Int, h: Int = 12, min: Int = 0) =
            Utility.shamsiDate(GregorianCalendar(y, m - 1, d, h, min))
        assertEquals("1403/12/30 12:00", shamsi(2025, 3, 20)) // 1403 is leap: Esfand has 30 days
        // Ten minutes past midnight on 21 March 2025 is already the first of Farvardin 1404.
        assertEquals("1404/01/01 00:10", shamsi(2025, 3, 21, 0, 10))
        assertEquals("1402/12/29 12:00", shamsi(2024, 3, 19)) // 1402 is not
        assertEquals("1403/01/01 12:00", shamsi(2024, 3, 20))
        assertEquals("1405/09/26 14:05", shamsi(2026, 12, 17, 14, 5))
        // Today's date only has to fall in a 14xx year and follow the same layout.
        assertTrue(Utility.getCurrentShamsidate().matches(Regex("14\\d{2}/\\d{2}/\\d{2} \\d{2}:\\d{2}")))
    }
}
