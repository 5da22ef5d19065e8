/*
 * Unit model that Gson fills from the AD and ID_UNITE keys.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Unite(
        @SerializedName("AD")
        val unitead: String,
        @SerializedName("ID_UNITE")
        val ID_UNITE: String
    ) {
    /**
     * Any code that turns a unit into text shows just its name.
     */
    override fun toString(): String {
        return unitead
    }
}
