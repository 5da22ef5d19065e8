/*
 * Drives a screen where a class's curriculum is browsed and outcomes are ticked before moving on
 * to YoklamaActivity. onCreate reads the sinifDuzey, dersAd, idSinif and dersSaat extras, sets up
 * both lists, and starts the Unite and daily-list requests. Choosing a Unite in spinner_unite sets
 * uniteAd and reloads spinner_konu; choosing a Konu sets konuAd, empties adapter and loads that
 * topic's outcomes into list_kazanim. Ticked outcome ids gather in secilenKazanimlar, which the
 * save button hands on as text. All data arrives through ApiRequests callbacks, so each list fills
 * only after its request answers.
 */
package com.brimeren.dijitalayna.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.interfaces.IListItemClickListener
import com.brimeren.dijitalayna.interfaces.ItemClickListener
import com.brimeren.dijitalayna.models.GunlukMufredat
import com.brimeren.dijitalayna.models.KazanimViewModel
import com.brimeren.dijitalayna.models.Konu
import com.brimeren.dijitalayna.models.Unite
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.Item
import kotlinx.android.synthetic.main.activity_mufredat.*
import kotlinx.android.synthetic.main.cardview_gunluk_kazanim.view.*
import kotlinx.android.synthetic.main.cardview_kazanim.view.*
import java.text.SimpleDateFormat
import java.util.Date

class MufredatActivity : AppCompatActivity() {

    /**
     * Set only by spinner_unite's listener; while it is null, KonuListele and kazanimListele send
     * no request.
     */
    var uniteAd: String? = null
    /**
     * Set only by spinner_konu's listener; kazanimListele compares its captured topic against this
     * value when the answer comes back.
     */
    var konuAd: String? = null
    /**
     * Holds one KazanimOlusturItem per outcome of the current topic; fillKazanimUI only appends,
     * and spinner_konu's listener empties it first.
     */
    internal var adapter = GroupAdapter<GroupieViewHolder>()
    /**
     * Rows for gunluk_list_kazanim, rebuilt as a whole by GunlukProgramlarListele.
     */
    internal var gunlukAdapter = GroupAdapter<GroupieViewHolder>()



    companion object {
        // Process-wide list of checked outcome ids, shared by every item and every instance of
        // this activity. Each opening of the screen starts it empty; ids stay in it across topic
        // changes and recreation.
        var secilenKazanimlar: ArrayList<String> = ArrayList()
    }

    /**
     * One checkbox row per outcome, whose tick state is read from and written to the shared
     * secilenKazanimlar rather than kept in the row.
     */
    class KazanimOlusturItem(val listItem: KazanimViewModel,
                             val itemClickListener: IListItemClickListener<KazanimOlusturItem>
    ) :
        Item<GroupieViewHolder>() {
        override fun getLayout(): Int {
            return R.layout.cardview_kazanim
        }

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {

            Log.d("KazanimOlusturItem", listItem.kazanim.kazanimad)
            // An outcome named "X" with ders_saat 2 shows as "X (2)"; with a null ders_saat it
            // shows as just "X".
            viewHolder.itemView.kazanim_ad.text = if(listItem.kazanim.ders_saat != null) {
                listItem.kazanim.kazanimad+" ("+listItem.kazanim.ders_saat+")"
            } else
                listItem.kazanim.kazanimad

            viewHolder.itemView.selectCb.visibility = View.VISIBLE
            // A recycled row shows this outcome's own tick, set before its listener is attached
            viewHolder.itemView.selectCb.setOnCheckedChangeListener(null)
            viewHolder.itemView.selectCb.isChecked = secilenKazanimlar.contains(listItem.kazanim.id_kazanim)

            // Keeps the shared list of selected outcome ids in sync with the checkbox
            viewHolder.itemView.selectCb.setOnCheckedChangeListener({ buttonView, isChecked ->
                if (isChecked) {
                    Log.d("seçilenkazanımlar", listItem.kazanim.kazanimad)
                    secilenKazanimlar.add(listItem.kazanim.id_kazanim)
                } else {
                    Log.d("kaldırılankazanımlar", listItem.kazanim.kazanimad)
                    // Filtering first and then calling removeAll drops every copy of the id, so
                    // unticking clears it even if it was added more than once.
                    val toRemove = secilenKazanimlar.filter { it == listItem.kazanim.id_kazanim }
                    secilenKazanimlar.removeAll(toRemove)
                }

            })

        }
    }

    /**
     * Read-only row for one GunlukMufredat entry, showing its lesson, Unite, Konu and outcome
     * names.
     */
    class GunlukMufredatListItem(val mufredat: GunlukMufredat, val itemListener: ItemClickListener) :
        Item<GroupieViewHolder>() {

        override fun getLayout(): Int {
            return R.layout.cardview_gunluk_kazanim
        }

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            viewHolder.itemView.gunluk_kazanim_dersAd.text = mufredat.dersAd
            viewHolder.itemView.gunluk_kazanim_uniteAd.text = mufredat.uniteAd
            viewHolder.itemView.gunluk_kazanim_konuAd.text = mufredat.konuAd
            viewHolder.itemView.gunluk_kazanim_kazanimAd.text = mufredat.kazanimAd

            viewHolder.itemView.cv_gunluk_kazanim.setOnClickListener{
                itemListener.OnClick(Log.d("cv_anasayfaitem_click", "tıklandı"))
            }
        }
    }


    /**
     * A null answer leaves the current rows in place; a non-null one clears the adapter, then adds
     * one row per entry.
     */
    public fun GunlukProgramlarListele(sinifDuzey: String, dersAd: String, idSinif: String){
        ApiRequests.gunlukKazanimListeGetir(sinifDuzey,dersAd,idSinif,this) { gunlukKazanimListesi ->

            if (gunlukKazanimListesi != null) {
                // Without this clear, each call would append a second copy of the daily list.
                gunlukAdapter.clear()
                for(gunluk in gunlukKazanimListesi){
                    gunlukAdapter.add(GunlukMufredatListItem(gunluk, object : ItemClickListener{
                        override fun OnClick(value: Any?) {

                        }
                    }))
                    // gunluk_list_kazanim only receives gunlukAdapter here, and only when the list has
                    // at least one entry.
                    gunluk_list_kazanim.adapter = gunlukAdapter
                }

            }
        }
    }

    /**
     * Uses the uniteAd value captured when the request is sent; the answer replaces spinner_konu's
     * adapter, so the earlier topic choices are dropped.
     */
    fun KonuListele(sinifDuzey: String, dersAd: String, idSinif: String) {
        uniteAd?.let { unite ->
            ApiRequests.konuListeGetir(sinifDuzey, dersAd, unite, idSinif, this) { konuListesi ->

                if (konuListesi != null) {
                    // simple_list_item_1 displays each Konu through its toString().
                    val arrayAdapter = ArrayAdapter<Konu>(this, android.R.layout.simple_list_item_1, konuListesi)
                    spinner_konu.adapter = arrayAdapter
                }
            }
        }
    }

    /**
     * A null answer leaves spinner_unite as it was; otherwise its items are replaced by the
     * returned Unite list.
     */
    fun UniteListele(sinifDuzey: String, dersAd: String, idSinif: String) {
        ApiRequests.uniteListeGetir(sinifDuzey, dersAd, idSinif, this) { uniteListesi ->

            if (uniteListesi != null) {
                val arrayAdapter = ArrayAdapter<Unite>(this, android.R.layout.simple_list_item_1, uniteListesi)
                spinner_unite.adapter = arrayAdapter
            }
        }
    }

    /**
     * Appends to adapter without clearing it, so callers must empty it beforehand or the rows of
     * the earlier topic stay visible.
     */
    fun fillKazanimUI(kazanimList: ArrayList<KazanimViewModel>) {
        for (item in kazanimList) {
            this.adapter.add(KazanimOlusturItem(item, object : IListItemClickListener<KazanimOlusturItem> {
                override fun OnListItemClicked(item: KazanimOlusturItem) {

                }

            }))

            list_kazanim.adapter = this.adapter
        }
    }

    /**
     * Sends a request only when both a Unite and a Konu have been chosen, and wraps each returned
     * item in a KazanimViewModel before filling the list.
     */
    fun kazanimListele(sinifDuzey: String, dersAd: String, idSinif: String) {
        uniteAd?.let { unite ->
            konuAd?.let { konu ->
                ApiRequests.kazanimListeGetir(sinifDuzey, dersAd, unite, konu, idSinif, this) { kazanimListesi ->

                    // an answer for a topic no longer chosen is dropped
                    if (kazanimListesi != null && konu == konuAd) {
                        val convertedKazanimList = ArrayList<KazanimViewModel>()
                        for(item in kazanimListesi){
                            convertedKazanimList.add(KazanimViewModel(item))
                        }
                        fillKazanimUI(convertedKazanimList)
                    }
                }
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) secilenKazanimlar.clear()
        setContentView(R.layout.activity_mufredat)
        setSupportActionBar(bToolbar)
        bToolbar.title = SessionManager.getCurrentUser()?.toString()
        bToolbar.subtitle = SessionManager.getSelectedUserType(this).yetkiad
        bToolbar.setLogo(R.drawable.ic_stat_profil)
        // A missing sinifDuzey extra falls back to 13, so the value sent to the API becomes "13";
        // an extra of 9 becomes "9".
        val sinifDuzey = "${intent!!.getIntExtra("sinifDuzey", 13)}"
        val dersAd = intent!!.getStringExtra("dersAd")
        val idSinif = intent!!.getStringExtra("idSinif")
        val dersSaat = intent!!.getStringExtra("dersSaat")

        // All three string extras are required; if any is missing, the screen shows only its
        // toolbar, with no lists, spinner listeners or save action.
        if (dersAd != null && idSinif != null && dersSaat!=null) {

            list_kazanim.layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            // list_kazanim gets its adapter at once, while gunluk_list_kazanim receives its
            // adapter only inside the daily-list callback.
            list_kazanim.adapter = adapter
            list_kazanim.setHasFixedSize(true)


            gunluk_list_kazanim.layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            gunluk_list_kazanim.setHasFixedSize(true)

            // Both requests start here, before the spinner listeners below are attached; their
            // results arrive later through callbacks.
            UniteListele(sinifDuzey,dersAd,idSinif)
            GunlukProgramlarListele(sinifDuzey,dersAd,idSinif)
            val currentDate = Date()
            // Day-month-year with two-digit day and month, separated by dashes and formatted in
            // the device's default locale.
            val dateFormatter = SimpleDateFormat("dd-MM-yyyy")
            val date = dateFormatter.format(currentDate)
            id_gunluk.text = date+" Tarihindeki Mufredat Listesi"

            // Each Unite choice stores its name and reloads the Konu spinner for it; selectedItem
            // is cast to Unite because spinner_unite only ever holds the list set in UniteListele.
            spinner_unite.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                            position: Int, id: Long) {
                    println("selected_unitead::" + (spinner_unite.selectedItem as Unite).unitead)
                    uniteAd = (spinner_unite.selectedItem as Unite).unitead
                    KonuListele(sinifDuzey,dersAd,idSinif)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
            spinner_konu.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                            position: Int, id: Long) {
                    println("selected_konuad::" + (spinner_konu.selectedItem as Konu).konuad)
                    konuAd = (spinner_konu.selectedItem as Konu).konuad

                    // Clears the old topic's rows before the new request, while ticked ids from
                    // earlier topics remain in secilenKazanimlar.
                    adapter.clear()

                    kazanimListele(sinifDuzey,dersAd,idSinif)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }

            cv_btnkaydet.setOnClickListener {

                Log.d("MufredatKazanimlari", secilenKazanimlar.toString())
                val intent = Intent(this, YoklamaActivity::class.java)
                intent.putExtra("DersAd",dersAd)
                intent.putExtra("idSinif",idSinif)
                // Sent as the list's toString(), in the order the ids were ticked; ids "3" and "7"
                // arrive as the text "[3, 7]".
                intent.putExtra("MufredatKazanimlari",secilenKazanimlar.toString())
                intent.putExtra("DersSaat",dersSaat)
                startActivity(intent)
            }
        }
    }
}
