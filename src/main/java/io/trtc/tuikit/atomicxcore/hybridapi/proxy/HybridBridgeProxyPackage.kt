/*
 * Gives React Native one native module and no view managers. Each call to createNativeModules
 * builds a new HybridBridgeProxyModule on the context it is given.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.proxy

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers HybridBridgeProxyModule, so JavaScript can reach the live-room library as
 * HybridBridgeProxy.
 */
class HybridBridgeProxyPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(HybridBridgeProxyModule(reactContext))

    /**
     * The bridge has no native views, so React Native gets an empty list here.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
