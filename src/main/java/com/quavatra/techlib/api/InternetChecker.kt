/*
 * Tests reachability by opening a TCP socket with a 1500 ms timeout, runs the check on an IO
 * thread and delivers true or false to the callback on the Android main thread.
 */
package com.quavatra.techlib.api

import android.util.Log
import androidx.annotation.Keep
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetSocketAddress
import java.net.Socket

@Keep
object InternetChecker {

    private fun checkConnection(): Boolean {
        var connected = false

        try {
            val sock = Socket()
            // With the server setting, the check dials that server instead
            val target = System.getProperty(ServerRedirect.PROPERTY)?.let { okhttp3.HttpUrl.parse(it) }
            val socketAddress = if (target != null) InetSocketAddress(target.host(), target.port()) else InetSocketAddress("www.google.com", 80)
            sock.connect(socketAddress, 1500)
            sock.close()
            connected = true
        } catch (ex: Exception) {
            // Any failure, including a timeout or an unresolvable host, yields false instead of
            // propagating.
            Log.e("TL_InternetChecker", "isConnected() ex:", ex)
            connected = false
        }
        return connected
    }

    fun isConnected(responseListener: (Boolean) -> Unit) {

            val observable: Observable<Boolean> =
                Observable.fromCallable { checkConnection() }
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result -> responseListener.invoke(result) }

    }


}
