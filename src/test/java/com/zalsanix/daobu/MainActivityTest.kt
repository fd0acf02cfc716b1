/*
 * Robolectric tests of the main screen, started through launchApp the way the launcher starts it.
 * The first test saves a URL through the settings screen and checks that the WebView loaded it. It
 * also checks that the start-up update check showed no toast, then renders the window at 360×640
 * into target/screen.png. The second test opens the popup menu and drives both of its items.
 */
package com.zalsanix.daobu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View.MeasureSpec
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /** The README's start command runs this: it also writes the screen to target/screen.png. */
    @Test
    fun launcherOpensSavedUrlAndChecksSilently() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.requireViewById<EditText>(R.id.etBaseUrl).setText("https://site.example/")
        settings.requireViewById<Button>(R.id.btnSave).performClick()

        val activity = launchApp().get()
        assertEquals("https://site.example/", shadowOf(activity.requireViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // No update server runs here: the check at start fails without a word.
        assertFalse(waitFor(20) { ShadowToast.shownToastCount() > 0 })

        val screen = activity.window.decorView
        // The window is measured and laid out at exactly 360×640 so that it matches the bitmap it
        // is drawn into.
        screen.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY))
        screen.layout(0, 0, 360, 640)
        val bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun menuChecksForUpdateAndOpensSettings() {
        val activity = launchApp().get()
        activity.requireViewById<Button>(R.id.btnMenu).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu

        menu.performIdentifierAction(R.id.menu_check_update, 0)
        // With no server running, the manual check from the menu reports its failure as a toast,
        // unlike the silent check at start.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "检查更新失败，请稍后重试" })

        menu.performIdentifierAction(R.id.menu_settings, 0)
        // nextStartedActivity takes the recorded intent, and its component must name
        // SettingsActivity.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
