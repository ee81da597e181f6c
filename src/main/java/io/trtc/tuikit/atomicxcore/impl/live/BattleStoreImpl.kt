/*
 * Tracks the battle this room takes part in and mirrors it in battleState. show() stores the
 * battle and its participant user IDs, and clear() empties both. A battle becomes current when
 * this room's request or acceptance succeeds, or when a start event lists liveID among its
 * participants. It stops being current on an end event carrying the same battle ID, or after a
 * successful exitBattle. Listeners hear starts and ends only through the engine observer.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.BattleRequestCallback
import io.trtc.tuikit.atomicxcore.api.live.BattleState
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.impl.common.action
import io.trtc.tuikit.atomicxcore.impl.common.answer
import io.trtc.tuikit.atomicxcore.impl.common.engineValue
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * This room's host battles, through the room engine: the battle requested or accepted from this
 * room is the current one until the room exits it or it ends.
 */
class BattleStoreImpl(private val liveID: String) : BattleStore() {
    private val engine = TUIRoomEngine.sharedInstance()
    private val currentBattleInfo = MutableStateFlow<BattleInfo?>(null)
    private val battleUsers = MutableStateFlow<List<String>>(emptyList())
    override val battleState = BattleState(currentBattleInfo, battleUsers)
    private val listeners = CopyOnWriteArraySet<BattleListener>()

    init {
        engine.addObserver(object : TUIRoomObserver() {
            override fun onBattleStarted(battleInfo: TUIRoomDefine.BattleInfo) {
                // participants' values are checked against liveID while its keys become
                // battleUsers; a battle that does not include this room is ignored.
                if (liveID !in battleInfo.participants.values) return
                val info = show(battleInfo)
                listeners.forEach { it.onBattleStarted(info) }
            }

            override fun onBattleEnded(battleInfo: TUIRoomDefine.BattleInfo) {
                // Ends of battles other than the current one are ignored, so they neither clear
                // the state nor reach listeners.
                if (currentBattleInfo.value?.battleID != battleInfo.battleId) return
                val info = battleInfo.toBattleInfo()
                clear()
                listeners.forEach { it.onBattleEnded(info) }
            }
        })
    }

    private fun show(battle: TUIRoomDefine.BattleInfo): BattleInfo {
        // The users are set before the info, so a collector reacting to currentBattleInfo already
        // finds the matching user list.
        battleUsers.value = battle.participants.keys.toList()
        return battle.toBattleInfo().also { currentBattleInfo.value = it }
    }

    private fun clear() {
        currentBattleInfo.value = null
        battleUsers.value = emptyList()
    }

    /**
     * Copies duration, extensionInfo and startTime; participants are kept only in battleUsers.
     */
    private fun TUIRoomDefine.BattleInfo.toBattleInfo() = BattleInfo(battleId, BattleConfig(duration, extensionInfo), startTime)

    override fun requestBattle(config: BattleConfig, userIDList: List<String>, timeout: Int, completion: BattleRequestCallback?) {
        // On success the returned battle becomes current before the caller's onSuccess receives
        // it; on failure the code and message go to onFailure and the state stays unchanged.
        engine.requestBattle(liveID, config.duration, config.extensionInfo, userIDList, timeout,
            engineValue({ code, desc -> completion?.onFailure(code, desc) }) { completion?.onSuccess(show(it)) })
    }

    override fun cancelBattleRequest(battleID: String, userIDList: List<String>, completion: CompletionHandler?) =
        engine.cancelBattleRequest(battleID, userIDList, completion.action())

    override fun acceptBattle(battleID: String, completion: CompletionHandler?) =
        engine.acceptBattle(liveID, battleID, completion.answer { show(it) })

    override fun rejectBattle(battleID: String, completion: CompletionHandler?) = engine.rejectBattle(battleID, completion.action())

    override fun exitBattle(battleID: String, completion: CompletionHandler?) =
        engine.exitBattle(battleID, completion.action { if (currentBattleInfo.value?.battleID == battleID) clear() })

    override fun addBattleListener(listener: BattleListener) {
        listeners.add(listener)
    }

    override fun removeBattleListener(listener: BattleListener) {
        listeners.remove(listener)
    }
}
