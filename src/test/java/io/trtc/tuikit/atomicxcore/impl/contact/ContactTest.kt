/*
 * Runs GroupSettingStoreImpl and AddFriendCallback against the IM under Robolectric, reading each
 * result from an Answer. The helpers log in the owner, create the group and add the members
 * through the store. Each store call is then followed by idling the main looper, so the state read
 * next already holds the outcome. A second store for the same group shows what actually reached
 * the IM.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import android.os.Looper.getMainLooper
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.Answer
import io.trtc.tuikit.atomicxcore.api.contact.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.contact.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.api.loginAs
import io.trtc.tuikit.atomicxcore.impl.common.ListenerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactTest {
    /** Makes a call and lets the store's work on the main looper finish. */
    private fun call(block: (Answer) -> Unit) = Answer().also {
        block(it)
        shadowOf(getMainLooper()).idle()
    }

    /**
     * The failure message carries the Answer's code, so a failing step shows which error the store
     * reported.
     */
    private fun done(block: (Answer) -> Unit) = call(block).also { assertTrue("failed with ${it.code}", it.succeeded) }

    /** The owner creates a work group in the IM, and a store for it adds the members. */
    private fun group(groupID: String, owner: String, members: List<String>): GroupSettingStoreImpl {
        loginAs(owner)
        V2TIMManager.getInstance().createGroup("Work", groupID, "Team", object : V2TIMValueCallback<String> {
            override fun onSuccess(t: String) {}

            override fun onError(code: Int, desc: String?) = fail(desc)
        })
        // The store is returned only once addGroupMember has succeeded, and the logged-in owner is
        // listed first.
        return GroupSettingStoreImpl(groupID).also { store -> done { store.addGroupMember(members, it) } }
    }

    @Test
    fun storeFetchesItsGroupAndChangesReachTheIm() {
        val store = group("gs-team", "gs-owner", listOf("gs-a", "gs-b"))
        // The state is read once, and later asserts show the store writes into this same object
        // after each call.
        val state = store.getGroupSettingState()
        done { store.fetchGroupInfo(it) }
        done { store.fetchGroupMemberList(GroupMemberRole.ALL, it) }
        assertEquals("Team" to 3, state.groupName.value to state.memberCount.value)
        assertEquals(listOf("gs-owner", "gs-a", "gs-b"), state.memberList.value.map { it.userID })
        assertEquals("gs-owner" to GroupMemberRole.OWNER, state.ownerMember.value?.userID to state.selfRole.value)

        done { store.updateGroupProfile("Renamed", null, null, it) }
        done { store.setGroupMemberRole("gs-a", GroupMemberRole.ADMIN, it) }
        done { store.setMuteAllMembers(true, it) }
        // No fetch is needed after a change, because the store updates its own state when the IM
        // call succeeds.
        assertEquals("Renamed", state.groupName.value)
        assertEquals(listOf("gs-a"), state.groupAdmins.value.map { it.userID })
        assertTrue(state.isMuteAll.value)

        // A separate store must fetch, so what it shows proves the changes reached the IM.
        val fresh = GroupSettingStoreImpl("gs-team")
        done { fresh.fetchGroupInfo(it) }
        done { fresh.fetchGroupMemberList(GroupMemberRole.ADMIN, it) }
        val freshState = fresh.getGroupSettingState()
        assertEquals("Renamed" to true, freshState.groupName.value to freshState.isMuteAll.value)
        assertEquals(listOf("gs-a"), freshState.memberList.value.map { it.userID })

        // The attributes are set directly in the IM; a null key list fetches them all, and a key
        // list fetches only those keys.
        V2TIMManager.getGroupManager().setGroupAttributes("gs-team", mapOf("topic" to "news", "level" to "2"))
        done { store.fetchGroupAttributes(null, it) }
        done { fresh.fetchGroupAttributes(listOf("topic"), it) }
        assertEquals(mapOf("topic" to "news", "level" to "2"), state.attributes.value)
        assertEquals(mapOf("topic" to "news"), freshState.attributes.value)
    }

    @Test
    fun membersInfoNeedsIdsPagesKeepTheRoleAndTheMutedEventCountsForThisGroupOnly() {
        val store = group("gs-big", "gs-boss", (1..60).map { "gs-u$it" })
        val state = store.getGroupSettingState()
        // An empty ID list is refused with code 6017.
        assertEquals(6017, call { store.fetchGroupMembersInfo(emptyList(), it) }.code)

        done { store.setGroupMemberRole("gs-u1", GroupMemberRole.ADMIN, it) }
        done { store.fetchGroupMemberList(GroupMemberRole.MEMBER, it) }
        // The MEMBER filter leaves out gs-boss, the owner, and gs-u1, now an admin, which keeps 59
        // of 61; the first page holds 50.
        assertEquals(50, state.memberList.value.size)
        done { store.fetchMoreGroupMemberList(it) }
        // fetchMore appends the other 9 under the same filter, which gives gs-u2 through gs-u60.
        assertEquals((2..60).map { "gs-u$it" }, state.memberList.value.map { it.userID })

        // The event is for another group's conversation, so this store ignores it.
        ListenerRegistry.notify("onConversationMutedChanged", mapOf("conversationID" to "group_other", "mute" to true))
        assertFalse(state.isMuted.value)
        done { store.setReceiveMessageOpt(ReceiveMessageOpt.NOT_NOTIFY, it) }
        assertTrue(state.isMuted.value)

        // A destroyed store hears neither the registry nor the IM.
        store.destroy()
        ListenerRegistry.notify("onConversationMutedChanged", mapOf("conversationID" to "group_gs-big", "mute" to false))
        done { GroupSettingStoreImpl("gs-big").dismissGroup(it) }
        // Neither the unmute event nor the dismissal made through another store changes the
        // destroyed store's state.
        assertTrue(state.isMuted.value)
        assertFalse(state.isDismissed.value)
    }

    @Test
    fun addFriendCallbackReportsTheResultCode() {
        loginAs("af-user")
        fun addFriend(answer: Answer) = V2TIMManager.getFriendshipManager().addFriend(V2TIMFriendAddApplication("af-friend"),
            AddFriendCallback(answer))
        val added = Answer().also(::addFriend)
        val again = Answer().also(::addFriend)
        // A success with no result object still counts as success.
        val noResult = Answer().also { AddFriendCallback(it).onSuccess(null) }
        assertTrue(added.succeeded && noResult.succeeded)
        assertEquals(-5, again.code)
    }
}
