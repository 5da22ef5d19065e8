/*
 * Lists students in a multi-select list in which the entry labelled "Tümünü Seç" acts as
 * select-all. A row tap toggles isSelected on the shared list items and then calls
 * notifyDataSetChanged, so every row is bound again and its checkbox redrawn from isSelected. The
 * code expects the select-all entry at index 0, because a tap on any single student clears
 * studentList[0].
 */
package com.brimeren.dijitalayna.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brimeren.dijitalayna.R
import com.brimeren.dijitalayna.activities.OdevEditActivity

class SelectStudentAdapter(private var studentList: List<OdevEditActivity.StudentListForAdapter>) :
    RecyclerView.Adapter<SelectStudentAdapter.StudentViewHolder>() {

    override fun getItemCount(): Int {
        return studentList.size
    }

    override fun onBindViewHolder(studentViewHolder: StudentViewHolder, i: Int) {
        studentViewHolder.txt_ogrName.text = studentList[i].ad
        studentViewHolder.chx_ogrName.isChecked = studentList[i].isSelected
        // Only the select-all label is shown in bold; rebinding resets the typeface set in the
        // click handler.
        studentViewHolder.txt_ogrName.setTypeface(null, if (studentList[i].ad == "Tümünü Seç") Typeface.BOLD else Typeface.NORMAL)

        // The branch is chosen by the tapped item's current isSelected, so each tap flips that
        // state.
        studentViewHolder.ll_Row.setOnClickListener {
            if (!studentList[i].isSelected) {
                if (studentViewHolder.txt_ogrName.text.equals("Tümünü Seç")) {
                    studentViewHolder.txt_ogrName.setTypeface(null, Typeface.BOLD)
                    // Select-all marks every entry, including itself.
                    for (student in studentList) student.isSelected = true
                    notifyDataSetChanged()
                } else {
                    studentViewHolder.txt_ogrName.setTypeface(null, Typeface.NORMAL)
                    // Picking a single student clears the select-all entry at index 0.
                    studentList[0].isSelected = false
                    studentList[i].isSelected = true
                    notifyDataSetChanged()
                }
            } else {
                if (studentViewHolder.txt_ogrName.text.equals("Tümünü Seç")) {
                    studentViewHolder.txt_ogrName.setTypeface(null, Typeface.BOLD)
                    for (student in studentList) student.isSelected = false
                    notifyDataSetChanged()
                } else {
                    studentViewHolder.txt_ogrName.setTypeface(null, Typeface.NORMAL)
                    // E.g. with all selected, tapping the student at index 3 clears indexes 0 and
                    // 3 and leaves the others selected.
                    studentList[0].isSelected = false
                    studentList[i].isSelected = false
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): StudentViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.multiselect_row, viewGroup, false)
        return StudentViewHolder(view)
    }

    class StudentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var ll_Row: LinearLayout = itemView.findViewById(R.id.ll_listRow)
        internal var txt_ogrName: TextView = itemView.findViewById(R.id.txt_multiselect)
        internal var chx_ogrName: CheckBox = itemView.findViewById(R.id.chx_multiselect)
    }
}
