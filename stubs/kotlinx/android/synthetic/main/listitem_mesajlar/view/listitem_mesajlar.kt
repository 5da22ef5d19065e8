// Stand-in for the code that Kotlin Android Extensions generated for layout listitem_mesajlar: each view looked up by its id.
package kotlinx.android.synthetic.main.listitem_mesajlar.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.brimeren.dijitalayna.R

val View.cv_mesajlar: CardView get() = findViewById(R.id.cv_mesajlar)
val View.mesaj_gonderenresim: ImageView get() = findViewById(R.id.mesaj_gonderenresim)
val View.mesaj_gonderen: TextView get() = findViewById(R.id.mesaj_gonderen)
val View.mesaj: TextView get() = findViewById(R.id.mesaj)
val View.mesaj_tarih: TextView get() = findViewById(R.id.mesaj_tarih)
