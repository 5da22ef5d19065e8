/*
 * Attendance entry for one student, holding a status code and a study-type id.
 */
package com.brimeren.dijitalayna.models

class Yoklama(ogrenci: Ogrenci, yoklamaTur:Int, etutTipId:Int) {
    /**
     * Status codes 0 to 3 for yoklamaTur.
     */
    companion object {
        const val GELDI = 0
        const val GELMEDI = 1
        const val IZIN = 2
        const val GEC = 3
    }
    var id: String? = null
    var ogrenci: Ogrenci = ogrenci
    private var date: String? = null
    private var idSinif: String? = null
    /**
     * The -1 default never survives construction, because init overwrites it with the constructor
     * argument.
     */
    var yoklamaTur: Int = -1
    var etutTipId: Int = -1

    init {
        this.yoklamaTur = yoklamaTur
        this.etutTipId = etutTipId
    }
}
