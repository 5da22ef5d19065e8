// Stand-in for the code that Kotlin Android Extensions generated for layout listitem_odevler: each view looked up by its id.
package kotlinx.android.synthetic.main.listitem_odevler.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brimeren.dijitalayna.R
import com.github.florent37.expansionpanel.ExpansionLayout

/**
 * A view missing from the layout makes these getters throw NullPointerException here, while the
 * generated properties give null.
 */
val View.expansionLayoutOdevler: ExpansionLayout get() = findViewById(R.id.expansionLayoutOdevler)
val View.ll_expansion_ogrenciveli_container: LinearLayout get() = findViewById(R.id.ll_expansion_ogrenciveli_container)
val View.odevverilistarihi: TextView get() = findViewById(R.id.odevverilistarihi)
val View.odevteslimtarihi: TextView get() = findViewById(R.id.odevteslimtarihi)
val View.odevders: TextView get() = findViewById(R.id.odevders)
val View.odevdurum: TextView get() = findViewById(R.id.odevdurum)
val View.txt_ogretmen_name: TextView get() = findViewById(R.id.txt_ogretmen_name)
val View.odevbaslik: TextView get() = findViewById(R.id.odevbaslik)
val View.odevimg: ImageView get() = findViewById(R.id.odevimg)
