/*
 * Runs a phone call workflow. startCall checks the caller, callee and branch numbers and
 * normalizes the first two with truthPhone. It can start CallLogService, then asks
 * ApiRequests.aramaYapVeKaydet to start and record the call. When that returns a guid, it sends a
 * "call_start" broadcast on the local "Call_State" action. registerReceiver listens on that same
 * action and passes "call_end" events to the CallStateListener, and saveCall later posts the call
 * outcome through ApiRequests.aramaKaydet. The public call fields and the listener must be set
 * before startCall, or errors and results are lost.
 */
package com.brimeren.dijitalayna.call

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brimeren.dijitalayna.api.ApiRequests
import com.quavatra.techlib.utils.AppUtils

/**
 * context is nullable and mutable; while it is null, receiver registration, toasts and broadcasts
 * are skipped without notice, and startCall returns before starting the service or sending any
 * request.
 */
class CallManager(var context: Context?) {
    private val TAG = "DA_CallManager"

    // Arama bilgileri
    var fromPhone: String? = null
    /**
     * startCall checks only fromPhone, toPhone and subePhone, but toName, toTcNo and idCallReason
     * are unwrapped with !! when the request is built, so a null in any of them throws there.
     */
    var toPhone: String? = null
    var toName: String? = null
    var toTcNo: String? = null
    var idCallReason: String? = null
    var subePhone: String? = null
    // CallStateListener arayüzü
    interface CallStateListener {
        /**
         * tamamlanmamisNedeni carries the broadcast's idAramaSebep extra, or idCallReason when
         * startCall reports a failed broadcast.
         */
        fun onCallEnd(guid: String, tamamlanmamisNedeni: String)
        fun onError(errorMessage: String)
    }

    // Call state listener'ı
    var callStateListener: CallStateListener? = null

    // Broadcast receiver
    private var callStateReceiver: BroadcastReceiver? = null

    // Broadcast receiver'ı kaydet
    fun registerReceiver(listener: CallStateListener) {
        AppUtils.writeLog(TAG, "->registerReceiver()")
        callStateListener = listener

        callStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val state = intent.getStringExtra("state")

                // startCall's own "call_start" broadcast also reaches this receiver but is only
                // logged; only "call_end" with both guid and idAramaSebep present reaches the
                // listener.
                if (state == "call_end") {
                    Log.i(TAG, "callStateReceiver onReceive() state: $state")

                    val guid = intent.getStringExtra("guid")
                    val tamamlanmamisNedeni = intent.getStringExtra("idAramaSebep")

                    if (guid != null) {
                        if (tamamlanmamisNedeni != null) {
                            callStateListener?.onCallEnd(guid, tamamlanmamisNedeni)

                            // Receiver'ı kaldır
                            val activity = this@CallManager.context as? Activity
                            // The receiver removes itself only when context is an Activity; with
                            // any other context it stays registered after the call ends.
                            activity?.let { unregisterReceiver(it) }
                        } else {
                            Log.e(TAG, "callStateReceiver onReceive() idAramaSebep is null!!")
                        }
                    } else {
                        Log.e(TAG, "callStateReceiver onReceive() guid is null!!")
                    }
                } else if (state == "call_start") {
                    Log.i(TAG, "callStateReceiver onReceive() state: $state")
                }
            }
        }

        // Receiver'ı kaydet
        context?.let {
            val intentFilter = IntentFilter("Call_State")
            // The filter action matches the one startCall broadcasts on, so this receiver sees
            // both call_start and call_end.
            LocalBroadcastManager.getInstance(it).registerReceiver(callStateReceiver!!, intentFilter)
        }
    }

    // Arama sonucunu kaydet
    fun saveCall(guid: String, idCallState: String, callNote: String, listener: (String) -> Unit) {
        // If any of the six fields is null, no request is sent and listener never runs; listener
        // is also skipped when the API result is null.
        if (toName != null && fromPhone != null && toPhone != null && toTcNo != null && idCallReason != null && subePhone != null) {
            ApiRequests.aramaKaydet(
                toName!!,
                fromPhone!!,
                toPhone!!,
                toTcNo!!,
                guid,
                idCallState,
                idCallReason!!,
                callNote,
                subePhone!!,
                context,
                "Arama sonucu kaydediliyor",
                "Arama sonucu kaydedilirken beklenmedik bir hata oluştu!"
            ) { result ->
                if (result != null) {
                    context?.let {
                        Toast.makeText(it, "Arama başarıyla kaydedildi.", Toast.LENGTH_LONG).show()
                    }
                    listener(result)
                }
            }
        }
    }

    // Receiver'ı kaldır
    fun unregisterReceiver(activity: Activity?) {
        AppUtils.writeLog(TAG, "->unregisterReceiver()")
        // Clearing the field after unregistering makes a repeated call a no-op instead of
        // unregistering twice.
        if (activity != null && callStateReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(callStateReceiver!!)
            callStateReceiver = null
        }
    }

    // Aramayı başlat ve kaydet
    fun startCall(startService: Boolean = true) {
        // Gerekli bilgilerin kontrolü
        if (fromPhone.isNullOrEmpty() || toPhone.isNullOrEmpty()) {
            callStateListener?.onError("Lütfen seçim yaptığınızdan emin olun")
            return
        }
        if (subePhone.isNullOrEmpty()) {
            callStateListener?.onError("Şubenize ait telefon numarası bulunmamaktadır")
            return
        }
        AppUtils.writeLog(TAG, "startCall() fromPhone: $fromPhone, toPhone: $toPhone")

        // Telefon numaralarını düzelt
        fromPhone = truthPhone(fromPhone!!)
        if (fromPhone == null) {
            callStateListener?.onError("Arayan numara hatalı!")
            return
        }

        toPhone = truthPhone(toPhone!!)
        if (toPhone == null) {
            callStateListener?.onError("Aranan numara hatalı!")
            return
        }

        // Şube numarası kontrolü
        if (subePhone == null) {
            callStateListener?.onError("Şube numarası eksik!")
            return
        }

        // Arama kayıt servisini başlat
        val ctx = context ?: return
        // Every stopService call below also checks startService, so the service is stopped only in
        // runs that started it.
        if (startService) {
            CallLogService.startService(ctx, "Arama Başladı", subePhone!!, fromPhone!!, toPhone!!)
        }

        // Aramayı başlat ve kaydet
        ApiRequests.aramaYapVeKaydet(
            toName!!,
            fromPhone!!,
            toPhone!!,
            toTcNo!!,
            "",
            "4",
            idCallReason!!,
            "",
            subePhone!!,
            ctx,
            { guid ->
                if (guid != null && !guid.isNullOrBlank()) {
                    // If building or sending the broadcast throws, the service is stopped and the
                    // call is reported as ended with idCallReason as its reason.
                    try {
                        if (!fromPhone.isNullOrEmpty() && !toPhone.isNullOrEmpty()) {
                            val intent = Intent("Call_State").apply {
                                putExtra("state", "call_start")
                                putExtra("guid", guid)
                                putExtra("idAramaSebep", idCallReason)
                                putExtra("selectedKullaniciTelefon", fromPhone)
                                putExtra("sahibiAdSoyad", toName)
                                putExtra("telefon", toPhone)
                                putExtra("tckimlikno", toTcNo)
                                putExtra("idAramaDurum", 4)
                                putExtra("gorusmeNot", "")
                            }

                            context?.let { ctx ->
                                AppUtils.writeLog(TAG, "startCall() sendBroadcast guid: $guid")

                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent)
                            }
                        }
                    } catch (e: Exception) {
                        AppUtils.writeEx(TAG, "startCall() aramaBaslat() LocalBroadcastManager ex:", e)

                        val currentContext = context
                        if(currentContext != null && startService){
                            CallLogService.stopService(currentContext)
                        }
                        callStateListener?.onCallEnd(guid, idCallReason!!)
                    }
                } else {
                    // A null or blank guid from the API counts as a failed start: the listener
                    // gets an error and the service is stopped.
                    Log.d("AramaBaslatresponse", "null")
                    callStateListener?.onError("Arama Başlatılırken Beklenmedik Bir hata oluştu !!!")
                    val currentContext = context
                    if(currentContext != null && startService){
                        CallLogService.stopService(currentContext)
                    }
                }
            }
        )
    }

    // Telefon numarasını düzgün formata sok
    fun truthPhone(phone: String): String? {
        var result: String? = null

        // Shorter input leaves result null, which startCall treats as an invalid number.
        if (phone.length >= 10) {
            // Keeps the number from its first '5'. For "905321234567" the first '5' is at index
            // 2, so this yields "5321234567". With no '5' indexOf returns -1 and the input comes
            // back unchanged.
            result = phone.takeLast(phone.length - phone.indexOf("5"))

            // Whenever the input contains a '5', the cut result starts with it, so a "0" is always
            // added: "905321234567" becomes "05321234567". An input already in that form,
            // "05321234567", cuts to "5321234567" and comes back as "05321234567" again.
            if (result.indexOf('5') == 0) {
                result = "0$result"
                AppUtils.writeLog(TAG, "truthPhone() tel düzenlendi: $result")
            }
        }

        return result
    }
}
