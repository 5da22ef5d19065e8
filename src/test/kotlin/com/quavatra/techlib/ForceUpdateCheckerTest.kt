/*
 * Runs ForceUpdateChecker against a TestServer that reports a version for one platform and
 * compares it with the app's own version. A higher server version must leave a shown dialog that
 * cannot be cancelled, while the same version must leave no dialog at all.
 */
package com.quavatra.techlib

import androidx.appcompat.app.AppCompatActivity
import com.quavatra.techlib.optimisations.ForceUpdateChecker
import com.quavatra.techlib.utils.AppsEnum
import com.quavatra.techlib.utils.PlatformsEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForceUpdateCheckerTest {
    private fun check(serverVersion: Int, appVersion: Int): TestServer {
        val server = TestServer { 200 to """[{"ID_UYGULAMA":54,"AD":"Dijital Ayna","GOOGLE":"$serverVersion","HUAWEI":"0","APPLE":"0"}]""" }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ForceUpdateChecker.checkForceUpdate(activity, appVersion, PlatformsEnum.GOOGLE, AppsEnum.DIGITAL_AYNA)
        // After the request arrives, the helper sleeps 200 ms and then idles again, so the
        // handling of the answer has reached the main looper before any dialog check; otherwise
        // "no dialog" could be seen too early.
        awaitMain { server.requests.firstOrNull() }
        Thread.sleep(200)
        awaitMain { true }
        return server
    }

    @Test
    fun aHigherServerVersionOpensTheUpdateDialogThatCannotBeDismissed() = check(1500, 1433).use { server ->
        assertEquals("""{"ANAHTAR":"YOUR_API_KEY","ID":"54"}""", server.requests.single().body)
        val dialog = awaitMain { ShadowDialog.getLatestDialog() }
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun theSameVersionShowsNothing() = check(1433, 1433).use {
        assertNull(ShadowDialog.getLatestDialog())
    }
}
