// Stand-in for the code that Kotlin Android Extensions generated for layout listitem_bildirimler: each view looked up by its id.
package kotlinx.android.synthetic.main.listitem_bildirimler.view

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.brimeren.dijitalayna.R

val View.cv_mesajlar: CardView get() = findViewById(R.id.cv_mesajlar)
val View.mesaj: TextView get() = findViewById(R.id.mesaj)
val View.bildirim_tarih: TextView get() = findViewById(R.id.bildirim_tarih)
