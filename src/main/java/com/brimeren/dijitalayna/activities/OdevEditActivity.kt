/*
 * Runs a form screen whose content goes out through ApiRequests.odevEkle: a class and lesson from
 * two chained spinners, students from a multi-select dialog, a start date and a due date, a title
 * and body text, and at most one attached file. initSpinners loads the classes. Choosing a class
 * fetches that class's lessons and students, and those results fill listForAdapter and
 * allStudents. showDialog turns the checked rows into selectedStudents. The attach button asks for
 * permissions and opens a picker. onActivityResult resolves a File, mediaUpload may compress it
 * first, and uploadFile sends it; the upload callbacks switch the progress, success and delete
 * views and set uploadedFilePath. The save button runs formValidate and then sends every field,
 * and back navigation goes through isThereChange to ask before discarding.
 */
package com.brimeren.dijitalayna.activities

import android.app.Activity
import android.app.Dialog
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.esafirm.imagepicker.features.ImagePickerActivity
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.imageloader.DefaultImageLoader
import com.esafirm.imagepicker.helper.LocaleManager
import com.esafirm.imagepicker.model.Image
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.request.PermissionRequest
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.adapters.SelectStudentAdapter
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.chat.IImageCompressTaskListener
import com.brimeren.dijitalayna.chat.ImageCompressTask
import com.brimeren.dijitalayna.models.Ders
import com.brimeren.dijitalayna.models.Sinif
import com.brimeren.dijitalayna.models.Student
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.quavatra.techlib.api.UploadCallbacks
import com.quavatra.techlib.api.UploadService
import com.quavatra.techlib.utils.AppUtils

import droidninja.filepicker.FilePickerActivity
import droidninja.filepicker.PickerManager
import droidninja.filepicker.models.FileType

import kotlinx.android.synthetic.main.activity_odev_edit.*

import java.io.File
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONObject

class OdevEditActivity : AppCompatActivity() {

    companion object {
        /**
         * Log tag passed to ApplicationUtils.writeLog by the upload path and its callbacks.
         */
        val TAG = "DA_OdevEditActivity"
    }


    /**
     * Id of the chosen class as a string, null until the class spinner first reports a selection;
     * the nested response callbacks compare against it to drop answers for a class that is no
     * longer chosen.
     */
    var selectedSinif: String? = null
    /**
     * Lesson id as a string: reset to the first lesson of each newly loaded list, then overwritten
     * whenever the lesson spinner reports a selection; parsed with toInt only at save time.
     */
    var selectedDers: String? = null
    /**
     * Set from edt_title only when save is pressed; formValidate reads the edit text directly.
     */
    var baslik: String? = null
    var icerik: String? = null
    /**
     * Students of the currently chosen class, replaced on every students response; choosing the
     * select-all row copies this whole list into selectedStudents.
     */
    var allStudents = mutableListOf<Student>()
    var selectStudentsDialog: Dialog? = null
    /**
     * Result of the student dialog, cleared when the class changes; at save its ids are converted
     * to ints.
     */
    var selectedStudents = mutableListOf<Student>()
    /**
     * Calendar of the chosen start date; it seeds the start picker and is compared with the due
     * date so the order stays valid.
     */
    var selectedBaslangicDate: Calendar? = null
    var selectedTeslimDate: Calendar? = null
    /**
     * Taken once when the activity is constructed, so both pickers first open on that day.
     */
    val c = Calendar.getInstance()
    /**
     * Shared by both pickers: a picker whose field already has a date overwrites these, and a
     * picker whose field is still empty opens on whatever values were left here last.
     */
    var mYear = c[Calendar.YEAR]
    var mMonth = c[Calendar.MONTH]
    var mDay = c[Calendar.DAY_OF_MONTH]
    /**
     * Start date in the form given by getDateWithName()[1]; this string is what the save call
     * sends, and it stays null until a start date is accepted.
     */
    var vTarih: String? = null
    var tTarih: String? = null
    /**
     * Rows shown in the student dialog; when students are loaded, index 0 is the select-all row
     * and the class's students follow in order.
     */
    val listForAdapter = mutableListOf<StudentListForAdapter>()
    var imageCompressTask: ImageCompressTask? = null
    /**
     * Single-thread pool, so image compression tasks run one at a time in submission order.
     */
    private val mExecutorService: ExecutorService = Executors.newFixedThreadPool(1)
    /**
     * Server path from a successful upload, or null when nothing is attached or the attachment was
     * deleted; sent as is, possibly null, to odevEkle.
     */
    var uploadedFilePath: String? = null
    /**
     * Id handed back by uploadFileToServer's trailing lambda; showDeleteButton passes it to
     * stopUpload.
     */
    var uploadId: String? = null
    /**
     * Returns true only if students, both dates, class, lesson, title and content are all present;
     * an attached file is optional.
     */
    private fun formValidate(): Boolean {
        return when {
            selectedStudents.isEmpty() -> false
            vTarih == null -> false
            tTarih == null -> false
            selectedSinif == null -> false
            selectedDers == null -> false
            edt_title.text.isNullOrEmpty() -> false
            edt_content.text.isNullOrEmpty() -> false
            else -> true
        }
    }

    /**
     * Chains three requests: classes first, then on each class selection that class's lessons, and
     * after the lessons arrive its students; a null class list leaves the spinner empty.
     */
    private fun initSpinners() {
        ApiRequests.ogretmenSiniflariGetir(this) { siniflar ->
            if (siniflar == null) return@ogretmenSiniflariGetir
            // ArrayAdapter shows each item through its toString, so the spinner text depends on
            // Sinif.toString.
            val adapter = ArrayAdapter(this, R.layout.spinner_list_item, siniflar)
            spr_sinif_odevedit.adapter = adapter
            spr_sinif_odevedit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // A selection that is not a Sinif, or has no id, returns here and leaves all
                    // state unchanged.
                    val sinif = spr_sinif_odevedit.selectedItem as? Sinif
                    val idSinif = sinif?.id_sinif?.toInt() ?: return
                    // the students picked belong to the previous class
                    if (selectedSinif != "$idSinif") {
                        // Clears the selection only on a real change. For example, choosing class
                        // 12 again keeps the picked students, while moving from 12 to 15 empties
                        // them and resets the label.
                        selectedStudents.clear()
                        txt_selectedStudents.text = "Seçiniz"
                    }
                    selectedSinif = "$idSinif"
                    // A class change takes the new class's first lesson, which the lesson spinner
                    // shows; the spinner may not report it when the position stays 0. Later picks
                    // change it when the lesson spinner reports a selection.
                    ApiRequests.ogretmenDersListesiGetir(idSinif, this@OdevEditActivity) { dersler ->
                        // an answer for a class no longer chosen is dropped
                        if (dersler == null || selectedSinif != "$idSinif") return@ogretmenDersListesiGetir
                        // Replacing the adapter discards the lesson list of the previous class.
                        val adapter = ArrayAdapter(this@OdevEditActivity, R.layout.spinner_list_item, dersler)
                        spr_ders_odevedit.adapter = adapter
                        selectedDers = dersler.firstOrNull()?.let { "${it.id_ders}" }
                        spr_ders_odevedit.onItemSelectedListener =
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                                ) {
                                    // An exception thrown while reading the selected lesson is
                                    // printed, and selectedDers keeps its previous value.
                                    try {
                                        val ders = spr_ders_odevedit.selectedItem as? Ders
                                        val idDers = ders?.id_ders?.toInt()
                                        selectedDers = "$idDers"
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {}
                            }
                        // Requested only after the lessons arrive, so for any one class the
                        // student list is always filled after the lesson spinner.
                        ApiRequests.ogretmenSinifOgrencileriniGetir(idSinif, this@OdevEditActivity) { ogrenciler ->
                            // an answer for a class no longer chosen is dropped
                            if (selectedSinif != "$idSinif") return@ogretmenSinifOgrencileriniGetir
                            // Both lists are emptied before refilling, so a null answer leaves the
                            // dialog with no rows and no select-all row.
                            listForAdapter.clear()
                            allStudents.clear()
                            if (ogrenciler != null) {
                                allStudents.addAll(ogrenciler)
                                // The select-all row has an empty id and must stay at index 0,
                                // because showDialog checks firstOrNull for it.
                                listForAdapter.add(StudentListForAdapter("", "Tümünü Seç", false))
                                for (student in allStudents) {
                                    listForAdapter.add(StudentListForAdapter(student.id, student.ad, false))
                                }
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    /**
     * The click listener covers the whole toolbar, so a tap anywhere on it, not only the back
     * logo, goes through onBack.
     */
    private fun initToolBar() {
        setSupportActionBar(bToolbar)
        bToolbar.setTitle("Ödev Düzenleme")
        bToolbar.setLogo(R.drawable.ic_action_back)
        bToolbar.setOnClickListener {
            onBack()
        }
    }

    /**
     * Counts students, dates, title and content as changes; class, lesson and an uploaded file are
     * not counted, so a form holding only those closes without asking.
     */
    private fun isThereChange(): Boolean {
        if (selectedStudents.isNotEmpty()) return true
        if (vTarih != null) return true
        if (tTarih != null) return true
        if (!edt_title.text.isNullOrEmpty()) return true
        if (!edt_content.text.isNullOrEmpty()) return true
        return false
    }

    private fun onBack() {
        if (isThereChange()) {
            // finish runs only when the dialog callback reports true; any other answer keeps the
            // screen open.
            AppUtils.showDialog(this, "Uyarı", "Değişiklikleri kaydetmeden çıkmak istediğinize emin misiniz?", true, "Evet") { result ->
                if (result) finish()
            }
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        onBack()
    }

    /**
     * setContentView must run before initToolBar and the listeners, because they reach the
     * layout's views through synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_odev_edit)
        initToolBar()
        initSpinners()
        // Placeholder only: showDialog builds a fresh Dialog each time it runs.
        selectStudentsDialog = Dialog(this)
        txt_selectedStudents.setOnClickListener {
            showDialog()
        }
        // Start-date row: opens a picker seeded from the current start date when there is one, and
        // checks the result against the due date.
        ll_bastarih.setOnClickListener {
            if (selectedBaslangicDate != null) {
                mYear = selectedBaslangicDate!![Calendar.YEAR]
                mMonth = selectedBaslangicDate!![Calendar.MONTH]
                mDay = selectedBaslangicDate!![Calendar.DAY_OF_MONTH]
            }
            val datePickerDialog = DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                calendar.set(year, monthOfYear, dayOfMonth)
                // When a due date exists, a start date later than it is refused with a warning and
                // nothing is stored; when there is none, the run branch accepts the date without
                // checking.
                selectedTeslimDate?.let {
                    if (calendar.timeInMillis > it.timeInMillis) {
                        AppUtils.showDialog(this, "Uyarı", "Veriliş tarihi teslim tarihinden sonra olamaz!", false, "Tamam")
                    } else {
                        // Index 2 of getDateWithName's result is the text shown on screen, and
                        // index 1 is the value stored for the request.
                        val date = ApplicationUtils.getDateWithName(calendar.time)
                        txt_bastarih.text = date[2]
                        vTarih = date[1]
                        selectedBaslangicDate = calendar
                    }
                } ?: run {
                    val date = ApplicationUtils.getDateWithName(calendar.time)
                    txt_bastarih.text = date[2]
                    vTarih = date[1]
                    selectedBaslangicDate = calendar
                }
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
        }
        // Due-date row: mirrors the start row, refusing a due date that is earlier than the chosen
        // start date.
        ll_testarih.setOnClickListener {
            if (selectedTeslimDate != null) {
                mYear = selectedTeslimDate!![Calendar.YEAR]
                mMonth = selectedTeslimDate!![Calendar.MONTH]
                mDay = selectedTeslimDate!![Calendar.DAY_OF_MONTH]
            }
            val datePickerDialog = DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                calendar.set(year, monthOfYear, dayOfMonth)
                selectedBaslangicDate?.let {
                    if (it.timeInMillis > calendar.timeInMillis) {
                        AppUtils.showDialog(this, "Uyarı", "Teslim tarihi veriliş tarihinden önce olamaz!", false, "Tamam")
                    } else {
                        val date = ApplicationUtils.getDateWithName(calendar.time)
                        txt_testarih.text = date[2]
                        tTarih = date[1]
                        selectedTeslimDate = calendar
                    }
                } ?: run {
                    val date = ApplicationUtils.getDateWithName(calendar.time)
                    txt_testarih.text = date[2]
                    tTarih = date[1]
                    selectedTeslimDate = calendar
                }
            }, mYear, mMonth, mDay)
            datePickerDialog.show()
        }
        // Attaching needs camera and storage permission first; after that, a two-item menu picks
        // between the media picker and a document picker.
        btn_addDocument.setOnClickListener {
            permissionsBuilder(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE).build().apply {
                addListener(object : PermissionRequest.Listener {
                    override fun onPermissionsResult(result: List<PermissionStatus>) {
                        // If either permission is refused nothing else happens on this tap, and
                        // the menu is not shown.
                        if (result.allGranted()) {
                            val dialog = MaterialDialog(this@OdevEditActivity)
                            val item = listOf("Medya", "Döküman")
                            dialog.listItems(items = item) { _, index, _ ->
                                if (index == 0) {
                                    // The media picker allows up to 999 images and excludes
                                    // videos, but onActivityResult uses only the first returned
                                    // image.
                                    val config = ImagePickerConfig()
                                    config.limit = 999
                                    config.showCamera = true
                                    config.folderMode = false
                                    config.selectedImages = ArrayList()
                                    config.savePath = ImagePickerSavePath.DEFAULT
                                    config.returnMode = 1
                                    config.imageLoader = DefaultImageLoader()
                                    config.mode = 1
                                    config.includeAnimation = false
                                    config.includeVideo = false
                                    config.imageTitle = "Seçmek için dokunun"
                                    LocaleManager.setLanguage(null)
                                    val intent = Intent(this@OdevEditActivity, ImagePickerActivity::class.java)
                                    intent.putExtra("ImagePickerConfig", config)
                                    // Request code 553 is the one onActivityResult treats as a
                                    // media result.
                                    startActivityForResult(intent, 553)
                                } else {
                                    val sdkVersion: Int = Build.VERSION.SDK_INT
                                    // On API 26 and above the chooser from getFileChooserIntent
                                    // returns under code 4; older versions use FilePickerActivity
                                    // under code 5.
                                    if (sdkVersion >= Build.VERSION_CODES.O) {
                                        startActivityForResult(ApplicationUtils.getFileChooserIntent(false), 4)
                                    } else {
                                        val bundle = Bundle()
                                        val maxCount = 1
                                        // PickerManager holds static state shared across launches,
                                        // so earlier selections and file types are cleared before
                                        // a new configuration.
                                        PickerManager.selectedFiles.clear()
                                        PickerManager.selectedPhotos.clear()
                                        val fileTypes: LinkedHashSet<FileType> = PickerManager.fileTypes
                                        fileTypes.clear()
                                        PickerManager.maxCount = maxCount
                                        PickerManager.isDocSupport = true
                                        // Only these extensions are offered, grouped under a
                                        // single file type.
                                        val extensionDoc: Array<String> = arrayOf("pdf", "doc", "docx", "xls", "xlsx", "txt")
                                        fileTypes.add(FileType("Döküman", extensionDoc, R.drawable.icon_file_unknown))
                                        PickerManager.theme = R.style.LibAppTheme
                                        val REQUEST_CODE: Int = 5
                                        val context: AppCompatActivity = this@OdevEditActivity
                                        bundle.putInt("EXTRA_PICKER_TYPE", 18)
                                        var isAllowed = true
                                        if (sdkVersion >= Build.VERSION_CODES.M) {
                                            // A result other than 0, which is PERMISSION_GRANTED,
                                            // shows the rationale toast and skips launching the
                                            // picker.
                                            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                                                isAllowed = false
                                                Toast.makeText(context, context.resources.getString(R.string.permission_filepicker_rationale), Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                        if (isAllowed) {
                                            val intent = Intent(this@OdevEditActivity, FilePickerActivity::class.java)
                                            intent.putExtras(bundle)
                                            context.startActivityForResult(intent, REQUEST_CODE)
                                        }
                                    }
                                }
                            }
                            dialog.show()
                        }
                        // The listener removes itself after the first result, so a later request
                        // does not deliver to it again.
                        removeListener(this)
                    }
                })
            }.send()
        }
        // Validates first; only a complete form reaches the network call, and an incomplete one
        // shows a warning.
        btn_kaydet.setOnClickListener {
            if (formValidate()) {
                baslik = edt_title.text.toString()
                icerik = edt_content.text.toString()
                // Each student id is parsed with toInt, so ids must be numeric strings.
                val ogrenciler = selectedStudents.map { it.id.toInt() }.toIntArray()
                ApiRequests.odevEkle(
                    baslik!!,
                    icerik!!,
                    selectedSinif!!.toInt(),
                    selectedDers!!.toInt(),
                    uploadedFilePath,
                    vTarih!!,
                    tTarih!!,
                    ogrenciler,
                    this
                ) { response ->
                    response?.let {
                        try {
                            AppUtils.showDialog(this, "Uyarı", "Ödev Ekleme İşlemi Başarılı!", false, "Tamam")
                            Timer("", false).schedule(object : TimerTask() {
                                override fun run() {
                                    finish()
                                }
                            }, 1500)
                        } catch (e: Exception) {
                            AppUtils.showDialog(this, "HATA", "Ödev ekleme işlemi sırasında hata oluştu!", false, "Tamam")
                        }
                    } ?: AppUtils.showDialog(this, "HATA", "Ödev ekleme işlemi sırasında hata oluştu!", false, "Tamam")
                }
            } else {
                AppUtils.showDialog(this, "Uyarı", "Tüm alanları doldurduğunuza emin olunuz!", false, "Tamam")
            }
        }
    }

    /**
     * Builds a fresh full-screen-ish dialog over listForAdapter each time it is opened, cancelling
     * a previous one that is still showing.
     */
    fun showDialog() {
        selectStudentsDialog?.let {
            if (it.isShowing) it.cancel()
        }
        selectStudentsDialog = Dialog(this)
        val rootView: View = layoutInflater.inflate(R.layout.multiselectlist, null)
        val view = rootView.findViewById<RecyclerView>(R.id.rcyler_list)
        view.setHasFixedSize(true)
        view.layoutManager = LinearLayoutManager(applicationContext)
        // The adapter gets the same row objects that btnDone reads isSelected from, so checks
        // persist in listForAdapter between openings until the class changes.
        val adapter = SelectStudentAdapter(listForAdapter)
        view.adapter = adapter
        val btnDone = rootView.findViewById<Button>(R.id.btn_ok)
        btnDone.setOnClickListener {
            selectedStudents.clear()
            // With no students loaded the list is empty and nothing is selected.
            if (listForAdapter.firstOrNull()?.isSelected == true) {
                selectedStudents.addAll(allStudents)
            } else {
                for (row in listForAdapter) {
                    if (row.isSelected && row.ad != "Tümünü Seç") {
                        // Builds a new Student from the row's id and name rather than reusing the
                        // object from allStudents.
                        selectedStudents.add(Student(row.id, row.ad))
                    }
                }
            }
            // Branches are tested in order, so with no students loaded (size 0 equals
            // allStudents.size 0) the label becomes the all-selected text. With 3 loaded, picking
            // 3 gives the same text, and picking 2 gives their names joined by ", ".
            val text = when (selectedStudents.size) {
                allStudents.size -> {
                    "TÜMÜ SEÇİLDİ"
                }
                0 -> {
                    "Seçiniz"
                }
                else -> {
                    var text = ""
                    for (i in selectedStudents.indices) {
                        val student = selectedStudents[i]
                        text += student.ad
                        if (i != selectedStudents.size - 1) {
                            text += ", "
                        }
                    }
                    text
                }
            }

            txt_selectedStudents.text = text
            selectStudentsDialog?.dismiss()
        }
        selectStudentsDialog?.setContentView(rootView)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width: Int = metrics.widthPixels
        val height: Int = metrics.heightPixels
        // Integer division runs first, so a 1080-pixel width gives 1080 / 100 = 10, then 10 * 96 =
        // 960, which is a little under 96 percent.
        selectStudentsDialog?.window?.setLayout(width / 100 * 96, height / 100 * 96)
        selectStudentsDialog?.window?.setGravity(Gravity.CENTER)
        selectStudentsDialog?.show()
    }

    /**
     * Row model for the student dialog; the select-all row has an empty id.
     */
    class StudentListForAdapter(val id: String, val ad: String, var isSelected: Boolean)

    /**
     * png, jpg and jpeg paths are compressed on the single-thread executor, and the upload starts
     * with filePath once compression reports completion; any other extension, including upper-case
     * ones such as PNG, uploads straight away. Both paths pass media type 1.
     */
    fun mediaUpload(filePath: String) {
        ApplicationUtils.writeLog(TAG, "->mediaUpload(filePath: $filePath)")
        val extension = File(filePath).extension
        if (extension.contains("png") || extension.contains("jpg") || extension.contains("jpeg")) {
            imageCompressTask = ImageCompressTask(BaseApplication.appContext, filePath, object : IImageCompressTaskListener {
                override fun onComplete(compressed: List<File>) {
                    uploadFile(filePath, 1)
                }

                override fun onError(e: Throwable) {}
            })
            mExecutorService.execute(imageCompressTask)
        } else {
            uploadFile(filePath, 1)
        }
    }

    /**
     * Reduces the three picker results to at most one File, which then goes through mediaUpload; a
     * cancelled pick or missing data does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var file: File? = null
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (resultCode == Activity.RESULT_OK && requestCode == 553) {
                // Only the first returned image is used, and a missing or empty list shows an
                // error dialog.
                val images: List<Image>? = data.getParcelableArrayListExtra<Image>("selectedImages")
                var image: Image? = null
                if (images != null && images.isNotEmpty()) {
                    image = images[0]
                }
                if (image != null) {
                    file = File(image.path)
                }
                if (file == null) {
                    AppUtils.showDialog(this, "Hata", "Seçilen medya kullanılamamaktadır.", false, "Tamam")
                }
            } else {
                // Code 4 can return several URIs in clipData; each one is resolved in turn and
                // overwrites file, so the last resolvable item is the one uploaded.
                if (requestCode == 4) {
                    val selectedFileUri = data.data
                    if (data.clipData != null) {
                        val count = data.clipData!!.itemCount // evaluate the count before the for loop --- otherwise, the count is evaluated every loop.
                        var currentItem = 0
                        while (currentItem < count) {
                            val imageUri = data.clipData!!.getItemAt(currentItem).uri
                            if (imageUri != null) {
                                if (this.contentResolver != null) {
                                    // Keeps read access to the chosen document URI beyond this
                                    // result.
                                    this.contentResolver.takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                file = ApplicationUtils.getFile(this, imageUri)
                            }
                            currentItem = currentItem + 1
                        }
                    } else if (selectedFileUri != null) {
                        if (this.contentResolver != null) {
                            this.contentResolver.takePersistableUriPermission(selectedFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        file = ApplicationUtils.getFile(this, selectedFileUri)
                    }
                } else {
                    // Reached for code 5 and for any other code returned with RESULT_OK; URIs that
                    // getRealPathFromUri cannot resolve are skipped, and the last resolved path
                    // wins.
                    val dataList: List<Uri>? = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                    if (dataList != null) {
                        for (dataUri in dataList) {
                            val filePath: String = ApplicationUtils.getRealPathFromUri(this, dataUri) ?: continue
                            file = File(filePath)
                        }
                    }
                }
                if (file == null) {
                    AppUtils.showDialog(this, "Hata", "Seçilen dosya kullanılamamaktadır.", false, "Tamam")
                }
            }
            // The error dialog has already been shown on each path that leaves file null.
            if (file == null) return
            mediaUpload(file.path)
        }
    }

    /*
    * uploadFile() uploads selected file to server location with progress bar.
    */
    fun uploadFile(filePath: String, mediaType: Int) {
        // The session user's KID and SES values go with every upload; getCurrentUser()!! throws if
        // no user is logged in.
        val hashMap = hashMapOf(
            Pair("KID", SessionManager.getCurrentUser()!!.kid),
            Pair("SES", SessionManager.getCurrentUser()!!.oturum),
            Pair("UploadType", mediaType.toString())
        )

        // Progress, error and finish are forwarded to this activity's private callbacks, and the
        // trailing lambda stores the upload id for a later stopUpload.
        UploadService.uploadFileToServer("https://upload.example/MOBILAPI/api/FileManager/UploadFile", hashMap, "File", filePath, this, this@OdevEditActivity
            , object : UploadCallbacks {
                override fun onProgressUpdate(percentage: Int) {
                    onProgress(percentage)
                }

                override fun onError() {
                    this@OdevEditActivity.onError("")
                }

                override fun onFinish(response: String?) {
                    onCompleted(response)
                }

                override fun uploadStart() {}
            }) { uploadId = it }
    }

    /*
    * Callbacks of uploadFileToServer().
    */
    private fun onError(str: String?) {
        ApplicationUtils.writeLog(TAG, "uploadFileToServer() onError: $str")
        AppUtils.showDialog(this, "HATA", "Yükleme Başarısız", false, "Tamam")
    }

    /**
     * Each progress update hides the attach button and shows the progress bar and the delete
     * button, so the upload can be stopped mid-way.
     */
    private fun onProgress(i: Int) {
        runOnUiThread {
            showDeleteButton()
            btn_addDocument.visibility = View.GONE
            prgrs_UploadFile.visibility = View.VISIBLE
            prgrs_UploadFile.progress = i
        }
        ApplicationUtils.writeLog(TAG, "uploadFileToServer() onProgress: $i")
    }

    /**
     * Returns the attachment area to its initial state: the attach button is visible and the file,
     * success, delete and progress views are hidden.
     */
    private fun onCanceled(str: String?) {
        ApplicationUtils.writeLog(TAG, "uploadFileToServer() onCancelled: $str")
        runOnUiThread {
            btn_addDocument.visibility = View.VISIBLE
            img_success.visibility = View.GONE
            img_delete.visibility = View.GONE
            txt_fileName.visibility = View.GONE
            prgrs_UploadFile.visibility = View.GONE
        }
    }

    /**
     * Expects JSON with isSuccess, FileName and FullFilePath; org.json throws JSONException when a
     * key is missing. A null response changes nothing.
     */
    private fun onCompleted(str: String?) {
        ApplicationUtils.writeLog(TAG, "uploadFileToServer() onCompleted: $str")
        str?.let {
            val jsonObject = JSONObject(str)
            val isSuccess = jsonObject.getBoolean("isSuccess")
            val fileName = jsonObject.getString("FileName")
            val fullFilePath = jsonObject.getString("FullFilePath")
            prgrs_UploadFile.visibility = View.GONE
            txt_fileName.visibility = View.VISIBLE
            if (isSuccess) {
                txt_fileName.text = fileName
                // uploadedFilePath is set here, on success, and is what the save call sends; the
                // delete button clears it.
                uploadedFilePath = fullFilePath
                playSuccessAnim()
                showDeleteButton()
            } else {
                txt_fileName.text = "Yükleme Başarısız"
            }
        }
    }

    /**
     * Loads the raw GIF into img_success and sets its loop count to 1 so it plays once; both
     * listener methods return false, so Glide still handles the target itself.
     */
    private fun playSuccessAnim() {
        runOnUiThread { img_success.visibility = View.VISIBLE }
        val requestBuilder = Glide.with(this).asGif()
        requestBuilder.addListener(object : RequestListener<GifDrawable> {
            override fun onResourceReady(drawable: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                drawable?.setLoopCount(1)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

        })
        // The listener added above is attached to this request because it is registered on the
        // same builder before load.
        requestBuilder.load(R.raw.marksuccess).into(img_success)
    }

    /**
     * The listener is set again on every call. A tap stops the upload by uploadId, clears
     * uploadedFilePath so the save call sends no file, and resets the views through onCanceled.
     */
    private fun showDeleteButton() {
        img_delete.visibility = View.VISIBLE
        img_delete.setOnClickListener {
            UploadService.stopUpload(uploadId)
            uploadedFilePath = null
            onCanceled("")
        }
    }
}
