/*
 * Login state lives in two StateFlows that change only from IM callbacks. A successful login sets
 * the profile and then LOGINED, while logout or a session the IM ends clears both. The single
 * instance registers its IM listener once at construction, so listeners added at any later time
 * still receive kick and expiry events.
 */
package io.trtc.tuikit.atomicxcore.api.login

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKListener
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.common.imDone
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

enum class LoginStatus { UNLOGIN, LOGINED }

data class UserProfile(val userID: String = "")

/** loginUserInfo is null while logged out. */
class LoginState(val loginStatus: StateFlow<LoginStatus>, val loginUserInfo: StateFlow<UserProfile?>)

interface LoginListener {
    fun onLoginExpired()

    fun onKickedOffline()
}

/**
 * The process's login, through the IM's: the stores act as the user logged in here. A session the
 * IM ends (kicked offline, expired signature) is logged out and told to the listeners.
 */
class LoginStore private constructor() {
    /**
     * The private constructor and shared make this the only store, so the IM listener in init is
     * registered once and never removed.
     */
    private val im = V2TIMManager.getInstance()
    private val loginStatus = MutableStateFlow(LoginStatus.UNLOGIN)
    private val loginUserInfo = MutableStateFlow<UserProfile?>(null)
    val loginState = LoginState(loginStatus, loginUserInfo)
    /**
     * In a copy-on-write set, notification iterates over a snapshot, so a listener may remove
     * itself while it is being notified. Adding the same listener twice keeps only one copy.
     */
    private val listeners = CopyOnWriteArraySet<LoginListener>()

    init {
        im.addIMSDKListener(object : V2TIMSDKListener() {
            override fun onKickedOffline() {
                // Local state is cleared before the listeners hear of it, so they already read
                // UNLOGIN.
                loggedOut()
                listeners.forEach { it.onKickedOffline() }
            }

            override fun onUserSigExpired() {
                loggedOut()
                listeners.forEach { it.onLoginExpired() }
            }
        })
    }

    fun addLoginListener(listener: LoginListener) {
        listeners.add(listener)
    }

    fun removeLoginListener(listener: LoginListener) {
        listeners.remove(listener)
    }

    fun login(userID: String, userSig: String, completion: CompletionHandler?) {
        im.login(userID, userSig, completion.imDone {
            // The profile is written before the status, so an observer that reacts to LOGINED
            // already finds loginUserInfo filled.
            loginUserInfo.value = UserProfile(userID)
            loginStatus.value = LoginStatus.LOGINED
        })
    }

    fun logout(completion: CompletionHandler?) {
        im.logout(completion.imDone { loggedOut() })
    }

    private fun loggedOut() {
        // This is the reverse of login's order: an observer that sees a null profile already finds
        // UNLOGIN.
        loginStatus.value = LoginStatus.UNLOGIN
        loginUserInfo.value = null
    }

    companion object {
        @JvmStatic
        val shared = LoginStore()
    }
}
