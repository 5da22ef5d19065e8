/*
 * Gson-mapped record of a name and an integer id.
 */
package com.brimeren.dijitalayna.call.model

import com.google.gson.annotations.SerializedName

data class AramaSonuc(
    @SerializedName("AD")
    val ad: String,
    @SerializedName("ID_ARAMASONUC")
    val idAramaSonuc: Int
){
    /**
     * Joins name and id with no separator: "X" and 3 give "X3".
     */
    override fun toString(): String {
        return ad + "" + idAramaSonuc
    }
}
