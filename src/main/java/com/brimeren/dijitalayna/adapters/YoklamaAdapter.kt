/*
 * Binds a list of Yoklama records to cards that show a student's name and four attendance radio
 * buttons. Each button stands for one yoklamaTur code. selectRadioButton keeps exactly one button
 * checked, and each click writes the matching code straight into the list's Yoklama object, so
 * yoklamaList itself holds the edited attendance. The isEtut flag is fixed for the adapter's
 * lifetime. When it is set, the name comes from fullName and the late and excused options are
 * hidden.
 */
package com.brimeren.dijitalayna.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.models.Yoklama

// yoklama cardView adaptörü
// yoklamaTur: 0 geldi, 1 gelmedi, 2 izinli, 3 geç geldi
class YoklamaAdapter(val isEtut: Boolean, internal var yoklamaList: List<Yoklama>) :
    RecyclerView.Adapter<YoklamaAdapter.YoklamaViewHolder>() {


    /**
     * Sets each button's checked state to whether its id equals thisButton's id. For example,
     * passing rbIzinli checks it and clears Geldi, GecGeldi and Gelmedi.
     */
    private fun selectRadioButton(thisButton: View, holder: YoklamaViewHolder) {
        holder.rbGeldi.isChecked = holder.rbGeldi.id == thisButton.id
        holder.rbGecGeldi.isChecked = holder.rbGecGeldi.id == thisButton.id
        holder.rbIzinli.isChecked = holder.rbIzinli.id == thisButton.id
        holder.rbGelmedi.isChecked = holder.rbGelmedi.id == thisButton.id
    }

    override fun getItemCount(): Int {
        return yoklamaList.size
    }

    override fun onBindViewHolder(yoklamaViewHolder: YoklamaViewHolder, position: Int) {
        // When isEtut is true the student's fullName is shown; otherwise the name is built as ad +
        // " " + soyad.
        yoklamaViewHolder.txtOgrenciIsim.text =
            if (isEtut) yoklamaList[position].ogrenci.fullName
            else yoklamaList[position].ogrenci.ad + " " + yoklamaList[position].ogrenci.soyad

        Log.d("getYoklamaTur", yoklamaList[position].yoklamaTur.toString())
        Log.d("YoklamaGELDI", "0")

        // Maps the stored code to its button: 0 to Geldi, 3 to GecGeldi, 2 to Izinli, 1 to
        // Gelmedi. Any other value changes no button.
        when (yoklamaList[position].yoklamaTur) {
            0 -> selectRadioButton(yoklamaViewHolder.rbGeldi, yoklamaViewHolder)
            3 -> selectRadioButton(yoklamaViewHolder.rbGecGeldi, yoklamaViewHolder)
            2 -> selectRadioButton(yoklamaViewHolder.rbIzinli, yoklamaViewHolder)
            1 -> selectRadioButton(yoklamaViewHolder.rbGelmedi, yoklamaViewHolder)
            else -> {
            }
        }

        // Each listener updates the buttons and then stores its code in the Yoklama at this
        // position, changing the object held in the list rather than a copy made by the adapter.
        yoklamaViewHolder.rbGeldi.setOnClickListener {
            selectRadioButton(yoklamaViewHolder.rbGeldi, yoklamaViewHolder)
            yoklamaList[position].yoklamaTur = 0
        }
        yoklamaViewHolder.rbGecGeldi.setOnClickListener {
            selectRadioButton(yoklamaViewHolder.rbGecGeldi, yoklamaViewHolder)
            yoklamaList[position].yoklamaTur = 3
        }
        yoklamaViewHolder.rbIzinli.setOnClickListener {
            selectRadioButton(yoklamaViewHolder.rbIzinli, yoklamaViewHolder)
            yoklamaList[position].yoklamaTur = 2
        }
        yoklamaViewHolder.rbGelmedi.setOnClickListener {
            selectRadioButton(yoklamaViewHolder.rbGelmedi, yoklamaViewHolder)
            yoklamaList[position].yoklamaTur = 1
        }
    }

    /**
     * Hiding happens at creation rather than in bind, since isEtut never changes; every holder
     * made by an etut adapter therefore offers only Geldi and Gelmedi.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): YoklamaViewHolder {
        val itemView: View =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_yoklama, viewGroup, false)
        val yoklamaViewHolder = YoklamaViewHolder(itemView)

        if (isEtut) {
            yoklamaViewHolder.frmlytGec.visibility = View.GONE
            yoklamaViewHolder.frmlytIzinli.visibility = View.GONE
        }


        return yoklamaViewHolder
    }

    /**
     * The two FrameLayouts wrap the late and excused options so that whole slot can be hidden for
     * etut lists.
     */
    class YoklamaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        internal var txtOgrenciIsim: TextView = itemView.findViewById(R.id.txtOgrIsim_yoklama)
        internal var rbGeldi: RadioButton = itemView.findViewById(R.id.rbGeldi_yoklama)
        internal var rbGecGeldi: RadioButton = itemView.findViewById(R.id.rbGecGeldi_yoklama)
        internal var rbIzinli: RadioButton = itemView.findViewById(R.id.rbIzin_yoklama)
        internal var rbGelmedi: RadioButton = itemView.findViewById(R.id.rbGelmedi_yoklama)
        internal var frmlytIzinli: FrameLayout = itemView.findViewById(R.id.frmlyt_Izin_yoklama)
        internal var frmlytGec: FrameLayout = itemView.findViewById(R.id.frmlyt_GecGeldi_yoklama)


    }


}
