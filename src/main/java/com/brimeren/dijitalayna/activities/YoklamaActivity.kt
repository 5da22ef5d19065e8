/*
 * Loads the students for one lesson or study session, shows them in a list and sends their
 * attendance to the server. Intent extras choose the mode: isEtut keys the fetch by teacher id,
 * otherwise by class id. The fetched list lands in yoklamaList, which the save button reads to
 * build the request JSON. In etut mode a save sends two requests at once. Their answers are
 * tracked in resp1Success and resp2Success, and showResultDialog reports only once all awaited
 * answers are in.
 */
package com.brimeren.dijitalayna.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rongi.rotate_layout.layout.RotateLayout
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.adapters.YoklamaAdapter
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.models.Yoklama
import com.quavatra.techlib.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class YoklamaActivity : AppCompatActivity() {

    /**
     * Fixed in onCreate from the intent. It decides the fetch key, which header columns show,
     * which save requests run and how many answers the result dialog waits for.
     */
    private var isEtut = false
    private var etutTipId = -1
    /**
     * Tri-state result of the first save request: -1 pending, 1 success, 0 failure.
     * showResultDialog sets it back to -1.
     */
    var resp1Success = -1
    /**
     * Same tri-state for the second, etut-only request. It stays -1 in class mode, where it is
     * never awaited.
     */
    var resp2Success = -1
    private lateinit var yoklamaAdapter:YoklamaAdapter
    /**
     * Starts empty and is replaced when the fetch callback delivers a list. An empty list makes
     * the save button do nothing.
     */
    var yoklamaList: ArrayList<Yoklama> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yoklama)
        initToolBar()
        isEtut = intent.getBooleanExtra("isEtut", false)

        val dersAdi = intent.getStringExtra("DersAd")
        var sinifId = intent.getStringExtra("idSinif")
        var ogretmenId = intent.getIntExtra("idOgretmen",-1)
        val mufredatList:String? = intent.getStringExtra("MufredatKazanimlari")
        val dersSaat = intent.getStringExtra("DersSaat")
        val tarih = intent.getStringExtra("tarih")
        // These returns leave the layout shown, with no list loaded and no click listener set.
        if (!isEtut && sinifId == null) return
        if (isEtut && ogretmenId == -1) return
        if (dersAdi == null || dersSaat == null) return

        if (isEtut){
            // Etut attendance has no columns for the views under rlyt_gec and rlyt_izin, so they
            // are hidden.
            findViewById<View>(R.id.headerYoklama).findViewById<RotateLayout>(R.id.rlyt_gec).visibility = View.GONE
            findViewById<View>(R.id.headerYoklama).findViewById<RotateLayout>(R.id.rlyt_izin).visibility = View.GONE
        }



        val tarihBugunku = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("dd.MM.yyyy")
        // A passed "tarih" extra wins. Otherwise today's date is formatted as two-digit day,
        // two-digit month and four-digit year, separated by dots.
        val strDateJson = tarih ?: dateFormat.format(tarihBugunku.time)
        findViewById<TextView>(R.id.txt_DersAd).text = dersAdi
        findViewById<TextView>(R.id.id_tarih).text = strDateJson
        findViewById<RecyclerView>(R.id.rv_yoklama).setHasFixedSize(true)
        var linearLm = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_yoklama).layoutManager = linearLm
        findViewById<RecyclerView>(R.id.rv_yoklama).addItemDecoration(
            DividerItemDecoration(
                findViewById<RecyclerView>(R.id.rv_yoklama).context,
                DividerItemDecoration.VERTICAL
            )
        )

        // The fetch key is an Int teacher id in etut mode and a String class id otherwise.
        // ogrenciGetir casts it back by the same flag.
        val obj: Any? = if (isEtut) {
            ogretmenId
        } else sinifId

        ogrenciGetir(obj, strDateJson, dersSaat)

        findViewById<Button>(R.id.btnKaydet).setOnClickListener {
            // nothing to save before the students have loaded, or for a class without students
            if (yoklamaList.isEmpty()) return@setOnClickListener
            val json = JSONObject()
            val sqlJson = JSONObject()
            var size = yoklamaList.size
            sqlJson.put("TCKIMLIKNO", SessionManager.getCurrentUser()?.tcKimlikNo)
            // In etut mode sinifId may be null, and JSONObject.put with a null value leaves the
            // key out.
            sqlJson.put("ID_SINIF", sinifId)
            sqlJson.put("TARIH", strDateJson)
            sqlJson.put("DERSSAAT", dersSaat)
            // If the extra was missing, Kotlin's toString on null sends the literal text "null".
            sqlJson.put("MUFREDATLAR", mufredatList.toString())
            // The top-level activity type is taken from the first student. This relies on the
            // isEmpty check above.
            sqlJson.put("ETKINLIKTUR", yoklamaList[0].etutTipId)
            val array = JSONArray()
            for (i in 0 until size) {
                val obj = JSONObject()
                obj.put("ID_SATISLAR", yoklamaList[i].ogrenci.idSatislar)
                obj.put("ID_YOKLAMADURUM", yoklamaList[i].yoklamaTur.toString())
                obj.put("ETKINLIKTUR", yoklamaList[i].etutTipId)
                array.put(obj)
            }
            sqlJson.put("OGRENCIYOKLAMALAR", array)

            if (isEtut) {
                sqlJson.put("ID_DERS", yoklamaList[0].ogrenci.idDers)
            }
            json.put("SQLJSON", sqlJson)


            // Both requests are sent without waiting for each other, and either callback may come
            // first. Each one records its outcome and then asks showResultDialog to decide.
            yoklamaKaydet(json, this) {
                resp1Success = if (it) 1 else 0
                showResultDialog()
            }


            if (isEtut) {
                var json = JSONObject()
                var array = JSONArray()
                for (i in 0 until size) {
                    var obj = JSONObject()
                    obj.put("ETKINLIKTUR", yoklamaList[i].etutTipId)
                    obj.put("ID_ETUTETKINLIK", yoklamaList[i].ogrenci.idEtutEtkinlik)
                    // A student counts as attending only when yoklamaTur is 0. Every other value
                    // sends false.
                    obj.put("DERSE_KATILDI", yoklamaList[i].yoklamaTur == 0)
                    array.put(obj)
                }
                json.put("LISTE", array)
                json.put("ETKINLIKTUR", yoklamaList[0].etutTipId)
                json.put("ID_DERS", yoklamaList[0].ogrenci.idDers)

                etutYoklamaKaydet(json, this) {
                    resp2Success = if (it) 1 else 0
                    showResultDialog()
                }
            }
        }
    }

    // Shows the result only after every pending save request has answered
    fun showResultDialog() {
        // Example in etut mode: the first answer sets resp1Success to 1 while resp2Success is
        // still -1, so this returns. When the second answer sets 0, the error dialog shows.
        if (resp1Success == -1 || (isEtut && resp2Success == -1))
            return

        if (resp1Success == 1 && (!isEtut || resp2Success == 1))
            AppUtils.showDialog(this, "Bilgi", "Kayıt başarılı", false, "Tamam")
        else
            AppUtils.showDialog(this, "Hata", "Kayıt işlemi başarısız", false, "Tamam")

        // Resetting both flags makes the next save start in the pending state again.
        resp1Success = -1
        resp2Success = -1
    }

    private fun yoklamaKaydet(
        rootParams: JSONObject,
        context: Context,
        function: (result: Boolean) -> Unit
    ) {
        // Both branches end up calling ApiRequests.yoklamaKaydet. Comparing "it == true" turns a
        // null or false reply into failure.
        if (isEtut) {
            etutXbaseYoklamaKaydet(rootParams, context) {
                function.invoke(it == true)
            }
        } else {
            ApiRequests.yoklamaKaydet(rootParams, context) {
                function.invoke(it == true)
            }
        }
    }

    private fun etutYoklamaKaydet(
        rootParams: JSONObject,
        context: Context,
        function: (result: Boolean) -> Unit
    ) {
        // Sends the per-student participation list built only in etut mode.
        ApiRequests.etutYoklamaKaydet(rootParams, context) {
            function.invoke(it == true)
        }
    }

    private fun etutXbaseYoklamaKaydet(
        rootParams: JSONObject,
        context: Context,
        function: (result: Boolean) -> Unit
    ) {
        ApiRequests.yoklamaKaydet(rootParams, context) {
            function.invoke(it == true)
        }
    }

    /**
     * When the callback delivers null, the adapter is still built from the current yoklamaList. On
     * the first load that list is empty.
     */
    private fun ogrenciGetir(obj: Any?, strDateJson: String, dersSaat: String) {
        if (isEtut) {
            ApiRequests.yoklamaEtutOgrenciListesiGetir(
                obj as Int,
                strDateJson,
                dersSaat, this
            ) {
                it?.let { yoklamaList = it }
                yoklamaAdapter = YoklamaAdapter(true, yoklamaList)
                findViewById<RecyclerView>(R.id.rv_yoklama).adapter = yoklamaAdapter
            }
        } else {
            ApiRequests.yoklamaSinifOgrenciListesiGetir(
                obj as String,
                strDateJson,
                dersSaat, this
            ) {
                it?.let { yoklamaList = it }
                yoklamaAdapter = YoklamaAdapter(false, yoklamaList)
                findViewById<RecyclerView>(R.id.rv_yoklama).adapter = yoklamaAdapter
            }
        }
    }

    private fun initToolBar() {
        // The toolbar must be set as the action bar before its title is set here.
        setSupportActionBar(findViewById<Toolbar>(R.id.bToolbar))
        findViewById<Toolbar>(R.id.bToolbar).title = "Yoklama"
    }
}
