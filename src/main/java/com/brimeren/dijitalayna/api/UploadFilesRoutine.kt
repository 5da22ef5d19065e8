package com.brimeren.dijitalayna.api

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import com.google.gson.JsonObject
import com.brimeren.dijitalayna.chat.ImageCompressTask
import com.brimeren.dijitalayna.chat.model.Dokuman
import com.quavatra.techlib.utils.AppUtils
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.delay

/**
 * Uploads the files one by one, then registers each with the server. The listener gets null for
 * each file that fails, and gets the collected array once at the end.
 */
suspend fun uploadFilesRoutine(files: List<File>, progressDialog: ProgressDialog, responseListener: (Array<Dokuman>?) -> Unit, context: Context, tckimlikNoKime: String?, tckimliknoKimIcin: String?, idMedyaTur: String?) {
    var counter = 0
    // Starting lastCounter at 1 and counter at 0 keeps the first file from waiting.
    var lastCounter = 1

    val dokumanlar = ArrayList<Dokuman>()

    for(file in files) {
        // files are sent one at a time: wait until the previous record has been saved
        while (counter == lastCounter)
            delay(50)

        // The next file then waits until this file is skipped or its server response arrives,
        // either of which increments counter.
        lastCounter = counter
        var medyaturId: Int? = null

        // The same uppercase UUID is both the stored file name and DOSYAGUID, which links the
        // upload to its record.
        val fileName = UUID.randomUUID().toString().uppercase()
        val extension = file.extension

        var compressedFile: File? = file
        var compressed = false

        if(extension.contains("png") || extension.contains("jpg") || extension.contains("jpeg")) {
            // An image is registered as media type 2 instead of idMedyaTur.
            medyaturId = 2

            ImageCompressTask(context.applicationContext, file.path, object : ImageCompressTaskCallback {
                override fun onComplete(isSuccess: Boolean) {
                    compressedFile = ImageCompressTask.filePath
                    compressed = true
                }
            }).also { Executors.newFixedThreadPool(1).execute(it) }
        } else {
            compressed = true
        }

        // The compression callback sets this flag from the pool thread.
        while(!compressed)
            delay(50)

        if(compressedFile == null) {
            responseListener(null)
            counter++
            continue
        }

        if(context is Activity) {
            context.runOnUiThread {
                progressDialog.setMessage("Yükleniyor. Lütfen bekleyin\n\n${compressedFile!!.name}")
            }
        }

        // 0 = in progress, 1 = uploaded, -1 = failed
        var amazonUploaded = 0

        ApiRequests.amazonUpload(compressedFile!!, fileName, progressDialog, context, object : AmazonUploadCallback {
            override fun onComplete(isSuccess: Boolean) {
                amazonUploaded = if(isSuccess) 1 else -1
            }
        })

        while(amazonUploaded == 0)
            delay(50)

        if(amazonUploaded == -1) {
            responseListener(null)
            counter++
            continue
        }

        val parametersPost = ApiRequests.getStandartParams()
        parametersPost.put("TCKIMLIKNO_KIME", tckimlikNoKime!!)
        parametersPost.put("TCKIMLIKNO_KIMICIN", tckimliknoKimIcin!!)

        if(medyaturId != null)
            parametersPost.put("ID_MEDYATUR", medyaturId)
        else
            parametersPost.put("ID_MEDYATUR", idMedyaTur!!)

        parametersPost.put("DOSYAGUID", fileName)

        ApiRequests.callPostParamRespJson("https://www.portal.example/MOBILAPI/api/Mesajlar/BilgiNotDokumanEkle", parametersPost, null, null, null) { data: JsonObject? ->
            if(data != null) {
                val result = data.get("RESULT").asString
                if(result == "OK") {
                    val dokuman = ApiRequests.getObject(data, "DATA", Dokuman::class.java, context, "Dokuman eklenemedi") as Dokuman
                    dokumanlar.add(dokuman)
                }
            }
            // Any response, even null or with a RESULT other than OK, advances counter and
            // releases the next file; only an OK adds a document.
            counter++
        }
    }

    // every file has been skipped or answered
    while(counter != files.size)
        delay(50)

    AppUtils.hideLoadingCircle(progressDialog)

    responseListener(dokumanlar.toTypedArray())
}
