package com.calnonor.app

import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric (MainApplication from the manifest, then MainActivity), makes
 * the calls listed in the file named by the `calls` property, one `Module.function [json args]` a
 * line, as the JS side would, and prints each answer and every event sent to JS.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    reactHost.eventListener = { println("event ${it.source}.${it.name} ${toJson(it.body)}") }
    File(System.getProperty("calls", "example/calls.txt")).readLines()
      .map(String::trim)
      .filter { it.isNotEmpty() && !it.startsWith("#") }
      .forEach { line ->
        println("> $line")
        val call = reactHost.call(line.substringBefore(' '), JSONArray(line.substringAfter(' ', "[]"))).await()
        when {
          !call.isSettled -> println("! no answer")
          call.errorCode != null -> println("! ${call.errorCode}: ${call.errorMessage}")
          else -> println("< ${toJson(call.result)}")
        }
      }
  }
}

val reactHost: ReactHost
  get() = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost

/** Calls `Module.function` with JSON arguments through the host, as JS would. */
fun ReactHost.call(target: String, args: JSONArray = JSONArray()): ReactHost.Call =
  call(target.substringBefore('.'), target.substringAfter('.'), args)

/**
 * Runs the main looper until the call is settled (at most 10 s), moving its clock on 2 ms a turn
 * so that delayed work runs as in the app, then once more for its events.
 */
fun ReactHost.Call.await(): ReactHost.Call {
  val deadline = System.currentTimeMillis() + 10_000
  while (!isSettled && System.currentTimeMillis() < deadline) {
    shadowOf(Looper.getMainLooper()).idle()
    if (!isSettled) {
      Thread.sleep(2)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2))
    }
  }
  shadowOf(Looper.getMainLooper()).idle()
  return this
}

fun toJson(value: Any?): String =
  when (val wrapped = JSONObject.wrap(value)) {
    null -> "null"
    is String -> JSONObject.quote(wrapped)
    else -> wrapped.toString()
  }
