// Stand-in for the code that Kotlin Android Extensions generated for layout fragment_gecmis_aramalar: each view looked up by its id.
package kotlinx.android.synthetic.main.fragment_gecmis_aramalar.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R

val View.rv_gecmisaramalar: RecyclerView get() = findViewById(R.id.rv_gecmisaramalar)
