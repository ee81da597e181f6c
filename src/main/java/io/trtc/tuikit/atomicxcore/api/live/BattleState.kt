package io.trtc.tuikit.atomicxcore.api.live

import kotlinx.coroutines.flow.StateFlow

data class BattleConfig(val duration: Int = 0, val extensionInfo: String = "")

/** startTime is 0 (seconds) until an invited host accepts. */
data class BattleInfo(val battleID: String = "", val config: BattleConfig = BattleConfig(), val startTime: Long = 0)

/** battleUsers: the hosts in the battle. */
class BattleState(val currentBattleInfo: StateFlow<BattleInfo?>, val battleUsers: StateFlow<List<String>>)

interface BattleRequestCallback {
    fun onSuccess(battleInfo: BattleInfo)

    fun onFailure(code: Int, desc: String)
}

interface BattleListener {
    fun onBattleStarted(battleInfo: BattleInfo) {}

    fun onBattleEnded(battleInfo: BattleInfo) {}
}
