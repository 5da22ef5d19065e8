/*
 * Records an upload outcome in a shared IntRef: 1 for success, -1 for failure.
 */
package com.brimeren.dijitalayna.api

import kotlin.jvm.internal.Ref

internal class UploadFilesIsUploadedListener (
    private val isUploaded: Ref.IntRef
) : (Boolean) -> Unit {
    override fun invoke(isUploaded: Boolean) {
        this.isUploaded.element = if(isUploaded) 1 else -1
    }
}
