/*
 * Shows one card per User in userList, each with a login button. Tapping a button asks
 * ApiRequests.farkliOturumAc to open a session for that user's tcKimlikNo. When the callback
 * returns the new user, it swaps the session users in SessionManager and restarts LoginActivity as
 * the root of a fresh task. Card backgrounds alternate by row position.
 */
package com.brimeren.dijitalayna.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.LoginActivity
import com.brimeren.dijitalayna.api.ApiRequests
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.User
import com.brimeren.dijitalayna.utils.ApplicationUtils

public class UserLoginAdapter(
    val userList: Array<User>
) :
    RecyclerView.Adapter<UserLoginAdapter.UserLoginViewHolder>() {
    private val TAG: String = "DA_" + UserLoginAdapter::class.java.simpleName


    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * The click listener resolves the user through userList at the position this holder was bound
     * with, and uses the context of the row's own view for the request and the navigation.
     */
    override fun onBindViewHolder(holder: UserLoginViewHolder, position: Int) {
        holder.txt_userName.text = userList[position].toString()
        holder.btn_userLogin.setOnClickListener {
            val context = holder.itemView.context
            loginWithUser(context, userList[position].tcKimlikNo)
        }

        // Even positions (0, 2, 4…) get the secondary background and odd positions (1, 3…) the
        // primary one, so adjacent rows always differ.
        if (position % 2 == 0) {
            holder.cv_userLogin.setBackgroundColor(holder.itemView.resources.getColor(R.color.cardivewItemSecondaryBackground))
        } else {


            holder.cv_userLogin.setBackgroundColor(holder.itemView.resources.getColor(R.color.cardivewItemPrimaryBackground))

        }
    }

    /**
     * Logs the request, then passes tc to the API call; the trailing lambda receives the resulting
     * user as `it`.
     */
    private fun loginWithUser(context: Context, tc: String) {
        ApplicationUtils.writeLog(TAG, "->loginWithUser(tc: $tc)")
        ApiRequests.farkliOturumAc(context, tc) {
            // kullanıcıyı yükleyip LoginActivity'ye yolluyoruz
            SessionManager.mainUser = SessionManager.currentUser
            SessionManager.currentUser = it

            // NEW_TASK together with CLEAR_TASK drops the existing activity stack, so
            // LoginActivity starts as the only activity and is told through the "UserHasChanged"
            // extra that the user was switched.
            context.startActivity(Intent(context, LoginActivity::class.java).putExtra("UserHasChanged",true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserLoginViewHolder /** parent: Ana layout */ {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.cardview_userlogin, parent, false)
        return UserLoginViewHolder(itemView)
    }

    /**
     * Views are looked up once, when the holder is created, and reused on every bind.
     */
    class UserLoginViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cv_userLogin = itemView.findViewById<CardView>(R.id.cv_userLogin)
        val txt_userName = itemView.findViewById<TextView>(R.id.txt_userName)
        val btn_userLogin = itemView.findViewById<Button>(R.id.btn_userLogin)

    }
}
