/*
 * Gives each screen a common base: a subclass supplies its layout, title and controller.
 * onCreateView inflates layoutRes, and onViewCreated then calls editToolbar, which labels the
 * hosting MainActivity toolbar and makes tapping it navigate back. baseActivity is set only
 * between onAttach and onDetach.
 */
package com.brimeren.dijitalayna.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import com.brimeren.dijitalayna.MainActivity
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.fragments.AnasayfaFragment

abstract class BaseFragment : Fragment() {
    abstract fun controller(): String
    abstract fun title(): String
    abstract fun layoutRes(): Int
    protected var baseActivity: AppCompatActivity? = null

    /**
     * Nothing happens unless the host is MainActivity. The subtitle reads as the user followed by
     * the selected type name in parentheses. Tapping anywhere on the toolbar pops the back stack,
     * or opens AnasayfaFragment when the stack is empty.
     */
    fun editToolbar() {
        val act = activity as? MainActivity
        if (act != null) {
            act.findViewById<Toolbar>(R.id.bToolbar).title = title()
            act.findViewById<Toolbar>(R.id.bToolbar).subtitle =
                "${SessionManager.currentUser}(${SessionManager.getSelectedUserType(requireContext()).yetkiad})"
            act.findViewById<Toolbar>(R.id.bToolbar).setLogo(R.drawable.ic_action_back)

            act.findViewById<Toolbar>(R.id.bToolbar).setOnClickListener {
                if (act.supportFragmentManager.backStackEntryCount > 0) {

                    act.supportFragmentManager.popBackStack()
                } else {
                    act.setFragmentToContainer(AnasayfaFragment(), true)
                }
            }
        }
    }

    /**
     * View model factories get empty extras, so no fragment arguments or saved-state keys reach
     * them this way.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not an AppCompatActivity.
        baseActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(layoutRes(), container, false)
    }


    override fun onDetach() {
        super.onDetach()
        baseActivity = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editToolbar()
    }
}
