/*
 * Lets the user enter and save the site address that MainActivity shows, and shows the app version
 * next to a manual update-check button. The address is kept in the private SharedPreferences file
 * "daobu" under KEY_BASE_URL. baseUrl is the one reader: it fills the field here and is read by
 * MainActivity on resume.
 */
package com.zalsanix.daobu

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalsanix.daobu.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.settings_title)
        binding.etBaseUrl.setText(baseUrl(this))
        binding.tvVersion.text = "版本 v" + UpdateChecker.currentVersionName(this)
        binding.btnSave.setOnClickListener {
            // The text is trimmed before the empty check, so a field holding only spaces counts as
            // empty and leaves the stored value unchanged.
            val url = binding.etBaseUrl.text.toString().trim()
            if (url.isEmpty()) {
                Toast.makeText(this, "请输入网站地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so MainActivity's onResume after finish() already reads the new URL.
            prefs(this).edit().putString(KEY_BASE_URL, url).apply()
            finish()
        }
        binding.btnCheckUpdate.setOnClickListener { UpdateChecker.checkUpdate(this) }
    }

    companion object {
        private const val KEY_BASE_URL = "base_url"

        private fun prefs(ctx: Context) = ctx.getSharedPreferences("daobu", Context.MODE_PRIVATE)

        /** The saved base URL, or "" before one is saved. */
        fun baseUrl(ctx: Context): String = prefs(ctx).getString(KEY_BASE_URL, "") ?: ""
    }
}
