package com.fennevel.buy.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.fennevel.buy.R
import com.fennevel.buy.net.IntentConst

/**
 * The page behind "/app/Webview": shows the "web_name" extra as its title and loads the "web_url"
 * extra.
 */
class WebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra(IntentConst.WEB_NAME)

        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Links open in this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(IntentConst.WEB_URL))

        findViewById<View>(R.id.back).setOnClickListener { finish() }
    }
}
