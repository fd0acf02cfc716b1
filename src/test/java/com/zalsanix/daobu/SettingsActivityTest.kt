/*
 * Tests the settings screen against the main screen and the stored preference. The first test
 * pauses a launched main screen, saves a URL padded with spaces, resumes the main screen and
 * expects the trimmed URL to be loaded. It then reopens settings, expects the saved value
 * prefilled, and checks that a blank entry is refused with a toast while the window stays open and
 * the stored value is unchanged. The second test checks the version label.
 */
package com.zalsanix.daobu

import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun savedUrlIsLoadedBackOnMainScreenAndEmptyIsRefused() {
        // Pausing first lets resume() run onResume again, which is the path a user takes on
        // returning from settings.
        val main = launchApp().pause()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(settings.getString(R.string.settings_title), settings.supportActionBar!!.title)
        settings.requireViewById<EditText>(R.id.etBaseUrl).setText("  https://site.example/home  ")
        settings.requireViewById<Button>(R.id.btnSave).performClick()
        assertTrue(settings.isFinishing)
        main.resume()
        // The spaces around the entry were trimmed before saving.
        assertEquals("https://site.example/home", shadowOf(main.get().requireViewById<WebView>(R.id.webview)).lastLoadedUrl)

        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val field = again.requireViewById<EditText>(R.id.etBaseUrl)
        assertEquals("https://site.example/home", field.text.toString())
        field.setText("   ")
        again.requireViewById<Button>(R.id.btnSave).performClick()
        // A refused save does not call finish().
        assertFalse(again.isFinishing)
        assertEquals("请输入网站地址", ShadowToast.getTextOfLatestToast())
        assertEquals("https://site.example/home", SettingsActivity.baseUrl(again))
    }

    @Test
    fun showsTheManifestVersion() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The label is "版本 v" followed by the versionName, which the test expects to be 1.1.
        assertEquals("版本 v1.1", settings.requireViewById<TextView>(R.id.tvVersion).text.toString())
    }
}
