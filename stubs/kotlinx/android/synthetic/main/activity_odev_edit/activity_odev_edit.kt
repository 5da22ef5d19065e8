// Stand-in for the code that Kotlin Android Extensions generated for layout activity_odev_edit: each view looked up by its id.
package kotlinx.android.synthetic.main.activity_odev_edit

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.brimeren.dijitalayna.R

/**
 * Each getter looks the view up on every access, whereas Kotlin Android Extensions caches it; a
 * missing view throws here through the non-null type instead of giving null.
 */
val Activity.bToolbar: Toolbar get() = findViewById(R.id.bToolbar)
val Activity.spr_sinif_odevedit: Spinner get() = findViewById(R.id.spr_sinif_odevedit)
val Activity.spr_ders_odevedit: Spinner get() = findViewById(R.id.spr_ders_odevedit)
val Activity.edt_title: EditText get() = findViewById(R.id.edt_title)
val Activity.edt_content: EditText get() = findViewById(R.id.edt_content)
val Activity.txt_selectedStudents: TextView get() = findViewById(R.id.txt_selectedStudents)
val Activity.txt_bastarih: TextView get() = findViewById(R.id.txt_bastarih)
val Activity.txt_testarih: TextView get() = findViewById(R.id.txt_testarih)
val Activity.txt_fileName: TextView get() = findViewById(R.id.txt_fileName)
val Activity.ll_bastarih: LinearLayout get() = findViewById(R.id.ll_bastarih)
val Activity.ll_testarih: LinearLayout get() = findViewById(R.id.ll_testarih)
val Activity.btn_addDocument: Button get() = findViewById(R.id.btn_addDocument)
val Activity.btn_kaydet: Button get() = findViewById(R.id.btn_kaydet)
val Activity.prgrs_UploadFile: ProgressBar get() = findViewById(R.id.prgrs_UploadFile)
val Activity.img_success: ImageView get() = findViewById(R.id.img_success)
val Activity.img_delete: ImageView get() = findViewById(R.id.img_delete)
