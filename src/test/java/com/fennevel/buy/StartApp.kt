/*
 * Each step waits for the previous screen to finish, then takes the next started activity, reads
 * its views by id and prints one "app>" line per fact. The account comes from the users array of
 * the file that seed() names. The goods detail's order field is fetched through the backend call
 * before and after the cut, so the two printed values can be compared.
 */
package com.fennevel.buy

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennevel.buy.activity.DetailsActivity
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app from its launcher in Robolectric, against the backend stand-in, logs in with the
 * data file's first account, opens the first good and cuts it, printing where it went. Run by
 * README's start command; not part of the test run.
 */
class StartApp : AppTest() {

    @Test
    fun run() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        say("launcher", launcher.component!!.className)
        // The launcher class is known only by name, from the launch intent, so it is cast without
        // a check before Robolectric builds the activity and sets it up.
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher).setup().get()
        waitFor { splash.isFinishing }

        val login = next()
        say("screen", login.javaClass.simpleName)
        val user = JsonParser.parseString(File(seed()).readText()).asJsonObject["users"].asJsonArray[0].asJsonObject
        login.findViewById<EditText>(R.id.phone_edt).setText(user["name"].asString)
        login.findViewById<EditText>(R.id.code_edt).setText(user["pwd"].asString)
        login.findViewById<Button>(R.id.submit).performClick()
        waitFor { login.isFinishing }
        say("token", prefs.loginToken)

        val main = next()
        say("screen", main.javaClass.simpleName)
        // A lambda rather than a value, so the list is looked up anew on each check.
        val list = { main.findViewById<RecyclerView>(R.id.app_rv_green_channel_path) }
        waitFor { list()?.adapter?.itemCount ?: 0 > 0 }
        // Advancing the main looper clock by one second lets posts delayed by up to that long run
        // before the tabs and rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val tabs = main.findViewById<android.view.ViewGroup>(R.id.viewpagertab)
        // The tab strip's first child holds one TextView per category; their texts are joined into
        // one printed line.
        say("categories", (0 until (tabs.getChildAt(0) as android.view.ViewGroup).childCount)
            .joinToString { ((tabs.getChildAt(0) as android.view.ViewGroup).getChildAt(it) as TextView).text })
        // Position 0 must already be laid out; otherwise the holder is null and the run fails
        // here.
        val row = list().findViewHolderForAdapterPosition(0)!!.itemView
        say("first goods", row.findViewById<TextView>(R.id.name).text)
        row.performClick()

        val detail = next() as DetailsActivity
        say("screen", detail.javaClass.simpleName + " goods_id=" + detail.mGoodId)
        waitFor { detail.findViewById<TextView>(R.id.introduct).text.isNotEmpty() }
        say("order before", order(detail.mGoodId!!))
        detail.findViewById<android.view.View>(R.id.kan).performClick()
        // Waits until the cut has started a screen whose intent names a component.
        waitFor { shadowOf(app).peekNextStartedActivity()?.component != null }
        val dialog = next()
        say("screen", dialog.javaClass.simpleName + " " + dialog.findViewById<TextView>(R.id.title_name).text)
        say("order after", order(detail.mGoodId!!))
    }

    private fun order(goodsId: String) =
        call("s=/api/zero.goods/detail", prefs.loginToken, "goods_id" to goodsId)["data"].asJsonObject["order"]

    private fun say(what: String, value: Any?) = println("app> $what: $value")
}
