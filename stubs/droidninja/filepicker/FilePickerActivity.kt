// Stand-in for droidninja's FilePicker (not served): lets the user pick documents of the PickerManager's
// file types through the system's document picker and returns their Uris under "SELECTED_DOCS".
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.MimeTypeMap

class FilePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val types = PickerManager.fileTypes.flatMap { it.extensions.toList() }
            .mapNotNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }.distinct()
        // FilePicker lists documents in its own screen. This stub hands off to the system document
        // picker instead.
        startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, PickerManager.maxCount != 1), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data?.data)
        PickerManager.selectedFiles.addAll(uris)
        if (resultCode == RESULT_OK && uris.isNotEmpty()) setResult(RESULT_OK, Intent().putParcelableArrayListExtra("SELECTED_DOCS", ArrayList(uris)))
        else setResult(RESULT_CANCELED)
        finish()
    }
}
