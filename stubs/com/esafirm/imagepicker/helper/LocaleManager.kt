// Stand-in for esafirm's image picker (not served): the picker's language, the device's when null.
package com.esafirm.imagepicker.helper

object LocaleManager {
    var language: String? = null
        private set

    fun setLanguage(language: String?) {
        this.language = language
    }
}
