/*
 * Ignores selection changes; both callbacks are empty, so the status choice is read only when
 * homework is next fetched.
 */
package com.brimeren.dijitalayna.fragments

import android.view.View
import android.widget.AdapterView

class KontrolSpinnerListener: AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long
    ) {}

    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
