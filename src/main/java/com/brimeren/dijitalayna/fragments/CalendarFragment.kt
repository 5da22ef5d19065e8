/*
 * Shows a month calendar with the user's events and absences for the month in view, and opens the
 * screens for creating, editing or inspecting them. Loading starts in getEvents, which clears the
 * shared lists and the calendar's decorators and then asks the server for the whole month in
 * getEtkinlikListByDate. That request's callback fills the lists, paints dots and markers on the
 * calendar and rebuilds the grouped list under headers for absences, upcoming events and past
 * events. Tapping a day only filters the lists already loaded, so a month must be loaded before
 * day taps show anything. The companion fields carry the shown month and the event being prepared
 * over to the next screen.
 */
package com.brimeren.dijitalayna.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.adapters.DevamsizlikItem
import com.brimeren.dijitalayna.adapters.EtkinlikItem
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.calendar.decorators.MultipleDotDecorator
import com.brimeren.dijitalayna.calendar.decorators.OneDayDecorator
import com.brimeren.dijitalayna.models.CalendarRvHeaderItem
import com.brimeren.dijitalayna.models.Devamsizlik
import com.brimeren.dijitalayna.models.TakvimEtkinlik
import com.brimeren.dijitalayna.utils.ApplicationUtils
import com.quavatra.techlib.utils.AppUtils
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class CalendarFragment : BaseFragment() {
    private val TAG = "DA_CalendarFragment"
    /**
     * Holds every event of the month in view, sorted by start; getEvents empties it before each
     * load, and day taps and the dot decorators read from it.
     */
    var alldayListEtkinlik: MutableList<TakvimEtkinlik> = mutableListOf()
    /**
     * Holds every absence of the month in view, sorted by date; emptied in getEvents and read by
     * the day-tap filter.
     */
    var alldayListDevamsizlik: MutableList<Devamsizlik> = mutableListOf()
    /**
     * Calendar days of the loaded absences; the red marker decorator is built from this list.
     */
    private var calendarDayListDevamsizlik: MutableList<CalendarDay> = mutableListOf()
    private var randevuDayList: MutableList<CalendarDay> = mutableListOf()
    private var conflictingDayList: MutableList<CalendarDay> = mutableListOf()
    /**
     * Format of the month range sent to the server, day first with dots.
     */
    private val SENDDATEFORMAT = "dd.MM.yyyy"
    /**
     * Format of event start and end dates as received, used both for the dot decorators and for
     * sorting events into upcoming and past.
     */
    internal val RECEIVEDDATEFORMAT = "yyyy/MM/dd"
    /**
     * Format of absence dates as received; the time part is read but dropped when the day is
     * turned into a CalendarDay.
     */
    internal val RECEIVEDDATEFORMATDEVAMSIZLIK = "yyyy-MM-dd'T'HH:mm:ss"

    @SuppressLint("SimpleDateFormat")
    private var formatter = SimpleDateFormat("yyyy/MM/dd")
    private var devamsizlikFormatter = SimpleDateFormat(RECEIVEDDATEFORMATDEVAMSIZLIK)

    /**
     * No creation extras are handed to view model factories for this fragment.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    /**
     * One adapter instance lives for the whole fragment; each load or day tap clears it and adds
     * new sections instead of replacing it.
     */
    var adapter: GroupAdapter<GroupieViewHolder> = GroupAdapter()

    override fun controller(): String {
        return "Etkinlik"
    }

    override fun layoutRes(): Int {
        return R.layout.fragment_calendar
    }

    override fun title(): String {
        return "Ajandam"
    }

    /**
     * Wires the list to the shared adapter first, then the add button and the calendar, and only
     * then starts the first load, because getEvents reads the calendar's current date, which
     * initCalendar sets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.writeLog(TAG, "->onViewCreated()")

        requireView().findViewById<RecyclerView>(R.id.rcw_calendar).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(baseActivity)
            adapter = this@CalendarFragment.adapter
        }

        initAddEvent()
        initCalendar()
        getEvents()
    }

    private fun toggleYeniEtkinlikButton(list: MutableList<TakvimEtkinlik>) {
    }

    /**
     * Adds a header row, then a single row that shows the whole absence list; gunFrom and gunTo
     * carry the loaded month range when called after a load and stay null for a single day. An
     * empty list adds nothing, not even the header. Tapping the row opens the timetable at the
     * first absence's date.
     */
    private fun addDevamsizlikItemToAdapter(
        list: MutableList<Devamsizlik>,
        gunFrom: String? = null,
        gunTo: String? = null
    ) {
        if (list.isNotEmpty()) {
            val section = Section()
            section.setHeader(CalendarRvHeaderItem("Devamsızlık", 1))

            // The section holds only the header; the item rows are added to the adapter directly
            // after it, so they appear under the header.
            adapter.add(section)
            adapter.add(DevamsizlikItem(list, gunFrom, gunTo) { _, _ ->
                devamsizlikClickHandler(list[0].tarih)
            })
        }
    }

    /**
     * Adds a header with the given title, then one row per event, each wired to edit on one click
     * callback and to the cancel dialog on the other; an empty list adds nothing.
     */
    private fun addEtkinlikItemToAdapter(list: List<TakvimEtkinlik>, title: String) {
        if (list.isNotEmpty()) {
            val section = Section()
            section.setHeader(CalendarRvHeaderItem(title))

            adapter.add(section)
            list.forEach { etkinlik ->
                adapter.add(EtkinlikItem(etkinlik, { _, _ ->
                    editClickHandler(etkinlik)
                }) { _, view ->
                    deleteClickHandler(view.context, etkinlik)
                })
            }
        }
    }

    /**
     * Set when a month load starts and reset when its answer arrives, so month changes or title
     * taps during a pending request do not start a second one.
     */
    var continuousRequest: Boolean = false

    /** Today's marker, which stays when a month's decorators are replaced. */
    private var todayDecorator: OneDayDecorator? = null

    /**
     * Loads everything for the month that contains the given day. For a day in month 3, Calendar
     * takes month index 2, because Calendar months count from zero while CalendarDay months count
     * from one.
     */
    private fun getEtkinlikListByDate(
        day: CalendarDay
    ) {
        val date = Calendar.getInstance().apply {
            set(day.date.year, day.date.monthValue - 1, day.date.dayOfMonth)
        }

        // Element 0 is used as the first day and element 1 as the last day of the month, both sent
        // in the day-first format.
        val monthFirstLastDays = ApplicationUtils.getMonthFirstLastDays(date)
        val mFrom = ApplicationUtils.getDateAsString(monthFirstLastDays[0], SENDDATEFORMAT)
        val mTo = ApplicationUtils.getDateAsString(monthFirstLastDays[1], SENDDATEFORMAT)

        // The callback receives nullable event and absence lists; either may be null, and each is
        // handled on its own.
        ApiRequests.etkinlikGetir(mFrom, mTo, requireActivity()) { etkinlikList, devamsizlikList ->
            continuousRequest = false
            // the answer may come after the user has left the screen, which loads the month again on return
            if (view == null) return@etkinlikGetir
            devamsizlikList?.run {
                AppUtils.writeLog(TAG, "etkinlikGetir() resp devamsizlik size: $size")
                alldayListDevamsizlik.addAll(this.sortedBy {
                    ApplicationUtils.getDateAsValue(
                        it.tarih,
                        null
                    )
                })
                forEach {
                    try {
                        // Each absence date becomes a CalendarDay; Calendar.MONTH is zero-based,
                        // so one is added back. A date that fails to parse is logged and left out
                        // of the red markers, but stays in the list shown below.
                        val formatter = devamsizlikFormatter.parse(it.tarih)

                        val cal = Calendar.getInstance()
                        cal.setTime(formatter)
                        val year = cal[Calendar.YEAR]
                        val month = cal[Calendar.MONTH] + 1
                        val day = cal[Calendar.DAY_OF_MONTH]

                        calendarDayListDevamsizlik.add(
                            CalendarDay(
                                year,
                                month,
                                day
                            )
                        )
                    } catch (e: ParseException) {
                        AppUtils.writeEx(TAG, "etkinlikGetir() onResponse() ex:", e)
                    }
                }
            }
                ?: AppUtils.writeLog(TAG, "etkinlikGetir() resp devamsizlik empty")
            // Events are appended sorted by start date and dot decorators are drawn for them
            // before the absence marker is added.
            etkinlikList?.run {
                alldayListEtkinlik.addAll(
                    this.sortedBy {
                        ApplicationUtils.getDateAsValue(
                            it.basTarih!!,
                            null
                        )
                    })
                addEtkinlikDecorators()
            }

            toggleYeniEtkinlikButton(alldayListEtkinlik)

            // Red markers for every absence day of the month, added next to today's marker and the
            // event dots.
            val devamsizlikDecorator = OneDayDecorator(
                requireActivity(),
                calendarDayListDevamsizlik,
                resources.getColor(R.color.material_red_700)
            )
            requireActivity().runOnUiThread {
                requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar)
                    ?.addDecorator(devamsizlikDecorator)

                requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar)?.adapter?.invalidateDecorators()
                // The grouped list is emptied here so the sections below are built fresh for the
                // whole month.
                adapter.clear()
            }

            // A copy, so the shown item keeps its absences when a month change clears the list.
            val addListItemDevamsizlik = ArrayList(alldayListDevamsizlik)
            // Counts an event as upcoming when its end plus one day is after today, meaning it
            // has not ended yet, so an event from yesterday to tomorrow is upcoming too.
            val gelecekEtkinlikler = alldayListEtkinlik.filter { etkinlik ->
                val date = LocalDate.parse(
                    etkinlik.bitTarih,
                    DateTimeFormatter.ofPattern(RECEIVEDDATEFORMAT)
                ).plusDays(1)
                CalendarDay.today().isBefore(CalendarDay.from(date))
            }
            // An event counts as past only when its end is before today; one ending today has end
            // plus one day after today, so it is upcoming, and the two filters never both take the
            // same event.
            val gecmisEtkinlikler = alldayListEtkinlik.filter { etkinlik ->
                val date = LocalDate.parse(etkinlik.bitTarih, DateTimeFormatter.ofPattern(RECEIVEDDATEFORMAT))
                CalendarDay.today().isAfter(CalendarDay.from(date))
            }

            // Sections are added in this order, so absences come first, then upcoming, then past
            // events.
            addDevamsizlikItemToAdapter(addListItemDevamsizlik, mFrom, mTo)
            addEtkinlikItemToAdapter(gelecekEtkinlikler, "Gelecek Etkinlikler")
            addEtkinlikItemToAdapter(gecmisEtkinlikler, "Geçmiş Etkinlikler")

            requireActivity().runOnUiThread {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Asks the user to confirm cancelling the event; the listener from deleteConfirmListener gets
     * the event, the context and this fragment.
     */
    fun deleteClickHandler(context: Context, t: TakvimEtkinlik) {
        AppUtils.showDialog(context, "Uyarı",
            "Etkinliği iptal etmek istediğinize emin misiniz?", true,
            "Evet", deleteConfirmListener(t, context, this)
        )
    }

    /**
     * The date is stored on the timetable fragment's companion before it is opened, so the new
     * screen can read which day was chosen.
     */
    fun devamsizlikClickHandler(tarih: String) {
        DersProgramFragment.selectedDateFromCalendar = tarih

        (activity as? MainActivity)?.setFragmentToContainer(DersProgramFragment(), true)
    }

    /**
     * The event and the edit flag are set before the create screen opens, so that screen finds
     * them in this companion.
     */
    fun editClickHandler(t: TakvimEtkinlik) {
        preparedEtkinlik = t
        isEditMode = true

        (activity as? MainActivity)?.setFragmentToContainer(EtkinlikOlusturFragment(), true)
    }

    /**
     * Starts a month load only when the fragment is attached, no load is pending and the calendar
     * has a current date; otherwise the call does nothing.
     */
    fun getEvents() {
        if (activity != null && isAdded) {
            if (!continuousRequest) {
                if (requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar).currentDate != null) {
                    continuousRequest = true
                    val calDt =
                        requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar).currentDate
                    // Stored in the companion so a recreated fragment opens on the same month.
                    lastSelectedDay = calDt
                    requireView().findViewById<RecyclerView>(R.id.rcw_calendar).adapter = adapter
                    requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar)
                        .clearSelection()
                    requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar)
                        .apply {
                            // Removes every decorator except today's marker by identity, so old
                            // event dots and absence markers go away.
                            dayViewDecorators.retainAll { it === todayDecorator }
                            // Inside this apply block `adapter` is the calendar's own pager
                            // adapter, not the fragment's GroupAdapter. The emptied decorator list,
                            // which keeps only today's marker, is handed to it so the previous
                            // month's dots and markers go away before new ones are added.
                            val pagerAdapter = adapter
                            pagerAdapter.decorators = this.dayViewDecorators
                            pagerAdapter.invalidateDecorators()
                        }
                    // All month lists are emptied before the request, so answers append to empty
                    // lists and a reload does not double the entries.
                    alldayListEtkinlik.clear()
                    alldayListDevamsizlik.clear()
                    calendarDayListDevamsizlik.clear()
                    randevuDayList.clear()
                    adapter.notifyDataSetChanged()
                    getEtkinlikListByDate(calDt)
                }
            }
        }
    }

    /**
     * The new event gets the selected day, or today when none is selected, as both start and end;
     * month and day are not zero-padded, so day five of month three is written as -3-5.
     */
    private fun initAddEvent() {
        requireView().findViewById<Button>(R.id.btnYeniEtkinlikOlustur)?.setOnClickListener {
            val selectedDate =
                requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar)
                    ?.selectedDate
            val selectedDateAsString = selectedDate?.run {
                "${date.year}-${date.monthValue}-${date.dayOfMonth}"
            } ?: "${CalendarDay.today().date.year}-${CalendarDay.today().date.monthValue}-${CalendarDay.today().date.dayOfMonth}"

            preparedEtkinlik =
                TakvimEtkinlik(null, null, null, null, selectedDateAsString, selectedDateAsString, null, null, null)

            isEditMode = false

            (activity as? MainActivity)?.setFragmentToContainer(EtkinlikOlusturFragment(), true)
        }

    }

    /**
     * Opens on the remembered month, or on the current month the first time, and marks today with
     * a blue decorator that is kept in todayDecorator so month reloads keep it.
     */
    private fun initCalendar() {
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar)?.also { mcv ->
            requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar).currentDate =
                lastSelectedDay ?: CalendarDay.today()

            requireActivity().runOnUiThread {
                mcv.addDecorator(
                    OneDayDecorator(
                        requireActivity(),
                        mutableListOf(CalendarDay.today()),
                        resources.getColor(R.color.md_light_blue_700)
                    ).also { todayDecorator = it }
                )
                (mcv.adapter).invalidateDecorators()
            }

            // A day tap does not call the server; it filters the loaded month lists with the two
            // predicates, sorts by date and rebuilds the list under a single Etkinlikler header.
            mcv.setOnDateChangedListener { _, date, _ ->
                // This event is to show details the clicked day
                val devamsizlikList =
                    alldayListDevamsizlik.filter(devamsizlikPredicate(this, date)).sortedBy {
                        ApplicationUtils.getDateAsValue(
                            it.tarih,
                            null
                        )
                    }.toMutableList()

                val etkinlikList =
                    alldayListEtkinlik.filter(etkinlikPredicate(this, date)).sortedBy {
                        ApplicationUtils.getDateAsValue(
                            it.basTarih!!,
                            null
                        )
                    }.toMutableList()

                toggleYeniEtkinlikButton(etkinlikList)

                adapter.clear()
                addDevamsizlikItemToAdapter(devamsizlikList)
                addEtkinlikItemToAdapter(etkinlikList, "Etkinlikler")
                adapter.notifyDataSetChanged()
            }

            // Tapping the title or moving to another month drops the day selection and reloads the
            // month now in view.
            mcv.setOnTitleClickListener {
                mcv.clearSelection()
                getEvents()
            }

            mcv.setOnMonthChangedListener { _, _ ->
                mcv.clearSelection()
                getEvents()
            }
        }
    }

    /**
     * Draws one multi-dot decorator per day, with one colour per event on that day, taken from the
     * event's renk field.
     */
    fun addEtkinlikDecorators() {
        // Collects the colours of all events falling on each day
        val dates: MutableMap<Date, MutableList<Int>> = mutableMapOf()
        alldayListEtkinlik.forEach {
            val beginCal = Calendar.getInstance()
            beginCal.time = formatter.parse(it.basTarih)
            var beginOfDate: Date = beginCal.time

            val enCal = Calendar.getInstance()
            enCal.time = formatter.parse(it.bitTarih)
            val endOfDate: Date = enCal.time

            // Walks every day from start to end inclusive; an event from day 3 to day 5 adds its
            // colour to three days. Parsed dates are midnight and stepping by a day keeps them at
            // midnight, so the same day from two events is one map key and its colour list grows
            // to two entries.
            while (beginOfDate <= endOfDate) {
                if (dates.contains(beginOfDate)) dates[beginOfDate]?.add(Color.parseColor(it.renk))
                else dates[beginOfDate] = mutableListOf(Color.parseColor(it.renk))
                beginCal.add(Calendar.DAY_OF_MONTH, 1)
                beginOfDate = beginCal.time
            }
        }

        // Each map key is turned back into a CalendarDay through the received format, again adding
        // one to the zero-based Calendar month.
        dates.forEach { (date, _) ->
            val dayCalendar = Calendar.getInstance()
            dayCalendar.time = formatter.parse(
                ApplicationUtils.getDateAsString(
                    date, RECEIVEDDATEFORMAT
                )
            )
            val dateDay = CalendarDay(
                dayCalendar.get(Calendar.YEAR),
                dayCalendar.get(Calendar.MONTH) + 1,
                dayCalendar.get(Calendar.DAY_OF_MONTH)
            )

            val multipleDotDecorator = MultipleDotDecorator(
                requireActivity(), dateDay, dates[date]!!.toList()
            )
            requireView().findViewById<MaterialCalendarView>(R.id.calendarView_calendar)
                ?.addDecorator(multipleDotDecorator)
        }
    }

    companion object {
        /**
         * Kept in the companion so the last shown month outlives this fragment instance.
         */
        private var lastSelectedDay: CalendarDay? = null
        /**
         * The event handed to EtkinlikOlusturFragment: a blank one dated on the chosen day when
         * adding, or the tapped event when editing.
         */
        var preparedEtkinlik: TakvimEtkinlik? = null
        /**
         * True when the create screen is opened from an event row, false when it is opened from
         * the add button.
         */
        var isEditMode: Boolean = false
    }

}
