package io.trtc.tuikit.atomicxcore.api

import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.SeatLayoutTemplate
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import org.junit.Assert.assertTrue

/** Records a completion's outcome. */
class Answer : CompletionHandler {
    var succeeded = false
    var code: Int? = null

    override fun onSuccess() {
        succeeded = true
    }

    override fun onFailure(code: Int, desc: String) {
        this.code = code
    }
}

/** Runs a call with an Answer and checks it succeeded. */
fun ok(call: (Answer) -> Unit) = Answer().also(call).also { assertTrue("failed with ${it.code}", it.succeeded) }

fun loginAs(userID: String) = ok { LoginStore.shared.login(userID, "sig-$userID", it) }

/** Logs in as the owner and creates a live with an audio salon of the given seats. */
fun createLive(owner: String, liveID: String, seats: Int = 4) {
    loginAs(owner)
    LiveListStore.shared().createLive(LiveInfo(liveID, seatTemplate = SeatLayoutTemplate.AudioSalon(seats)), null)
}

fun joinLive(userID: String, liveID: String) {
    loginAs(userID)
    LiveListStore.shared().joinLive(liveID, null)
}
