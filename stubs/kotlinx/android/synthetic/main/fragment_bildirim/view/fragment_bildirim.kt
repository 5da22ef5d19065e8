// Stand-in for the code that Kotlin Android Extensions generated for layout fragment_bildirim: each view looked up by its id.
package kotlinx.android.synthetic.main.fragment_bildirim.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R

val View.rcv_bildirim: RecyclerView get() = findViewById(R.id.rcv_bildirim)
