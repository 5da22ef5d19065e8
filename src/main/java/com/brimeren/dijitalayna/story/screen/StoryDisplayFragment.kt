/*
 * Plays one story. onCreateView builds the views in code with one progress track per item and
 * restores the item index from StoryPlayerActivity's saved progress. onResume shows that item, and
 * show saves progress, resets the tracks, swaps the video player or image, and starts a scale
 * animation whose end calls next. next and previous move within the story or ask the
 * PageViewOperator activity to change pages, and a long press or onPause pauses both the animation
 * and the video.
 */
package com.brimeren.dijitalayna.story.screen

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.brimeren.dijitalayna.activities.WebViewActivity
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.story.data.StoryModel
import com.brimeren.dijitalayna.story.utils.PausableScaleAnimation
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * One story: its items shown one after another (images with Glide, videos with ExoPlayer through the
 * story cache), a progress bar each, a tap on the left third going back and elsewhere forward, a long
 * press pausing, and a button for an item's link. It starts at the item where the story was left.
 */
class StoryDisplayFragment : Fragment() {
    /**
     * Read from the arguments on each access, so it survives recreation, and it is set only
     * through newInstance.
     */
    private val position get() = requireArguments().getInt(EXTRA_POSITION)
    /**
     * Looked up in BaseApplication.stories on every access, so that list must still hold this
     * position.
     */
    private val story: StoryModel get() = BaseApplication.stories[position]
    private lateinit var image: ImageView
    private lateinit var video: TextureView
    private lateinit var link: Button
    private lateinit var bars: LinearLayout
    /**
     * At most one player exists at a time: show releases the previous player before building a new
     * one, and onDestroyView releases the last.
     */
    private var player: SimpleExoPlayer? = null
    private var animation: PausableScaleAnimation? = null
    /**
     * Index of the item on screen within story.storyItems.
     */
    private var counter = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        video = TextureView(context)
        bars = LinearLayout(context).apply { setPadding(8, 8, 8, 8) }
        link = Button(context).apply { text = "Bağlantıyı Aç" }
        val root = FrameLayout(context).apply { setBackgroundColor(Color.BLACK) }
        root.addView(video)
        root.addView(image)
        root.addView(bars, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 24, Gravity.TOP))
        root.addView(link, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        // One gray track per item with a white fill as child 0. Equal weights give every item the
        // same width, and show relies on this child-0 structure.
        story.storyItems.forEach { _ ->
            val bar = FrameLayout(context).apply { setBackgroundColor(Color.GRAY) }
            bar.addView(View(context).apply { setBackgroundColor(Color.WHITE); visibility = View.INVISIBLE })
            bars.addView(bar, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply { setMargins(4, 0, 4, 0) })
        }
        root.setOnLongClickListener { pauseCurrentStory(); true }
        root.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (event.eventTime - event.downTime > 500) resumeCurrentStory() // the end of a long press
                else if (event.x < view.width / 3f) previous() else next()
            }
            // Returning false lets the view still detect the long press. On release, a hold over
            // 500 ms counts as the end of that press and resumes playback instead of moving.
            false
        }
        // Resumes at the saved item for this story. The clamp keeps a stale value in range, so a
        // saved 7 with 3 items gives 2, and an empty story gives 0.
        counter = StoryPlayerActivity.getProgressState().state.get(position, 0).coerceIn(0, maxOf(story.storyItems.size - 1, 0))
        return root
    }

    override fun onResume() {
        super.onResume()
        // An empty story is skipped at once, since show would index an empty list.
        // StoryPagerAdapter resumes only the current page, so only that page starts playing.
        if (story.storyItems.isEmpty()) (activity as? PageViewOperator)?.nextPageView() else show()
    }

    override fun onPause() {
        super.onPause()
        pauseCurrentStory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        player = null
    }

    /**
     * Continues both the progress animation and the video from where they stopped.
     */
    fun resumeCurrentStory() {
        animation?.resume()
        player?.play()
    }

    private fun pauseCurrentStory() {
        animation?.pause()
        player?.pause()
    }

    private fun previous() {
        if (counter > 0) {
            counter--
            show()
        } else (activity as? PageViewOperator)?.backPageView()
    }

    private fun next() {
        if (counter < story.storyItems.size - 1) {
            counter++
            show()
        } else {
            // The finished story's saved progress returns to its first item, so reopening it
            // starts from the beginning.
            StoryPlayerActivity.saveProgressState(position, 0)
            (activity as? PageViewOperator)?.nextPageView()
        }
    }

    private fun show() {
        val item = story.storyItems[counter]
        // Saved first, so leaving partway through reopens this same item.
        StoryPlayerActivity.saveProgressState(position, counter)
        // The old listener is detached first, because clearAnimation below can report the end and
        // would otherwise skip ahead through next.
        animation?.setAnimationListener(null)
        for (i in 0 until bars.childCount) {
            val fill = (bars.getChildAt(i) as ViewGroup).getChildAt(0)
            fill.clearAnimation()
            // Tracks before the current item stay full and later ones stay empty. For example,
            // counter 2 of 4 fills tracks 0 and 1.
            fill.visibility = if (i < counter) View.VISIBLE else View.INVISIBLE
        }
        link.visibility = if (item.Link.isNullOrBlank()) View.GONE else View.VISIBLE
        // The click listener is replaced on every item, so the button opens the current item's
        // link in WebViewActivity under "mUrl".
        link.setOnClickListener { startActivity(Intent(requireContext(), WebViewActivity::class.java).putExtra("mUrl", item.Link)) }
        player?.release()
        player = null
        if (item.isVideo) {
            image.visibility = View.GONE
            // Video is read through BaseApplication.storyCache and fetched over HTTP when it is
            // not cached, so that cache must exist before any video item is shown.
            val sources = CacheDataSource.Factory().setCache(BaseApplication.storyCache!!)
                .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
            player = SimpleExoPlayer.Builder(requireContext()).setMediaSourceFactory(DefaultMediaSourceFactory(sources)).build().apply {
                setVideoTextureView(video)
                setMediaItem(MediaItem.fromUri(Uri.parse(item.content)))
                prepare()
                play()
            }
        } else {
            image.visibility = View.VISIBLE
            Glide.with(this).load(item.content).into(image)
        }
        val fill = (bars.getChildAt(counter) as ViewGroup).getChildAt(0)
        fill.visibility = View.VISIBLE
        // Scales the fill's width from 0 to full at full height, with the pivot at its left edge,
        // so the track grows from left to right.
        animation = PausableScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f).apply {
            // ShowTime is taken as seconds: 8 gives 8000 ms, and zero or a negative value falls
            // back to 5000 ms.
            duration = (if (item.ShowTime > 0) item.ShowTime else 5) * 1000L
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                // When the track is full, the fragment advances to the next item or story.
                override fun onAnimationEnd(animation: Animation) = next()
            })
        }
        fill.startAnimation(animation)
    }

    companion object {
        private const val EXTRA_POSITION = "position"

        fun newInstance(position: Int) = StoryDisplayFragment().apply { arguments = Bundle().apply { putInt(EXTRA_POSITION, position) } }
    }
}
