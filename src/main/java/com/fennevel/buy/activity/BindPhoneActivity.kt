/*
 * Signs a user in with an account name and password, and on success stores the returned token and
 * opens MainActivity. Two text watchers each keep a has-text flag for their field and show or hide
 * that field's clear icon. Every change calls changeBtnStatus, which colors and enables the submit
 * button only while both flags are true. Submit reads both fields and posts them through
 * loginByAccount, whose callback toasts errors and, on a good response, saves the token before
 * leaving this screen.
 */
package com.fennevel.buy.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.fennevel.buy.R
import com.fennevel.buy.entity.UserInfo
import com.fennevel.buy.net.ResponseCallback
import com.fennevel.buy.net.ResultData
import com.fennevel.buy.util.BusinessSPUtil
import com.zhy.http.okhttp.OkHttpUtils
import okhttp3.Call

class BindPhoneActivity : Activity() {

    /**
     * True while the account field holds at least one character; only its text watcher sets it.
     */
    private var isContent: Boolean = false
    /**
     * The same flag for the password field; submit is enabled only when both flags are true.
     */
    private var isPwd : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bindphone)
        initListener()
    }

    /**
     * Wires the clear icons, submit and both text watchers; it runs once from onCreate after
     * setContentView, because every lookup here needs the inflated views.
     */
    fun initListener(){
        findViewById<ImageView>(R.id.delete).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.phone_edt).setText("")
            }

        })

        findViewById<ImageView>(R.id.delete_pwd).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.code_edt).setText("")
            }

        })

        // Reads both fields at tap time; while changeBtnStatus keeps the button unclickable, taps
        // never reach this listener.
        findViewById<Button>(R.id.submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val account = findViewById<EditText>(R.id.phone_edt).text.toString()
                val pwd = findViewById<EditText>(R.id.code_edt).text.toString()
                loginByAccount(account,pwd)
            }

        })

        findViewById<EditText>(R.id.phone_edt).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, including the clear icon's setText(""), so clearing a field
            // hides its icon and disables submit at once.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s!!.length > 0){
                    findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
                    isContent = true
                } else {
                    findViewById<ImageView>(R.id.delete).visibility = View.GONE
                    isContent = false
                }

                changeBtnStatus()
            }
        })

        findViewById<EditText>(R.id.code_edt).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s!!.length > 0){
                    findViewById<ImageView>(R.id.delete_pwd).visibility = View.VISIBLE
                    isPwd = true
                } else {
                    findViewById<ImageView>(R.id.delete_pwd).visibility = View.GONE
                    isPwd = false
                }

                changeBtnStatus()
            }
        })
        // Setting the click listener made submit clickable; it starts as the empty fields leave it.
        changeBtnStatus()
    }

    /**
     * For example, typing "a" in the account field while the password is empty leaves isPwd false,
     * so submit stays grey and unclickable.
     */
    private fun changeBtnStatus() {
        if(isContent.and(isPwd)){
            findViewById<Button>(R.id.submit).setBackgroundColor(resources.getColor(R.color.cE90000))
            findViewById<Button>(R.id.submit).isClickable = true
        } else {
            findViewById<Button>(R.id.submit).setBackgroundColor(resources.getColor(R.color.cC6C6C6))
            findViewById<Button>(R.id.submit).isClickable = false
        }
    }

    /**
     * Posts account and pwd as form fields, together with a fixed wxapp_id and the current time in
     * milliseconds as timestamp; the callback receives the reply as ResultData<UserInfo>.
     */
    private fun loginByAccount(account : String, pwd : String) {
        OkHttpUtils.post()
            .url("https://shop-api.example/index.php?s=/api/user/loginByAccount")
                .addParams("wxapp_id","10001")
                .addParams("timestamp",System.currentTimeMillis().toString())
                .addParams("name",account)
                .addParams("pwd",pwd)
                .build()
                .execute(object : ResponseCallback<ResultData<UserInfo>>(){
                    // Shows the exception message as a toast, then passes the failure on to
                    // ResponseCallback's own onError.
                    override fun onError(call: Call, e: Exception, id: Int) {
                        Toast.makeText(this@BindPhoneActivity,e.message,Toast.LENGTH_SHORT).show()
                        super.onError(call, e, id)
                    }
                    // Only a response with error false and non-null data signs the user in; any
                    // other response is ignored and the user stays on this screen.
                    override fun onResponse(response: ResultData<UserInfo>, id: Int) {
                        if(!response.error&&response.data!=null){
                            val token = response.data.token
                            BusinessSPUtil.getInstance(applicationContext).loginToken = token
                            val intent = Intent()
                            intent.setClass(this@BindPhoneActivity,MainActivity::class.java)
                            startActivity(intent)
                            // finish removes this screen from the back stack, so Back from
                            // MainActivity does not return to the login form.
                            finish()
                        }
                    }
                })
    }
}
