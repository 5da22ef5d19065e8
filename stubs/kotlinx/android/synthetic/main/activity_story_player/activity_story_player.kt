// Stand-in for the code that Kotlin Android Extensions generated for layout activity_story_player: each view looked up by its id.
package kotlinx.android.synthetic.main.activity_story_player

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.brimeren.dijitalayna.R

val Activity.story_viewPager: ViewPager get() = findViewById(R.id.story_viewPager)
