/*
 * Shows a header of details passed in through the intent, fetches a list of OdevDurum rows for a
 * class id and an item id, and sends the rows edited in that list back in one update request.
 * onCreate fills the header, starts the fetch and wires the save button, in that order. The
 * adapter reports each edit into changeMap, which the save button and the back handling both read.
 * A non-empty map counts as unsaved work: leaving then asks for confirmation, and saving posts the
 * map's values.
 */
package com.brimeren.dijitalayna.activities

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.adapters.OdevKontrolAdapter
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.models.OdevDurum
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.brimeren.dijitalayna.utils.MyRecyclerScroll
import com.quavatra.techlib.utils.AppUtils
import java.util.Timer
import java.util.TimerTask

class OdevKontrolActivity : AppCompatActivity() {

    private lateinit var odevKontrolAdapter: OdevKontrolAdapter
    private var odevDurums: Array<OdevDurum>? = null
    /**
     * Holds the edited rows keyed by an Int. A later edit with the same key replaces the earlier
     * one, so each key is sent once, with its latest value.
     */
    val changeMap = mutableMapOf<Int, OdevDurum>()
    private fun initDersDetay(
        dersAd: String,
        baslik: String,
        odevdurum: String,
        verilisTarihi: String,
        teslimTarihi: String
    ) {
        // The status row and the image are hidden, so this screen shows only the text details.
        findViewById<LinearLayout>(R.id.ll_durum).visibility = View.GONE
        findViewById<TextView>(R.id.odevders).text = dersAd
        findViewById<TextView>(R.id.odevbaslik).text = baslik
        findViewById<TextView>(R.id.odevdurum).text = odevdurum
        findViewById<TextView>(R.id.odevverilistarihi).text = verilisTarihi
        findViewById<TextView>(R.id.odevteslimtarihi).text = teslimTarihi
        findViewById<ImageView>(R.id.imgvW_content).visibility = View.GONE

        // The color depends only on the substring test: "kontrol edildi" gets the first color, and
        // any text without "edildi" gets the second.
        if (odevdurum.contains("edildi"))
            findViewById<TextView>(R.id.odevdurum).setTextColor(resources.getColor(R.color.odevyapildi))
        else
            findViewById<TextView>(R.id.odevdurum).setTextColor(resources.getColor(R.color.odevkontroledilmedi))
    }
    private fun initToolBar() {
        setSupportActionBar(findViewById(R.id.bToolbar))
        findViewById<Toolbar>(R.id.bToolbar).setTitle("Ödev Kontrol")
        findViewById<Toolbar>(R.id.bToolbar).setLogo(R.drawable.ic_action_back)
        // A tap anywhere on the toolbar goes through the same unsaved-changes check as the system
        // back button.
        findViewById<Toolbar>(R.id.bToolbar).setOnClickListener {
            onBack()
        }
    }
    private fun onBack() {
        // With no pending edits the screen closes at once; otherwise it closes only when the user
        // confirms the dialog.
        if (changeMap.isNotEmpty()) {
            AppUtils.showDialog(
                    this,
                    "Uyarı",
                    "Değişiklikleri kaydetmeden çıkmak istediğinize emin misiniz?",
                    true,
                    "Evet"
            ) {
                if (it) {
                    finish()
                }
            }
        } else {
            finish()
        }
    }

    private fun saveChanges() {
        findViewById<Button>(R.id.btn_Kaydet).setOnClickListener {
            // With nothing changed, pressing save just closes the screen and sends no request.
            if (changeMap.isNotEmpty()) {
                val arrayList: ArrayList<OdevDurum> = arrayListOf()
                for (item in changeMap) {
                    arrayList.add(item.value)
                }
                // Only the latest value for each key is sent. The order follows changeMap's
                // insertion order, which is the order in which each key was first edited.
                ApiRequests.ogretmenOdevKontrolGuncelle(arrayList.toTypedArray(), this) {
                    // On failure nothing happens, so the screen and changeMap stay as they are and
                    // the user can retry.
                    if (it) {
                        AppUtils.showDialog(this, "UYARI", "Güncelleme Başarılı!", false, "Tamam")
                        // Close the screen shortly after the success dialog is shown
                        val timer = Timer("", false)
                        // The screen closes 1500 ms after the success dialog appears. The timer
                        // cancels itself after its single run.
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                finish()
                                timer.cancel()
                            }
                        }, 1500)
                    }
                }
            } else
                finish()
        }
    }


    /**
     * Sets up the list's layout, the divider and the scroll behavior before the request, so the
     * adapter can be attached as soon as the data arrives.
     */
    fun getOdevKontrolList(sinifId: Int, odevId: Int) {
        findViewById<RecyclerView>(R.id.rv_odevkontrol).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.rv_odevkontrol).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_odevkontrol).addOnScrollListener(object :
                MyRecyclerScroll() {
            override fun show() {
                findViewById<LinearLayout>(R.id.ll_odevdetay).animate().translationY(0f)
                        .setInterpolator(DecelerateInterpolator(2f)).start()
            }

            // Slides the detail panel up by exactly the height of in_odevdetay, hiding it while
            // scrolling; show() moves it back to zero offset.
            override fun hide() {
                findViewById<LinearLayout>(R.id.ll_odevdetay).animate()
                        .translationY(-findViewById<View>(R.id.in_odevdetay).height.toFloat())
                        .setInterpolator(AccelerateInterpolator(2f)).start()
            }
        })
        findViewById<RecyclerView>(R.id.rv_odevkontrol).addItemDecoration(
                DividerItemDecoration(
                        findViewById<RecyclerView>(R.id.rv_odevkontrol).context,
                        DividerItemDecoration.VERTICAL
                )
        )
        ApiRequests.ogretmenOdevKontrolListesiGetir(sinifId, odevId, this) {
            // A null result leaves the list without an adapter, and nothing is shown to the user.
            if (it != null) {
                ApplicationUtils.writeLog(TAG, "getOdevKontrolList() list.size: ${it.size}")
                odevDurums = it
                // The adapter is rebuilt on each successful fetch. Its callback passes a map, and
                // only that map's first key and value are stored; for example {5 -> row} sets
                // changeMap[5] = row.
                odevKontrolAdapter = OdevKontrolAdapter(this, it) {
                    changeMap[it.keys.first()] = it.getValue(it.keys.first())
                }
                findViewById<RecyclerView>(R.id.rv_odevkontrol).adapter = odevKontrolAdapter
            }
        }
    }

    override fun onBackPressed() {
        onBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_odev_kontrol)

        initToolBar()
        // Bundle.getInt gives 0 for a missing key, so the two ids are null only when the intent
        // carries no extras at all.
        val odevSinifId = intent.extras?.getInt("ID_SINIF")
        val odevId = intent.extras?.getInt("ID_ODEV")
        val odevDers = intent.extras?.getString("DERSAD")
        val odevBaslik = intent.extras?.getString("BASLIK")
        val odevDurum = intent.extras?.getString("DURUM")
        val odevVerilisTarih = intent.extras?.getString("VTARIH")
        val odevTeslimTarih = intent.extras?.getString("TTARIH")
        // If any value is missing, neither the header, the list nor the save button is set up.
        if (odevSinifId != null && odevId != null && odevDers != null && odevBaslik != null && odevVerilisTarih != null && odevTeslimTarih != null&&odevDurum!=null) {
            initDersDetay(odevDers, odevBaslik, odevDurum, odevVerilisTarih, odevTeslimTarih)
            getOdevKontrolList(odevSinifId, odevId)
            saveChanges()

        }


    }

    companion object {
        val TAG = "DA_OdevKontrolActiviyt"
    }
}
