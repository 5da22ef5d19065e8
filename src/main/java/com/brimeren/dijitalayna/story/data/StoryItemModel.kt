/*
 * Holds one story entry that Gson fills from JSON, with the "Content" key mapped to content, and
 * that Parcel carries between Android components. writeToParcel writes the fields and CREATOR
 * reads them back. Both must keep the same field order and types, or every later field is read
 * wrong.
 */
package com.brimeren.dijitalayna.story.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StoryItemModel(
    var StoryItemId: Int,
    var StoryType: Int,
    @SerializedName("Content") var content: String,
    var ShowTime: Int,
    var Link: String,
    var IsSeen: Boolean,
    var LastViewDate: String
) : Parcelable {

    /**
     * True only when StoryType is 2; any other value, such as 1, counts as not a video.
     */
    val isVideo: Boolean
        get() = StoryType == 2

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(StoryItemId)
        parcel.writeInt(StoryType)
        parcel.writeString(content)
        parcel.writeInt(ShowTime)
        parcel.writeString(Link)
        // The Boolean goes into the parcel as an int, 1 or 0, and the "!= 0" check in
        // createFromParcel turns it back.
        parcel.writeInt(if (IsSeen) 1 else 0)
        parcel.writeString(LastViewDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoryItemModel> =
            object : Parcelable.Creator<StoryItemModel> {
                override fun createFromParcel(parcel: Parcel): StoryItemModel {
                    // Values are read in the order writeToParcel wrote them, and each
                    // readString()!! throws if a null string was stored.
                    return StoryItemModel(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<StoryItemModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
