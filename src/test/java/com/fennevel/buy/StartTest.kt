/*
 * Checks where the splash screen leads once it finishes: to BindPhoneActivity without a stored
 * token, and to MainActivity after login, where App.INSTANCE must also be the application object.
 */
package com.fennevel.buy

import com.fennevel.buy.activity.BindPhoneActivity
import com.fennevel.buy.activity.MainActivity
import com.fennevel.buy.activity.SplashActivity
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun splashLeadsToLoginWithoutToken() {
        val splash = start<SplashActivity>()
        waitFor { splash.isFinishing }
        assertTrue(next() is BindPhoneActivity)
    }

    @Test
    fun splashLeadsToMainWhenLoggedIn() {
        login()
        val splash = start<SplashActivity>()
        waitFor { splash.isFinishing }
        assertTrue(next() is MainActivity)
        assertSame(app, App.INSTANCE)
    }
}
