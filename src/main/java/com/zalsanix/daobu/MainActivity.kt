/*
 * Hosts a WebView that shows the base URL saved by SettingsActivity, plus a menu button that leads
 * to update checks and to settings. onCreate sets up the WebView and runs one update check with
 * silentIfLatest set. onResume loads the URL, so an address saved while the settings screen was on
 * top is picked up when this screen returns. loadedUrl is the only state, and it stops onResume
 * from reloading a page that is already showing.
 */
package com.zalsanix.daobu

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import com.zalsanix.daobu.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * The last URL handed to the WebView. It is null until the first load, so the first non-empty
     * saved URL always loads.
     */
    private var loadedUrl: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        // Pages open inside the WebView rather than in a browser.
        binding.webview.webViewClient = WebViewClient()
        binding.btnMenu.setOnClickListener { showMenu() }
        UpdateChecker.checkUpdate(this, silentIfLatest = true)
    }

    /** Loads the saved base URL, and again when the settings screen has saved another one. */
    override fun onResume() {
        super.onResume()
        val url = SettingsActivity.baseUrl(this)
        // When nothing is saved yet the URL is empty and the WebView stays blank. An unchanged URL
        // is not reloaded, so coming back from the menu keeps the current page.
        if (url.isNotEmpty() && url != loadedUrl) {
            loadedUrl = url
            binding.webview.loadUrl(url)
        }
    }

    private fun showMenu() {
        PopupMenu(this, binding.btnMenu).apply {
            menuInflater.inflate(R.menu.main_menu, menu)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_check_update -> UpdateChecker.checkUpdate(this@MainActivity)
                    R.id.menu_settings -> startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                }
                // Returning true reports every click as handled, including ids that match no
                // branch above.
                true
            }
        }.show()
    }
}
