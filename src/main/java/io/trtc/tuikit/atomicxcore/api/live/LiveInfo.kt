package io.trtc.tuikit.atomicxcore.api.live

/**
 * A live room. Every property has a default, so Gson can build one from JSON.
 */
data class LiveInfo(
    val liveID: String = "",
    val liveName: String = "",
    val notice: String = "",
    val liveOwner: LiveUserInfo = LiveUserInfo(),
    var seatTemplate: SeatLayoutTemplate? = null,
    /** The layout as JS sends it; a live created without a seatTemplate takes its layout from these. */
    val seatLayoutTemplateID: Int = 0,
    val maxSeatCount: Int = 0,
) {
    /** The fields updateLiveInfo changes. */
    enum class ModifyFlag { LIVE_NAME, NOTICE }
}

data class LiveUserInfo(
    val userID: String = "",
    val userRole: Role = Role.GENERAL_USER,
    val isMessageDisabled: Boolean = false,
)

enum class Role { OWNER, ADMINISTRATOR, GENERAL_USER }

/**
 * A room's seat layout: its template ID and seat count. Not abstract, so Gson can rebuild one
 * (as this base class) from a LiveInfo's JSON.
 */
open class SeatLayoutTemplate(val layoutTemplateID: Int = 0, val seatCount: Int = 0) {
    /** The audio salon layout, template 70. */
    class AudioSalon(seatCount: Int) : SeatLayoutTemplate(70, seatCount)
}
