/*
 * Declares the barrage store API for sending text and custom messages and adding local tips, plus
 * a factory that returns one instance per live room. The factory first compares against a fixed
 * set of app-wide singleton store names. It then falls back to a per-liveID cache in the shared
 * StoreRegistry, creating the implementation on first use and reusing it afterwards. Every
 * comparison uses BarrageStore's own class name, so the lookup resolves to a cached or new
 * BarrageStoreImpl for the given liveID.
 */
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
import io.trtc.tuikit.atomicxcore.impl.barrage.BarrageStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.AudioEffectStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.BaseBeautyStoreImpl
import io.trtc.tuikit.atomicxcore.impl.device.DeviceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.gift.GiftStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoGuestStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSeatStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.CoHostStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveSummaryStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LikeStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.BattleStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.StoreRegistry
import io.trtc.tuikit.atomicxcore.impl.live.LiveAudienceStoreImpl
import io.trtc.tuikit.atomicxcore.impl.live.LiveListStoreImpl

import java.util.concurrent.ConcurrentHashMap

/**
 * Instances come from create rather than direct construction, so callers passing the same liveID
 * get the same instance.
 */
abstract class BarrageStore {
    abstract val barrageState: BarrageState
    abstract fun sendTextMessage(text: String, extensionInfo: Map<String, String>?, completion: CompletionHandler?)

    abstract fun sendCustomMessage(businessID: String, data: String, completion: CompletionHandler?)

    abstract fun appendLocalTip(message: Barrage)

    companion object {
        @JvmStatic
        fun create(liveID: String): BarrageStore {
            val registry = StoreRegistry.shared()
            // The four listed store types are app-wide singletons with no liveID. Their names
            // never equal BarrageStore's, so control reaches the per-room branch.
            return when (BarrageStore::class.java.name) {
                AudioEffectStore::class.java.name -> AudioEffectStoreImpl.shared() as BarrageStore
                BaseBeautyStore::class.java.name -> BaseBeautyStoreImpl.shared() as BarrageStore
                DeviceStore::class.java.name -> DeviceStoreImpl.shared() as BarrageStore
                LiveListStore::class.java.name -> LiveListStoreImpl.shared() as BarrageStore
                else -> {
                    val logger = registry.logger
                    // An empty liveID is only logged. It is still used as a cache key, so all such
                    // calls share one store.
                    if (liveID.isEmpty()) logger.log(1, "getStore ${BarrageStore::class.java.simpleName} liveID is empty")

                    // Stores are cached per live room, keyed by store class name
                    val stores = registry.stores.getOrPut(liveID) { ConcurrentHashMap<String, Any>() }
                    val key = BarrageStore::class.java.name
                    // Lookup and insertion are separate steps. A second call with the same liveID
                    // finds the stored instance and skips construction.
                    var store = stores[key]
                    if (store == null) {
                        // Picks the implementation by store name. Here it always yields
                        // BarrageStoreImpl, and any unlisted name throws.
                        store = when (BarrageStore::class.java.name) {
                            BarrageStore::class.java.name -> BarrageStoreImpl(liveID)
                            BattleStore::class.java.name -> BattleStoreImpl(liveID)
                            CoGuestStore::class.java.name -> CoGuestStoreImpl(liveID)
                            CoHostStore::class.java.name -> CoHostStoreImpl(liveID)
                            GiftStore::class.java.name -> GiftStoreImpl(liveID)
                            LikeStore::class.java.name -> LikeStoreImpl(liveID)
                            LiveAudienceStore::class.java.name -> LiveAudienceStoreImpl(liveID)
                            LiveSeatStore::class.java.name -> LiveSeatStoreImpl(liveID)
                            LiveSummaryStore::class.java.name -> LiveSummaryStoreImpl(liveID)
                            else -> throw Exception("type is not supported")
                        }
                        stores[key] = store
                    }
                    // The cache holds values typed Any, so the result is cast back to BarrageStore
                    // for both new and reused instances.
                    store as BarrageStore
                }
            }
        }
    }
}
