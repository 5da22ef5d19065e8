/*
 * Holds a fixed list of menu codes and answers whether a given code is among them, logging every
 * check.
 */
package com.brimeren.dijitalayna.base.session

import com.brimeren.dijitalayna.utils.ApplicationUtils

class MenuCodes {
    companion object {
        private val menuArray = arrayOf(
            "099001", "099002", "099003",
            "099006", "099007", "099008",
            "099009", "099010", "099011",
            "099012",
            "099013","999997", "999998", "999999")

        fun isUserMenu(code:String) : Boolean{
            // Exact string match, so padded or shortened codes return false.
            val isCorrect = menuArray.contains(code)
            ApplicationUtils.writeLog("DA_MenuCodes", "isUserMenu code: $code, isCorrect: $isCorrect")
            return isCorrect
        }
    }
}
