package com.fennevel.buy

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.fennevel.buy.activity.MainActivity
import com.fennevel.buy.fragment.TaskFragment
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class TaskTest : AppTest() {
    private lateinit var main: ActivityController<MainActivity>

    override fun seed() = "src/test/resources/small-seed.json"

    private fun tasks(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<RadioButton>(R.id.ra_3).performClick()
        waitFor { main.get().supportFragmentManager.fragments.any { it is TaskFragment && it.view?.findViewById<TextView>(R.id.user_name)?.text == "砍价达人" } }
        return main.get().supportFragmentManager.fragments.first { it is TaskFragment }.requireView()
    }

    @After
    fun close() {
    }

    @Test
    fun share() {
        login()
        val v = tasks()
        val btn = v.findViewById<Button>(R.id.invate_btn)
        println("BTN " + btn.text)
        btn.performClick()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        println("NEXT " + shadowOf(app).peekNextStartedActivity())
        println("BCAST " + shadowOf(app).broadcastIntents)
        println("TOAST " + ShadowToast.getTextOfLatestToast())
        val e = shadowOf(app).peekNextStartedActivity().extras!!
        for (k in e.keySet()) println("X " + k + " = " + e.get(k))
        main.pause().stop().destroy()
        println("DESTROYED " + v.findViewById<Button>(R.id.zhun_time_btn).text + " " + main.get().supportFragmentManager.fragments + " " + main.get().isDestroyed)
        v.findViewById<Button>(R.id.zhun_time_btn).text = "X"
        Thread.sleep(1000)
        println("QUEUE " + shadowOf(Looper.getMainLooper()).isIdle + " " + Thread.getAllStackTraces().keys.map { it.name })
        shadowOf(Looper.getMainLooper()).idle()
        println("IDLED " + main.get().supportFragmentManager.fragments.first { it is TaskFragment }.view + " " + v.findViewById<Button>(R.id.zhun_time_btn).text)
    }
}
