/*
 * Describes a permission group parsed by Gson and keeps known group ids in its companion;
 * contains() decides which ids are accepted, using a narrower set when
 * BaseApplication.isDigitalAyna() is true.
 */
package com.brimeren.dijitalayna.base.session

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.brimeren.dijitalayna.base.BaseApplication
import com.brimeren.dijitalayna.models.Menu

@Keep
data class UserType(
    @SerializedName("ID_YETKIGRUP") var idYetkigrup: Int,
    @SerializedName("YETKIAD") var yetkiad: String,
    @SerializedName("MENU") var menu: List<Menu>
) {
    /**
     * Shows the group name.
     */
    override fun toString(): String = yetkiad

    companion object {
        /**
         * Matches no accepted id, so contains(NONE) is false.
         */
        val NONE = -1
        val GENELYONETICI = 23
        val VELI = 4
        val OGRENCI = 5
        val OGRETMEN = 14
        val REHBEROGRETMEN = 15
        val EGITIMDANISMANI = 18
        val SUBEMUDURU = 20
        val YEMEKCI = 49
        /**
         * Example: 49 is true only when isDigitalAyna() is false; 15, 18 and 20 are always false.
         */
        fun contains(id: Int): Boolean {

            return when {
                BaseApplication.isDigitalAyna() -> {
                    id == GENELYONETICI || id == VELI || id == OGRENCI || id == OGRETMEN
                }
                else -> {
                    id == GENELYONETICI || id == VELI || id == OGRENCI || id == OGRETMEN || id == YEMEKCI
                }
            }

        }
    }
}
