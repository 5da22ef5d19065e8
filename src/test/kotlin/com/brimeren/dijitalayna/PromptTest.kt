/*
 * Covers prompts shown over the app: the forced-update dialog the login screen shows when the
 * server reports a newer version, the battery-optimisation and auto-start prompts, and pushes
 * arriving while the app is open or tapped from the tray. Dialogs are found among the shown
 * AlertDialogs by their message or button text, not as the latest one, since several can be open
 * at once. PushTest then feeds a raw push to the push SDK's receiver and checks the notification
 * it posts and the badge count.
 */
package com.brimeren.dijitalayna

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.fragments.BildirimFragment
import com.brimeren.dijitalayna.fragments.CalendarFragment
import com.brimeren.dijitalayna.fragments.ProfilFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PromptTest : AppTestSupport() {
    private fun shownDialog(text: String) = await {
        // The last matching dialog that is still showing; closed dialogs with the same text are
        // skipped.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && it.findViewById<android.widget.TextView>(android.R.id.message)?.text == text }
    }

    @Test
    fun aHigherServerVersionStopsTheLoginScreenWithTheUpdateDialog() {
        // The server's appVersion entry is raised above the app's own version.
        server.data.getAsJsonObject("appVersion").addProperty("GOOGLE", "1500")
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        val update = shownDialog("Devam edebilmek için uygulamayı güncellemeniz gerekmektedir")
        // The update dialog cannot be cancelled, so the login cannot go on past it.
        assertFalse(shadowOf(update).isCancelable)
    }

    /** A device whose maker has an auto-start settings screen. */
    private fun installAutoStartSettings() = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = "com.miui.securitycenter"
        applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.miui.securitycenter" }
    })

    /**
     * The auto-start prompt is recognised by its positive button text.
     */
    private fun autoStartDialog() = await { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && it.getButton(DialogInterface.BUTTON_POSITIVE)?.text == "Git" } }

    @Test
    fun theBatteryPromptShowsOnceWhenTheAppIsNotExempt() {
        // The permission is granted so the app can send the battery-exemption request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        installAutoStartSettings()
        val main = login("11111111110")
        shownDialog("Bildirimleri alabilmeniz için pil optimizasyonlarına izin vermeniz gerekmektedir").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button opens the system's battery-optimisation exemption request.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, await { shadowOf(main).nextStartedActivity }.action)
        autoStartDialog() // the auto-start prompt follows

        login("11111111110")
        // On the second login the battery prompt is not shown again.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().none { it.isShowing && it.findViewById<android.widget.TextView>(android.R.id.message)?.text?.startsWith("Bildirimleri") == true })
    }

    @Test
    fun aPushInTheForegroundOffersToOpenItsScreen() {
        val main = login("11111111110")
        // The broadcast is limited to the app's package and carries the message and menu code in a
        // notification bundle.
        main.sendBroadcast(Intent("ACTION_STRING_ACTIVITY").setPackage(main.packageName)
            .putExtra("notification", Bundle().apply { putString("message", "Yarın zümre toplantısı var"); putString("menuID", "099003") }))
        shownDialog("Yarın zümre toplantısı var").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the dialog opens the screen for the push's menu code.
        assertTrue(await { main.supportFragmentManager.findFragmentById(R.id.container_body) is CalendarFragment })
    }

    @Test
    fun openingAPushOpensItsScreenWhenTheUserHasThatMenuElseTheNotifications() {
        login("11111111110")
        // The teacher has a menu entry for the first code but not for the second, so the second
        // falls back to the notifications list.
        for ((code, screen) in listOf("099003" to CalendarFragment::class.java, "099013" to BildirimFragment::class.java)) {
            val tap = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
                .putExtra("notification", Bundle().apply { putString("message", "Yeni duyuru"); putString("menuID", code) })
            // The tap intent starts LoginActivity, which passes the notification on to
            // MainActivity.
            val main = next(Robolectric.buildActivity(LoginActivity::class.java, tap).setup().get(), MainActivity::class.java)
            await { screen.isInstance(main.supportFragmentManager.findFragmentById(R.id.container_body)) }
        }
    }

    @Test
    fun theProfileButtonShowsTheAutoStartDialogWhereTheDeviceHasOne() {
        installAutoStartSettings()
        val main = login("11111111110")
        // The profile is put into the container directly instead of through the toolbar.
        main.setFragmentToContainer(ProfilFragment(), true)
        val button = await { (main.supportFragmentManager.findFragmentById(R.id.container_body) as? ProfilFragment)?.view?.findViewById<Button>(R.id.btn_notify_main) }
        button.performClick()
        autoStartDialog()
    }
}


/**
 * Feeds a push to the push SDK's FCM receiver as the system would deliver it, and checks the
 * notification it posts and the badge count the app stores.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : AppTestSupport() {
    @Test
    fun aPushHandedToTheSdkShowsItsNotificationEvenWhenItsPictureFailsAndSetsTheBadge() {
        val app = RuntimeEnvironment.getApplication()
        // A synchronous executor makes WorkManager run the SDK's work inline, so the notification
        // is posted within the test.
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(app,
            androidx.work.Configuration.Builder().setExecutor(androidx.work.testing.SynchronousExecutor()).build())
        // The custom JSON holds a fresh random id, a menu code, a badge count and a picture URL
        // that the test server does not serve.
        val push = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("custom", """{"i":"${java.util.UUID.randomUUID()}","a":{"Menu":"099003","badge":3,"media":"${server.url}/media/yok.png"}}""")
            .putExtra("alert", "Yarın zümre toplantısı var").putExtra("title", "Okul")
        com.onesignal.FCMBroadcastReceiver().onReceive(app, push)
        // The notification is still posted with its text and title when the picture fails to load.
        val notification = await { shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.firstOrNull() }
        assertEquals("Yarın zümre toplantısı var", notification.extras.getString(androidx.core.app.NotificationCompat.EXTRA_TEXT))
        assertEquals("Okul", notification.extras.getString(androidx.core.app.NotificationCompat.EXTRA_TITLE))
        // The badge from the payload is stored as badgeCount in APP_PREF.
        assertEquals(3, app.getSharedPreferences("APP_PREF", 0).getInt("badgeCount", 0))

        // a picture that loads reaches the notification that the SDK shows, in its picture style
        com.onesignal.FCMBroadcastReceiver().onReceive(app, Intent(push).putExtra("custom", """{"i":"${java.util.UUID.randomUUID()}","a":{"media":"${server.url}/media/banner-1.png"}}"""))
        // With a picture that loads, the posted notification uses the big-picture template.
        await { shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.firstOrNull { it.extras.getString(android.app.Notification.EXTRA_TEMPLATE) == android.app.Notification.BigPictureStyle::class.java.name } }
    }
}
