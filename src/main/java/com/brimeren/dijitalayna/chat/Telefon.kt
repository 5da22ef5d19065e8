package com.brimeren.dijitalayna.chat

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Telefon(var TELEFON:String?, var SAHIBI_ADSOYAD:String,var SAHIBI_YAKINLIK:String):Parcelable,
    Serializable {
    override fun describeContents(): Int {

        // Zero means the parcel contains no file descriptors.
        return 0
    }
    /**
     * createFromParcel reads in this order, so any reordering here must also be made there.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // note: order is important!
        out.writeString(TELEFON)
        out.writeString(SAHIBI_ADSOYAD)
        out.writeString(SAHIBI_YAKINLIK)
    }
    companion object {
        // Parcelable classes must include a static field called CREATOR that is an implementation of the
        // Parcelable.Creator interface.
        @JvmField
        val CREATOR: Parcelable.Creator<Telefon> = object : Parcelable.Creator<Telefon> {

            // Reads the fields in the same order writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel): Telefon {
                // Only TELEFON may be null; the other two are always written non-null.
                return Telefon(parcel.readString(), parcel.readString()!!, parcel.readString()!!)
            }

            // Create a new array of the Parcelable class.
            override fun newArray(size: Int): Array<Telefon?> {
                return arrayOfNulls(size)
            }
        }
    }


}
