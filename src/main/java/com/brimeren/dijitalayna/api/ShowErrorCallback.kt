/*
 * Connectivity-check callback: when connected it shows the given message in a warning dialog,
 * otherwise a dialog asking the user to check their internet connection.
 */
package com.brimeren.dijitalayna.api

import android.content.Context
import com.quavatra.techlib.utils.AppUtils

internal class ShowErrorCallback(
    private val ctx: Context,
    private val msg: String
) : (Boolean) -> Unit {
    override fun invoke(isConnected: Boolean) {
        if (isConnected)
            AppUtils.showDialog(ctx, "Uyarı", msg)
        else
            AppUtils.showDialog(ctx, "Uyarı", "İnternet Bağlantınızı Kontrol Ediniz!", callback = ShowErrorEmptyCallback)

    }
}
