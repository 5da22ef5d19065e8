// Stand-in for esafirm's image picker (not served): starts ImagePickerActivity for a result.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent

class ImagePicker private constructor(private val activity: Activity) {
    private val config = ImagePickerConfig()

    /**
     * The flag is only stored here and ImagePickerActivity never offers a camera, whereas the
     * library shows a camera option when it is true.
     */
    fun showCamera(show: Boolean) = apply { config.showCamera = show }
    fun includeVideo(include: Boolean) = apply { config.includeVideo = include }
    fun imageTitle(title: String) = apply { config.imageTitle = title }

    fun start(requestCode: Int) {
        activity.startActivityForResult(Intent(activity, ImagePickerActivity::class.java).putExtra("ImagePickerConfig", config), requestCode)
    }

    companion object {
        fun create(activity: Activity) = ImagePicker(activity)
    }
}
