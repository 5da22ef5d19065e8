/*
 * Lists the applications the library can tell apart by name.
 */
package com.quavatra.techlib.utils

import androidx.annotation.Keep

@Keep
enum class AppsEnum {
    VIU,
    TECHPASS,
    WORKTABLE,
    OKYANUS_PUSULAM,
    OKYANUS_AVANTAJ,
    DIGITAL_AYNA,
    ERA_INTRANET
}
