// Stand-in for the code that Kotlin Android Extensions generated for layout cardview_gunluk_kazanim: each view looked up by its id.
package kotlinx.android.synthetic.main.cardview_gunluk_kazanim.view

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.brimeren.dijitalayna.R

val View.gunluk_kazanim_dersAd: TextView get() = findViewById(R.id.gunluk_kazanim_dersAd)
val View.gunluk_kazanim_uniteAd: TextView get() = findViewById(R.id.gunluk_kazanim_uniteAd)
val View.gunluk_kazanim_konuAd: TextView get() = findViewById(R.id.gunluk_kazanim_konuAd)
val View.gunluk_kazanim_kazanimAd: TextView get() = findViewById(R.id.gunluk_kazanim_kazanimAd)
val View.cv_gunluk_kazanim: CardView get() = findViewById(R.id.cv_gunluk_kazanim)
