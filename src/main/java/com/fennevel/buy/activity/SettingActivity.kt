/*
 * Shows a settings screen with three web-link rows, a logout button and a back button. onCreate
 * starts the settings request and then sets the click handlers. The response later replaces
 * listInfo. Each link row reads one fixed index of that list and checks the size first, so a tap
 * does nothing until enough entries have arrived. Logout blanks the stored login token and
 * restarts MainActivity in a fresh task.
 */
package com.fennevel.buy.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.fennevel.buy.R
import com.fennevel.buy.entity.SetInfo
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.zhy.http.okhttp.OkHttpUtils

import okhttp3.Call

class SettingActivity : Activity() {

    /**
     * Starts empty, so the three link rows do nothing until getSettingTask's response replaces it.
     * Entries are read by position: 0 for xieyi, 1 for yinsi, 2 for lianxi.
     */
    private var listInfo = listOf<SetInfo.WebInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // The request is asynchronous, so the handlers below are set before any response can
        // change listInfo.
        getSettingTask()


        // Entries stay empty until the settings request has answered
        findViewById<RelativeLayout>(R.id.xieyi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The size check guards index 0; each row checks the size that its own index
                // needs.
                if (listInfo.size > 0) {
                    ARouter.getInstance().build("/app/Webview")
                        .withString("web_name", listInfo[0].name)
                        .withString("web_url", listInfo[0].url).navigation()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.yinsi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (listInfo.size > 1) {
                    ARouter.getInstance().build("/app/Webview")
                        .withString("web_name", listInfo[1].name)
                        .withString("web_url", listInfo[1].url).navigation()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.lianxi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Example: a response with only two entries makes xieyi and yinsi open pages,
                // while this row stays inert.
                if (listInfo.size > 2) {
                    ARouter.getInstance().build("/app/Webview")
                        .withString("web_name", listInfo[2].name)
                        .withString("web_url", listInfo[2].url).navigation()
                }
            }
        })


        findViewById<Button>(R.id.logout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Logging out only writes an empty token; nothing else in the stored preferences
                // is cleared here.
                val sp = BusinessSPUtil.getInstance(applicationContext)
                sp.loginToken = ""
                val intent = Intent()
                intent.setClass(this@SettingActivity, MainActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // from the new MainActivity cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        })

        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Back only closes this screen; the settings list is not kept anywhere else.
                finish()
            }
        })


    }

    /**
     * Posts to the settings endpoint with wxapp_id, the current time in milliseconds and the
     * stored login token. On success the list is replaced; otherwise it is left as it was.
     */
    private fun getSettingTask() {
        val builder = OkHttpUtils.post()
            .url("https://api.example/index.php?s=/api/zero.setting/index")
            .addParams("wxapp_id", "YOUR_WXAPP_ID")
            .addParams("timestamp", System.currentTimeMillis().toString() + "")
        val sp = BusinessSPUtil.getInstance(this)
        // The token is read when the request is built, so a user who has logged out sends an empty
        // token.
        builder.addParams("token", sp.loginToken).build()
            .execute(object : ResponseCallback<ResultData<SetInfo>>() {
                override fun onError(call: Call, e: java.lang.Exception, id: Int) {
                    // Errors go only to the base callback; listInfo keeps its previous value,
                    // which is empty on first load.
                    super.onError(call, e, id)
                }

                override fun onResponse(response: ResultData<SetInfo>, id: Int) {
                    // Only a response with error false and code 1 is accepted; any other code
                    // leaves the rows as they were.
                    if (!response.error && response.code == 1) {
                        // The server's order decides which row opens which page, because the rows
                        // read fixed positions.
                        listInfo = response.data.list
                    }
                }

            })
    }
}
