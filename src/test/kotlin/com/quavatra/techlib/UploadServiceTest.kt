/*
 * Runs UploadService against a TestServer. A multipart upload with one form field and a file must
 * finish with the server's body text, report 100 as its last progress and send both parts to the
 * given path. An upload whose file does not exist must reach onError.
 */
package com.quavatra.techlib

import androidx.appcompat.app.AppCompatActivity
import com.quavatra.techlib.api.UploadCallbacks
import com.quavatra.techlib.api.UploadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadServiceTest {
    @Test
    fun aMultipartUploadReachesTheServerWithItsFieldsAndFile() = TestServer { 200 to """{"GUID":"g-1"}""" }.use { server ->
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val file = File(activity.cacheDir, "odev.txt").apply { writeText("sayfa 1") }
        var finished: String? = null
        var lastProgress = 0
        // init runs before the upload, with a system upload icon and false as its last argument.
        UploadService.init(RuntimeEnvironment.getApplication(), android.R.drawable.stat_sys_upload, false)

        UploadService.uploadFileToServer("https://www.school-app.example/FileManager/UploadFile", hashMapOf("UserID" to "7"),
            "file", file.path, activity, activity, object : UploadCallbacks {
                override fun uploadStart() {}
                override fun onProgressUpdate(progress: Int) { lastProgress = progress }
                override fun onError() {}
                override fun onFinish(result: String?) { finished = result }
            }) {}

        assertEquals("""{"GUID":"g-1"}""", awaitMain { finished })
        // The last progress value reported must be 100.
        assertEquals(100, lastProgress)
        val request = server.requests.single()
        assertEquals("/FileManager/UploadFile", request.path)
        assertTrue(request.contentType!!.startsWith("multipart/form-data"))
        assertTrue(request.body.contains("name=\"UserID\"") && request.body.contains("7"))
        assertTrue(request.body.contains("name=\"file\"; filename=\"odev.txt\"") && request.body.contains("sayfa 1"))
    }

    @Test
    fun anUploadThatCannotStartReportsAnError() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var failed = false
        // null is passed for the field map, and the file at this path is never written.
        UploadService.uploadFileToServer("https://www.school-app.example/FileManager/UploadFile", null, "file", File(activity.cacheDir, "silindi.txt").path,
            activity, activity, object : UploadCallbacks {
                override fun uploadStart() {}
                override fun onProgressUpdate(progress: Int) {}
                override fun onError() { failed = true }
                override fun onFinish(result: String?) {}
            }) {}
        // failed is checked right after the call without any wait, so onError must be called
        // before uploadFileToServer returns.
        assertTrue(failed) // the file is gone
    }
}
