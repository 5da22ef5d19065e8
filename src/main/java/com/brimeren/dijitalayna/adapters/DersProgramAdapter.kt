/*
 * Shows a timetable of lessons as cards in a RecyclerView and sends teacher taps to the matching
 * screen. Items live in a nullable array that updateList replaces whole and editList changes one
 * slot at a time, and each change is followed by the matching notify call. onBindViewHolder fills
 * each card according to the selected user type and sets a click handler that does something only
 * for teachers. Study-session rows open a choice dialog, and the delete callback set in the
 * constructor or through setListener receives the position and item from that dialog.
 */
package com.brimeren.dijitalayna.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.MufredatActivity
import com.brimeren.dijitalayna.activities.YoklamaActivity
import com.brimeren.dijitalayna.base.session.SessionManager
import com.brimeren.dijitalayna.base.session.UserType
import com.brimeren.dijitalayna.models.DersProgram
import java.text.SimpleDateFormat

/**
 * A null list counts as zero items. The callback gets the adapter position paired with the row's
 * item, both captured when the card was bound.
 */
class DersProgramAdapter(
    var dersprogramList: Array<DersProgram>? = null,
    var onDeleteEtutClick: ((Pair<Int, DersProgram>) -> Unit)? = null
) : RecyclerView.Adapter<DersProgramAdapter.DersProgramViewHolder>() {

    class DersProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        internal var cv: CardView
        internal var dersSaat: TextView
        internal var konular: TextView
        internal var sinifAd: TextView
        internal var basBit: TextView
        internal var btnDelete: FrameLayout
        init {
            cv = itemView.findViewById<View>(R.id.cv_dersprogram) as CardView
            dersSaat = itemView.findViewById(R.id.id_derssaat)
            konular = itemView.findViewById(R.id.txt_konular)
            sinifAd = itemView.findViewById(R.id.id_sinif)
            basBit = itemView.findViewById(R.id.id_basbit)
            btnDelete = itemView.findViewById(R.id.btn_delete)

        }

    }

    override fun getItemCount(): Int {
        // A null array yields 0, so the adapter can exist before any data arrives.
        return if(dersprogramList  == null) 0 else dersprogramList!!.size

    }

    fun setListener(listener: (Pair<Int, DersProgram>) -> Unit) {
        onDeleteEtutClick = listener
    }

    fun updateList(list: Array<DersProgram>) {
        this.dersprogramList = list
         notifyDataSetChanged()
     }
    /**
     * pos must be a valid index of the current array. When the array is null nothing is stored,
     * but the change notification still goes out.
     */
    fun  editList(pos: Int, newItem : DersProgram){
        if(dersprogramList!=null)
            dersprogramList!![pos] = newItem
        notifyItemChanged(pos)
    }
    override fun onBindViewHolder(dpViewHolder: DersProgramViewHolder, pos: Int) {
        // Stores the position as a string on the card's root view.
        dpViewHolder.itemView.tag = ""+pos
        val selectedUserType = SessionManager.getSelectedUserType(dpViewHolder.konular.context)

        // Returns before binding when either the list or the slot at pos is null.
        if(dersprogramList?.get(pos)==null) return
            dpViewHolder.dersSaat.text = dersprogramList!![pos].dersSaat+".Ders"
        // durumId 1 paints the hour red and every other value paints it black. Both colours are
        // set every time because holders are reused for other rows.
        if(dersprogramList?.get(pos)?.durumId == 1)
            dpViewHolder.dersSaat.setTextColor(Color.RED)
         else
             dpViewHolder.dersSaat.setTextColor(Color.BLACK)

        // Teachers see the topics and the class name followed by the lesson in parentheses, so
        // "10A" with lesson "Mat" shows "10A (Mat)". Other users see the teacher name and the
        // lesson only.
        if (selectedUserType.idYetkigrup == UserType.OGRETMEN) {
            dpViewHolder.konular.text = dersprogramList!![pos].konular
            var dersSinifName = dersprogramList!![pos].sinifAd
            if(!dersprogramList!![pos].ders.isNullOrEmpty())
                dersSinifName += " (" + dersprogramList!![pos].ders + ")"
            dpViewHolder.sinifAd.text =  dersSinifName
        } else {
            dpViewHolder.konular.text = dersprogramList!![pos].ogretmenName
            if(dersprogramList!![pos].ders.isNotEmpty())
                dpViewHolder.sinifAd.text = dersprogramList!![pos].ders
            else
                dpViewHolder.sinifAd.text = ""

        }
        // A null or blank range hides the view. Otherwise the view is made visible again, since a
        // recycled holder may have been hidden earlier.
        if(dersprogramList!![pos].basBit.isNullOrBlank()) {
            dpViewHolder.basBit.visibility = View.GONE
        }
        else{
            dpViewHolder.basBit.visibility = View.VISIBLE
            dpViewHolder.basBit.text = dersprogramList!![pos].basBit
        }

        // The delete button stays hidden on every card, so deletion is reachable only through the
        // dialog.
        dpViewHolder.btnDelete.visibility = View.GONE
        // The lambda captures pos at bind time and reads the array again when tapped, so it sees
        // whatever item sits in that slot then.
        dpViewHolder.cv.setOnClickListener {
            if(selectedUserType.idYetkigrup == UserType.OGRETMEN) {
                // A nonzero isEtut shows the choice dialog and returns, which skips the navigation
                // below.
                if(dersprogramList!![pos].isEtut != 0) {
                    val df = SimpleDateFormat("dd.MM.yyyy")
                    val etutDate = df.parse(dersprogramList!![pos].tarih)
                    if (dersprogramList!![pos].isEtut != 0) {
                        showEtutSelectDialog(dpViewHolder.itemView.context, Pair(pos, dersprogramList!![pos]))
                        return@setOnClickListener
                    }
                }
               // An empty class name or "-" makes the tap do nothing.
               if(dersprogramList!![pos].sinifAd.length > 0 && dersprogramList!![pos].sinifAd != "-") {
                    val subString = dersprogramList!![pos].sinifAd.take(2)
                    // "MZ" classes count as level 13; otherwise the level is the numeric prefix
                    var sinifDerece: Int ? = if(subString=="MZ") 13 else try { subString.toInt() } catch (e: Exception) { null }

                    // A known level opens the curriculum screen with the class id, level, lesson
                    // and hour. A null level opens the attendance screen with the date instead.
                    // Extra keys are case-sensitive and differ in case between these two branches.
                    sinifDerece?.let{
                        val intent = Intent(
                            dpViewHolder.konular.context, MufredatActivity::class.java
                        )
                        intent.putExtra("idSinif", this.dersprogramList!![pos].idSinif)
                        intent.putExtra("sinifDuzey", it)
                        intent.putExtra("dersAd", this.dersprogramList!![pos].ders)
                        intent.putExtra("dersSaat", this.dersprogramList!![pos].dersSaat)
                        dpViewHolder.konular.context.startActivity(intent)
                    } ?: run {
                        val intent = Intent(
                            dpViewHolder.konular.context, YoklamaActivity::class.java
                        )
                        intent.putExtra("DersAd", this.dersprogramList!![pos].ders)
                        intent.putExtra("idSinif", this.dersprogramList!![pos].idSinif)
                        intent.putExtra("DersSaat", this.dersprogramList!![pos].dersSaat)
                        intent.putExtra("tarih", this.dersprogramList!![pos].tarih)
                        dpViewHolder.konular.context.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * "Yoklama al" opens attendance for the session. "Etütü iptal et!" hands the pair to the
     * delete callback and does nothing if none is set. "Vazgeç" only closes the dialog, and the
     * dialog can also be dismissed by cancelling.
     */
    private fun showEtutSelectDialog(context: Context, dPair : Pair<Int, DersProgram>) {
        val builder = AlertDialog.Builder(context).setTitle("Seçiniz")
        val deleteListener =
            { di: DialogInterface, i: Int ->
                onDeleteEtutClick?.invoke(dPair)
            }

        val dismissListener =
            { di: DialogInterface, i: Int ->
            }
        builder.setPositiveButton("Yoklama al", { dialogInterface, i -> yoklamaAl(context, dPair) })
        builder.setNegativeButton("Etütü iptal et!") { di, i -> deleteListener(di, i) }
        builder.setNeutralButton("Vazgeç", dismissListener)
        builder.setCancelable(true)
        val dialog = builder.create()
        dialog.show()

    }

    /**
     * Same extras as the regular attendance route, plus the teacher id and an isEtut flag set to
     * true.
     */
    private fun yoklamaAl(context: Context, dPair : Pair<Int, DersProgram>){
        val intent = Intent(
            context, YoklamaActivity::class.java
        )
        intent.putExtra("DersAd", dPair.second.ders)
        intent.putExtra("idSinif", dPair.second.idSinif)
        intent.putExtra("idOgretmen", dPair.second.idogretmen)
        intent.putExtra("DersSaat", dPair.second.dersSaat)
        intent.putExtra("tarih", dPair.second.tarih)
        intent.putExtra("isEtut", true)
        context.startActivity(intent)
    }

    /**
     * The parent is passed so the card gets its layout params, with attachToRoot false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DersProgramViewHolder {
        val dpView = LayoutInflater.from(parent.context)
            .inflate(R.layout.cardview_dersprogram, parent, false)
        return DersProgramViewHolder(dpView)
    }
}
