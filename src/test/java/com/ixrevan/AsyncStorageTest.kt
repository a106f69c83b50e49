/*
 * Checks how AsyncStorage reads the JS app's catalystLocalStorage rows, where each row is a JSON
 * object whose field values are themselves JSON text. The tests expect string fields unquoted, the
 * locale kept as raw JSON text, the pending flag as a boolean and notifications as a parsed list.
 * Missing keys read as null or false, and a row that does not parse is passed over.
 */
package com.ixrevan

import com.telnetra.AsyncStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AsyncStorageTest : AppTest() {

    @Test
    fun readsWhatTheJsAppStored() {
        store("""{"token":"\"tok-1\"","user_id":"42","locale":"\"en-US\"","hasPendingNotification":"true",""" +
            """"backgroundNotifications":"[{\"id\":3,\"title\":\"Lead\",\"rawPayload\":\"{}\"}]"}""")

        val storage = AsyncStorage(app)

        assertEquals("tok-1", storage.token)
        // The token must not appear in any logged message.
        assertTrue(ShadowLog.getLogs().none { "tok-1" in it.msg })
        assertEquals("42", storage.userId)
        assertEquals("\"en-US\"", storage.locale)
        assertEquals(true, storage.hasPendingNotification)
        assertEquals(listOf(3 to "Lead"), storage.backgroundNotifications!!.map { it.id to it.title })
    }

    @Test
    fun missingKeysReadAsNothing() {
        val storage = AsyncStorage(app)
        assertNull(storage.token)
        assertNull(storage.userId)
        assertNull(storage.locale)
        assertFalse(storage.hasPendingNotification)
        assertNull(storage.backgroundNotifications)
    }

    @Test
    fun rowThatIsNotAJsonObjectIsSkipped() {
        store("not json", """{"token":"\"tok-1\"","user_id":"42"}""")
        assertEquals("42", AsyncStorage(app).userId)
    }
}
