/*
 * Maps a user lookup to a (found, text) callback. On success, the "AD" field of the returned
 * object becomes the text, unless it is empty or contains "null"; in that case, or if the field is
 * missing, the result is false with a fixed message. On a request error,
 * APIService.checkInternetConnection supplies the message.
 */
package com.quavatra.techlib.api

import android.util.Log
import com.google.gson.JsonObject
import com.quavatra.techlib.api.RequestMgr.TAG
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import org.json.JSONException
import org.json.JSONObject

class TechPassKullaniciObserver(private val responseListener: (Boolean, String) -> Unit) : DisposableSingleObserver<Any>() {
    override fun onError(e: Throwable) {
        Log.e(TAG, "techPassKullaniciMi() onError:", e)
        APIService.checkInternetConnection("Sunucudan bilgiler alınırken hata oluştu!") { errMsg: String ->
            responseListener.invoke(false, errMsg)
        }
    }

    override fun onSuccess(json: Any) {
        // Converts the Gson object through its JSON text so that getString can be used; getString
        // throws JSONException when "AD" is absent.
        val jsonObject = JSONObject((json as JsonObject).toString())
        try {
            val kullanici = jsonObject.getString("AD")
            // A JSON null comes back from getString as the text "null", which this check rejects
            // along with any name containing that substring.
            if (kullanici.isNotEmpty() && !kullanici.contains("null"))
            // Geçerli bir kullanıcı dönmüş.
                responseListener.invoke(true, kullanici)
            else
                responseListener.invoke(false, "Techpass üyeliğiniz bulunmamaktadır!")
        } catch (e: JSONException) {
            responseListener.invoke(false, "Json çözümlenemedi")
            Log.e(TAG, "techPassKullaniciMi() json Ex:", e)
        }
    }
}
