/*
 * Shows one person to call and starts the call flow for them. The person arrives as a serialized
 * argument, and onViewCreated copies its phone, name, tcNo and subePhone into callManager.
 * onActivityCreated then reads the name back into the view and wires the start button to open the
 * reason dialog with the copied tcNo. This relies on onViewCreated running before
 * onActivityCreated, so the fields are set before they are read.
 */
package com.brimeren.dijitalayna.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.viewmodel.CreationExtras
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.call.PhoneCallBaseFragment
import com.brimeren.dijitalayna.models.UserByFilter
import com.quavatra.techlib.utils.AppUtils

class SingleCallFragment(): PhoneCallBaseFragment(){
    // The person travels in the arguments, which the fragment manager hands back to the
    // no-argument constructor when it re-creates this fragment.
    constructor(callPerson: UserByFilter) : this() {
        arguments = Bundle().apply { putSerializable("callPerson", callPerson) }
    }
    /**
     * Read again from the arguments on every access; this throws if there are no arguments, and
     * the cast fails if the stored value is not a UserByFilter.
     */
    private val callPerson get() = requireArguments().getSerializable("callPerson") as UserByFilter
    private val TAG = "DA_SingleCallFragment"

    override fun saveState() = true

    override fun title(): String {
        return "Arama"
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() {return CreationExtras.Empty}

    override fun layoutRes(): Int {
        return R.layout.fragment_single_call
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppUtils.writeLog(TAG,"->onActivityCreated()")

        val personName = view!!.findViewById<TextView>(R.id.txt_personName)
        personName.text = callManager?.toName

        val btnArama = view!!.findViewById<CardView>(R.id.ll_startCall)
        btnArama.setOnClickListener {

            // If callManager is null or toTcNo was never set, the ?. chain yields null and the !!
            // throws.
            AramaSebebiDialogGoster(callManager?.toTcNo!!)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        callManager?.toPhone = callPerson.phone
        // The shown name is whatever UserByFilter.toString returns.
        callManager?.toName = callPerson.toString()
        callManager?.toTcNo = callPerson.tcNo
        callManager?.subePhone = callPerson.subePhone


    }
}
