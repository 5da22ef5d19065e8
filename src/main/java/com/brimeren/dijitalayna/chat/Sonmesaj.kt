/*
 * Immutable holder of three strings, with value-based equals, hashCode and copy.
 */
package com.brimeren.dijitalayna.chat

data class Sonmesaj(val icerik: String,
                    val kyeTarih: String,
                    val kyeSaat: String)
