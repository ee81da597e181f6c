/*
 * Tests the live stores end to end against the engine. The stores covered are the live list,
 * seats, co-guest and co-host connections, battles, likes, audience and summary, along with the
 * rule that create() caches one store per live ID and class while shared() returns one instance
 * per process. Tests switch the login between users to act as host or guest, because each store
 * call acts for whoever logged in last. The shared live list is reset after each test so one
 * test's current live does not carry into the next.
 */
package io.trtc.tuikit.atomicxcore.api.live

import com.google.gson.Gson
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.Answer
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageStore
import io.trtc.tuikit.atomicxcore.api.createLive
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.joinLive
import io.trtc.tuikit.atomicxcore.api.loginAs
import io.trtc.tuikit.atomicxcore.api.ok
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveStoresTest {
    private val liveList = LiveListStore.shared()

    /**
     * Resets the live list after every test, because LiveListStore.shared() is the same object in
     * every test.
     */
    @After
    fun resetLiveList() = liveList.reset()

    @Test
    fun createLiveMakesItTheCurrentLiveUntilItEnds() {
        loginAs("list-host")
        var created: LiveInfo? = null
        liveList.createLive(LiveInfo("list-live", "Evening", seatTemplate = SeatLayoutTemplate.AudioSalon(10)), object : LiveInfoCompletionHandler {
            override fun onSuccess(liveInfo: LiveInfo) {
                created = liveInfo
            }

            override fun onFailure(code: Int, desc: String) {}
        })
        val current = liveList.liveState.currentLive.value
        // The callback and currentLive hold the same LiveInfo, with the owner filled in from the
        // login.
        assertEquals(created, current)
        assertEquals(listOf("list-live", "Evening", "list-host"), listOf(current.liveID, current.liveName, current.liveOwner.userID))
        assertEquals(70 to 10, current.seatTemplate?.let { it.layoutTemplateID to it.seatCount })

        val ended = mutableListOf<String>()
        liveList.addLiveListListener(object : LiveListListener {
            override fun onLiveEnded(liveID: String) {
                ended += liveID
            }
        })
        // Ending the live resets currentLive to a LiveInfo with an empty liveID and tells the
        // listener which live ended.
        liveList.endLive(null)
        assertEquals("", liveList.liveState.currentLive.value.liveID)
        assertEquals(listOf("list-live"), ended)
    }

    @Test
    fun liveInfoSurvivesAGsonRoundTrip() {
        val info = LiveInfo("gson-live", "Name", "Notice", LiveUserInfo("owner"), SeatLayoutTemplate.AudioSalon(10))
        val back = Gson().fromJson(Gson().toJson(info), LiveInfo::class.java)
        // The seat template is checked by template ID and seat count rather than by equality.
        assertEquals(info.copy(seatTemplate = null), back.copy(seatTemplate = null))
        assertEquals(70 to 10, back.seatTemplate!!.layoutTemplateID to back.seatTemplate!!.seatCount)
        // JSON without liveOwner still gives a default LiveUserInfo rather than null.
        assertEquals(LiveUserInfo(), Gson().fromJson("{\"liveID\":\"x\"}", LiveInfo::class.java).liveOwner)
    }

    @Test
    fun aTakenSeatIsHeldByTheLoginUserAndAnEngineErrorReachesOnFailure() {
        createLive("seat-host", "seat-live")
        val seats = LiveSeatStore.create("seat-live")
        ok { seats.takeSeat(1, it) }
        // seatList is indexed by seat index, so element 1 is the seat that was taken.
        assertEquals("seat-host", seats.liveSeatState.seatList.value[1].userID)

        joinLive("seat-guest", "seat-live")
        // A plain Answer is used here because failure is expected, and the engine's SEAT_OCCUPIED
        // code is what reaches onFailure.
        val refused = Answer().also { seats.takeSeat(1, it) }
        assertEquals(TUICommonDefine.Error.SEAT_OCCUPIED.value, refused.code)
    }

    @Test
    fun anAcceptedApplicationSeatsTheGuest() {
        createLive("guest-host", "guest-live")
        val coGuest = CoGuestStore.create("guest-live")
        joinLive("guest", "guest-live")
        ok { coGuest.applyForSeat(2, 30, null, it) }
        assertEquals(listOf(LiveUserInfo("guest")), coGuest.coGuestState.applicants.value)

        // Accepting must be done as the host. Afterwards, the applicants list is empty, connected
        // lists the guest, and the seat store for the same live shows the guest on seat 2.
        loginAs("guest-host")
        ok { coGuest.acceptApplication("guest", it) }
        assertEquals(emptyList<LiveUserInfo>(), coGuest.coGuestState.applicants.value)
        assertEquals(listOf(LiveUserInfo("guest")), coGuest.coGuestState.connected.value)
        assertEquals("guest", LiveSeatStore.create("guest-live").liveSeatState.seatList.value[2].userID)
    }

    @Test
    fun anAcceptedHostConnectionConnectsBothRooms() {
        createLive("host-a", "cohost-a")
        createLive("host-b", "cohost-b")
        val a = CoHostStore.create("cohost-a")
        val b = CoHostStore.create("cohost-b")
        // host-b was the last to log in, so the request comes from cohost-b. Both rooms then see
        // each other as connected, and b's invitees are cleared.
        ok { b.requestHostConnection("cohost-a", CoHostLayoutTemplate.GRID, 30, "", it) }
        assertEquals(listOf("cohost-b"), a.coHostState.applicants.value)

        loginAs("host-a")
        ok { a.acceptHostConnection("cohost-b", it) }
        assertEquals(listOf("cohost-b"), a.coHostState.connected.value)
        assertEquals(listOf("cohost-a"), b.coHostState.connected.value)
        assertEquals(emptyList<String>(), b.coHostState.invitees.value)
    }

    @Test
    fun anAcceptedBattleStartsForBothRooms() {
        createLive("battle-b", "battle-live-b")
        createLive("battle-a", "battle-live-a")
        var requested: BattleInfo? = null
        // battle-a logged in last, so the request is made as battle-a. After battle-b accepts,
        // battleUsers lists the requester first and the battle has a positive start time.
        BattleStore.create("battle-live-a").requestBattle(BattleConfig(60), listOf("battle-b"), 30, object : BattleRequestCallback {
            override fun onSuccess(battleInfo: BattleInfo) {
                requested = battleInfo
            }

            override fun onFailure(code: Int, desc: String) {}
        })

        loginAs("battle-b")
        ok { BattleStore.create("battle-live-b").acceptBattle(requested!!.battleID, it) }
        val state = BattleStore.create("battle-live-a").battleState
        assertEquals(listOf("battle-a", "battle-b"), state.battleUsers.value)
        assertTrue(state.currentBattleInfo.value!!.startTime > 0)
    }

    @Test
    fun aLikeRaisesTheLikeCount() {
        loginAs("like-user")
        val likes = LikeStore.create("like-live")
        // The default count is 1, so the total is 1 + 4 = 5.
        ok { likes.sendLike(completion = it) }
        ok { likes.sendLike(4, it) }
        assertEquals(5, likes.likeState.totalLikeCount.value)
    }

    @Test
    fun theAudienceShowsJoinsRolesAndKicks() {
        createLive("audience-host", "audience-live")
        val audience = LiveAudienceStore.create("audience-live")
        joinLive("viewer", "audience-live")
        // Only the joined viewer is listed, not the host.
        assertEquals(listOf(LiveUserInfo("viewer")), audience.liveAudienceState.audienceList.value)

        loginAs("audience-host")
        ok { audience.setAdministrator("viewer", it) }
        assertEquals(Role.ADMINISTRATOR, audience.liveAudienceState.audienceList.value.single().userRole)
        ok { audience.kickUserOutOfRoom("viewer", it) }
        // After the kick, the audience count drops to 0.
        assertEquals(0, audience.liveAudienceState.audienceCount.value)
    }

    @Test
    fun theSummaryTotalsViewersLikesAndGifts() {
        createLive("summary-host", "summary-live")
        val summary = LiveSummaryStore.create("summary-live").liveSummaryState
        joinLive("summary-viewer", "summary-live")
        ok { LikeStore.create("summary-live").sendLike(2, it) }
        ok { GiftStore.create("summary-live").sendGift("rose", 3, it) }
        // One viewer, since the host is not counted. The likes total 2 and the gifts total 3, the
        // count sent rather than one per send.
        assertEquals(listOf(1, 2, 3), listOf(summary.totalViewers.value, summary.totalLikes.value, summary.totalGifts.value))
    }

    @Test
    fun createKeepsOneStorePerLiveIDAndClassAndSharedOnePerProcess() {
        val factories = listOf<(String) -> Any>(
            BarrageStore::create, GiftStore::create, BattleStore::create, CoGuestStore::create, CoHostStore::create,
            LikeStore::create, LiveAudienceStore::create, LiveSeatStore::create, LiveSummaryStore::create,
        )
        // Calling create again with the same ID must return the cached store, and a different ID a
        // new one. The distinct-class check shows that the nine factories build nine different
        // store types.
        val a = factories.map { it("rule-a") }
        factories.forEachIndexed { i, create ->
            assertSame(a[i], create("rule-a"))
            assertNotSame(a[i], create("rule-b"))
        }
        assertEquals(a.size, a.map { it.javaClass }.toSet().size)
        assertSame(LiveListStore.shared(), LiveListStore.shared())
        assertSame(AudioEffectStore.shared(), AudioEffectStore.shared())
        assertSame(BaseBeautyStore.shared(), BaseBeautyStore.shared())
        assertSame(DeviceStore.shared(), DeviceStore.shared())
    }
}
