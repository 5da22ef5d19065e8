/*
 * Checks MainActivity's shell: unread badges on the toolbar icons, menu codes handed to
 * changeScreen and the fallback toast for an unknown code, the QR login with and without a camera,
 * choosing a parent's child, role switching and logout from the profile. The leaveAtOnce helper
 * opens a screen and replaces it at once so that answers arrive after their screen has gone.
 * container_body is the one place each screen is shown, and the screen helper reads it.
 */
package com.brimeren.dijitalayna

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Button
import com.brimeren.dijitalayna.activities.QrScanner
import com.google.zxing.client.android.Intents
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.fragments.AnasayfaFragment
import com.brimeren.dijitalayna.fragments.BildirimFragment
import com.brimeren.dijitalayna.fragments.CalendarFragment
import com.brimeren.dijitalayna.fragments.MessageFragment
import com.brimeren.dijitalayna.fragments.ProfilFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import com.afollestad.materialdialogs.MaterialDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTestSupport() {
    /**
     * The fragment currently shown in the main container, or null before the first one is added.
     */
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container_body)

    @Test
    fun theToolbarIconsCarryTheUnreadCountsAndOpenTheirLists() {
        val main = login("11111111110")
        // Badge numbers come from server answers, so both counts are awaited before the badges are
        // read.
        await { main.bildirimLastBadgeCount == 2 && main.mesajLastBadgeCount == 1 }
        assertEquals(2, main.bildirimBadge.number)
        assertEquals(1, main.mesajBadge.number)

        // The toolbar icons open their lists through the options menu.
        shadowOf(main).clickMenuItem(R.id.menu_notification)
        assertTrue(await { main.screen() is BildirimFragment })
        shadowOf(main).clickMenuItem(R.id.menu_message)
        assertTrue(await { main.screen() is MessageFragment })
    }

    @Test
    fun aMenuCodeOpensItsScreenAndAnUnknownOneShowsTheToast() {
        val main = login("11111111110")
        await { main.screen() is AnasayfaFragment }
        val tiles = await { main.findViewById<RecyclerView>(R.id.rv_menu)?.takeIf { it.childCount > 0 } }
        (0 until tiles.childCount).map { tiles.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txt_menu).text == "Ajanda" }.performClick()
        assertTrue(await { main.screen() is CalendarFragment })

        main.changeScreen("123456")
        // An unknown code leaves the current screen and only shows the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bu sayfa görüntülenememektedir."))
    }

    @Test
    fun theQrLoginSendsTheScannedCodeToTheServerOrReportsNoCamera() {
        val main = login("11111111110")
        main.changeScreen("999999")
        // Before the device declares any camera, the QR code stops at a dialog and starts no
        // scanner.
        assertEquals("Cihazınızda arka kamera kullanılamıyor!", dialogText())

        shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        main.changeScreen("999999")
        // With a camera present, the QR code starts QrScanner for a result.
        val scan = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(QrScanner::class.java.name, scan.component?.className)
        // The scanned text comes back in the zxing result extra and is sent to the server.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "QR-OKUL-1"))
        assertEquals("Giriş işlemi başarılı", await { dialogText().takeIf { it.startsWith("Giriş") } })
        main.changeScreen("999999")
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "YANLIS"))
        // A second scan with a code the server refuses reports failure.
        assertEquals("Giriş işlemi başarısız", await { dialogText().takeIf { it != "Giriş işlemi başarılı" } })
    }

    @Test
    fun aParentPicksWhichChildTheAppShows() {
        val main = login("44444444440")
        // A parent starts with the first child selected.
        assertEquals("Ali", SessionManager.selectedOgrenci?.ad)
        // Clicking the toolbar opens the profile.
        main.findViewById<Toolbar>(R.id.bToolbar).performClick()
        val profil = await { main.screen() as? ProfilFragment }.requireView()
        profil.findViewById<Button>(R.id.ogrencilerim).performClick()
        val children = await { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.findViewById<RecyclerView>(com.afollestad.materialdialogs.R.id.md_recyclerview_content)?.takeIf { it.childCount == 2 } }
        // The children are listed in a MaterialDialog, and the second entry selects the other
        // child.
        children.getChildAt(1).performClick()
        assertEquals("Elif", SessionManager.selectedOgrenci?.ad)
        assertTrue(profil.findViewById<TextView>(R.id.secilenogrenci).text.contains("Elif"))
        profil.findViewById<Button>(R.id.btncikis).performClick()
        // Logging out clears the selected child along with the session.
        assertNull(SessionManager.selectedOgrenci) // the next user on this device starts with no child chosen
    }

    /** Opens a screen and at once the home screen, before the first one's answers arrive, then lets them arrive. */
    private fun MainActivity.leaveAtOnce(open: MainActivity.() -> Unit) {
        open()
        // Running the pending transaction attaches the first screen, so its requests are sent
        // before it is replaced.
        supportFragmentManager.executePendingTransactions()
        changeScreen("001")
        supportFragmentManager.executePendingTransactions()
        // Answers for the screen that has already gone are then delivered; the test fails if
        // handling them throws.
        letAnswersArrive()
    }

    @Test
    fun aScreenLeftBeforeItsAnswersArriveLetsThemPass() {
        val student = login("33333333330")
        // The same check runs for the screens of three user types, each with its own menu codes.
        student.leaveAtOnce { changeScreen("099007") } // exam results
        student.leaveAtOnce { changeScreen("099008") } // the timetable, which turns to today's page shortly after opening
        student.leaveAtOnce { shadowOf(this).clickMenuItem(R.id.menu_notification) }
        val teacher = login("11111111110")
        for (code in listOf("099001", "099002", "099003", "099010", "099012", "100")) teacher.leaveAtOnce { changeScreen(code) }
        teacher.leaveAtOnce { shadowOf(this).clickMenuItem(R.id.menu_message) }
        val manager = login("66666666660")
        manager.leaveAtOnce { changeScreen("099011") } // logging in as another user
        manager.leaveAtOnce { changeScreen("099013") } // the branch's students
    }

    @Test
    fun theProfileSwitchesRoleAndLogsOut() {
        val main = login("55555555550")
        await { main.screen() is AnasayfaFragment }
        main.findViewById<Toolbar>(R.id.bToolbar).performClick()
        val profil = await { main.screen() as? ProfilFragment }.requireView()
        // The profile shows the mail address from the user's data.
        assertEquals("mehmet.kaya@okul.example", profil.findViewById<TextView>(R.id.id_mail).text.toString())
        // A user with several roles sees them as radio buttons, the current one checked.
        assertTrue(profil.findViewById<RadioButton>(R.id.rdb_subemuduru).isChecked)

        // Picking another role reloads the home screen and the menu for that role.
        profil.findViewById<RadioButton>(R.id.rdb_ogretmen).performClick()
        await { main.screen() is AnasayfaFragment }
        assertEquals(UserType.OGRETMEN, SessionManager.getSelectedUserType()!!.idYetkigrup)
        // The teacher role's menu has seven items, the same as the teacher's login.
        assertEquals(7, await { main.findViewById<RecyclerView>(R.id.rv_menu)?.adapter?.itemCount?.takeIf { it == 7 } })

        main.findViewById<Toolbar>(R.id.bToolbar).performClick()
        await { main.screen() as? ProfilFragment }.requireView().findViewById<Button>(R.id.btncikis).performClick()
        assertNull(SessionManager.currentUser)
        // Logout clears the session and starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
