// Stand-in for the code that Kotlin Android Extensions generated for layout cardview_kazanim: each view looked up by its id.
package kotlinx.android.synthetic.main.cardview_kazanim.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.brimeren.dijitalayna.R

val View.kazanim_ad: TextView get() = findViewById(R.id.kazanim_ad)
val View.selectCb: CheckBox get() = findViewById(R.id.selectCb)
