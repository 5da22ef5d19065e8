// Stand-in for esafirm's image picker (not served): what the picker is asked for; mode 2 picks many,
// mode 1 one, and includeVideo offers videos too.
package com.esafirm.imagepicker.features

import com.esafirm.imagepicker.features.imageloader.DefaultImageLoader
import com.esafirm.imagepicker.model.Image
import java.io.Serializable

class ImagePickerConfig : Serializable {
    var mode = 2
    var limit = 999
    var showCamera = true
    var folderMode = false
    var selectedImages = ArrayList<Image>()
    var savePath = ImagePickerSavePath.DEFAULT
    var returnMode = 0
    @Transient
    var imageLoader: DefaultImageLoader? = null
    var includeAnimation = false
    var includeVideo = false
    var imageTitle: String? = null
}

class ImagePickerSavePath(val path: String) : Serializable {
    companion object {
        val DEFAULT = ImagePickerSavePath("Camera")
    }
}
