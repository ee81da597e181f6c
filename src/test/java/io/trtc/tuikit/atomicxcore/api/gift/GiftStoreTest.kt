package io.trtc.tuikit.atomicxcore.api.gift

import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.loginAs
import io.trtc.tuikit.atomicxcore.api.ok
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftStoreTest {
    @Test
    fun aSentGiftReachesTheListeners() {
        loginAs("gift-user")
        val received = mutableListOf<String>()
        val store = GiftStore.create("gift-live")
        store.addGiftListener(object : GiftListener {
            override fun onReceiveGift(liveID: String, gift: Gift, count: Int, sender: LiveUserInfo) {
                received += "$liveID ${gift.giftID} x$count from ${sender.userID}"
            }
        })
        ok { store.sendGift("rose", 3, it) }
        assertEquals(listOf("gift-live rose x3 from gift-user"), received)
    }
}
