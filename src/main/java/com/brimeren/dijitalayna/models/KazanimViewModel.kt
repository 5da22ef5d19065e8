/*
 * Open wrapper that pairs a Kazanim with a mutable checked flag, which starts false.
 */
package com.brimeren.dijitalayna.models

open class KazanimViewModel(var kazanim: Kazanim, var isChecked: Boolean = false) {

}
