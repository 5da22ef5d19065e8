/*
 * Wraps the app's network, Amazon S3, connectivity and deep-link work as callback-style functions
 * around the shared RequestMgr state. Each HTTP helper runs its call from RequestMgr.api on a new
 * thread, moves the result to the Android main thread and passes it to the caller's lambda. Every
 * subscription is added to RequestMgr.disposable, which therefore owns their lifetime. Failures
 * never reach the caller as exceptions; they become an empty JsonObject, JsonArray or string, or
 * false. setLogStatus replaces RequestMgr.api, so only requests started after it use the rebuilt
 * client, while amazonUpload builds its own S3 client on every call.
 */
package com.quavatra.techlib.api

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap

import androidx.annotation.Keep

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.internal.StaticCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.RegionUtils
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quavatra.techlib.utils.AppUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subscribers.DisposableSubscriber

import java.io.File

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Keep
object APIService {

    /**
     * Used only as the log tag when checkOturumFromDeepLink catches an exception.
     */
    private const val TAG = "TL_APIService"

    // region **WEB İŞLEMLERİ**
    //  Basit bir http request gönderir; paramsMap url'e sorgu parametreleri olarak eklenir.
    fun getJson(uri: String, paramsMap: java.util.HashMap<String, Any?>, responseListener: (JsonObject) -> Unit) {
        // Builds the query string by hand: with paramsMap {a=1, b=2} the loop yields
        // "uri?a=1&b=2", and with an empty map the uri is sent unchanged. Keys and values are not
        // URL-encoded, a null value becomes the text "null", and HashMap iteration order decides
        // the parameter order.
        var url = uri
        var i = 0
        for (param in paramsMap) {
            // The counter adds "?" only before the first pair and adds "&" after every pair except
            // the last, where i equals the map size.
            if(i == 0) {
                url += "?"
            }
            i++
            url += "${param.key}=${param.value}"
            if(paramsMap.size!=i) {
                url += "&"
            }
        }
        // subscribeOn moves the blocking call off the caller's thread, and observeOn makes the
        // listener run on the main thread, so it may touch views directly.
        RequestMgr.disposable.add(
                RequestMgr.api.getJson(url)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                            override fun onSuccess(t: JsonObject) {
                                responseListener(t)
                            }

                            // An empty JsonObject stands for any failure, so callers cannot tell a
                            // network error from an empty reply.
                            override fun onError(e: Throwable) {
                                responseListener(JsonObject())
                            }
                        })
        )
    }

    // region * postParamRespString
    //  Basit bir http request gönderir; map null olabilir, o durumda parametresiz gönderilir.
    //  Yanıt string tipinde!
    fun postParamRespString(uri: String, map: java.util.HashMap<String, Any>?, responseListener: (String) -> Unit) {
        // A null map selects the parameterless postString endpoint; a non-null map, even an empty
        // one, goes through postParamRespString.
        if (map != null) {
            RequestMgr.disposable.add(
                    RequestMgr.api.postParamRespString(uri, map)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableSingleObserver<String>() {
                                override fun onSuccess(t: String) {
                                    responseListener(t)
                                }

                                override fun onError(e: Throwable) {
                                    // On error the listener gets an empty string, the same as an
                                    // empty response body.
                                    responseListener("")
                                }
                            })
            )
        } else {
            RequestMgr.disposable.add(
                    RequestMgr.api.postString(uri)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableSingleObserver<String>() {
                                override fun onSuccess(t: String) {
                                    responseListener(t)
                                }

                                override fun onError(e: Throwable) {
                                    responseListener("")
                                }
                            })
            )
        }
    }

    // region * postJsonRespString
    //  Basit bir http request gönderir; paramsJson boş olabilir. İstek Json tipinde olsun!
    //  Yanıt string tipinde!
    fun postJsonRespString(uri: String, paramsJson: JsonObject, responseListener: (String) -> Unit) {
        // Sends paramsJson as the request body; the reply is read as a plain string.
        RequestMgr.disposable.add(
                RequestMgr.api.postJsonRespString(uri, paramsJson)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<String>() {
                            override fun onSuccess(t: String) {
                                responseListener(t)
                            }

                            override fun onError(e: Throwable) {
                                responseListener("")
                            }
                        })
        )
    }

    // region * postParamRespJson
    //  Basit bir http request gönderir.
    //  Yanıt JsonObject tipinde!
    fun postParamRespJson(uri: String, paramsMap: java.util.HashMap<String, Any?>, responseListener: (JsonObject) -> Unit) {
        // paramsMap values may be null here, unlike the map in postParamRespJArray.
        RequestMgr.disposable.add(
                RequestMgr.api.postParamRespJson(uri, paramsMap)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                            override fun onSuccess(t: JsonObject) {
                                responseListener(t)
                            }

                            override fun onError(e: Throwable) {
                                responseListener(JsonObject())
                            }
                        })
        )
    }

    // region * postJsonRespJson
    //  Basit bir http request gönderir; paramsJson boş olabilir. İstek Json tipinde olsun!
    //  Yanıt JsonObject tipinde!
    fun postJsonRespJson(uri: String, paramsJson: JsonObject, responseListener: (JsonObject) -> Unit) {
        RequestMgr.disposable.add(
                RequestMgr.api.postJsonRespJson(uri, paramsJson)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                            override fun onSuccess(t: JsonObject) {
                                responseListener(t)
                            }

                            override fun onError(e: Throwable) {
                                responseListener(JsonObject())
                            }
                        })
        )
    }

    // region * postJsonRespBool
    //  Basit bir http request gönderir; paramsJson boş olabilir. İstek Json tipinde olsun!
    //  Yanıt boolean tipinde!
    fun postJsonRespBool(uri: String, paramsJson: JsonObject, responseListener: (Boolean) -> Unit) {
        // A failed request and a false reply both reach the listener as false.
        RequestMgr.disposable.add(
                RequestMgr.api.postJsonRespBool(uri, paramsJson)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<Boolean>() {
                            override fun onSuccess(t: Boolean) {
                                responseListener(t)
                            }

                            override fun onError(e: Throwable) {
                                responseListener(false)
                            }
                        })
        )
    }

    // region * postJsonRespJArray
    //  Basit bir http request gönderir; paramsJson boş olabilir. İstek Json tipinde olsun!
    //  Yanıt JsonArray tipinde!
    fun postJsonRespJArray(uri: String, paramsJson: JsonObject, responseListener: (JsonArray) -> Unit) {
        // Sends paramsJson as the body and expects a JSON array; a failure gives an empty
        // JsonArray.
        RequestMgr.disposable.add(
                RequestMgr.api.postJsonRespJArray(uri, paramsJson)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonArray>() {
                            override fun onSuccess(t: JsonArray) {
                                responseListener(t)
                            }

                            override fun onError(e: Throwable) {
                                responseListener(JsonArray())
                            }
                        })
        )
    }

    // region * postParamRespJArray
    //  Basit bir http request gönderir.
    //  Yanıt JsonArray tipinde!
    fun postParamRespJArray(uri: String, paramsMap: java.util.HashMap<String, Any>, responseListener: (JsonArray) -> Unit) {
        RequestMgr.disposable.add(
                RequestMgr.api.postParamRespJArray(uri, paramsMap)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonArray>() {
                            override fun onSuccess(t: JsonArray) {
                                responseListener(t)
                            }

                            override fun onError(e: Throwable) {
                                responseListener(JsonArray())
                            }
                        })
        )
    }

    // region * downloadFile
    //  Uri ile belirtilen dosyayı indirir. Sunucuda heryerden erişilebilen bir dosya olsun!
    fun downloadFile(uri: String, downloadCallbacks: DownloadCallbacks) {
        // downloadFile is a Flowable, so a DisposableSubscriber is used; each emitted ResponseBody
        // is passed to onFinish, and any error goes to onError unchanged.
        RequestMgr.disposable.add(
                RequestMgr.api.downloadFile(uri)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSubscriber<ResponseBody>() {
                            // The caller receives the open ResponseBody and must read it; nothing
                            // is written to disk here.
                            override fun onNext(t: ResponseBody) {
                                downloadCallbacks.onFinish(t)
                            }

                            override fun onError(t: Throwable) {
                                downloadCallbacks.onError(t)
                            }

                            // Completion needs no action because the body was already delivered in
                            // onNext.
                            override fun onComplete() {
                            }
                        })
        )
    }

    // region * uploadFile
    //  Seçilen dosyayı Url ile belirtilen yere yükler
    fun uploadFile(uri: String, file: File, fileDescription: String?, uploadCallbacks: UploadCallbacks, responseListener: (Boolean, String) -> Unit) {
        // ProgressRequestBody wraps the file so upload progress is reported to uploadCallbacks
        // while the body is written.
        val body = ProgressRequestBody(file, uploadCallbacks)
        // The extension is taken from the file path: "/x/report.pdf" gives "pdf", which the MIME
        // map turns into "application/pdf".
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.path)
        val mimeType = if (fileExtension != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) else null
        //  Form alanının adı olarak dosyanın mime tipi gönderilir; bilinmeyen uzantıda application/octet-stream
        val part = MultipartBody.Part.createFormData(mimeType ?: "application/octet-stream", fileDescription ?: file.name, body)
        RequestMgr.disposable.add(
                RequestMgr.api.uploadFile(uri, part)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<String>() {
                            override fun onSuccess(t: String) {
                                responseListener(true, t)
                            }

                            // Failure passes the exception message, or an empty string when there
                            // is none, with false; success passes the server's text with true.
                            override fun onError(e: Throwable) {
                                responseListener(false, e.message ?: "")
                            }
                        })
        )
    }

    // region **AMAZON İŞLEMLERİ**
    fun amazonUpload(accessKey: String, secretKey: String, bucketName: String, folderName: String, guid: String,  file: File, context: Context, callbacks: UploadCallbacks?) {
        // The session credentials are built with an empty session token, and a new client and
        // TransferUtility are created on every call.
        val credentials = BasicSessionCredentials(accessKey, secretKey, "")
        val clientConfiguration = ClientConfiguration()
        val credentialsProvider = StaticCredentialsProvider(credentials)

        val amazonS3Client = AmazonS3Client(credentialsProvider, clientConfiguration)
        // The region is fixed to eu-west-1 whatever bucket is named.
        amazonS3Client.setRegion(RegionUtils.getRegion("eu-west-1"))

        // TransferUtility needs the Context to record and run the transfer.
        val transferUtility = TransferUtility(amazonS3Client, context)

        // The key is a plain concatenation, so folderName must end with its own separator: "docs/"
        // plus "abc" gives "docs/abc".
        val key = folderName + guid
        val cannedAcl = CannedAccessControlList.PublicRead
        val objectMetaData = ObjectMetadata()

        //  Transfer kaydı oluşturulup hemen başlatılır; klasör ya da olmayan dosyada IllegalArgumentException fırlatır
        transferUtility.upload(bucketName, key, file, objectMetaData, cannedAcl)
                .setTransferListener(object : TransferListener {
                    // Every state change is reported as progress text; COMPLETED also fires
                    // onFinish first, so a finished upload produces both calls.
                    override fun onStateChanged(id: Int, state: TransferState) {
                        if(state == TransferState.COMPLETED) {
                            callbacks?.onFinish("AmazonUpload")
                        }
                        callbacks?.onProgressUpdate(id, "Amazon s3", state.toString())
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        // Progress is a whole percentage: 512 of 2048 bytes gives 25. When
                        // bytesTotal is 0 the division yields NaN, which toInt turns into 0.
                        val percentDone = (bytesCurrent.toDouble() / bytesTotal.toDouble() * 100).toInt()
                        callbacks?.onProgressUpdate(id, "Amazon s3", percentDone.toString())
                    }

                    // Transfer errors go to the callbacks with the transfer id; when callbacks is
                    // null, errors and progress are dropped.
                    override fun onError(id: Int, ex: Exception) {
                        callbacks?.onError(id, ex)
                    }
                })
    }

    // region **EXTRA İŞLEMLER**
    //  Uygulama internet bağlantısı olup olmadığını kontrol eder
    //  Varsa ifThere, yoksa hata mesajını döner!
    fun checkInternetConnection(ifThere: String, responseListener: (String) -> Unit) {
        // The listener gets ifThere when connected and a fixed message otherwise, so callers must
        // compare the string to know which case happened.
        InternetChecker.isConnected { connected: Boolean ->
            if(connected) {
                responseListener(ifThere)
            } else {
                responseListener("İnternet Bağlantınızı Kontrol Ediniz!")
            }
        }
    }

    //  Uygulama ile ilgili log tutmak istiyorsak on duruma getiriyoruz; istemci yeniden oluşturulur
    fun setLogStatus(logEnable: Boolean) {
        // The flag is stored before the client is rebuilt so that RequestMgr.getUnsafeOkHttpClient
        // can read it while building the new client.
        RequestMgr.logEnable = logEnable
        // Scalars is registered before Gson, so endpoints that return String get the raw body and
        // JSON types go through RequestMgr.gson.
        RequestMgr.api = Retrofit.Builder()
                .baseUrl("https://api.example")
                .callFactory(RequestMgr.getUnsafeOkHttpClient())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(RequestMgr.gson))
                .build()
                .create(APIs::class.java)
    }

    //  Techpass Uygulama geçmişinde gelen uAnahtar ve tcNo bilgilerini texpass uygulamasına gider
    fun deepLinkToTechpass(uAnahtar: String, tcNo: String, context: Context) {
        //  Techpass app deeplink
        val deepLinkString = "https://passapp.example/?U_ANAHTAR=${uAnahtar}&TCKIMLIKNO=${tcNo}"
        // The values are put into the link without encoding. startActivity throws
        // ActivityNotFoundException when nothing handles the view intent, and this method does not
        // catch it.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkString))
        context.startActivity(i)
    }

    //  Kendi uygulamamızdaki deeplink işlemi
    fun checkOturumFromDeepLink(intent: Intent, responseListener: (Boolean, String) -> Unit) {
        try {
            val appLinkAction = intent.action
            // Only ACTION_VIEW intents are read; any other action is treated the same as a link
            // without "OTURUM=".
            var appLinkData = if (Intent.ACTION_VIEW == appLinkAction) intent.dataString else null
            if (appLinkData == null || !appLinkData.contains("OTURUM=")) {
                responseListener(false, "")
            } else {
                // Adding 7 skips the seven characters of "OTURUM=", so "...?OTURUM=abc&x=1"
                // returns "abc&x=1": everything after the first match, including later parameters.
                appLinkData = appLinkData.substring(appLinkData.indexOf("OTURUM=") + 7)
                responseListener(true, appLinkData)
            }
        }
        catch (ex: java.lang.Exception) {
            // Any exception is logged and reported the same way as a missing value.
            AppUtils.writeEx(TAG,"checkOturumFromDeepLink() ex:",ex)
            responseListener(false, "")
        }
    }

    //  Techpass kullanıcısı olup olmadığını kontrol eder.
    //  Dönüş durum ve uAnahtar'dır.
    fun techPassKullaniciMi(uri: String, tcNo: String, responseListener: (Boolean, String) -> Unit) {
        // The value of tcNo is sent as the single form field TCKIMLIKNO.
        val params = hashMapOf<String, Any>("TCKIMLIKNO" to tcNo)
        RequestMgr.disposable.add(
                RequestMgr.api.postParamRespJson(uri, params)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<JsonObject>() {
                            override fun onSuccess(jso: JsonObject) {
                                // A "status" key gives (true, ""); otherwise a "hata" key gives
                                // false with the value of U_ANAHTAR, or "" when it is missing; any
                                // other reply gives (false, "").
                                if(AppUtils.isJsonHasKey(jso, "status")) {
                                    responseListener(true, "")
                                }
                                else if(AppUtils.isJsonHasKey(jso, "hata")) {
                                    var uAnahtar: String = AppUtils.getJsonPairValue(jso, "U_ANAHTAR", "")!!
                                    responseListener(false, uAnahtar)
                                }
                                else {
                                    responseListener(false, "")
                                }
                            }

                            // A network failure looks the same as a reply without either key.
                            override fun onError(e: Throwable) {
                                responseListener(false, "")
                            }
                        })
        )
    }

    // endregion
}
