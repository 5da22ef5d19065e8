/*
 * Date helpers that format and parse with a Turkish locale, plus file helpers for content uris.
 * getDateAsText runs text through getDateAsValue's patterns and reformats the result, while
 * getRealPathFromUri falls back to the cache copy made by getFile when the provider gives no path.
 */
package com.brimeren.dijitalayna.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ApplicationUtils {
    /**
     * Used for every format and parse here, so the day names from EEEE come out in Turkish.
     */
    private val locale = Locale("tr", "TR")

    fun writeLog(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun isCameraAvailable(context: Context) = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /** [0] the day's name, [1] yyyy-MM-dd (sent to the server), [2] dd.MM.yyyy (shown). */
    fun getDateWithName(date: Date): Array<String> =
        arrayOf(getDateAsString(date, "EEEE"), getDateAsString(date, "yyyy-MM-dd"), getDateAsString(date, "dd.MM.yyyy"))

    /**
     * A null date gives an empty string.
     */
    fun getDateAsString(date: Date?, pattern: String): String = date?.let { SimpleDateFormat(pattern, locale).format(it) } ?: ""

    /** A server date (yyyy-MM-dd, with or without a time, or dd.MM.yyyy) as dd.MM.yyyy; other text as it is. */
    fun getDateAsText(text: String?): String =
        getDateAsValue(text, null)?.let { getDateAsString(it, "dd.MM.yyyy") } ?: text ?: ""

    /** The date in the given pattern, or, without one, in any of the server's patterns; null when it does not parse. */
    fun getDateAsValue(text: String?, pattern: String?): Date? {
        if (text == null) return null
        // The first pattern that parses wins. Because parse can stop before the end of the text, a
        // date with a time must meet the T pattern first, or a plain yyyy-MM-dd would accept it
        // and drop the time.
        val patterns = if (pattern != null) listOf(pattern) else listOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd", "yyyy-MM-dd", "dd.MM.yyyy")
        return patterns.firstNotNullOfOrNull { getDateAsValue2(text, it) }
    }

    fun getDateAsValue2(text: String, pattern: String): Date? = try {
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // the next year.
        SimpleDateFormat(pattern, locale).apply { isLenient = false }.parse(text)
    } catch (e: ParseException) {
        // A failed pattern gives null, so getDateAsValue moves on to the next one.
        null
    }

    /** [0] the first and [1] the last day of the calendar's month. */
    fun getMonthFirstLastDays(calendar: Calendar): Array<Date> {
        // Clones leave the caller's calendar unchanged, and both results keep its time of day. A
        // leap-year February gives 29 as the last day.
        val first = (calendar.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        val last = (calendar.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }
        return arrayOf(first.time, last.time)
    }

    /**
     * Any MIME type is accepted among openable documents, and EXTRA_ALLOW_MULTIPLE lets the picker
     * return several at once.
     */
    fun getFileChooserIntent(multiple: Boolean): Intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)

    /** A copy of the uri's content in the cache, under its display name. */
    fun getFile(context: Context, uri: Uri): File {
        // The name falls back to the uri's last path segment, and then to "file", when the
        // provider gives no display name.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        // The same name always maps to the same cache file, so a later copy replaces an earlier
        // one.
        val file = File(context.cacheDir, name)
        // The !! throws when the resolver gives no stream, and use closes both streams even when
        // copying fails.
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    /** The file path behind the uri, or a copy's path when the provider gives none. */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        // A file uri already carries its path.
        if (uri.scheme == "file") return uri.path
        val path = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst() && it.columnCount > 0) it.getString(0) else null
        }
        // Without a DATA value, the content is copied into the cache and that copy's path is
        // returned, and the result is null only when copying throws.
        return path ?: runCatching { getFile(context, uri).path }.getOrNull()
    }
}
