/*
 * Holds a story's id, title, preview image and its item list, which Gson fills from the
 * "StoryItems" key. writeToParcel writes the story's own fields, then the item count, then each
 * item through StoryItemModel's writer. createFromParcel reads everything back in that same order.
 */
package com.brimeren.dijitalayna.story.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StoryModel(
    var StoryId: Int,
    var Title: String,
    var PreviewImage: String,
    @SerializedName("StoryItems") var storyItems: ArrayList<StoryItemModel>
) : Parcelable {

    /**
     * No-argument form that gives id 0, empty title and preview, and an empty item list.
     */
    constructor() : this(0, "", "", arrayListOf())
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(StoryId)
        parcel.writeString(Title)
        parcel.writeString(PreviewImage)
        // The count tells createFromParcel how many item records follow, so three items are
        // written as 3 and then three records.
        parcel.writeInt(storyItems.size)
        storyItems.forEach {
            it.writeToParcel(parcel, i)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoryModel> = object : Parcelable.Creator<StoryModel> {
            override fun createFromParcel(parcel: Parcel): StoryModel {
                val StoryId: Int = parcel.readInt()
                val Title: String = parcel.readString()!!
                val PreviewImage: String = parcel.readString()!!
                val size: Int = parcel.readInt()
                val StoryItems = ArrayList<StoryItemModel>(size)
                for (i in 0 until size) {
                    StoryItems.add(StoryItemModel.CREATOR.createFromParcel(parcel))
                }
                return StoryModel(StoryId, Title, PreviewImage, StoryItems)
            }

            override fun newArray(size: Int): Array<StoryModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
