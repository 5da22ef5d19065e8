/*
 * No-op callback for dialogs whose result needs no handling.
 */
package com.brimeren.dijitalayna.api

internal object ShowErrorEmptyCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean) { }
}
