/*
 * Runs a foreground service around one phone call and reports the call's end to the app through a
 * local "Call_State" broadcast. onStartCommand registers a system PHONE_STATE receiver and a local
 * Call_State receiver, posts the notification and arms two timers. The local receiver stores guid
 * and reason fields from a call_start message. When the phone-state receiver sees the line return
 * to IDLE, it sends those fields back with call_end, brings MainActivity forward and stops the
 * service. isCallStarted, written by the phone-state receiver, decides whether the 5-second timer
 * sends call_end early and whether the 30-second timer stops the service.
 */
package com.brimeren.dijitalayna.call

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.quavatra.techlib.utils.AppUtils

import java.util.Timer
import kotlin.concurrent.schedule

class CallLogService : Service() {

    companion object {
        const val TAG = "DA_CallLogService"
        /**
         * Puts the four string extras that onStartCommand reads back. startForegroundService
         * obliges the service to call startForeground soon after starting, which onStartCommand
         * does. No guid extra is added here.
         */
        fun startService(context: Context, message: String, subeTelefon: String, arayanTelefon: String, arananTelefon: String) {
            Log.i(TAG, "->startService()")

            val startIntent = Intent(context, CallLogService::class.java).also {
                it.putExtra("notifyMessage", message)
                it.putExtra("SubeTelefon", subeTelefon)
                it.putExtra("ArayanTelefon", arayanTelefon)
                it.putExtra("ArananTelefon", arananTelefon)
            }
            ContextCompat.startForegroundService(context, startIntent)
        }

        /**
         * Any exception from stopping is logged through AppUtils.writeEx instead of being thrown
         * to the caller.
         */
        fun stopService(context: Context) {
            try {
                Log.i(TAG, "->stopService()")

                context.stopService(Intent(context, CallLogService::class.java))
            } catch (e: Exception) {
                AppUtils.writeEx(TAG, "->stopService() ex: ", e)
            }
        }

    }

    /**
     * guid is shared by both receivers and both timers. It is written from the start intent and
     * from call_start messages, and read whenever call_end is sent.
     */
    var guid: String? = null
    private val CHANNEL_ID = "CallLogService Channel"
    /**
     * isCallStarted starts false, is set by the phone-state receiver and is read on the timer
     * threads.
     */
    var isCallStarted = false

    // Bunlara ihtiyaç var!
    private var ArayanTelefon: String? = null
    private var ArananTelefon: String? = null
    private var SubeTelefon: String? = null
    private var sahibiAdSoyad: String? = null
    private var tckimlikno: String? = null
    private var gorusmeNot: String? = null
    private var idAramaDurum: String? = null
    private var idAramaSebep: String? = null

    /**
     * Listens on the local "Call_State" action. Only call_start messages are handled, so the
     * call_end messages this service broadcasts itself are ignored here.
     */
    private val callStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getStringExtra("state")

            if (state == "call_start") {
                Log.i(TAG, "callStateReceiver onReceive() state: $state")

                guid = intent.getStringExtra("guid")
                idAramaSebep = intent.getStringExtra("idAramaSebep")
                sahibiAdSoyad = intent.getStringExtra("sahibiAdSoyad")
                tckimlikno = intent.getStringExtra("tckimlikno")
                gorusmeNot = intent.getStringExtra("gorusmeNot")
                // The default of 4 means idAramaDurum is never null after this line, even when the
                // extra is missing.
                idAramaDurum = intent.getIntExtra("idAramaDurum", 4).toString()

                // This check only logs. The fields keep whatever arrived, nulls included.
                // ArayanTelefon and ArananTelefon come from the start intent, not from this
                // message.
                if (sahibiAdSoyad == null || ArayanTelefon == null || ArananTelefon == null || tckimlikno == null ||
                    guid == null || idAramaDurum == null || idAramaSebep == null || gorusmeNot == null
                ) {
                    AppUtils.writeEx(
                        TAG, "callStateReceiver onReceive() aramaKaydet false! some values are null! " +
                                "ex: sahibiAdSoyad: $sahibiAdSoyad, ArayanTelefon: $ArayanTelefon, ArananTelefon: $ArananTelefon," +
                                " tckimlikno: $tckimlikno, guid: $guid, idAramaDurum: $idAramaDurum, idAramaSebep: $idAramaSebep, gorusmeNot: $gorusmeNot",
                        null
                    )
                }

            }
        }
    }

    /**
     * From API level S every PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
     * there. Older levels get FLAG_UPDATE_CURRENT alone.
     */
    fun getPendingIntentFlags() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // 1- use FLAG_IMMUTABLE, or 2- FLAG_MUTABLE if required to get Extras on Resume!
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

    /**
     * Starting at IDLE means an IDLE event seen before any call does not count as a call end.
     */
    var prevState: String? = TelephonyManager.EXTRA_STATE_IDLE

    private val phone_call_state_receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "android.intent.action.PHONE_STATE") {
                val bundle = intent.extras
                if (bundle != null) {
                    val state = bundle.getString(TelephonyManager.EXTRA_STATE)
                    // Only a change from a non-IDLE state into IDLE runs the end path. For
                    // example, OFFHOOK followed by IDLE ends the call. IDLE followed by IDLE, a
                    // RINGING or OFFHOOK event, or a null state all take the else branch and set
                    // isCallStarted.
                    if (state.equals(TelephonyManager.EXTRA_STATE_IDLE, ignoreCase = true) &&
                        !prevState.equals(TelephonyManager.EXTRA_STATE_IDLE, ignoreCase = true)
                    ) {
                        Log.i(TAG, "phone_call_state_receiver onReceive() state: $state")

                        // Aramayı bitir olayı: state: IDLE::
                        Thread.sleep(1000)

                        val mainIntent = Intent(context, MainActivity::class.java)

                        try {
                            // REORDER_TO_FRONT brings an existing MainActivity to the top of its
                            // task instead of creating a new instance.
                            mainIntent.flags =
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT // Add this flag to set the correct task back as the active task to bring MainActivity to the top

                            Log.i(TAG, "startActivity(MainActivity).FLAG_ACTIVITY_REORDER_TO_FRONT")
                            startActivity(mainIntent)
                        } catch (e: Exception) {
                            e.printStackTrace()

                            // If the first start throws, as it can from a Service context without
                            // NEW_TASK, the start is retried with FLAG_ACTIVITY_NEW_TASK.
                            mainIntent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK

                            Log.i(TAG, "startActivity(MainActivity).FLAG_ACTIVITY_NEW_TASK")
                            startActivity(mainIntent)
                        }


                        // After another one-second pause, call_end goes out with the guid and
                        // idAramaSebep from the latest call_start message, or from the start
                        // intent if no such message arrived.
                        Thread.sleep(1000)
                        val answer = Intent("Call_State")
                        answer.putExtra("state", "call_end")
                        answer.putExtra("guid", guid)
                        answer.putExtra("idAramaSebep", idAramaSebep)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(answer)

                        // Each unregister swallows its exception, so the end path always reaches
                        // stopSelf. onDestroy repeats both unregisters.
                        try {
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(callStateReceiver)
                        } catch (e: Exception) {
                        }
                        try {
                            // Here this is the receiver object, and unregisterReceiver is the
                            // enclosing Service's method.
                            unregisterReceiver(this)
                        } catch (e: Exception) {
                        }

                        stopSelf()
                    } else {
                        // aramaya başladı
                        isCallStarted = true
                    }
                    // prevState is updated after either branch, so each event is compared with the
                    // one before it.
                    prevState = state
                }
            }
        }
    }

    /**
     * Binding is not offered; the service works only through start and stop.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Channels exist only from API 26. Creating a channel with an existing id reuses it, so
     * calling this on every start leaves one channel.
     */
    private fun createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID, "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT
            )

            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(serviceChannel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "->onDestroy()")
        // a service stopped by its timer still holds both receivers
        runCatching { LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver) }
        runCatching { unregisterReceiver(phone_call_state_receiver) }
    }

    /**
     * Receiver registration failures are only logged, so the notification and timers are still set
     * up.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppUtils.writeLog(TAG, "->onStartCommand()")

        val intentFilter = IntentFilter()
        // PHONE_STATE broadcasts reach this receiver only when the app holds the READ_PHONE_STATE
        // permission.
        intentFilter.addAction("android.intent.action.PHONE_STATE")

        try {
            this.registerReceiver(phone_call_state_receiver, intentFilter)
        } catch (e: Exception) {
            Log.e(TAG, "onStartCommand() registerReceiver(phone_call_state_receiver) ex: ${e.message}")
            e.printStackTrace()
        }

        try {
            val callStateIntentFilter = IntentFilter("Call_State")
            LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, callStateIntentFilter)
        } catch (e: Exception) {
            Log.e(TAG, "onStartCommand() registerReceiver(callStateReceiver) ex: ${e.message}")
            e.printStackTrace()
        }

        ArayanTelefon = intent?.getStringExtra("ArayanTelefon")
        ArananTelefon = intent?.getStringExtra("ArananTelefon")
        SubeTelefon = intent?.getStringExtra("SubeTelefon")
        // startService puts no guid extra, so on that path guid stays null until a call_start
        // message supplies one.
        guid = intent?.getStringExtra("guid")
        val input = intent?.getStringExtra("notifyMessage")
        createNotificationChannel()

        val notificationIntent = Intent(this, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every start reuse the same PendingIntent
        // that opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, getPendingIntentFlags()
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Arama").setContentText(input).setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent).build()

        // Notification id 1 meets the startForegroundService requirement. Its text is the
        // notifyMessage extra.
        startForeground(1, notification)

        // 5 saniye içinde arama başlamadıysa call_end gönderilir
        Timer("callNotStart", false).schedule(5000) {
            if (!isCallStarted) {
                AppUtils.writeLog(TAG, "Timer.schedule(5sn) call already NOT started!")

                val answer = Intent("Call_State")
                answer.putExtra("state", "call_end")
                answer.putExtra("guid", guid)
                answer.putExtra("idAramaSebep", idAramaSebep)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(answer)
            } else {
                AppUtils.writeLog(TAG, "Timer.schedule(5sn) call already started.")
            }
        }

        // 30 saniye içinde arama başlamadıysa servisi kapat
        Timer("isCallStart", false).schedule(30000) {
            if (!isCallStarted) {
                AppUtils.writeLog(TAG, "Timer.schedule(30sn) isCallStart false. stopSelf()")
                stopSelf()
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing its
        // process.
        return START_NOT_STICKY
    }
}
