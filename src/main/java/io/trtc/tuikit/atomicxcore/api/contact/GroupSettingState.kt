package io.trtc.tuikit.atomicxcore.api.contact

import kotlinx.coroutines.flow.StateFlow

/**
 * One group's settings and members as last fetched or changed. memberList holds the pages fetched
 * so far; selfMember and ownerMember are null until their member info is known.
 */
class GroupSettingState(
    val groupType: StateFlow<GroupType>,
    val groupName: StateFlow<String>,
    val notification: StateFlow<String>,
    val faceUrl: StateFlow<String>,
    val isMuted: StateFlow<Boolean>,
    val isMuteAll: StateFlow<Boolean>,
    val isDismissed: StateFlow<Boolean>,
    val selfMember: StateFlow<GroupMember?>,
    val memberList: StateFlow<List<GroupMember>>,
    val groupAdmins: StateFlow<List<GroupMember>>,
    val selfRole: StateFlow<GroupMemberRole>,
    val ownerMember: StateFlow<GroupMember?>,
    val memberCount: StateFlow<Int>,
    val inviteOption: StateFlow<GroupJoinOption>,
    val joinOption: StateFlow<GroupJoinOption>,
    val isSelfMuted: StateFlow<Boolean>,
    val attributes: StateFlow<Map<String, String>>,
    val receiveOption: StateFlow<ReceiveMessageOpt>,
)

/** A group member; muteUntil is in seconds since the epoch, 0 when not muted. */
class GroupMember(
    val userID: String,
    val nickName: String,
    val faceUrl: String,
    val nameCard: String,
) {
    var role = GroupMemberRole.MEMBER
    var muteUntil = 0L
}

/** value is the IM's member role; ALL stands for every role when fetching members. */
enum class GroupMemberRole(val value: Int) {
    OWNER(400),
    ADMIN(300),
    MEMBER(200),
    ALL(0);

    companion object {
        fun parse(value: Int): GroupMemberRole = entries.find { it.value == value } ?: MEMBER
    }
}

/** Who may join, or be invited: value is the IM's option. */
enum class GroupJoinOption(val value: Int) {
    FORBID(0),
    AUTH(1),
    ANY(2);

    companion object {
        fun parse(value: Int): GroupJoinOption = entries.find { it.value == value } ?: FORBID
    }
}

/** value is the IM's group type name. */
enum class GroupType(val value: String) {
    WORK("Work"),
    PUBLIC("Public"),
    MEETING("Meeting"),
    AVCHATROOM("AVChatRoom"),
    COMMUNITY("Community");

    companion object {
        fun parse(value: String?): GroupType = entries.find { it.value == value } ?: WORK
    }
}

/** How the group's messages reach the user: value is the IM's receive option. */
enum class ReceiveMessageOpt(val value: Int) {
    RECEIVE(0),
    NOT_RECEIVE(1),
    NOT_NOTIFY(2);

    companion object {
        fun parse(value: Int): ReceiveMessageOpt = entries.find { it.value == value } ?: RECEIVE
    }
}
