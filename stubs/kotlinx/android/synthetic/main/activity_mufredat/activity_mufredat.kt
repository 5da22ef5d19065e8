// Stand-in for the code that Kotlin Android Extensions generated for layout activity_mufredat: each view looked up by its id.
package kotlinx.android.synthetic.main.activity_mufredat

import android.app.Activity
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R

val Activity.bToolbar: Toolbar get() = findViewById(R.id.bToolbar)
val Activity.list_kazanim: RecyclerView get() = findViewById(R.id.list_kazanim)
val Activity.gunluk_list_kazanim: RecyclerView get() = findViewById(R.id.gunluk_list_kazanim)
val Activity.spinner_unite: Spinner get() = findViewById(R.id.spinner_unite)
val Activity.spinner_konu: Spinner get() = findViewById(R.id.spinner_konu)
val Activity.id_gunluk: TextView get() = findViewById(R.id.id_gunluk)
val Activity.cv_btnkaydet: CardView get() = findViewById(R.id.cv_btnkaydet)
