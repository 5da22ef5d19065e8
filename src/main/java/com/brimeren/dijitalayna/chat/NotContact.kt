/*
 * Holds two mutable string fields, both required when an instance is constructed.
 */
package com.brimeren.dijitalayna.chat

class NotContact (
    var not_TCNO_Kime: String,
    var not_TCNO_Kimicin: String)
