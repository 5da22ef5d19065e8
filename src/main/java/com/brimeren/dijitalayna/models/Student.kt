/*
 * Pairs an id with a name, each read by Gson from its annotated key.
 */
package com.brimeren.dijitalayna.models

import com.google.gson.annotations.SerializedName

class Student (
    @SerializedName("ID_OGRENCI") val id: String,
    @SerializedName("OGRENCIAD") val ad: String
)
