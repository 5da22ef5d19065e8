/*
 * Hosts the story pages in a ViewPager and moves between them when the PageViewOperator callbacks
 * ask. A move runs a 400 ms animation that feeds fake-drag offsets to the pager, so it looks like
 * a swipe. The shown story index lives in StoryPreference and is updated whenever a page is
 * selected. Per-position progress sits in a shared SparseIntArray cached in the companion and
 * mirrored to BaseApplication.upCatcher, and getProgressState must run before saveProgressState.
 */
package com.brimeren.dijitalayna.story.screen

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.SparseIntArray
import androidx.appcompat.app.AppCompatActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.story.StoryPreference
import com.brimeren.dijitalayna.story.customview.StoryPagerAdapter
import com.brimeren.dijitalayna.story.utils.CubeOutTransformer
import com.brimeren.dijitalayna.utils.ApplicationUtils
import kotlinx.android.synthetic.main.activity_story_player.*

class StoryPlayerActivity : AppCompatActivity(), PageViewOperator {
    private val TAG = "DA_StoryPlayerActivity"
    private lateinit var pagerAdapter: StoryPagerAdapter

    companion object {
        /**
         * Cached progress holder, null until getProgressState loads it or setProgressState stores
         * a value.
         */
        private var progressState: ProgressState? = null

        /**
         * A non-null state is written to upCatcher under the key "progressState", and null removes
         * that key; in both cases the static cache is then updated.
         */
        private fun setProgressState(state: ProgressState?) {
            if (state != null) {
                BaseApplication.upCatcher?.putObject("progressState", state)
            } else {
                BaseApplication.upCatcher?.remove("progressState")
            }
            progressState = state
        }

        /**
         * Loads lazily: when nothing is cached it reads from upCatcher, falls back to the
         * ProgressState object if that yields null, and stores the result back through
         * setProgressState. Later calls return the cache without touching upCatcher.
         */
        fun getProgressState(): ProgressState {
            if (progressState == null) {
                val state = BaseApplication.upCatcher?.getObject("progressState", ProgressState::class.java)
                setProgressState(state ?: ProgressState)
                return progressState as ProgressState
            }
            return progressState!!
        }

        /**
         * Requires getProgressState() to have run first, otherwise the !! throws. Storing again
         * after the put keeps upCatcher in step with the map.
         */
        fun saveProgressState(position: Int, progressValue: Int) {
            progressState!!.state.put(position, progressValue)
            setProgressState(progressState)
        }
    }

    // Singleton, so every caller shares one map from story position to progress value.
    object ProgressState {
        var state = SparseIntArray()
    }

    // Returns null when the adapter finds no fragment at StoryPreference.currentStoryIndex or the
    // fragment there is not a StoryDisplayFragment.
    private fun currentFragment(): StoryDisplayFragment? {
        ApplicationUtils.writeLog(
            TAG,
            "->currentFragment() currentStory: " + StoryPreference.currentStoryIndex
        )
        val fragment = pagerAdapter.findFragmentByPosition(
            story_viewPager,
            StoryPreference.currentStoryIndex
        )
        if (fragment !is StoryDisplayFragment) {
            return null
        }
        return fragment
    }

    // Pixels the running fake drag has already applied; while it is nonzero, fakeDrag returns at
    // once instead of starting a second drag.
    private var prevDragPosition = 0
    private fun fakeDrag(forward: Boolean) {
        ApplicationUtils.writeLog(TAG, "->fakeDrag(forward: $forward)")
        if (prevDragPosition != 0) {
            return
        }
        // Nothing happens when beginFakeDrag returns false.
        if (story_viewPager.beginFakeDrag()) {
            // Animates from 0 to the full pager width so that one animation scrolls exactly one
            // page.
            val animator: ValueAnimator =
                ValueAnimator.ofInt(0, story_viewPager.getWidth()).apply {
                    duration = 400
                    interpolator = FastOutSlowInInterpolator()
                }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                // Ending and cancelling both reset prevDragPosition to 0, which lets the next
                // fakeDrag start.
                override fun onAnimationEnd(animation: Animator?) {
                    animator.removeAllUpdateListeners()
                    if (story_viewPager.isFakeDragging) {
                        story_viewPager.endFakeDrag()
                    }
                    prevDragPosition = 0
                }

                override fun onAnimationCancel(animation: Animator?) {
                    animator.removeAllUpdateListeners()
                    if (story_viewPager.isFakeDragging) {
                        story_viewPager.endFakeDrag()
                    }
                    prevDragPosition = 0
                }

                override fun onAnimationStart(animation: Animator?) {

                }

            })
            animator.addUpdateListener { valueAnimator ->
                if (story_viewPager.isFakeDragging) {
                    val nextDragPosition: Int = valueAnimator.animatedValue as Int
                    // Each frame applies only the change since the last one. Going forward with
                    // values 0, 120, 300 gives offsets -120 and then -180, and the negative sign
                    // scrolls toward the next page.
                    val offset: Float =
                        ((nextDragPosition - prevDragPosition) * if (forward) -1 else 1).toFloat()
                    prevDragPosition = nextDragPosition
                    story_viewPager.fakeDragBy(offset)
                }
            }
            animator.start()
        }
    }

    private fun setUpPager() {
        ApplicationUtils.writeLog(TAG, "->setUpPager()")
        pagerAdapter = StoryPagerAdapter(supportFragmentManager)

        this.story_viewPager.adapter = pagerAdapter
        // This is set before the listener is added, so the initial jump does not pass through
        // onPageSelected.
        this.story_viewPager.setCurrentItem(StoryPreference.currentStoryIndex)
        this.story_viewPager.setPageTransformer(true, CubeOutTransformer())
        this.story_viewPager.addOnPageChangeListener(object : PageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                ApplicationUtils.writeLog(TAG, "->onPageSelected(pos:$position)")
                // Keeps the index in step, so currentFragment and saveProgressState act on the
                // page that is actually shown.
                StoryPreference.currentStoryIndex = position
            }

            override fun onPageScrollCanceled() {
                ApplicationUtils.writeLog(TAG, "->onPageScrollCanceled()")
                // When a drag is reported as cancelled the page stays the same, so the current
                // fragment resumes its story.
                currentFragment()?.resumeCurrentStory()
            }
        })
    }

    override fun backPageView() {
        ApplicationUtils.writeLog(
            TAG,
            "->backPageView() story_viewPager.currentItem: " + story_viewPager.currentItem
        )
        // Goes back only from the second page onward, and any exception from the fake drag is
        // swallowed.
        if (story_viewPager.currentItem > 0) {
            try {
                this.fakeDrag(false)
            } catch (ignored: java.lang.Exception) {
            }
        }
    }

    override fun nextPageView() {
        ApplicationUtils.writeLog(
            TAG,
            "->nextPageView() story_viewPager.currentItem: " + story_viewPager.currentItem
        )
        // A null adapter counts as 0 pages. With 5 pages and currentItem 4, the check 5 < 5 fails,
        // so progress 0 is saved for the current index and the activity finishes.
        if (story_viewPager.currentItem + 1 < (story_viewPager.adapter?.count ?: 0)) {
            try {
                this.fakeDrag(true)
            } catch (ignored: java.lang.Exception) {
            }
        } else {
            // the last story is finished, close activity now
            saveProgressState(StoryPreference.currentStoryIndex, 0)
            this.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_player)
        // The pager view comes from the layout, so this must run after setContentView.
        setUpPager()
    }
}
