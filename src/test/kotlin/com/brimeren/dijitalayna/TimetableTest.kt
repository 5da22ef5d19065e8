/*
 * Tests the weekly timetable screen and the paths that lead out of a lesson. day() opens the
 * screen, waits for its seven day tabs, lets it settle on today's page, then turns the pager to
 * the requested day and returns that page's lesson list. A lesson leads to the curriculum screen
 * and then attendance, straight to attendance for a class without a grade, or through a yes/no
 * dialog for an etüt. saveWith optionally marks one student absent and saves, and one test reads
 * the saved statuses back through ApiRequests. Pages are matched by the day of month in their
 * section_date argument, so the helpers work relative to the current week.
 */
package com.brimeren.dijitalayna

import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.activities.MufredatActivity
import com.brimeren.dijitalayna.activities.YoklamaActivity
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.fragments.DersProgramFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class TimetableTest : AppTestSupport() {
    /** The teacher's timetable on the given day of this week (0 = Monday), as its rows. */
    private fun day(main: MainActivity, index: Int): RecyclerView {
        main.changeScreen("099001")
        val screen = await { main.supportFragmentManager.findFragmentById(R.id.container_body) as? DersProgramFragment }
        await { screen.view?.findViewById<TabLayout>(R.id.tabs_gunler)?.takeIf { it.tabCount == 7 } }
        // Advancing the paused main looper by 100 ms lets the screen's own jump to today run
        // first; if the page were set before that jump, the jump would overwrite it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the screen turns to today's page first
        // Passing false for smoothScroll moves the pager at once, so the page's fragment is
        // created without waiting for an animation.
        screen.requireView().findViewById<ViewPager2>(R.id.vp_dersprogram).setCurrentItem(index, false)
        return rows(screen, index)
    }

    private fun rows(screen: DersProgramFragment, index: Int): RecyclerView = await {
        // Pages are child fragments of the timetable, and a page counts only once its RecyclerView
        // has children.
        screen.childFragmentManager.fragments.filterIsInstance<DersProgramFragment.PlaceholderFragment>()
            .firstOrNull { it.requireArguments().getString("section_date")!!.endsWith(mondayPlus(index)) }
            ?.view?.findViewById<RecyclerView>(R.id.rcv_dersprogramliste)?.takeIf { it.childCount > 0 }
    }

    /** The day of this week's Monday-to-Sunday page, as the screen counts it from today. */
    private fun mondayPlus(days: Int) = LocalDate.now().with(DayOfWeek.MONDAY).plusDays(days.toLong()).format(DateTimeFormatter.ofPattern("dd"))

    /**
     * Throws NoSuchElementException if no row's class text contains text.
     */
    private fun RecyclerView.row(text: String) = (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.id_sinif).text.contains(text) }

    private fun YoklamaActivity.saveWith(absent: String?): String {
        val list = await { findViewById<RecyclerView>(R.id.rv_yoklama).takeIf { it.childCount > 0 } }
        // With absent set to null, no radio button is touched and every student keeps the state
        // the list starts with.
        absent?.let { name -> (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.txtOgrIsim_yoklama).text.contains(name) }
            .findViewById<RadioButton>(R.id.rbGelmedi_yoklama).performClick() }
        findViewById<Button>(R.id.btnKaydet).performClick()
        // Waits for a dialog whose text starts with "Kayıt" and ignores any other dialog text.
        return await { dialogText().takeIf { it.startsWith("Kayıt") } }
    }

    @Test
    fun theWeekShowsTheTeachersLessonsAndMovesByAWeek() {
        val main = login("11111111110")
        val monday = day(main, 0)
        assertEquals("10-A (Matematik)", monday.row("10-A").findViewById<TextView>(R.id.id_sinif).text.toString())
        val screen = main.supportFragmentManager.findFragmentById(R.id.container_body)!!
        val week = screen.requireView().findViewById<TextView>(R.id.txt_selectedDate).text.toString()
        screen.requireView().findViewById<ImageButton>(R.id.imgbtn_forward).performClick()
        // The wait returns only once the label differs from the week before the forward click.
        assertNotEquals(week, await { screen.requireView().findViewById<TextView>(R.id.txt_selectedDate).text.toString().takeIf { it != week } })
    }

    @Test
    fun aStudentSeesTheirClasssLessonsAndThePickerJumpsToAnotherWeek() {
        val main = login("33333333330")
        val monday = day(main, 0)
        // For the student, each row's text is only the lesson name, without the class in front of
        // it.
        assertEquals(listOf("Matematik", "Fizik"), (0 until monday.childCount).map { monday.getChildAt(it).findViewById<TextView>(R.id.id_sinif).text.toString() })

        val screen = main.supportFragmentManager.findFragmentById(R.id.container_body)!!.requireView()
        screen.findViewById<android.view.View>(R.id.fl_selectedDate).performClick()
        (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).apply { updateDate(2027, 0, 6) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the picker's result reach the label before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("04.01.2027 - 10.01.2027", screen.findViewById<TextView>(R.id.txt_selectedDate).text.toString())
    }

    @Test
    fun aLessonGoesThroughItsCurriculumToAttendance() {
        val main = login("11111111110")
        day(main, 0).row("10-A").findViewById<android.view.View>(R.id.cv_dersprogram).performClick()
        val mufredat = next(main, MufredatActivity::class.java)
        await { mufredat.findViewById<Spinner>(R.id.spinner_unite).count == 2 }
        await { mufredat.findViewById<Spinner>(R.id.spinner_konu).count == 1 }
        val outcomes = await { mufredat.findViewById<RecyclerView>(R.id.list_kazanim).takeIf { it.childCount == 2 } }
        // Ticks the first outcome of the first unit.
        outcomes.getChildAt(0).findViewById<CheckBox>(R.id.selectCb).performClick()
        // a row shows its own outcome's tick when another unit's outcomes take the rows, and again on return
        fun outcome(unit: Int, name: String): CheckBox {
            mufredat.findViewById<Spinner>(R.id.spinner_unite).setSelection(unit)
            // Rows are fetched again from the same RecyclerView until the first one's outcome name
            // starts with name, because the adapter reuses its rows for the newly selected unit.
            return await { outcomes.getChildAt(0)?.takeIf { it.findViewById<TextView>(R.id.kazanim_ad).text.startsWith(name) } }.findViewById(R.id.selectCb)
        }
        assertFalse(outcome(1, "Kümeyi").isChecked)
        assertTrue(outcome(0, "Önermeyi").isChecked)
        mufredat.findViewById<android.view.View>(R.id.cv_btnkaydet).performClick()

        val yoklama = next(mufredat, YoklamaActivity::class.java)
        assertEquals("Yoklama", yoklama.findViewById<androidx.appcompat.widget.Toolbar>(R.id.bToolbar).title.toString()) // the title that the screen sets
        // The ticked outcome is passed on in the MufredatKazanimlari extra as "[1]"; when nothing
        // is ticked, the same extra is "[]", as the end of this test shows.
        assertEquals("[1]", yoklama.intent.getStringExtra("MufredatKazanimlari"))
        assertEquals("Kayıt başarılı", yoklama.saveWith(absent = "Can"))
        var statuses: List<Int>? = null
        // Reads the saved attendance back for class "10", today's date in dd.MM.yyyy and "1", and
        // maps each entry to its yoklamaTur.
        ApiRequests.yoklamaSinifOgrenciListesiGetir("10", SimpleDateFormat("dd.MM.yyyy").format(java.util.Date()), "1", yoklama) { statuses = it?.map { y -> y.yoklamaTur } }
        // The statuses must be exactly 0 then 1, in the order the service returns them.
        assertEquals(listOf(0, 1), await { statuses })

        // the next opening of the curriculum starts with none ticked
        day(main, 0).row("10-A").findViewById<android.view.View>(R.id.cv_dersprogram).performClick()
        val again = next(main, MufredatActivity::class.java)
        again.findViewById<android.view.View>(R.id.cv_btnkaydet).performClick()
        assertEquals("[]", next(again, YoklamaActivity::class.java).intent.getStringExtra("MufredatKazanimlari"))
    }

    @Test
    fun aLessonOfAClassWithoutAGradeTakesAttendanceDirectly() {
        val main = login("11111111110")
        day(main, 1).row("Hazırlık").findViewById<android.view.View>(R.id.cv_dersprogram).performClick()
        assertEquals("Kayıt başarılı", next(main, YoklamaActivity::class.java).saveWith(absent = null))

        // before its students have loaded, here for want of a connection, save has nothing to send
        day(main, 1).row("Hazırlık").findViewById<android.view.View>(R.id.cv_dersprogram).performClick()
        // Closing the server makes the student load fail, so save is pressed with an empty list;
        // the test only requires that this click does not throw.
        server.close()
        next(main, YoklamaActivity::class.java).findViewById<Button>(R.id.btnKaydet).performClick()
    }

    @Test
    fun anEtutTakesItsAttendanceOrIsCancelled() {
        val main = login("11111111110")
        val wednesday = day(main, 2)
        wednesday.row("ETÜT").findViewById<android.view.View>(R.id.cv_dersprogram).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Kayıt başarılı", next(main, YoklamaActivity::class.java).saveWith(absent = "Ali"))

        wednesday.row("ETÜT").findViewById<android.view.View>(R.id.cv_dersprogram).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        await { wednesday.adapter!!.itemCount == 1 } // the day keeps only its lesson
    }
}
