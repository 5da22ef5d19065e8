/*
 * Implements two external interfaces in one class. Its companion holds static helpers: an argument
 * check, an addSuppressed guard, and a call that runs every listener with one MaterialDialog. zza
 * and instance are two separate objects.
 */
package kotlin

import android.content.Context
import android.os.Build

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.internal.measurement.zzkz
import com.google.android.gms.measurement.internal.zzdt
import com.google.android.gms.measurement.internal.zzdv
import com.google.android.gms.measurement.internal.zzdw
import com.google.firebase.platforminfo.LibraryVersionComponent

import kotlin.internal.IMPLEMENTATIONS

class ExceptionsKt : zzdt, LibraryVersionComponent.VersionExtractor<Any?> {
    companion object {
        @JvmField
        val zza: zzdt = ExceptionsKt()
        @JvmField
        val instance = ExceptionsKt()

        /**
         * Throws an [IllegalArgumentException] when the condition is false.
         */
        @JvmStatic
        fun checkArgument(condition: Boolean) {
            if (!condition)   throw IllegalArgumentException();
        }

        @JvmStatic
        fun Throwable.addSuppressed(exception: Throwable) {
            // The identity check keeps a throwable from being added as its own suppressed
            // exception.
            if (this !== exception)    IMPLEMENTATIONS.addSuppressed(this, exception)
        }

        /**
         * Calls each function with the dialog in list order; an empty list does nothing.
         */
        @JvmStatic
        fun List<Function1<MaterialDialog, Unit>>.invokeAll(dialog: MaterialDialog) = forEach { it.invoke(dialog) }
    }
    override fun zza(): Any? {
        val zza: zzdv<Long> = zzdw.zza
        return zzkz.zza.zza().zza()
    }
    override fun extract(o: Any?): String {
        // The argument must be a Context, or the cast throws. A missing applicationInfo or an SDK
        // below 24 gives an empty string; otherwise minSdkVersion is returned as text.
        val applicationInfo = (o as Context).applicationInfo
        return if (applicationInfo == null || Build.VERSION.SDK_INT < 24) {
            ""
        } else applicationInfo.minSdkVersion.toString()
    }
}
