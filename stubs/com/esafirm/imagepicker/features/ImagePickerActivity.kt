// Stand-in for esafirm's image picker (not served): lets the user pick the images (and videos) that the
// device offers through ACTION_GET_CONTENT, copies each into the cache and returns them under
// "selectedImages".
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.esafirm.imagepicker.model.Image
import java.io.File

class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val config = intent.getSerializableExtra("ImagePickerConfig") as? ImagePickerConfig ?: ImagePickerConfig()
        // Picking goes through the system content chooser, not the library's own gallery grid, and
        // only mode, limit 1 and includeVideo take effect; showCamera, folderMode and
        // selectedImages are ignored.
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.mode != 1 && config.limit != 1)
        if (config.includeVideo) pick.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        startActivityForResult(Intent.createChooser(pick, config.imageTitle), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOfNotNull(data?.data)
        if (resultCode != RESULT_OK || uris.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("selectedImages", ArrayList(uris.map { Image(copy(it).path) })))
        }
        finish()
    }

    private fun copy(uri: Uri): File {
        val file = File(cacheDir, "picked-${System.nanoTime()}-${uri.lastPathSegment?.substringAfterLast('/') ?: "image"}")
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }
}
