/*
 * Logs in, sends one text message and one custom message through a BarrageStore, and checks that
 * both appear in messageList.
 */
package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.api.loginAs
import io.trtc.tuikit.atomicxcore.api.ok
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarrageStoreTest {
    @Test
    fun sentMessagesAppearInTheBarrageState() {
        loginAs("barrage-user")
        val store = BarrageStore.create("barrage-live")
        ok { store.sendTextMessage("hello", mapOf("color" to "red"), it) }
        ok { store.sendCustomMessage("vote", "{\"option\":1}", it) }

        // Destructuring takes the first two entries, so the list must hold the text message first
        // and the custom message second, each with its sender, extension map, business ID and data
        // kept as sent.
        val (text, custom) = store.barrageState.messageList.value
        assertEquals("hello", text.textContent)
        assertEquals(mapOf("color" to "red"), text.extensionInfo)
        assertEquals("barrage-user", text.sender.userID)
        assertEquals("vote" to "{\"option\":1}", custom.businessID to custom.data)
    }
}
