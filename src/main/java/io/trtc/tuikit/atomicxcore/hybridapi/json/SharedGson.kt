package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The hybrid API's Gson. It writes nulls, so answers and listener keys keep every field.
 */
val sharedGson: Gson = GsonBuilder().serializeNulls().create()
