/*
 * Runs caller-supplied GL work on a dedicated handler thread, in an EGL context that shares
 * objects with the context current on the calling thread. process captures the caller's display
 * and context, finishes its pending commands, posts the block and waits up to five seconds for its
 * result or exception. ensureContext builds the shared context and a 1x1 pbuffer on first use and
 * rejects a different source context until reset or close tears it down. After construction,
 * display, context, sharedContext and surface are read and written only inside blocks posted to
 * the handler.
 */
package expo.modules.tencentbeauty

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class BeautyGlThread {
  private val thread = HandlerThread("TencentBeautyGL").apply { start() }
  private val handler = Handler(thread.looper)
  /**
   * Set once by close; process and reset check it both before posting and inside the posted block,
   * so queued work is skipped after close.
   */
  private val closed = AtomicBoolean(false)
  private var display = EGL14.EGL_NO_DISPLAY
  private var context = EGL14.EGL_NO_CONTEXT
  /**
   * The caller's context that this one was created to share with, compared on every later process
   * call.
   */
  private var sharedContext = EGL14.EGL_NO_CONTEXT
  private var surface = EGL14.EGL_NO_SURFACE

  fun process(block: () -> Int): Int {
    // After close this returns 0 without running the block.
    if (closed.get()) return 0

    val sourceDisplay = EGL14.eglGetCurrentDisplay()
    val sourceContext = EGL14.eglGetCurrentContext()
    // Throws IllegalStateException when the calling thread has no current EGL context, since there
    // is nothing to share with.
    check(
      sourceDisplay != EGL14.EGL_NO_DISPLAY &&
        sourceContext != EGL14.EGL_NO_CONTEXT,
    )
    // Finishing on the caller's context makes its writes to shared objects complete before the GL
    // thread reads them.
    GLES20.glFinish()

    val completed = CountDownLatch(1)
    // Written on the GL thread and read after await; the latch's countDown and await order those
    // writes before the reads.
    var result = 0
    var failure: Throwable? = null
    // post returns false once the looper is quitting, and check turns that into an exception
    // instead of a five-second wait.
    check(
      handler.post {
        try {
          if (!closed.get()) {
            ensureContext(sourceDisplay, sourceContext)
            result = block()
            GLES20.glFinish()
          }
        } catch (error: Throwable) {
          failure = error
        } finally {
          completed.countDown()
        }
      },
    )
    // On timeout an IllegalStateException is thrown; the posted block is not cancelled.
    check(completed.await(5, TimeUnit.SECONDS)) { "Beauty GL processing timed out" }
    // Errors from ensureContext or the block are rethrown on the caller's thread.
    failure?.let { throw it }
    return result
  }

  /**
   * Asynchronous: the caller's cleanup runs, then the EGL context is destroyed, so the next
   * process call builds a fresh one for whatever context is current then; only the first error
   * reaches failed.
   */
  fun reset(destroy: () -> Unit, failed: (Throwable) -> Unit) {
    if (closed.get()) return
    handler.post {
      if (closed.get()) return@post
      var failure: Throwable? = null
      try {
        destroy()
      } catch (error: Throwable) {
        failure = error
      }
      try {
        destroyContext()
      } catch (error: Throwable) {
        // destroyContext runs even when destroy threw, and the first error is the one kept.
        if (failure == null) failure = error
      }
      failure?.let(failed)
    }
  }

  fun close(destroy: () -> Unit, complete: (Throwable?) -> Unit) {
    // compareAndSet lets only the first call proceed; later calls return without ever calling
    // complete.
    if (!closed.compareAndSet(false, true)) return
    handler.post {
      var failure: Throwable? = null
      try {
        destroy()
      } catch (error: Throwable) {
        failure = error
      }
      try {
        destroyContext()
      } catch (error: Throwable) {
        if (failure == null) failure = error
      }
      try {
        thread.quitSafely()
      } finally {
        // In finally, so complete is called on the GL thread even if quitSafely throws.
        complete(failure)
      }
    }
  }

  private fun ensureContext(sourceDisplay: EGLDisplay, sourceContext: EGLContext) {
    if (context != EGL14.EGL_NO_CONTEXT) {
      // An existing context is reused only for the same display and source context; otherwise the
      // caller must reset first.
      check(display == sourceDisplay && sharedContext == sourceContext) {
        "TRTC shared EGL context changed without a reset"
      }
      return
    }

    display = sourceDisplay
    sharedContext = sourceContext
    val configId = IntArray(1)
    val clientVersion = IntArray(1)
    // The source context's config ID and client version are reused so the new context is
    // compatible for sharing.
    check(EGL14.eglQueryContext(sourceDisplay, sourceContext, EGL14.EGL_CONFIG_ID, configId, 0))
    check(EGL14.eglQueryContext(display, sourceContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, 0))
    val configs = arrayOfNulls<EGLConfig>(1)
    val configCount = IntArray(1)
    check(
      EGL14.eglChooseConfig(
        display,
        intArrayOf(
          EGL14.EGL_CONFIG_ID,
          configId[0],
          EGL14.EGL_SURFACE_TYPE,
          EGL14.EGL_PBUFFER_BIT,
          EGL14.EGL_NONE,
        ),
        0,
        configs,
        0,
        1,
        configCount,
        0,
      ),
    )
    check(configCount[0] > 0) { "TRTC EGL configuration does not support an offscreen surface" }
    // Passing sourceContext as the share context makes textures and buffers visible to both
    // contexts.
    context = EGL14.eglCreateContext(
      display,
      configs[0],
      sourceContext,
      intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion[0], EGL14.EGL_NONE),
      0,
    )
    check(context != EGL14.EGL_NO_CONTEXT)
    try {
      // The 1x1 pbuffer gives the context a surface to be made current on.
      surface = EGL14.eglCreatePbufferSurface(
        display,
        configs[0],
        intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE),
        0,
      )
      check(surface != EGL14.EGL_NO_SURFACE)
      check(EGL14.eglMakeCurrent(display, surface, surface, context))
    } catch (error: Throwable) {
      // The half-made context is released, so the next call sets it up again.
      destroyContext()
      throw error
    }
  }

  private fun destroyContext() {
    // Display is EGL_NO_DISPLAY before the first setup and after teardown, so repeated calls do
    // nothing.
    if (display == EGL14.EGL_NO_DISPLAY) return
    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface)
    if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context)
    surface = EGL14.EGL_NO_SURFACE
    context = EGL14.EGL_NO_CONTEXT
    // Clearing all four fields lets ensureContext accept any source context on the next call.
    sharedContext = EGL14.EGL_NO_CONTEXT
    display = EGL14.EGL_NO_DISPLAY
  }
}
