package com.brimeren.dijitalayna

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTestSupport() {
    @Test
    fun aTeacherLogsInWithPasswordAndSeesTheirNameAndMenu() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edt_username).setText("11111111110")
        login.findViewById<Button>(R.id.signtext).performClick()
        await { login.findViewById<EditText>(R.id.edt_password).visibility == View.VISIBLE }

        login.findViewById<EditText>(R.id.edt_password).setText("1234")
        login.findViewById<Button>(R.id.signtext).performClick()
        val main = next(login, MainActivity::class.java)

        val menu = await { main.findViewById<RecyclerView>(R.id.rv_menu)?.adapter?.takeIf { it.itemCount > 0 } }
        assertEquals("Ayşe Yılmaz(Öğretmen)", main.findViewById<Toolbar>(R.id.bToolbar).subtitle.toString())
        assertEquals(7, menu.itemCount) // the teacher's six and the QR entry
    }
}
