/*
 * Shows the Health Connect permissions rationale as a web page inside the fragment's layout, and
 * reports the screen to analytics under a fixed name.
 */
package com.cyvavel.caloriecounter.ui.healthconnect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.AnalyticsFragment

class HealthConnectPermissionsRationaleFragment : AnalyticsFragment() {
    override fun getAnalyticsScreenName(): String {
        return "SCREEN_HEALTH_CONNECT_PERMISSIONS_RATIONALE"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(R.layout.health_connect_permissions_rationale_layout, container, false)

        val webView = view.findViewById<WebView>(R.id.health_connect_rationale_web_view)
        // JavaScript is enabled before loading so the fixed https page can run its scripts. The
        // inflated view is returned right away, whatever happens with the page load.
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://nutrition-app.example/privacy.html")
        return view
    }
}
