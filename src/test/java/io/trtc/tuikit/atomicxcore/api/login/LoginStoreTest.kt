/*
 * Checks the login round trip on the shared LoginStore singleton. A login sets LOGINED and the
 * user info, and a logout returns to UNLOGIN with no user. A login with an empty user ID gives an
 * error code and leaves the status at UNLOGIN.
 */
package io.trtc.tuikit.atomicxcore.api.login

import io.trtc.tuikit.atomicxcore.api.Answer
import io.trtc.tuikit.atomicxcore.api.ok
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginStoreTest {
    /**
     * Taken once from the singleton, so it shows every login and logout made through
     * LoginStore.shared.
     */
    private val state = LoginStore.shared.loginState

    @Test
    fun loginReachesLoginedAndLogoutLeavesIt() {
        ok { LoginStore.shared.login("login-user", "sig", it) }
        assertEquals(LoginStatus.LOGINED, state.loginStatus.value)
        assertEquals("login-user", state.loginUserInfo.value?.userID)

        ok { LoginStore.shared.logout(it) }
        assertEquals(LoginStatus.UNLOGIN, state.loginStatus.value)
        assertNull(state.loginUserInfo.value)

        val refused = Answer().also { LoginStore.shared.login("", "sig", it) }
        assertNotNull(refused.code)
        assertEquals(LoginStatus.UNLOGIN, state.loginStatus.value)
    }
}
