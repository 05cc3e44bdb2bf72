/*
 * Tests picking a caption phrase in SelectWordActivity, once from a category and once from the hot
 * list. Each pick must put the text in the editor's caption, raise that phrase's use count on the
 * backend by one and close the pickers. The expected order, sizes and counts are read from the
 * backend through backendList. The UI is then polled with waitFor until its adapters match. The
 * category case goes on through 下一步 to the effect screen and the publish dialog.
 */
package com.telmemex.yh.pub

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.telmemex.yh.Backend
import com.telmemex.yh.R
import com.telmemex.yh.index.adapter.HotWordAdapter
import com.telmemex.yh.record.TCVideoEffectActivity
import com.telmemex.yh.record.backendList
import com.telmemex.yh.record.idle
import com.telmemex.yh.record.next
import com.telmemex.yh.record.openEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CaptionPhraseJobsTest : Backend() {
    /**
     * Switches the pager and then finds that page among the children by class: index 0 is
     * HotWordView and 1 is HotCategoryView. This is needed because ViewPager's child order need
     * not match its item order; idle lets the new page lay out first.
     */
    private fun page(words: SelectWordActivity, index: Int): RecyclerView {
        val pager = words.requireViewById<ViewPager>(R.id.vp_main)
        pager.currentItem = index
        idle()
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it::class == listOf(HotWordView::class, HotCategoryView::class)[index] }
            .requireViewById(R.id.recycle_view)
    }

    /**
     * Searches pages 0 to 2 of the by-use list for the phrase and returns its count; first throws
     * if the phrase is on none of them.
     */
    private fun count(phraseId: Int) = (0..2).flatMap { backendList("/api/pt/phrase/queryPhrase", "", """{"pageNo":$it}""") }
        .first { it.getIntValue("phraseId") == phraseId }.getIntValue("count")

    /** Lays the list out, scrolls to its end and pulls up, as a user asks for more. */
    private fun pullUp(list: RecyclerView) {
        // Scrolling far past the end brings the last row into view, so the pull-up that follows is
        // seen at the list's end.
        laid(list).scrollBy(0, 100_000)
        pullUpAtEnd(list.parent as View, list)
        idle()
    }

    @Test
    fun pickACategoryPhraseForTheCaption() {
        loginAs("13810001111")
        val editor = openEditor()
        idle()
        editor.requireViewById<View>(R.id.tv_addWord).performClick()
        // Built from the intent the editor started, so the picker opens exactly as the caption tap
        // asked.
        val words = Robolectric.buildActivity(SelectWordActivity::class.java, shadowOf(editor).nextStartedActivity).setup().get()
        val grid = page(words, 1)
        waitFor { grid.adapter!!.itemCount == 3 }
        idle()
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.requireViewById<TextView>(R.id.tv_name).text == "励志" }.performClick()
        val toCategory = shadowOf(words).nextStartedActivity
        val category = Robolectric.buildActivity(CategoryWordActivity::class.java, toCategory).setup().get()
        val list = category.requireViewById<RecyclerView>(R.id.recycle_view)
        waitFor { list.adapter!!.itemCount == 8 }
        idle()
        val phrase = (list.adapter as HotWordAdapter).data[0]
        // The first row must equal the first phrase the backend returns on page 0 for the
        // categoryId passed in the intent, so the list keeps the backend's order.
        assertEquals(backendList("/api/pt/phrase/queryCategoryPhrase", "",
            """{"categoryId":${toCategory.getIntExtra("categoryId", 0)},"pageNo":0}""")[0].getString("text"), phrase.text)
        val before = count(phrase.phraseId)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Polled, not asserted once, because the backend count rises some time after the click; it
        // must go up by exactly one.
        waitFor { count(phrase.phraseId) == before + 1 }
        // One pick closes both the category list and the picker beneath it.
        assertTrue(category.isFinishing && words.isFinishing)
        assertEquals(phrase.text, editor.requireViewById<TextView>(R.id.tv_word).text.toString())

        // 下一步 goes through the effect screen's caption step, then the publish dialog opens.
        next(editor)
        val effect = Robolectric.buildActivity(TCVideoEffectActivity::class.java,
            shadowOf(editor).nextStartedActivityForResult.intent).setup().get()
        // Line breaks are removed before comparing because the effect screen shows the caption
        // split over lines.
        assertEquals(phrase.text, effect.requireViewById<TextView>(R.id.tv_words).text.toString().replace("\n", ""))
        effect.requireViewById<View>(R.id.btn_done).performClick()
        idle()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        // After done, the editor hides its caption view.
        assertEquals(View.GONE, editor.requireViewById<View>(R.id.tv_word).visibility)
    }

    @Test
    fun hotPhrasesPageTenByUseAndPickingOneQuotesIt() {
        loginAs("13810001112")
        val editor = openEditor()
        idle()
        // Built directly rather than from the editor's intent; the chosen phrase is still expected
        // on the open editor.
        val words = Robolectric.buildActivity(SelectWordActivity::class.java).setup().get()
        val list = page(words, 0)
        val adapter = list.adapter as HotWordAdapter
        val byUse = (0..2).flatMap { backendList("/api/pt/phrase/queryPhrase", "", """{"pageNo":$it}""") }.map { it.getString("text") }
        // The three pages hold 24 phrases. At ten a page the adapter grows 10, 20, 24, and a third
        // pull-up must not grow it further.
        assertEquals(24, byUse.size)
        waitFor { adapter.itemCount == 10 }
        idle()
        for (size in listOf(20, 24, 24)) {
            pullUp(list)
            waitFor { adapter.itemCount == size }
        }
        // The loaded rows must equal the backend's by-use order exactly, with nothing repeated by
        // the extra pull-up.
        assertEquals(byUse, adapter.data.map { it.text })

        // Scrolls back so that row 0 has a view holder to click.
        list.scrollToPosition(0)
        idle()
        val phrase = adapter.data[0]
        val before = count(phrase.phraseId)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { count(phrase.phraseId) == before + 1 }
        assertTrue(words.isFinishing)
        assertEquals(phrase.text, editor.requireViewById<TextView>(R.id.tv_word).text.toString())
    }
}
