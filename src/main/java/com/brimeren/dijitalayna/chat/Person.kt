/*
 * Holds two mutable name parts; toString joins them with a single space.
 */
package com.brimeren.dijitalayna.chat

class Person (
    var ad:String="",
    var soyad:String=""){
    override fun toString():String{
        return "$ad $soyad"
    }
}
