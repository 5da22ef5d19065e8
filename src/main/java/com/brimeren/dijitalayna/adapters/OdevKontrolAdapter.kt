/*
 * Shows one row per OdevDurum with the name, five mutually exclusive radio buttons that map to
 * idOdevDurum values 0 to 4, and a note icon. Every radio click or changed note writes straight
 * into the shared odevdurumList array and then reports a one-entry map of row position to that
 * element through changeListener. The note icon, and also picking the fifth option, open a dialog
 * that edits aciklama. The context must be an Activity, because the dialog width is read from its
 * window manager.
 */
package com.brimeren.dijitalayna.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.models.OdevDurum
import com.quavatra.techlib.utils.AppUtils

import kotlin.math.roundToInt

class OdevKontrolAdapter(val context: Context,
                         var odevdurumList: Array<OdevDurum>,
                         var changeListener: (Map<Int, OdevDurum>) -> Unit)
    : RecyclerView.Adapter<OdevKontrolAdapter.OdevKontrolViewHolder>() {

    /**
     * Checks only the option whose view id equals rb's id and unchecks the rest, so one choice
     * stays per row; passing rb_gec leaves only rb_gec checked.
     */
    private fun checkOnlyMatchingRadio(rb: View, holder: OdevKontrolViewHolder) {
        val list = arrayOf(
            holder.rb_tam,
            holder.rb_eksik,
            holder.rb_yapmadi,
            holder.rb_gec,
            holder.rb_diger)
        for (r in list) {
            r.isChecked = r.id == rb.id
        }
    }

    /**
     * isCheck is true only when the dialog is opened by the fifth option; then back and outside
     * taps do not dismiss it and an empty note is refused.
     */
    private fun showDetailDialog(holder: OdevKontrolViewHolder, position: Int, isCheck: Boolean) {
        val dialog = Dialog(context)
        // After "Diğer" the dialog closes only through a saved note.
        dialog.setCancelable(!isCheck)
        dialog.setContentView(R.layout.dialog_aciklama)
        // firstStatus keeps the note as it was when the dialog opened, and it stays "" when
        // aciklama is null.
        var firstStatus = ""
        if (odevdurumList[position].aciklama != null) {
            firstStatus = odevdurumList[position].aciklama!!
            dialog.findViewById<EditText>(R.id.edt_content_dialog).setText(firstStatus)
        }
        dialog.findViewById<Button>(R.id.btn_save).setOnClickListener { v ->
            val note = dialog.findViewById<EditText>(R.id.edt_content_dialog).text.toString()

            // The warning leaves the dialog open, so the user can still type a note.
            if (note.isEmpty() && isCheck) {
                AppUtils.showDialog(context, "Uyarı", "\"Diğer\" seçeneği için açıklama girilmesi zorunludur.")
            } else {
                // Only changed text is stored and reported; saving an empty box over a null note
                // changes nothing, since "" equals firstStatus.
                if (firstStatus != note) {
                    odevdurumList[position].aciklama = note
                    val map = mapOf(Pair(position, odevdurumList[position]))
                    changeListener(map)
                }
                // Same icon rule as onBindViewHolder: green for a non-empty note, grey otherwise.
                if (note.isNotEmpty()) {
                    holder.img_aciklama.setImageResource(R.drawable.message_green)
                } else {
                    holder.img_aciklama.setImageResource(R.drawable.message_grey)
                }
                dialog.cancel()
            }
        }
        val displaymetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
        // Dialog takes 90% of the screen width, e.g. a 1080 px wide display gives 972 px.
        val width = (displaymetrics.widthPixels * 0.90).roundToInt()
        val window = dialog.window
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.buttonstyle_white))
        dialog.show()
    }

    override fun getItemCount(): Int {
        return odevdurumList.size
    }

    override fun onBindViewHolder(holder: OdevKontrolViewHolder, position: Int) {
        holder.txtOgrIsim.text = odevdurumList[position].adSoyad

        // A value outside 0..4 matches no branch, so the row keeps whatever checks its recycled
        // holder last showed.
        when {
            odevdurumList[position].idOdevDurum == 0 -> checkOnlyMatchingRadio(holder.rb_tam, holder)
            odevdurumList[position].idOdevDurum == 1 -> checkOnlyMatchingRadio(holder.rb_eksik, holder)
            odevdurumList[position].idOdevDurum == 2 -> checkOnlyMatchingRadio(holder.rb_yapmadi, holder)
            odevdurumList[position].idOdevDurum == 3 -> checkOnlyMatchingRadio(holder.rb_gec, holder)
            odevdurumList[position].idOdevDurum == 4 -> checkOnlyMatchingRadio(holder.rb_diger, holder)
        }
        // Each listener captures the position it was bound with, updates that array element and
        // reports the single changed entry.
        holder.rb_tam.setOnClickListener {
            checkOnlyMatchingRadio(holder.rb_tam, holder)
            odevdurumList[position].idOdevDurum = 0

            val map = mapOf(Pair(position, odevdurumList[position]))
            changeListener(map)
        }
        holder.rb_eksik.setOnClickListener {
            checkOnlyMatchingRadio(holder.rb_eksik, holder)
            odevdurumList[position].idOdevDurum = 1

            val map = mapOf(Pair(position, odevdurumList[position]))
            changeListener(map)
        }
        holder.rb_yapmadi.setOnClickListener {
            checkOnlyMatchingRadio(holder.rb_yapmadi, holder)
            odevdurumList[position].idOdevDurum = 2

            val map = mapOf(Pair(position, odevdurumList[position]))
            changeListener(map)
        }
        holder.rb_gec.setOnClickListener {
            checkOnlyMatchingRadio(holder.rb_gec, holder)
            odevdurumList[position].idOdevDurum = 3

            val map = mapOf(Pair(position, odevdurumList[position]))
            changeListener(map)
        }
        holder.rb_diger.setOnClickListener {
            checkOnlyMatchingRadio(holder.rb_diger, holder)
            odevdurumList[position].idOdevDurum = 4

            val map = mapOf(Pair(position, odevdurumList[position]))
            changeListener(map)
            // The status is saved and reported before the dialog opens, so the choice counts even
            // though the note comes later.
            showDetailDialog(holder, position, true)
        }

        // A null note and an empty note both show the grey icon.
        if (odevdurumList[position].aciklama != null && odevdurumList[position].aciklama!!.isNotEmpty()) {
            holder.img_aciklama.setImageResource(R.drawable.message_green)
        } else {
            holder.img_aciklama.setImageResource(R.drawable.message_grey)
        }

        holder.img_aciklama.setOnClickListener {
            showDetailDialog(holder, position, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OdevKontrolViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cardview_odevkontrol, parent, false)
        return OdevKontrolViewHolder(view)
    }

    /**
     * Looks up the row's views once per inflated layout so that binding can reuse them.
     */
    class OdevKontrolViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var txtOgrIsim: TextView = itemView.findViewById(R.id.txtOgrIsim_odev)

        internal var rb_tam: RadioButton = itemView.findViewById(R.id.rb_tam_odev)
        internal var rb_eksik: RadioButton = itemView.findViewById(R.id.rb_eksik_odev)
        internal var rb_yapmadi: RadioButton = itemView.findViewById(R.id.rb_yapmadi_odev)
        internal var rb_gec: RadioButton = itemView.findViewById(R.id.rb_gec_odev)
        internal var rb_diger: RadioButton = itemView.findViewById(R.id.rb_diger_odev)
        internal var img_aciklama: ImageView = itemView.findViewById(R.id.img_aciklama)
    }
}
