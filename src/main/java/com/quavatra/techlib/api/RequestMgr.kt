/*
 * Builds one process-wide Retrofit service when the object is first touched, using a lenient Gson,
 * an OkHttp client with the ServerRedirect interceptor, and RxJava 3 call adapters. The observers
 * in this package consume the reactive types that these calls return. Subscriptions can be
 * gathered in the shared CompositeDisposable so they are disposed together.
 */
package com.quavatra.techlib.api

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RequestMgr {

    const val TAG = "TL_RequestMgr"

    val disposable = CompositeDisposable()
    lateinit var gson: Gson
    lateinit var api: APIs
    var logEnable = false

    // region Init
    init {
        gson = GsonBuilder()
                .setLenient()
                .create()
        val builder = Retrofit.Builder()
        builder.baseUrl("https://api.portal.example")
        builder.client(getUnsafeOkHttpClient())
        builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        // Retrofit asks converters in the order they were added, so String and primitive bodies
        // are taken raw by the scalars converter before Gson sees them.
        builder.addConverterFactory(ScalarsConverterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        api = builder.build().create(APIs::class.java)
    }

    internal fun getUnsafeOkHttpClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor { message -> Log.d(TAG, message) }
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder().addInterceptor(ServerRedirect)

        // Init runs before outside code can set logEnable, so the client made there never logs;
        // setting it true affects only later calls.
        if (logEnable) {
            builder.addInterceptor(loggingInterceptor)
        }

        return builder.build()
    }
    // endregion
}
