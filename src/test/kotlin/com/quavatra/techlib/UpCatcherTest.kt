/*
 * Checks that an object put under a key by one UpCatcher is read back by a second instance on the
 * same preference name, and that after remove a fresh instance gets null.
 */
package com.quavatra.techlib

import org.robolectric.RuntimeEnvironment
import com.quavatra.techlib.prefs.UpCatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpCatcherTest {
    /**
     * A data class, so assertEquals compares the read-back object field by field.
     */
    data class Stored(val AD: String, val kids: List<Int>)

    @Test
    fun aStoredObjectIsReadByANewInstanceUntilRemoved() {
        val context = RuntimeEnvironment.getApplication()
        UpCatcher(context, "APP_PREF").putObject("USER", Stored("Ayşe", listOf(1, 2)))

        val again = UpCatcher(context, "APP_PREF")
        assertEquals(Stored("Ayşe", listOf(1, 2)), again.getObject<Any>("USER", Stored::class.java))
        again.remove("USER")
        assertNull(UpCatcher(context, "APP_PREF").getObject<Any>("USER", Stored::class.java))
    }
}
