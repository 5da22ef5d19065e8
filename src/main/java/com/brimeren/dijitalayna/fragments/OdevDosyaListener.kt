/*
 * Opens a homework's attached file: the item's dosya path is appended to a fixed base URL and
 * handed through the fragment to whatever activity handles ACTION_VIEW for it.
 */
package com.brimeren.dijitalayna.fragments

import android.content.Intent
import android.net.Uri
import com.brimeren.dijitalayna.interfaces.IListItemClickListener
import com.brimeren.dijitalayna.models.Odev

class OdevDosyaListener(val fragment : OgretmenOdevlerFragment): IListItemClickListener<Odev> {
        override fun OnListItemClicked(item: Odev) {
            val url = "https://www.homework-files.example" + item.dosya
            val i = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse(url))
            fragment.startActivity(i)
        }
    }
