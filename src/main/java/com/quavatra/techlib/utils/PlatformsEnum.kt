/*
 * Lists the device platforms the library can tell apart by name.
 */
package com.quavatra.techlib.utils

import androidx.annotation.Keep

@Keep
enum class PlatformsEnum{
    GOOGLE,
    HUAWEI,
    APPLE
}
