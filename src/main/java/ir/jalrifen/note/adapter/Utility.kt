package ir.jalrifen.note.adapter

import java.util.Calendar
import java.util.Locale

object Utility {

    /**
     * The device clock's current local time in the Solar Hijri calendar, as "yyyy/MM/dd HH:mm".
     * Every field is zero-padded, so ordering the texts also orders the times.
     */
    fun getCurrentShamsidate(): String = shamsiDate(Calendar.getInstance())

    internal fun shamsiDate(calendar: Calendar): String {
        val (jy, jm, jd) = gregorianToJalali(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Locale.US keeps the digits Latin whatever the device language is.
        return String.format(
            Locale.US, "%04d/%02d/%02d %02d:%02d",
            jy, jm, jd, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)
        )
    }

    /**
     * Arithmetic conversion: the day count from a fixed epoch is split into 33-year cycles of
     * 12053 days, then 4-year groups of 1461 days, then years. The first six Jalali months have
     * 31 days and the next ones 30, with Esfand 29 or 30.
     */
    private fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
        val daysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        // From March on, this Gregorian year's own leap day has passed and is counted too.
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 +
                gd + daysBeforeMonth[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        return if (days < 186) {
            Triple(jy, 1 + days / 31, 1 + days % 31)
        } else {
            Triple(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
        }
    }
}
