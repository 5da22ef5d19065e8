/*
 * Drives screens of the students area by switching MainActivity to a screen code and reading the
 * fragment in container_body: a teacher's class list and a message to a parent, a parent call
 * traced through the call log service and phone-state broadcasts into a saved result, a branch
 * search by name, the call history rows, and a student's exam pages. The open helper waits for the
 * named fragment's view, names reads the person-name text of each list child, and choose taps an
 * entry in the most recent dialog. Server-fed lists load asynchronously, so most steps wait for an
 * expected size before asserting.
 */
package com.brimeren.dijitalayna

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.brimeren.dijitalayna.call.CallLogService
import com.brimeren.dijitalayna.fragments.SingleCallFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.activities.SinavSonuclariActivity
import com.brimeren.dijitalayna.chat.DefaultMessagesActivity
import com.brimeren.dijitalayna.fragments.GecmisAramalarFragment
import com.brimeren.dijitalayna.fragments.OgrenciSinavSonuclariFragment
import com.brimeren.dijitalayna.fragments.OgretmenOgrencilerFragment
import com.brimeren.dijitalayna.fragments.SubeOgrencilerFragment
import com.google.android.material.tabs.TabLayout
import com.stfalcon.chatkit.dialogs.DialogsList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StudentsTest : AppTestSupport() {
    /**
     * F is reified so the safe cast can be checked at runtime; it gives null while the previous
     * fragment is still in the container, so the wait ends only after the switch has happened and
     * the view exists.
     */
    private inline fun <reified F> MainActivity.open(code: String): View {
        changeScreen(code)
        return await { (supportFragmentManager.findFragmentById(R.id.container_body) as? F)?.let { (it as androidx.fragment.app.Fragment).view } }
    }

    /**
     * Every child of list must have a txt_personName view; a child without one makes findViewById
     * return null and the call throws.
     */
    private fun names(list: ViewGroup) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txt_personName).text.toString() }

    /** Taps the item with this text in the list dialog shown last. */
    private fun choose(text: String) {
        // A depth-first search over the dialog's view tree that returns the first TextView whose
        // text equals text exactly, so an earlier match in child order wins over a later one.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        (await { find(ShadowDialog.getLatestDialog().window!!.decorView) }.parent as View).performClick()
    }

    @Test
    fun aTeachersStudentsByClassAndAMessageToAParent() {
        val main = login("11111111110")
        val screen = main.open<OgretmenOgrencilerFragment>("099010")
        // A count of three means the class list arrived before the students are read.
        await { screen.findViewById<Spinner>(R.id.spinner_sinif).count == 3 } // 10-A, Hazırlık B, ETÜT
        val list = await { screen.findViewById<DialogsList>(R.id.dialogsListogrenciler).takeIf { it.childCount == 2 } }
        assertEquals(listOf("Ali Demir", "Can Öz"), names(list))
        // each conversation has its own participant
        val fragment = main.supportFragmentManager.findFragmentById(R.id.container_body) as OgretmenOgrencilerFragment
        // Each conversation is compared by its users' first names, so two dialogs sharing one
        // participant list would fail this check.
        assertEquals(listOf(listOf("Ali"), listOf("Can")), fragment.dialogList.map { dialog -> dialog.users.map { it.ad } })

        list.getChildAt(0).findViewById<View>(R.id.dialogContainer).performClick()
        choose("Mesaj")
        choose("Veli")
        val chat = next(main, DefaultMessagesActivity::class.java)
        // The parent's number reaches the chat screen in its VeliTcNo extra, by way of the Mesaj
        // and then Veli choices.
        assertEquals("44444444440", chat.intent.getStringExtra("VeliTcNo"))
    }

    @Test
    fun aCallToAParentIsStartedFollowedAndItsResultSaved() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted on the shadow application before login, so it is already held
        // by the time the call steps run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val main = login("11111111110")
        val screen = main.open<OgretmenOgrencilerFragment>("099010")
        val list = await { screen.findViewById<DialogsList>(R.id.dialogsListogrenciler).takeIf { it.childCount == 2 } }
        list.getChildAt(0).findViewById<View>(R.id.dialogContainer).performClick()
        choose("Arama")
        choose("Fatma Demir (Annesi)")
        val call = await { (main.supportFragmentManager.findFragmentById(R.id.container_body) as? SingleCallFragment)?.view }
        await { call.findViewById<Spinner>(R.id.spinner_kullaniciTelefon_arama).count == 2 }
        call.findViewById<Spinner>(R.id.spinner_kullaniciTelefon_arama).setSelection(1) // the teacher's second number
        call.findViewById<View>(R.id.ll_startCall).performClick()
        choose("Ödev takibi")
        // the telephone is the host's: the call log service runs (before the server answers the call's
        // start, as on a device), then the phone goes off the hook and hangs up
        val service = synchronized(server) {
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick() // "Ara"
            // Robolectric does not run started services by itself, so the intent the app started
            // is taken as the shadow application's next started service and driven through create
            // and startCommand by hand.
            Robolectric.buildService(CallLogService::class.java, await { shadowOf(app).nextStartedService }).create().startCommand(0, 1).get()
        }
        // The phone-state broadcasts are sent only after the service holds a guid.
        await { service.guid }
        // Off-hook then idle makes one full call; the main looper is idled after each broadcast so
        // receivers handle the two states one at a time and in that order.
        for (state in listOf(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)) {
            app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Dialogs are filtered by their title text because MaterialDialogs from earlier steps are
        // still in the shown list.
        val results = await { ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().filter { it.view.titleLayout.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text == "Arama Sonuç" }.takeIf { it.isNotEmpty() } }
        assertEquals(1, results.size) // the result dialog opens once
        val result = results.single()
        result.findViewById<Spinner>(R.id.spinner_aramadurum).setSelection(0) // Görüşüldü
        result.findViewById<EditText>(R.id.et_aramasonuc).setText("Ödev konuşuldu")
        result.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("Arama başarıyla kaydedildi.", await { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Arama") } })

        val history = main.open<GecmisAramalarFragment>("099012")
        // The history must now hold two rows; the status text asserted below combines the parent,
        // the student and the Görüşüldü choice made in the result dialog.
        val newest = await { history.findViewById<RecyclerView>(R.id.rv_gecmisaramalar).takeIf { it.childCount == 2 } }.getChildAt(0)
        assertEquals("Fatma Demir - Ali Demir / Görüşüldü", newest.findViewById<TextView>(R.id.tv_durumtext).text.toString())

        // the call screen, kept behind the history, comes back when the activity is made anew
        controllers.getValue(main).recreate()
    }

    @Test
    fun theBranchsStudentsAreFoundByName() {
        val main = login("55555555550")
        val screen = main.open<SubeOgrencilerFragment>("099013")
        await { names(screen.findViewById<DialogsList>(R.id.dialogsListogrenciler)).contains("Ali Demir") } // the first class is listed first
        screen.findViewById<SearchView>(R.id.search_ogrenci).setQuery("elif", false)
        screen.findViewById<Button>(R.id.btn_search).performClick()
        // The wait needs a non-empty list that contains the searched name, so neither an empty
        // list nor one without the match ends it.
        val list = await { screen.findViewById<DialogsList>(R.id.dialogsListogrenciler).takeIf { l -> l.childCount > 0 && names(l).contains("Elif Demir") } }
        // Blank names and names ending in ")" are dropped before comparing, so only the plain
        // student rows are counted.
        assertEquals(listOf("Elif Demir"), names(list).filter { it.isNotBlank() && !it.endsWith(")") })
    }

    @Test
    fun theCallHistoryShowsWhoCalledWhomForWhom() {
        val main = login("11111111110")
        val screen = main.open<GecmisAramalarFragment>("099012")
        val row = await { screen.findViewById<RecyclerView>(R.id.rv_gecmisaramalar).getChildAt(0) }
        assertEquals("Ayşe Yılmaz", row.findViewById<TextView>(R.id.tv_arayanadsoyad).text.toString())
        val status = row.findViewById<TextView>(R.id.tv_durumtext)
        assertEquals("Fatma Demir - Ali Demir / Görüşüldü", status.text.toString())
        // The green text colour is asserted together with the Görüşüldü status on the same row.
        assertEquals(Color.parseColor("#66BB6A"), status.currentTextColor)
    }

    @Test
    fun aStudentsExamOpensItsFrontAndBackPages() {
        val main = login("33333333330")
        val screen = main.open<OgrenciSinavSonuclariFragment>("099007")
        val exam = await { screen.findViewById<RecyclerView>(R.id.rcv_sinavsonuclarim).getChildAt(0) }
        assertEquals("1. Deneme Sınavı", exam.findViewById<TextView>(R.id.sinavadi).text.toString())
        exam.findViewById<View>(R.id.cv_sinavsonuclarim).performClick()
        val pages = next(main, SinavSonuclariActivity::class.java)
        // The back page's image address is built on the test server's media path and handed over
        // in the ArkaYuzUrl extra.
        assertEquals("${server.url}/media/sinav-arka.png", pages.intent.getStringExtra("ArkaYuzUrl"))
        assertEquals(2, pages.findViewById<TabLayout>(R.id.tabs_onarka).tabCount)
        // The tab label is read from the tab's custom TextView rather than from the tab's own
        // text.
        assertEquals("Ön Yüz", (pages.findViewById<TabLayout>(R.id.tabs_onarka).getTabAt(0)!!.customView as TextView).text.toString())
    }
}
