/*
 * Reports true only when the response text is exactly "true"; null gives false.
 */
package com.brimeren.dijitalayna.api

class YoklamaKaydetCallback(private val responseListener: (Boolean) -> Unit) : Function1<String?, Unit> {

    override fun invoke(data: String?) {
        responseListener(data == "true")
    }
}
