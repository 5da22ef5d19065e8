/*
 * Opens OdevKontrolActivity for one homework row. The clicked adapter position indexes odevList,
 * and that homework's id, lesson, title, formatted dates and status go into the intent with the
 * selected class id.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Intent
import com.brimeren.dijitalayna.activities.OdevKontrolActivity
import com.brimeren.dijitalayna.interfaces.IListItemClickListener
import com.brimeren.dijitalayna.utils.ApplicationUtils

class OdevKontrolListener(val fragment: OgretmenOdevlerFragment) :
    IListItemClickListener<Int> {
    override fun OnListItemClicked(position: Int) {
        val intent = Intent(fragment.activity, OdevKontrolActivity::class.java)
        // Throws if selectedSinif is null; rows only exist after OdevleriGetir ran with a non-null
        // class, and nothing sets it back to null.
        intent.putExtra("ID_SINIF", fragment.selectedSinif!!.id_sinif.toInt())
        intent.putExtra("ID_ODEV", fragment.odevList[position].id)
        intent.putExtra("DERSAD", fragment.odevList[position].dersad)
        intent.putExtra("BASLIK", fragment.odevList[position].baslik)
        intent.putExtra("VTARIH", ApplicationUtils.getDateAsText(fragment.odevList[position].verilistarih))
        intent.putExtra("TTARIH", ApplicationUtils.getDateAsText(fragment.odevList[position].teslimtarih))
        intent.putExtra("DURUM", fragment.odevList[position].durum)
        fragment.startActivity(intent)
    }

}
