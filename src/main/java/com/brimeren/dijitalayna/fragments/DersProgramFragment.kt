/*
 * Shows a week's lesson schedule as seven day tabs, Monday to Sunday, around a selected date, with
 * one page per day that loads that day's lessons. onViewCreated sets the start date and, for
 * student and parent users, the student id, then builds the tabs. The back, forward and
 * date-picker controls move selectedDate and rebuild the tabs. Each rebuild refills fragmentList,
 * which the pager adapter reads to create PlaceholderFragment pages; each page fetches and shows
 * one day's entries.
 */
package com.brimeren.dijitalayna.fragments

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.adapters.DersProgramAdapter
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.BaseFragment
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.models.DersProgram
import com.brimeren.dijitalayna.utils.ApplicationUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DersProgramFragment : BaseFragment() {
    companion object {
        private const val TAG = "DA_DersProgramFragment"
        /**
         * Shared by all instances; when set, onViewCreated starts from this date instead of today.
         * It accepts a year-month-day text split by "-" (anything after a "T" is dropped) or by
         * "/".
         */
        var selectedDateFromCalendar: String? = null
    }

    var idOgr: String? = null

    private lateinit var selectedDate: Calendar
    /**
     * 86,400,000 as an Int; the largest offset used, six days, is 518,400,000 and still fits.
     */
    val DAY_IN_MS = 1000 * 60 * 60 * 24
    /**
     * Per tab: the label (day number, newline, first value from getDateWithName), the date passed
     * to the page, and the student id or null. Cleared and refilled by every initTabs call.
     */
    val fragmentList = ArrayList<Triple<String, String, String?>>()
    /**
     * Does nothing on any event; initTabs removes it before adding it so it stays registered only
     * once.
     */
    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {}

        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    /**
     * Gives view model factories that use default extras an empty set.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    override fun layoutRes() = R.layout.fragment_ders_program

    override fun controller() = "-"

    override fun title() = "Ders Programı"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        selectedDate = Calendar.getInstance()

        val selectedDateStr = selectedDateFromCalendar
        if (selectedDateStr != null) {
            // If the "-" split does not give exactly three parts, the "/" split is used; either
            // way the parts are read as year, month, day.
            var datePart = selectedDateStr.split("T")[0].split("-")

            if (datePart.size != 3) {
                datePart = selectedDateStr.split("/")
            }

            selectedDate = Calendar.getInstance()
            // Subtracts one because Calendar months are zero-based; the time of day stays at the
            // current time.
            selectedDate.set(datePart[0].toInt(), datePart[1].toInt() - 1, datePart[2].toInt())
        }

        // Only students and parents get a student id; for other types idOgr stays null and the
        // pages receive null.
        if (SessionManager.getSelectedUserType(requireContext()).idYetkigrup == UserType.OGRENCI || SessionManager.getSelectedUserType(
                requireContext()
            ).idYetkigrup == UserType.VELI) {
            val idogrenci: String?
            val selectedOgrenci = SessionManager.getSelectedOgrenci()
            if (selectedOgrenci == null) {
                // With no selected student, falls back to the logged-in user's own id; the !!
                // throws if there is no current user.
                idogrenci = SessionManager.getCurrentUser()!!.idogrenci
            } else {
                idogrenci = selectedOgrenci.idogrenci
            }
            idOgr = idogrenci
        }

        initDatePicker()

        requireView().findViewById<ImageButton>(R.id.imgbtn_back).setOnClickListener {
            // Moves a week back and opens the Monday page (index 0) rather than the selected
            // weekday.
            selectedDate.add(Calendar.WEEK_OF_YEAR, -1)
            initTabs(0)
        }

        requireView().findViewById<ImageButton>(R.id.imgbtn_forward).setOnClickListener {
            selectedDate.add(Calendar.WEEK_OF_YEAR, 1)
            initTabs(0)
        }
    }

    /**
     * Builds the tabs once for the starting date, then wires the date frame to a picker that opens
     * on selectedDate.
     */
    private fun initDatePicker() {
        initTabs(null)

        requireView().findViewById<FrameLayout>(R.id.fl_selectedDate)
            .setOnClickListener { v ->
                DatePickerDialog(
                    v.context,
                    { _, year, month, dayOfMonth ->
                        selectedDate = Calendar.getInstance()
                        // The picker's month is already zero-based, so it is passed to Calendar
                        // unchanged.
                        selectedDate.set(year, month, dayOfMonth)
                        // Null makes initTabs open the picked weekday's page.
                        initTabs(null)
                    },
                    selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE)
                ).show()
            }
    }

    private fun initTabs(whichTab: Int?) {
        // Turns Calendar's Sunday=1 numbering into Monday=1 through Sunday=7: Wednesday gives
        // 4-1=3, Sunday gives 0 and becomes 7.
        var currentDay = selectedDate.get(Calendar.DAY_OF_WEEK) - 1

        if (currentDay == 0) {
            currentDay = 7
        }

        fragmentList.clear()

        var gun1 = ""
        var gun7 = ""
        for (i in 1..7) {
            // Steps back to the week's Monday and forward from there. For Wednesday (3), i=1
            // subtracts 2 days and i=7 adds 4 days, giving Sunday.
            val tabTime = selectedDate.timeInMillis - (1 * DAY_IN_MS * (currentDay - i))

            val date = Date(tabTime)

            val customDate = ApplicationUtils.getDateWithName(date)

            val sectionDate = customDate[1]
            val tabName = ApplicationUtils.getDateAsText(sectionDate)
            // The third "-" part of sectionDate is the day of month; toInt drops a leading zero.
            val day = sectionDate.split("-")[2].toInt()

            if (i == 1) gun1 = tabName
            if (i == 7) gun7 = tabName

            // Written on every pass, but only after i=7 are both ends filled in.
            requireView().findViewById<TextView>(R.id.txt_selectedDate).text = "$gun1 - $gun7"

            fragmentList.add(
                Triple(
                    "${day}\n${customDate[0]}",
                    sectionDate,
                    idOgr
                )
            )
        }

        // A new adapter is set on every rebuild, so all seven pages are created again for the new
        // week.
        requireView().findViewById<ViewPager2>(R.id.vp_dersprogram).adapter =
            ViewPagerAdapter(fragmentList, childFragmentManager, viewLifecycleOwner.lifecycle)

        // Attached again on each rebuild; each tab takes its label from the matching fragmentList
        // entry.
        TabLayoutMediator(
            requireView().findViewById(R.id.tabs_gunler),
            requireView().findViewById(R.id.vp_dersprogram)
        ) { tab, position ->
            tab.text = fragmentList[position].first
        }.attach()

        val tabs = requireView().findViewById<TabLayout>(R.id.tabs_gunler)

        requireView().findViewById<TabLayout>(R.id.tabs_gunler)
            .removeOnTabSelectedListener(onTabSelectedListener)

        tabs.addOnTabSelectedListener(onTabSelectedListener)

        // currentDay - 1 maps Monday to Sunday onto pages 0 to 6. The page is chosen only after
        // the delay, not straight after the adapter swap, and only while the view still exists.
        requireView().findViewById<ViewPager2>(R.id.vp_dersprogram).postDelayed({
            if (whichTab == null) {
                view?.findViewById<ViewPager2>(R.id.vp_dersprogram)?.currentItem =
                    currentDay - 1
            } else {
                view?.findViewById<ViewPager2>(R.id.vp_dersprogram)?.currentItem = whichTab
            }
        }, 100)
    }

    /**
     * One day's page: shows the lessons for the date and student id given to newInstance.
     */
    class PlaceholderFragment : Fragment() {
        /**
         * Starts empty and is filled from the API callback after the view is created.
         */
        val dersProgramAdapter = DersProgramAdapter()

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val rootView = inflater.inflate(R.layout.dersprogram_fragment_tab_page, container, false)

            rootView.findViewById<RecyclerView>(R.id.rcv_dersprogramliste).apply {
                // use this setting to improve performance if you know that changes
                // in content do not change the layout size of the RecyclerView
                setHasFixedSize(true)
                // use a linear layout manager
                layoutManager = LinearLayoutManager(context)

                adapter = dersProgramAdapter
            }

            // Runs on every view creation, so a recreated page fetches its day again.
            getDersProgramListWithDate(rootView.context)

            return rootView
        }

        override val defaultViewModelCreationExtras: CreationExtras
            get() = CreationExtras.Empty

        companion object {
            /**
             * The fragment argument representing the section date for a fragment.
             */
            private const val ARG_SECTION_DATE = "section_date"
            /**
             * Holds the student id, which can be null for teachers and other users.
             */
            private const val ARG_OGR_ID = "ogrenci_id"

            /**
             * Returns a new instance of this fragment for the given section
             * date and student id.
             */
            @JvmStatic
            fun newInstance(sDate: String, sOgr: String?): PlaceholderFragment {
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putString(ARG_SECTION_DATE, sDate)
                args.putString(ARG_OGR_ID, sOgr)
                fragment.arguments = args
                return fragment
            }
        }

        @SuppressLint("SimpleDateFormat")
        fun getDersProgramListWithDate(context: Context) {
            // The !! relies on newInstance always storing the date; a page built without it throws
            // here.
            val date = arguments?.getString(ARG_SECTION_DATE)!!

            val selectedOgrenci = arguments?.getString(ARG_OGR_ID)

            // -- Debug log
            ApplicationUtils.writeLog(
                TAG,
                "->getDersProgramList(date: $date, selectedOgrenci: $selectedOgrenci)"
            )

            // Students and parents load by student id, teachers by the logged-in session; other
            // user types load nothing.
            when (SessionManager.getSelectedUserType(context).idYetkigrup) {
                UserType.VELI, UserType.OGRENCI -> {
                    // Without a student id no request is sent and the page stays empty.
                    if (selectedOgrenci != null) {
                        ApiRequests.ogrenciDersProgramiGetirByDate(
                            date,
                            selectedOgrenci,
                            context
                        ) { dersProgramList ->
                            if (dersProgramList != null) {
                                // Keeps the first entry for each dersSaat: entries with dersSaat
                                // 1, 1, 2 leave the first 1 and the 2.
                                val oldList = dersProgramList.toMutableList()

                                var newList = ArrayList<DersProgram>()

                                val season = HashSet<Any?>()

                                for (dersProgram in oldList) {
                                    if (season.add(dersProgram.dersSaat)) {
                                        newList.add(dersProgram)
                                    }
                                }

                                newList = newList.toTypedArray()?.toMutableList() as ArrayList<DersProgram>

                                // Rewrites the page date from yyyy-MM-dd to dd.MM.yyyy on every
                                // kept entry; parse throws a ParseException if the date does not
                                // match the first pattern.
                                val oldSdf = SimpleDateFormat("yyyy-MM-dd")
                                val newSdf = SimpleDateFormat("dd.MM.yyyy")
                                for (i in newList.indices) {
                                    val dateStr = newSdf.format(oldSdf.parse(date))

                                    newList[i].tarih = dateStr
                                }

                                dersProgramAdapter.updateList(newList.toTypedArray())
                            }
                        }
                    }
                }

                // Same dedupe and date rewrite as the student branch, but no student id is needed.
                UserType.OGRETMEN -> {
                    ApiRequests.ogretmenDersProgramiGetirByDate(date, context) { dersProgramList ->
                        if (dersProgramList != null) {
                            val oldList = dersProgramList.toMutableList()

                            var newList = ArrayList<DersProgram>()

                            val season = HashSet<Any?>()

                            for (dersProgram in oldList) {
                                if (season.add(dersProgram.dersSaat)) {
                                    newList.add(dersProgram)
                                }
                            }

                            newList = newList.toTypedArray()?.toMutableList() as ArrayList<DersProgram>

                            val oldSdf = SimpleDateFormat("yyyy-MM-dd")
                            val newSdf = SimpleDateFormat("dd.MM.yyyy")
                            for (i in newList.indices) {
                                val dateStr = newSdf.format(oldSdf.parse(date))

                                newList[i].tarih = dateStr
                            }

                            dersProgramAdapter.updateList(newList.toTypedArray())

                            // Only teacher lists get a listener, and only after a non-null list
                            // has been loaded.
                            dersProgramAdapter.setListener(DersProgramListener(context, this))
                        }
                    }
                }

                else -> {

                }
            }
        }
    }

    /**
     * fList is the host's fragmentList, so the page count and page arguments follow its latest
     * refill.
     */
    class ViewPagerAdapter(
        val fList: ArrayList<Triple<String, String, String?>>,
        fm: FragmentManager,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(fm, lifecycle) {
        override fun getItemCount(): Int {
            return fList.size
        }

        override fun createFragment(position: Int): Fragment {
            // Passes the tab's date and student id; the label is used only by the tab mediator.
            return PlaceholderFragment.newInstance(fList[position].second, fList[position].third)
        }
    }
}
