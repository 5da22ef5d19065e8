/*
 * Drives the homework screens through Robolectric: the teacher's homework list and its filter
 * panel, the editor that assigns homework to picked students with dates and an uploaded document,
 * and the per-student checking screen whose result the student then sees. Each test logs in,
 * switches MainActivity to a menu code and waits for views and RecyclerView rows to be bound
 * before clicking them, because server answers arrive later. Later steps depend on server state
 * left by earlier ones, such as the homework saved before the list is read again.
 */
package com.brimeren.dijitalayna

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.activities.OdevEditActivity
import com.brimeren.dijitalayna.activities.OdevKontrolActivity
import com.brimeren.dijitalayna.fragments.OgrenciOdevlerFragment
import com.brimeren.dijitalayna.models.Ders
import com.brimeren.dijitalayna.fragments.OgretmenOdevlerFragment
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.github.florent37.expansionpanel.ExpansionLayout
import com.afollestad.materialdialogs.MaterialDialog
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.LocalDate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class HomeworkTest : AppTestSupport() {
    /**
     * Reads only the laid-out child views, not the adapter's items, so rows not yet bound are
     * missed; callers wait through rows first.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.odevbaslik).text.toString() }

    /**
     * Switching to the menu code puts the teacher's list in container_body; the safe cast yields
     * null while another fragment, or none, is still there, so the wait lasts until the switch has
     * happened.
     */
    private fun teacherList(main: MainActivity): OgretmenOdevlerFragment {
        main.changeScreen("099002")
        return await { main.supportFragmentManager.findFragmentById(R.id.container_body) as? OgretmenOdevlerFragment }
    }

    /**
     * Both counts must match: a list whose adapter already holds the items but whose views are not
     * bound yet, or which still shows rows from an earlier load, does not pass.
     */
    private fun RecyclerView.rows(count: Int) = await { takeIf { it.childCount == count && it.adapter?.itemCount == count } }

    /**
     * Clicking the view opens a DatePickerDialog, whose updateDate takes a zero-based month, hence
     * monthValue - 1 (a date in March, monthValue 3, is set as 2), and the positive button
     * confirms it.
     */
    private fun pickDate(view: android.view.View, day: LocalDate) {
        view.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(day.year, day.monthValue - 1, day.dayOfMonth) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the posted date-set callback, so the chosen date is on the
        // screen before the next step reads or saves it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theTeachersHomeworkIsFilteredByCheckState() {
        val screen = teacherList(login("11111111110")).requireView()
        // The teacher starts with exactly one homework, still unchecked.
        val list = screen.findViewById<RecyclerView>(R.id.rcv_odevlerliste).rows(1)
        assertEquals(listOf("Kümeler alıştırmaları"), titles(list))
        assertEquals("Kontrol edilmedi", list.getChildAt(0).findViewById<TextView>(R.id.odevdurum).text.toString())

        // a tap on the row expands it to the description and the attached file, which opens
        val expansion = list.getChildAt(0).findViewById<ExpansionLayout>(R.id.expansionLayoutOdevler)
        ((expansion.parent as ViewGroup).getChildAt(0)).performClick()
        // The row's header is the first child of the expansion's parent, and clicking it opens the
        // expansion.
        assertEquals(android.view.View.VISIBLE, expansion.visibility)
        assertEquals("Sayfa 20-22 arası sorular", expansion.findViewById<TextView>(R.id.tv_odevaciklama).text.toString())
        expansion.findViewById<android.view.View>(R.id.btn_odevdosya).performClick()
        // Tapping the file button starts a viewer whose data URI ends with the path the server
        // stored for the attachment.
        assertTrue(await { shadowOf(screen.context as Activity).nextStartedActivity }.dataString!!.endsWith("/odevler/kumeler.pdf"))

        // btn_Filtrele only opens the filter panel; btn_filter applies what was chosen in it.
        screen.findViewById<MaterialButton>(R.id.btn_Filtrele).performClick()
        // another class's homework without a description, bound on that row, shows none and is closed
        screen.findViewById<Spinner>(R.id.spinner_sinif).setSelection(1) // Hazırlık B
        // Picking a class reloads the lesson spinner, so the filter is applied only once the new
        // class's lesson is selected, otherwise it would still carry the previous class's lesson.
        await { (screen.findViewById<Spinner>(R.id.spinner_ders).selectedItem as? Ders)?.id_ders == 3 }
        screen.findViewById<MaterialButton>(R.id.btn_filter).performClick()
        await { titles(list) == listOf("Fonksiyon grafikleri") && list.adapter?.itemCount == 1 }
        // The row is bound to homework with no description: the description view is absent and the
        // expansion closed, so nothing from the previously bound row is carried over.
        list.getChildAt(0).findViewById<ExpansionLayout>(R.id.expansionLayoutOdevler).let { assertEquals(listOf(android.view.View.GONE, null), listOf(it.visibility, it.findViewById<TextView>(R.id.tv_odevaciklama))) }

        screen.findViewById<MaterialButton>(R.id.btn_Filtrele).performClick()
        // No homework of that class has been checked yet, so this check state leaves the list
        // empty.
        screen.findViewById<Spinner>(R.id.spinner_kontrol).setSelection(2) // Kontrol edildi
        screen.findViewById<MaterialButton>(R.id.btn_filter).performClick()
        await { list.adapter?.itemCount == 0 }
    }

    @Test
    fun aTeacherGivesHomeworkToPickedStudents() {
        val main = login("11111111110")
        teacherList(main).requireView().findViewById<MaterialButton>(R.id.btn_odevEkle).performClick()
        val edit = next(main, OdevEditActivity::class.java)
        // The lesson spinner fills from the server, so setSelection waits until it has entries.
        await { edit.findViewById<Spinner>(R.id.spr_ders_odevedit).count > 0 }
        edit.findViewById<Spinner>(R.id.spr_ders_odevedit).setSelection(0) // Matematik
        edit.findViewById<Button>(R.id.btn_kaydet).performClick()
        // Saving with only a lesson chosen is refused by the editor's all-fields check.
        assertEquals("Tüm alanları doldurduğunuza emin olunuz!", dialogText())

        // the picker lists the class's students once they have loaded: "Tümünü Seç", Ali, Can
        fun pickAli() {
            // The click is repeated inside the wait until the picker's list holds three items (the
            // select-all row and the class's two students), since the students load
            // asynchronously.
            val picker = await {
                edit.findViewById<TextView>(R.id.txt_selectedStudents).performClick()
                (ShadowDialog.getLatestDialog() as android.app.Dialog).takeIf { it.findViewById<RecyclerView>(R.id.rcyler_list).adapter?.itemCount == 3 }
            }
            val rows = await { picker.findViewById<RecyclerView>(R.id.rcyler_list).takeIf { it.childCount >= 2 } }
            // Index 0 is the select-all row, so index 1 is the first student.
            rows.getChildAt(1).performClick() // a tap on the row picks the student
            picker.findViewById<Button>(R.id.btn_ok).performClick()
            assertEquals("Ali Demir", edit.findViewById<TextView>(R.id.txt_selectedStudents).text.toString())
        }
        pickAli()
        // another class drops the students picked
        edit.findViewById<Spinner>(R.id.spr_sinif_odevedit).setSelection(2) // ETÜT
        // Changing the class clears the picked students and puts the placeholder text back.
        await { edit.findViewById<TextView>(R.id.txt_selectedStudents).text.toString() == "Seçiniz" }
        edit.findViewById<Spinner>(R.id.spr_sinif_odevedit).setSelection(0) // 10-A
        // Students have to be picked again once the original class is selected.
        pickAli()
        // Start date today and end date a week later, so the end never precedes the start.
        pickDate(edit.findViewById<LinearLayout>(R.id.ll_bastarih), LocalDate.now())
        pickDate(edit.findViewById<LinearLayout>(R.id.ll_testarih), LocalDate.now().plusDays(7))
        // an attached document is uploaded with its progress and named on the screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The document entry is the second of the two items in the MaterialDialog list; the
        // chooser's result carries a file URI, and the wait ends once the file's name is shown on
        // the screen.
        fun attach(name: String) {
            edit.findViewById<Button>(R.id.btn_addDocument).performClick()
            (await { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.findViewById<RecyclerView>(com.afollestad.materialdialogs.R.id.md_recyclerview_content)?.takeIf { it.childCount == 2 } }).getChildAt(1).performClick() // Döküman
            val chooser = await { shadowOf(edit).nextStartedActivityForResult }
            // A small file in the cache directory, so the picked URI points to readable content.
            val pdf = File(edit.cacheDir, name).apply { writeText("%PDF sorular") }
            shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
            await { edit.findViewById<TextView>(R.id.txt_fileName).text.toString().takeIf { it == name } }
        }
        attach("eski.pdf")
        // Deleting the attachment clears uploadedFilePath, so only the second file is saved with
        // the homework.
        edit.findViewById<android.view.View>(R.id.img_delete).performClick() // a deleted attachment is not saved
        assertNull(edit.uploadedFilePath)
        attach("olasilik.pdf")
        edit.findViewById<EditText>(R.id.edt_title).setText("Olasılık")
        edit.findViewById<EditText>(R.id.edt_content).setText("Test 3")
        edit.findViewById<Button>(R.id.btn_kaydet).performClick()
        // The answer comes later, so the wait skips the earlier validation message still held as
        // the latest dialog text.
        assertEquals("Ödev Ekleme İşlemi Başarılı!", await { dialogText().takeIf { it != "Tüm alanları doldurduğunuza emin olunuz!" } })
        await { edit.isFinishing } // the screen closes shortly after

        // A fresh login opens a new list, which now has the saved homework beside the existing
        // one.
        val teacher = login("11111111110")
        val list = teacherList(teacher).requireView().findViewById<RecyclerView>(R.id.rcv_odevlerliste).rows(2)
        assertEquals(setOf("Kümeler alıştırmaları", "Olasılık"), titles(list).toSet())
        // server.data holds the records the server keeps, and DOSYA is the path the upload
        // produced.
        val given = server.data.getAsJsonArray("odevler").map { it.asJsonObject }.single { it["BASLIK"].asString == "Olasılık" }
        assertTrue(given["DOSYA"].asString.startsWith("/files/")) // the uploaded file's path
        // its file opens at the list's host and that path
        val row = (0 until 2).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.odevbaslik).text == "Olasılık" }
        val expansion = row.findViewById<ExpansionLayout>(R.id.expansionLayoutOdevler)
        ((expansion.parent as ViewGroup).getChildAt(0)).performClick()
        expansion.findViewById<android.view.View>(R.id.btn_odevdosya).performClick()
        // The file URL is the list's fixed host followed by the stored path.
        assertEquals("https://www.homework-files.example" + given["DOSYA"].asString, await { shadowOf(list.context as Activity).nextStartedActivity }.dataString)

        // before the class's students have loaded, here for want of a connection, the picker picks none
        teacherList(teacher).requireView().findViewById<MaterialButton>(R.id.btn_odevEkle).performClick()
        // The server is closed before the editor opens, so the class's students never load;
        // opening and confirming the empty picker must run without an exception.
        server.close()
        val offline = next(teacher, OdevEditActivity::class.java)
        offline.findViewById<TextView>(R.id.txt_selectedStudents).performClick()
        (ShadowDialog.getLatestDialog() as android.app.Dialog).findViewById<Button>(R.id.btn_ok).performClick()
    }

    @Test
    fun aTeacherChecksHomeworkPerStudentAndTheStudentSeesIt() {
        val main = login("11111111110")
        val list = teacherList(main).requireView().findViewById<RecyclerView>(R.id.rcv_odevlerliste).rows(1)
        // The row's menu button opens OdevKontrolActivity for that homework.
        list.getChildAt(0).findViewById<ImageButton>(R.id.imgbtn_menu).performClick()
        val check = next(main, OdevKontrolActivity::class.java)
        val students = check.findViewById<RecyclerView>(R.id.rv_odevkontrol).rows(2)
        // The student's row is found by name because the order of the two rows is not assumed.
        val can = (0 until 2).map { students.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txtOgrIsim_odev).text.contains("Can") }
        // "Diğer" asks for a note, which back does not skip
        can.findViewById<RadioButton>(R.id.rb_diger_odev).performClick()
        val note = ShadowDialog.getLatestDialog()
        // Back must not dismiss the note dialog, so the note cannot be skipped.
        note.onBackPressed()
        assertTrue(note.isShowing)
        note.findViewById<EditText>(R.id.edt_content_dialog).setText("Hasta")
        note.findViewById<Button>(R.id.btn_save).performClick()
        // After the note is saved, the student is marked with another state, and that state is
        // what the student sees.
        can.findViewById<RadioButton>(R.id.rb_yapmadi_odev).performClick()
        check.findViewById<Button>(R.id.btn_Kaydet).performClick()
        assertEquals("Güncelleme Başarılı!", dialogText())
        // The checking screen closes itself after a successful update.
        await { check.isFinishing }

        val student = login("36363636360")
        // The student's menu code opens OgrenciOdevlerFragment, whose list has two homeworks.
        student.changeScreen("099009")
        val own = await { (student.supportFragmentManager.findFragmentById(R.id.container_body) as? OgrenciOdevlerFragment)?.view }
            .findViewById<RecyclerView>(R.id.rcv_ogrenciodevlerliste).rows(2)
        val kumeler = (0 until 2).map { own.getChildAt(it) }.first { it.findViewById<TextView>(R.id.odevbaslik).text == "Kümeler alıştırmaları" }
        // The status shown to the student is the one the teacher saved.
        assertEquals("Yapmadı", kumeler.findViewById<TextView>(R.id.odevdurum).text.toString())

        // back from another screen, the list is loaded again in place of the rows it had
        student.changeScreen("099003")
        student.changeScreen("099009")
        val again = await { (student.supportFragmentManager.findFragmentById(R.id.container_body) as? OgrenciOdevlerFragment)?.view }
            .findViewById<RecyclerView>(R.id.rcv_ogrenciodevlerliste)
        letAnswersArrive()
        // After the pending answers arrive the adapter still holds two items, not the old rows
        // plus the reloaded ones.
        assertEquals(2, again.rows(2).adapter!!.itemCount)
    }
}
