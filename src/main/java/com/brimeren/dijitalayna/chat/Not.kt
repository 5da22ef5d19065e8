/*
 * Holds one note's content, optional date, read flag, sender and contact list; getChildObjectList
 * and setChildObjectList only read and replace m_childrenList.
 */
package com.brimeren.dijitalayna.chat

class Not(var notID: String, var content: String,  var date: String? = null,  var isOkundu: Boolean? = false
, var kimden: Person? = null, var notContactList: ArrayList<NotContact>? = null, var m_childrenList: List<Any>? = null) : Comparable<Not> {

    fun getChildObjectList(): List<Any>? {
        return m_childrenList
    }

    fun setChildObjectList(list: List<Any>) {
        m_childrenList = list
    }

    override fun compareTo(o: Not): Int {
        return 0
    }
}
