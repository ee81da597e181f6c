/*
 * Registers an Expo module named VapGiftPlayer with a constant and a native view whose props, with
 * defaults, are written to VapGiftPlayerView fields. The view's play and stop calls and its
 * teardown are forwarded to the matching view methods.
 */
package expo.modules.vapgiftplayer

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class VapGiftPlayerModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("VapGiftPlayer")
    Constants("supportsLiveGiftMute" to true)

    View(VapGiftPlayerView::class) {
      UseCSSProps()
      Events("onLoaded", "onStarted", "onCompleted", "onStopped", "onError")

      Prop("sourceUri") { view: VapGiftPlayerView, sourceUri: String ->
        view.sourceUri = sourceUri
      }

      // A missing count becomes 1 and negatives clamp to 0, so -3 gives 0.
      Prop("repeatCount") { view: VapGiftPlayerView, repeatCount: Int? ->
        view.repeatCount = (repeatCount ?: 1).coerceAtLeast(0)
      }

      // Null is kept as null here, while a null muted becomes true.
      Prop("liveMuted") { view: VapGiftPlayerView, liveMuted: Boolean? ->
        view.liveMuted = liveMuted
      }

      Prop("muted") { view: VapGiftPlayerView, muted: Boolean? ->
        view.muted = muted ?: true
      }

      Prop("contentMode") { view: VapGiftPlayerView, contentMode: String? ->
        view.contentMode = contentMode ?: "contain"
      }

      // Null arguments are passed to play as they are, with no prop defaults applied.
      AsyncFunction("play") { view: VapGiftPlayerView, requestId: Int, sourceUri: String?, muted: Boolean?, contentMode: String? ->
        view.play(requestId, sourceUri, muted, contentMode)
      }

      AsyncFunction("stop") { view: VapGiftPlayerView ->
        view.stop(true)
      }

      OnViewDestroys { view: VapGiftPlayerView ->
        view.destroy()
      }
    }
  }
}
