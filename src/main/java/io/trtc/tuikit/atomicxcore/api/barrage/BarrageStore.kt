package io.trtc.tuikit.atomicxcore.api.barrage

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.gift.GiftStore
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.CoHostStore
import io.trtc.tuikit.atomicxcore.api.live.LikeStore
import io.trtc.tuikit.atomicxcore.api.live.LiveAudienceStore
import io.trtc.tuikit.atomicxcore.api.live.LiveListStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSeatStore
import io.trtc.tuikit.atomicxcore.api.live.LiveSummaryStore
import io.trtc.tuikit.atomicxcore.impl.device.f
import io.trtc.tuikit.atomicxcore.impl.device.k
import io.trtc.tuikit.atomicxcore.impl.live.M
import io.trtc.tuikit.atomicxcore.impl.live.Y0
import io.trtc.tuikit.atomicxcore.impl.live.c0
import io.trtc.tuikit.atomicxcore.impl.live.e1
import io.trtc.tuikit.atomicxcore.impl.live.i0
import io.trtc.tuikit.atomicxcore.impl.live.q
import io.trtc.tuikit.atomicxcore.impl.live.q1
import io.trtc.tuikit.atomicxcore.impl.live.s0
import io.trtc.tuikit.atomicxcore.impl.live.w0

import java.util.concurrent.ConcurrentHashMap

abstract class BarrageStore {
    abstract val barrageState: BarrageState
    abstract fun sendTextMessage(text: String, extensionInfo: Map<String, String>?, completion: CompletionHandler?)

    abstract fun sendCustomMessage(businessID: String, data: String, completion: CompletionHandler?)

    abstract fun appendLocalTip(message: Barrage)

    companion object {
        // Returns the store for liveID, so calls with the same liveID share one instance per store
        // class.
        @JvmStatic
        fun create(liveID: String): BarrageStore {
            val registry = q1.a()
            return when (BarrageStore::class.java.name) {
                AudioEffectStore::class.java.name -> io.trtc.tuikit.atomicxcore.impl.device.c.a() as BarrageStore
                BaseBeautyStore::class.java.name -> f.a() as BarrageStore
                DeviceStore::class.java.name -> k.a() as BarrageStore
                LiveListStore::class.java.name -> w0.a() as BarrageStore
                else -> {
                    val storeClass = BarrageStore::class.java
                    val logger = registry.b
                    logger.a(1, d.a(storeClass, StringBuilder("getStore "), " liveID is empty", logger, "message"))

                    // Stores are cached per live room, keyed by store class name
                    val stores = registry.a.getOrPut(liveID) { ConcurrentHashMap<String, Any>() } as MutableMap<String, Any>
                    val key = e.a(stores, BarrageStore::class.java, "getName(...)")
                    var store = stores[key]
                    // A miss builds a store bound to this liveID; later calls find it under the
                    // same key.
                    if (store == null) {
                        store = when (BarrageStore::class.java.name) {
                            BarrageStore::class.java.name -> io.trtc.tuikit.atomicxcore.impl.barrage.e(liveID)
                            BattleStore::class.java.name -> q(liveID)
                            CoGuestStore::class.java.name -> M(liveID)
                            CoHostStore::class.java.name -> c0(liveID)
                            GiftStore::class.java.name -> io.trtc.tuikit.atomicxcore.impl.gift.f(liveID)
                            LikeStore::class.java.name -> i0(liveID)
                            LiveAudienceStore::class.java.name -> s0(liveID)
                            LiveSeatStore::class.java.name -> Y0(liveID)
                            LiveSummaryStore::class.java.name -> e1(liveID)
                            else -> throw Exception("type is not supported")
                        }
                        // store is non-null at this point, which a ConcurrentHashMap value must
                        // be.
                        stores[key] = store
                    }
                    // A cached value under this key was put there as a BarrageStore, so the cast
                    // holds.
                    store as BarrageStore
                }
            }
        }
    }
}
