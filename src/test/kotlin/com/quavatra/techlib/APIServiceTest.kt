package com.quavatra.techlib

import com.google.gson.JsonObject
import com.quavatra.techlib.api.APIService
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
        APIService.postParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/SiniflariGetir", hashMapOf("ID_SUBE" to 3)) { answer = it }

        assertEquals("9-A", awaitMain { answer }.getAsJsonArray("LISTE")[0].asJsonObject["AD"].asString)
        val request = server.requests.single()
        assertEquals("/MOBILAPI/api/Login/SiniflariGetir", request.path)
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
    fun anErrorAnswerGivesAnEmptyObject() = TestServer { 500 to "boom" }.use {
        var answer: JsonObject? = null
        APIService.postParamRespJson("https://www.school-app.example/MOBILAPI/api/Login/Login", hashMapOf("TCKIMLIKNO" to "1")) { answer = it }

        assertEquals(JsonObject(), awaitMain { answer })
    }
}
