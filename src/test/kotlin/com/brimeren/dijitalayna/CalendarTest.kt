/*
 * Drives the calendar screen through its UI against the SchoolServer with two seed users. The
 * tests check the list rows, today's mark on the month view, the jump from an absence to the
 * timetable, and the create, edit and delete path for events. Rows are read through whichever of
 * three text views each row has, so headers, events and absence ranges come out as one list of
 * strings. Every prompt is answered with its positive button, and each step waits through await()
 * so server answers can reach the list.
 */
package com.brimeren.dijitalayna

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.fragments.CalendarFragment
import com.brimeren.dijitalayna.fragments.DersProgramFragment
import com.brimeren.dijitalayna.fragments.EtkinlikOlusturFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp") // a tall phone screen leaves room for the list under the month
class CalendarTest : AppTestSupport() {
    private fun calendar(main: MainActivity): RecyclerView {
        // changeScreen with this code leads to a CalendarFragment, which shown() waits for.
        main.changeScreen("099003")
        return shown(main)
    }

    /** The calendar's list once the calendar is the screen shown. */
    private fun shown(main: MainActivity): RecyclerView {
        // The fragment is swapped in asynchronously, so the wait is first for the fragment and
        // then for its list to have rows. Callers never get an empty list that is still loading.
        val screen = await { main.supportFragmentManager.findFragmentById(R.id.container_body) as? CalendarFragment }
        return await { screen.view?.findViewById<RecyclerView>(R.id.rcw_calendar)?.takeIf { it.childCount > 0 } }
    }

    /**
     * Each row gives the first of header, event name or date range that it has. A row with none of
     * these gives the string null.
     */
    private fun RecyclerView.texts() = (0 until childCount).map { getChildAt(it) }.map { row ->
        row.findViewById<TextView>(R.id.txt_calendarrvheader)?.text ?: row.findViewById<TextView>(R.id.etkinlik_name)?.text ?: row.findViewById<TextView>(R.id.txt_bas_bit_tarih)?.text
    }.map { it.toString() }

    /**
     * Presses the positive button of the newest dialog, which must be an AlertDialog or the cast
     * fails.
     */
    private fun MainActivity.confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun theMonthLoadsOnOpenAndAnAbsenceLeadsToTheTimetable() {
        val main = login("44444444440")
        val list = calendar(main)
        val day = LocalDate.now()
        // lengthOfMonth() gives 28 to 31, so the expected range always runs from the 1st to the
        // month's last day in dd/MM/yyyy.
        val days = listOf(day.withDayOfMonth(1), day.withDayOfMonth(day.lengthOfMonth())).map { it.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) }
        assertEquals(listOf("Devamsızlık", days.joinToString(" - ")), list.texts()) // the month's absences
        // today stays marked once the month has loaded
        val weeks = main.findViewById<MaterialCalendarView>(R.id.calendarView_calendar).getChildAt(2) as ViewGroup
        val today = (0 until weeks.childCount).flatMap { w -> (weeks.getChildAt(w) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } } }
            .single { it.text.toString() == day.dayOfMonth.toString() }
        // The mark is looked for as a ForegroundColorSpan in md_light_blue_700 inside the day's
        // text, not as the view's text colour.
        assertTrue((today.text as Spanned).getSpans(0, today.text.length, ForegroundColorSpan::class.java).any { it.foregroundColor == main.getColor(R.color.md_light_blue_700) })
        // Child 1 is the absence row under the header row at child 0.
        list.getChildAt(1).findViewById<View>(R.id.cl_devamsizlik).performClick()
        await { main.supportFragmentManager.findFragmentById(R.id.container_body) is DersProgramFragment }
        // AppTestSupport clears this static before each test, so the value found here was set by
        // the click. It is today's ISO date with midnight time added.
        assertEquals("${day}T00:00:00", DersProgramFragment.selectedDateFromCalendar)
    }

    @Test
    fun aNewEventIsSavedAndShownThenChangedAndDeleted() {
        val main = login("11111111110")
        val list = calendar(main)
        // The seed data gives this user a header and two upcoming events, each read as name, dash,
        // description.
        assertEquals(listOf("Gelecek Etkinlikler", "Aralık nöbet çizelgesi - Okul idaresi", "Zümre toplantısı - Matematik zümresi"), list.texts())
        // the roster is the school's, read-only: neither changed nor deleted here
        list.getChildAt(1).let { assertEquals(listOf(View.GONE, View.GONE), listOf(it.findViewById<View>(R.id.etkinlik_edit).visibility, it.findViewById<View>(R.id.etkinlik_delete).visibility)) }

        // The form for a new event replaces the calendar in container_body.
        main.findViewById<Button>(R.id.btnYeniEtkinlikOlustur).performClick()
        val form = await { (main.supportFragmentManager.findFragmentById(R.id.container_body) as? EtkinlikOlusturFragment)?.view }
        form.findViewById<EditText>(R.id.etxt_etkinlikAdi).setText("Veli günü")
        form.findViewById<EditText>(R.id.etxt_etkinlikAciklama).setText("Tüm sınıflar")
        // a start picked a while after the form opened, on the end's day, is taken
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        form.findViewById<EditText>(R.id.etxt_bastarih).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A date warning would show as an AlertDialog, so none showing means the picked start was
        // accepted.
        assertNull(ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }) // no warning
        form.findViewById<EditText>(R.id.etxt_bittarih).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH and DatePicker.getMonth are both zero-based, so they compare directly.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.datePicker.month) // it opens on the month shown
        picker.cancel()
        form.findViewById<View>(R.id.btn_selectColor).performClick()
        val colours = ShadowDialog.getLatestDialog() as AlertDialog
        (colours.findViewById<View>(androidx.appcompat.R.id.custom) as ViewGroup).let { it.getChildAt(0) as GridLayout }.getChildAt(3).performClick()
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        form.findViewById<FloatingActionButton>(R.id.fab_etkinlikolustur).performClick()
        // The first confirmation answers the save prompt. The one after dialogText() closes the
        // success message.
        main.confirm()
        assertEquals("Kayıt başarılı.", dialogText())
        main.confirm()
        val withNew = shown(main) // saving returns to the calendar
        // The new row joins the two fields filled above as name - description.
        await { withNew.texts().contains("Veli günü - Tüm sınıflar") }

        // The seeded event is found by its name rather than by its position in the list.
        val row = (0 until withNew.childCount).map { withNew.getChildAt(it) }.first { it.findViewById<TextView>(R.id.etkinlik_name)?.text?.startsWith("Zümre") == true }
        row.findViewById<ImageButton>(R.id.etkinlik_edit).performClick()
        val edit = await { (main.supportFragmentManager.findFragmentById(R.id.container_body) as? EtkinlikOlusturFragment)?.view }
        // The form opens already filled with the stored name, which shows that editing loads the
        // event rather than starting blank.
        assertEquals("Zümre toplantısı", edit.findViewById<EditText>(R.id.etxt_etkinlikAdi).text.toString())
        edit.findViewById<EditText>(R.id.etxt_etkinlikAdi).setText("Zümre toplantısı (ertelendi)")
        edit.findViewById<FloatingActionButton>(R.id.fab_etkinlikolustur).performClick()
        main.confirm()
        assertEquals("Güncelleme başarılı.", dialogText())
        main.confirm()
        // Saving the change brings the calendar back, so the list is looked up again.
        val changed = shown(main)
        await { changed.texts().contains("Zümre toplantısı (ertelendi) - Matematik zümresi") }

        (0 until changed.childCount).map { changed.getChildAt(it) }.first { it.findViewById<TextView>(R.id.etkinlik_name)?.text?.startsWith("Veli günü") == true }
            .findViewById<ImageButton>(R.id.etkinlik_delete).performClick()
        main.confirm()
        // The whole list is compared, so the wait only ends once the deleted row is gone and the
        // other two rows are unchanged.
        await { changed.texts() == listOf("Gelecek Etkinlikler", "Aralık nöbet çizelgesi - Okul idaresi", "Zümre toplantısı (ertelendi) - Matematik zümresi") }
    }
}
