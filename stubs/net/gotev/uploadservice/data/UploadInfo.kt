// Stand-in for net.gotev:uploadservice 4.x: the state of one upload.
package net.gotev.uploadservice.data

/**
 * Only the id and the byte counts are kept; the library's UploadInfo also has start time, retry
 * count and files.
 */
class UploadInfo(val uploadId: String, val uploadedBytes: Long, val totalBytes: Long) {
    val progressPercent: Int
        get() = if (totalBytes <= 0) 0 else (uploadedBytes * 100 / totalBytes).toInt()
}
