/*
 * A navigation menu entry that holds a code and a display name and maps the code to a drawable
 * icon. GetIcon compares the code with fixed strings, and several codes share one icon.
 */
package com.brimeren.dijitalayna.menu

import android.content.Context
import com.brimeren.dijitalayna.R

open class NavigationMenuItem(menuCode: String, menuName: String) {

    var menuCode: String = ""
    var menuName: String = ""

    /**
     * Both properties start empty and are overwritten here from the constructor, so they are never
     * left blank unless blank values are passed in.
     */
    init {
        this.menuCode = menuCode;
        this.menuName = menuName;
    }

    fun GetIcon(context: Context) : Int{

        // Any code without a branch falls to else. For example, "099004" gets the same
        // sinavsonuclar icon as "099001".
        when(this.menuCode){
            "099001" ->{
                return R.drawable.sinavsonuclar
            }
            "099002" ->{
                return R.drawable.odev
            }
            "099003" ->{
                return R.drawable.takvimicon02
            }
            "099005" ->{
                return R.drawable.duyurular
            }
            "099006" ->{
                return R.drawable.ogretmenlericon
            }
            "099007" ->{
                return R.drawable.devamsizlik
            }
            "099008" ->{
                return R.drawable.sinavsonuclar
            }
            "099009" ->{
                return R.drawable.odev
            }
            "099010" ->{
                return R.drawable.ogretmenlericon
            }
            "099011" ->{
                return R.drawable.ogretmenlericon
            }
            "099012" ->{
                return R.drawable.sinavsonuclar
            }
            "099013" ->{
                return R.drawable.ogretmenlericon
            }
            else ->  return R.drawable.sinavsonuclar
        }
    }



}
