/*
 * Sets up process-wide state when the app starts, then builds a disk cache for story media and
 * fills it ahead of time. onCreate fills the companion fields, routes notifications and Glide
 * loads through shared helpers, and calls initStoryCache last. The story path then runs in this
 * order: ApiRequests.getStories hands a list to the callback, which refills the shared stories
 * list, splits every story item into image or video URLs, starts Glide preloads and background
 * video caching, and then calls each registered listener. appContext and upCatcher are assigned
 * only in onCreate, so code must not read them before it has run.
 */
package com.brimeren.dijitalayna.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheUtil
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.firebase.NotificationMgr
import com.brimeren.dijitalayna.story.data.StoryModel
import com.brimeren.dijitalayna.story.utils.OnStoriesLoadListener
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.quavatra.techlib.api.APIService
import com.quavatra.techlib.api.ServerRedirect
import com.quavatra.techlib.api.UploadService
import com.quavatra.techlib.prefs.UpCatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import java.io.InputStream

class BaseApplication : MultiDexApplication() {


    private val TAG = "DA_BaseApplication"


    /**
     * MultiDex is installed right after the base context is attached, before any class from a
     * secondary dex file is loaded.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }


    /**
     * The evictor caps the cache at 90 * 1024 * 1024 = 94,371,840 bytes and drops the least
     * recently used entries first. Only one SimpleCache may use a folder at a time, so the null
     * check keeps later calls on the existing instance. Stories are fetched again on every call.
     */
    fun initStoryCache() {


        val evictor = LeastRecentlyUsedCacheEvictor(90 * 1024 * 1024)
        val databaseProvider = ExoDatabaseProvider(this)

        if (storyCache == null)
            storyCache = SimpleCache(cacheDir, evictor, databaseProvider)

        preLoadStories()
    }

    /**
     * The callback replaces the contents of stories in place, so any code already holding the list
     * sees the new items. A null result leaves the list empty. Listeners run once the list is
     * filled, but the image and video preloads are still running in the background at that point.
     */
    private fun preLoadStories() {
        ApiRequests.getStories {

            stories.clear()
            it?.forEach { story ->
                stories.add(story)
            }


            val imgList: ArrayList<String> = arrayListOf()
            val videoList: ArrayList<String> = arrayListOf()

            stories.forEach {
                // Each item goes into exactly one list, based on isVideo, and its content is used
                // as the URL.
                it.storyItems.forEach { storyItem ->
                    if (storyItem.isVideo)
                        videoList.add(storyItem.content)
                    else
                        imgList.add(storyItem.content)
                }
            }




            preLoadVideos(videoList)
            preLoadImages(imgList.toList())

            for (item in onStoriesLoadListenerList) {
                item.OnLoad()
            }

        }

    }

    private fun preLoadImages(data: List<String>) {


        data.forEach {
            Glide
                .with(this)
                .load(it)
                .preload()


        }

    }

    /**
     * Each URL is cached in its own coroutine on the Default dispatcher. The method returns at
     * once and does not wait for any of the downloads to finish.
     */
    private fun preLoadVideos(list: List<String>) {
        val trials: ArrayList<Deferred<*>> =
            ArrayList(list.size)

        list.forEach {
            GlobalScope.async(Dispatchers.Default) {


                // Only the first 500 KB of each video is cached ahead of playback
                val dataSpec = DataSpec(
                    Uri.parse(it),
                    0, 0, 500 * 1024, null, 0
                )


                val userAgent = Util.getUserAgent(
                    applicationContext,
                    getString(R.string.app_name)
                )

                val defaultRequestProperties: HttpDataSource.RequestProperties =
                    HttpDataSource.RequestProperties()
                require(!TextUtils.isEmpty(userAgent))
                val cache: SimpleCache? = storyCache

                // HTTP(S) URIs go to the HTTP source, with 8,000 ms connect and read timeouts and
                // no redirects across protocols. Local schemes are handled by DefaultDataSource
                // itself.
                val upstreamDataSource: DefaultDataSource =
                    DefaultDataSource(
                        applicationContext,
                        DefaultHttpDataSource(
                            userAgent,
                            8 * 1000,
                            8 * 1000,
                            false,
                            defaultRequestProperties
                        )
                    )

                val progressListener =
                    CacheUtil.ProgressListener { requestLength, bytesCached, newBytesCached ->
                        val downloadPercentage =
                            bytesCached * 100.0 / requestLength
                        Log.d(
                            "preLoadVideos",
                            "downloadPercentage: $downloadPercentage"
                        )
                    }

                // The call blocks this coroutine until the range is cached. A failure is printed,
                // and it stops only this URL, not the others.
                try {
                    CacheUtil.cache(
                        dataSpec,
                        cache,
                        CacheUtil.DEFAULT_CACHE_KEY_FACTORY,
                        upstreamDataSource,
                        progressListener,
                        null
                    )

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            }.also {
                trials.add(it)
            }
        }


    }

    override fun onCreate() {
        super.onCreate()


        // appContext has to be set first, because UpCatcher is built with appContext!! a few lines
        // later.
        appContext = applicationContext
        isTestMode = false

        ApplicationUtils.writeLog(TAG, "isTestMode: $isTestMode")

        isDigitalAyna = true

        upCatcher = UpCatcher(appContext!!, APP_PREF)

        U_ANAHTAR_FROM_TECHPASS =
            if (isDigitalAyna)
                "YOUR_DIJITALAYNA_TECHPASS_KEY"
            else
                "YOUR_ALTERNATE_TECHPASS_KEY"

        // isDigitalAyna is true here, so ID_UYGULAMA becomes 2 and the first key and notification
        // ID are chosen.
        ID_UYGULAMA = if (isDigitalAyna) 2 else 1

        val ONE_SIGNAL_ID = if (isDigitalAyna)
            "YOUR_DIJITALAYNA_ONESIGNAL_APP_ID"
        else
            "YOUR_ALTERNATE_ONESIGNAL_APP_ID"




        val notificationIntent = Intent(this, LoginActivity::class.java)
        NotificationMgr.initMS(
            applicationContext as BaseApplication,
            ONE_SIGNAL_ID,
            notificationIntent,
            R.mipmap.ic_launcher
        )

        APIService.setLogStatus(false)
        // Glide's pictures are fetched with OkHttp too, so that the server setting reaches them
        Glide.get(this).registry.replace(GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(OkHttpClient.Builder().addInterceptor(ServerRedirect).build()))
        UploadService.init(this, R.mipmap.ic_launcher, false)

        // This runs after Glide is set up, so the story image preloads already go through the
        // OkHttp client.
        initStoryCache()

    }

    companion object {


        lateinit var upCatcher: UpCatcher
        public const val APP_PREF = "APP_PREF"

        var bannerInitialized = false

        var U_ANAHTAR_FROM_TECHPASS: String
            private set

        var isDigitalAyna = true
        /**
         * The property getter for isDigitalAyna already compiles to a JVM method named
         * isDigitalAyna(), so this function needs a different JVM name to avoid a signature clash.
         */
        @JvmName("isDigitalAynaCall") fun isDigitalAyna() = isDigitalAyna
        var isTestMode = false
        var ID_UYGULAMA: Int
            private set

        var appContext: Context? = null
            private set

        var storyCache: SimpleCache? = null

        /**
         * This list is shared across the whole app and is refilled by preLoadStories each time
         * stories are fetched.
         */
        var stories: MutableList<StoryModel> = arrayListOf()


        /**
         * Listeners are never removed here, so each one is called again on every story load.
         */
        var onStoriesLoadListenerList: MutableList<OnStoriesLoadListener> = arrayListOf()


        /**
         * These non-lateinit fields need starting values, and onCreate overwrites both of them.
         */
        init {
            U_ANAHTAR_FROM_TECHPASS = ""
            ID_UYGULAMA = 2
        }
    }
}
