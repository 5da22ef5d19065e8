// Stand-in for droidninja's FilePicker (not served): the picker's shared settings and picks.
package droidninja.filepicker

import android.net.Uri
import droidninja.filepicker.models.FileType

object PickerManager {
    val selectedFiles = ArrayList<Uri>()
    val selectedPhotos = ArrayList<Uri>()
    val fileTypes = LinkedHashSet<FileType>()
    var maxCount = -1
    var isDocSupport = true
    var theme = 0
}
