// Stand-in for the code that Kotlin Android Extensions generated for layout listitem_aramagecmis: each view looked up by its id.
package kotlinx.android.synthetic.main.listitem_aramagecmis.view

import android.view.View
import android.widget.TextView
import com.brimeren.dijitalayna.R

val View.tv_arayanadsoyad: TextView get() = findViewById(R.id.tv_arayanadsoyad)
val View.tv_durumtext: TextView get() = findViewById(R.id.tv_durumtext)
val View.tv_gecmisarama_tarih: TextView get() = findViewById(R.id.tv_gecmisarama_tarih)
