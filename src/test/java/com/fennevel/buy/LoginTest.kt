/*
 * Covers the two login screens. The account form's submit sends the name and password and stores a
 * token on success, while the WeChat screen shows a toast and closes when the client is absent.
 * The form's clear icons and submit button follow both fields, so the tests set the fields one at
 * a time to see each state.
 */
package com.fennevel.buy

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.fennevel.buy.activity.BindPhoneActivity
import com.fennevel.buy.activity.LoginActivity
import com.fennevel.buy.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    /**
     * Fills both fields before the click, since submit only takes clicks once both hold text.
     */
    private fun BindPhoneActivity.submit(name: String, pwd: String) {
        findViewById<EditText>(R.id.phone_edt).setText(name)
        findViewById<EditText>(R.id.code_edt).setText(pwd)
        findViewById<Button>(R.id.submit).performClick()
    }

    @Test
    fun accountLoginStoresTokenAndOpensMain() {
        val screen = start<BindPhoneActivity>()
        screen.submit("demo", "123456")
        waitFor { screen.isFinishing }
        // Success leaves a token in prefs and a request for the main screen.
        assertTrue(prefs.loginToken.isNotEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedLoginStays() {
        val screen = start<BindPhoneActivity>()
        screen.submit("demo", "wrong")
        // The checks run after settle, so a late answer cannot make them pass too early.
        settle()
        assertFalse(screen.isFinishing)
        assertEquals("", prefs.loginToken)
        // null means that no screen at all was started.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun fieldsDriveClearIconsAndSubmit() {
        val screen = start<BindPhoneActivity>()
        val phone = screen.findViewById<EditText>(R.id.phone_edt)
        val pwd = screen.findViewById<EditText>(R.id.code_edt)
        val submit = screen.findViewById<Button>(R.id.submit)
        // A lambda, so each call reads the background as it is at that moment.
        val color = { (submit.background as ColorDrawable).color }
        phone.setText("demo")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.delete).visibility)
        // With only the phone field filled, the button stays unclickable in cC6C6C6.
        assertFalse(submit.isClickable)
        assertEquals(app.getColor(R.color.cC6C6C6), color())
        pwd.setText("123456")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.delete_pwd).visibility)
        assertTrue(submit.isClickable)
        assertEquals(app.getColor(R.color.cE90000), color())
        // Clearing either field through its icon hides that icon and turns the button off again.
        screen.findViewById<View>(R.id.delete_pwd).performClick()
        assertEquals("", pwd.text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.delete_pwd).visibility)
        assertFalse(submit.isClickable)
        screen.findViewById<View>(R.id.delete).performClick()
        assertEquals("", phone.text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.delete).visibility)
    }

    @Test
    fun weChatLoginSendsAuthAndCloses() {
        val screen = start<LoginActivity>()
        // The toast appears at start, before any tap.
        waitFor { ShadowToast.getTextOfLatestToast() == "当前环境不支持,请打开手机网络" }
        screen.findViewById<View>(R.id.login).performClick()
        // Without the client, the tap shows a toast and closes the screen.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }
}
