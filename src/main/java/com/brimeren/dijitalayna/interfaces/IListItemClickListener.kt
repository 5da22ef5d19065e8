/*
 * Callback for a click on a list item, typed by the item class.
 */
package com.brimeren.dijitalayna.interfaces

interface IListItemClickListener <T> {
    fun OnListItemClicked(item : T)
}
