/*
 * Tests the screen where a manager signs in as another user. Picking the teacher role and a class
 * lists that class's users; logging in as the first of them restarts through LoginActivity into a
 * MainActivity titled for that user, while SessionManager keeps the manager as mainUser. Logging
 * out from the profile then returns to the manager. A second test enters a short number in the
 * by-number dialog and checks that it is refused with the session unchanged.
 */
package com.brimeren.dijitalayna

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.fragments.KullaniciIleGirisFragment
import com.brimeren.dijitalayna.fragments.AnasayfaFragment
import com.brimeren.dijitalayna.fragments.ProfilFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SwitchUserTest : AppTestSupport() {
    @Test
    fun theManagerLogsInAsATeacherOfAClassAndReturnsOnLogout() {
        val main = login("66666666660")
        main.changeScreen("099011")
        val view = await { (main.supportFragmentManager.findFragmentById(R.id.container_body) as? KullaniciIleGirisFragment)?.view }
        val roles = await { view.findViewById<Spinner>(R.id.spr_yetkiTips).takeIf { it.count > 0 } }
        // The role is chosen by its idYetkigrup value rather than by position, so the order in
        // which roles are listed does not matter.
        roles.setSelection((0 until roles.count).first { (roles.getItemAtPosition(it) as UserType).idYetkigrup == UserType.OGRETMEN })
        // The list button is pressed only once the class spinner has entries.
        await { view.findViewById<Spinner>(R.id.spr_sinifs).count > 0 }
        view.findViewById<Button>(R.id.btn_listusers).performClick()
        val users = await { view.findViewById<RecyclerView>(R.id.rcv_users).takeIf { it.childCount > 0 } }
        assertEquals(listOf("Ayşe Yılmaz", "Hasan Çelik"), (0 until users.childCount).map { users.getChildAt(it).findViewById<TextView>(R.id.txt_userName).text.toString() })

        users.getChildAt(0).findViewById<Button>(R.id.btn_userLogin).performClick()
        // The login button starts a new activity instead of swapping fragments; its intent is
        // taken as the shadow application's next started activity and built by hand into a
        // LoginActivity.
        val relaunch = await { shadowOf(main.application).nextStartedActivity }
        val asTeacher = next(org.robolectric.Robolectric.buildActivity(LoginActivity::class.java, relaunch).setup().get(), MainActivity::class.java)
        assertEquals("Ayşe Yılmaz", asTeacher.findViewById<Toolbar>(R.id.bToolbar).title.toString())
        // mainUser still holds the manager while the teacher is signed in; after the logout below,
        // currentUser is the manager again.
        assertEquals("66666666660", SessionManager.mainUser?.tcKimlikNo)

        await { asTeacher.supportFragmentManager.findFragmentById(R.id.container_body) is AnasayfaFragment } // the home screen opens once the menu has loaded
        // The profile fragment is put into the container directly rather than reached through a
        // screen code.
        asTeacher.setFragmentToContainer(ProfilFragment(), true)
        await { (asTeacher.supportFragmentManager.findFragmentById(R.id.container_body) as? ProfilFragment)?.view }.findViewById<Button>(R.id.btncikis).performClick()
        // Logout goes back through LoginActivity, which hands on to a new MainActivity for the
        // manager.
        next(next(asTeacher, LoginActivity::class.java), MainActivity::class.java)
        assertEquals("66666666660", SessionManager.currentUser?.tcKimlikNo)
    }

    @Test
    fun aTooShortTcNumberIsRefused() {
        val main = login("66666666660")
        main.changeScreen("099011")
        val view = await { (main.supportFragmentManager.findFragmentById(R.id.container_body) as? KullaniciIleGirisFragment)?.view }
        view.findViewById<Button>(R.id.btn_userloginWithTcNo).performClick()
        // Picks the last shown AlertDialog that has the note field, which skips any other dialogs
        // still in the shown list.
        val dialog = await { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.findViewById<EditText>(R.id.etNote_customdialog) != null } }
        // Five digits, shorter than the eleven-digit numbers used to log in elsewhere in these
        // tests.
        dialog.findViewById<EditText>(R.id.etNote_customdialog)!!.setText("12345")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Lütfen geçerli bir tcno girin.", dialogText())
        // The refusal leaves the manager's session in place.
        assertEquals("66666666660", SessionManager.currentUser?.tcKimlikNo)
    }
}
