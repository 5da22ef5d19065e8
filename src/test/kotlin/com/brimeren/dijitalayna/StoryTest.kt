/*
 * Logs in as a student, waits for the home screen's story row and banner pager to fill from the
 * test server, then opens the first story and lets the player run until it finishes. It then
 * checks that the player ended on the second story, finds the single link button on the first
 * story's page and follows it into the web page screen. Last, it reads the player's progress
 * state, which is still reachable after the activity has finished because it is read through a
 * static accessor.
 */
package com.brimeren.dijitalayna

import android.view.ViewGroup
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.brimeren.dijitalayna.activities.WebViewActivity
import com.brimeren.dijitalayna.story.StoryPreference
import com.brimeren.dijitalayna.story.screen.StoryDisplayFragment
import com.brimeren.dijitalayna.story.screen.StoryPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoryTest : AppTestSupport() {
    @Test
    fun theStoriesLoadAtLoginFillTheHomeRowAndPlayToTheEnd() {
        val main = login("33333333330")
        // The row counts as loaded only once it holds exactly two children, so a partly filled
        // list keeps the wait going.
        val row = await { main.findViewById<RecyclerView>(R.id.rv_stories).takeIf { it.childCount == 2 } }
        // the home screen's banners are the server's, fetched once for this login
        await { MainActivity.bannerImageUris == listOf("${server.url}/media/banner-1.png") }
        assertEquals(1, main.findViewById<ViewPager2>(R.id.vp_banner).adapter!!.itemCount)

        row.getChildAt(0).performClick()
        assertEquals(0, StoryPreference.currentStoryIndex)
        // each item shows for its time, then the next; after the last story the player closes
        val player = next(main, StoryPlayerActivity::class.java)
        await { player.isFinishing }
        assertEquals(1, player.findViewById<ViewPager>(R.id.story_viewPager).currentItem)

        // the first story ended on its item with a link, which opens in the web page screen
        val first = player.supportFragmentManager.fragments.filterIsInstance<StoryDisplayFragment>().first { it.requireArguments().getInt("position") == 0 }.requireView() as ViewGroup
        val link = (0 until first.childCount).map { first.getChildAt(it) }.filterIsInstance<Button>().single()
        assertEquals(View.VISIBLE, link.visibility)
        link.performClick()
        assertEquals("https://www.school-app.example/duyuru/1", next(player, WebViewActivity::class.java).intent.getStringExtra("mUrl"))
        assertEquals(0, StoryPlayerActivity.getProgressState().state.get(1))
    }
}
