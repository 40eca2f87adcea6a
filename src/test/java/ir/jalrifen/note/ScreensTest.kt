/*
 * Robolectric tests that build the support screen and three information screens and check what
 * each shows or does. The support test clicks each button in turn and reads its effect from the
 * clipboard, the latest toast or the next started intent. The information screens are checked by
 * collecting the text of every TextView under the content root and looking for one that begins
 * with an expected opening.
 */
package ir.jalrifen.note

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import ir.jalrifen.note.view.ActivityAbout
import ir.jalrifen.note.view.ActivityAttribute
import ir.jalrifen.note.view.ActivityGuide
import ir.jalrifen.note.view.ActivitySupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Test
    fun supportCopiesNumbersAndOpensStore() {
        val activity = Robolectric.buildActivity(ActivitySupport::class.java).setup().get()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)

        activity.findViewById<Button>(R.id.copyButtonS1).performClick()
        // Each copy replaces the primary clip, and only the newest toast can be read, so each pair
        // of checks must follow its own click before the next one.
        assertEquals("<ACCOUNT_NUMBER>", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("شماره حساب با موفقیت کپی شد", ShadowToast.getTextOfLatestToast())

        activity.findViewById<Button>(R.id.copyButtonS2).performClick()
        assertEquals("<CARD_NUMBER>", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("شماره کارت با موفقیت کپی شد", ShadowToast.getTextOfLatestToast())

        activity.findViewById<Button>(R.id.siteAsoaS).performClick()
        // nextStartedActivity removes the intent it returns, so this reads the intent from the
        // store button and not from an earlier click.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://store.example/product/sample-book/#comment-3175", store.dataString)
    }

    @Test
    fun informationScreensShowTheirText() {
        assertShows(ActivityAttribute::class.java, "ساز مجازی: در مواقعی که هنرجو")
        assertShows(ActivityAbout::class.java, "اسم من آی تال هست که آی مخفف الکترونیک")
        assertShows(ActivityGuide::class.java, "راهنمای کلی برنامه:\nجهت استفاده درست")
    }

    /**
     * The match uses startsWith, so only the opening of a long text, including any line break in
     * it, has to be given.
     */
    private fun assertShows(screen: Class<out Activity>, line: String) {
        val root = Robolectric.buildActivity(screen).setup().get().findViewById<View>(android.R.id.content)
        assertTrue("${screen.simpleName} shows \"$line\"", texts(root).any { it.startsWith(line) })
    }

    /**
     * The search is depth-first and recursive. Buttons are TextViews, so their labels are
     * collected too; views of any other kind add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
