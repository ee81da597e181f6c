/*
 * Stand-in for Expo's ExpoModulesPackage: the React package that brings the Expo modules of the
 * generated ExpoModulesPackageList into the host, through one native module holding their AppContext.
 */
package expo.modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.ViewManager
import expo.modules.kotlin.AppContext

class ExpoModulesPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(NativeModulesProxy(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()

  class NativeModulesProxy(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    val appContext = AppContext(reactContext, ExpoModulesPackageList.getModulesList())

    override fun getName() = "NativeModulesProxy"

    override fun invalidate() = appContext.onDestroy()
  }
}
