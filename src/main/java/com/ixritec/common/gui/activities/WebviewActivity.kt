/*
 * Shows a single page in a script-enabled WebView, optionally with a code to put on that page.
 */
package com.ixritec.common.gui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixritec.common.config.BString
import com.ixritec.common.util.PUBGJSScripts

/**
 * Opens the page of WEBVIEW_EXTRA_URL; with a WEBVIEW_EXTRA_CODE, enters that code once the page
 * has loaded.
 */
class WebviewActivity : Activity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // Must be on before loading, since the code is entered by running script in the page.
        webView.settings.javaScriptEnabled = true
        val code = intent.getStringExtra(WEBVIEW_EXTRA_CODE)
        code?.let { title = BString.webViewRedeemCodeTipString(it) }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // onPageFinished fires for each page the view finishes, so after a redirect or
                // navigation the script runs again with the same code.
                code?.let { view.evaluateJavascript(PUBGJSScripts.getJsCodeScript(it), null) }
            }
        }
        webView.loadUrl(intent.getStringExtra(WEBVIEW_EXTRA_URL).orEmpty())
    }

    companion object {
        const val WEBVIEW_EXTRA_URL = "WEBVIEW_EXTRA_URL"
        const val WEBVIEW_EXTRA_CODE = "WEBVIEW_EXTRA_CODE"
    }
}
