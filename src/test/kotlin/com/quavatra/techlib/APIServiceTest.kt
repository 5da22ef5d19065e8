/*
 * Checks APIService calls against a local TestServer. A form post sends its map as the body to the
 * path of the given address and passes the parsed JSON back, and a JSON post sends the object as
 * its body with a JSON content type. An upload of a file without a known type uses the generic
 * octet-stream type, and a 500 answer reaches the callback as an empty JsonObject. Each callback's
 * result is collected by awaitMain while the main looper runs.
 */
package com.quavatra.techlib

import com.google.gson.JsonObject
import com.quavatra.techlib.api.APIService
import com.quavatra.techlib.api.UploadCallbacks
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class APIServiceTest {
    @Test
    fun formPostReachesTheServerAndItsAnswerComesBack() = TestServer { 200 to """{"LISTE":[{"AD":"9-A"}]}""" }.use { server ->
        var answer: JsonObject? = null
        // The server only sees the path part of this address, because it is the redirect target
        // while it is open.
        APIService.postParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/SiniflariGetir", hashMapOf("ID_SUBE" to 3)) { answer = it }

        assertEquals("9-A", awaitMain { answer }.getAsJsonArray("LISTE")[0].asJsonObject["AD"].asString)
        val request = server.requests.single()
        assertEquals("/MOBILAPI/api/Login/SiniflariGetir", request.path)
        // The Int value 3 is written as its text in the form body.
        assertEquals("ID_SUBE=3", request.body)
    }

    @Test
    fun jsonPostSendsItsBodyAsJson() = TestServer { 200 to """{"success":"true"}""" }.use { server ->
        var answer: JsonObject? = null
        APIService.postJsonRespJson("https://www.school-app.example/MOBILAPI/api/Odevler/OdevEkle", JsonObject().apply { addProperty("KID", 7) }) { answer = it }

        assertEquals("true", awaitMain { answer }["success"].asString)
        assertTrue(server.requests.single().contentType!!.startsWith("application/json"))
        assertEquals("""{"KID":7}""", server.requests.single().body)
    }

    @Test
    fun aFileOfAnUnknownTypeIsUploadedUnderTheGenericType() = TestServer { 200 to "kaydedildi" }.use { server ->
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "notlar").apply { writeText("sayfa 1") }
        var answer: Pair<Boolean, String>? = null
        // null is passed for the third argument; the callbacks object does nothing, so only the
        // final lambda reports success and the response text.
        APIService.uploadFile("https://www.school-app.example/FileManager/UploadFile", file, null, object : UploadCallbacks {
            override fun uploadStart() {}
            override fun onProgressUpdate(progress: Int) {}
            override fun onError() {}
            override fun onFinish(result: String?) {}
        }) { ok, text -> answer = ok to text }

        assertEquals(true to "kaydedildi", awaitMain { answer })
        assertTrue(server.requests.single().body.contains("name=\"application/octet-stream\"; filename=\"notlar\""))
    }

    @Test
    fun anErrorAnswerGivesAnEmptyObject() = TestServer { 500 to "boom" }.use {
        var answer: JsonObject? = null
        APIService.postParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/Login", hashMapOf("TCKIMLIKNO" to "1")) { answer = it }

        // The error is not passed on as null: the callback receives an object equal to a new,
        // empty JsonObject.
        assertEquals(JsonObject(), awaitMain { answer })
    }
}
