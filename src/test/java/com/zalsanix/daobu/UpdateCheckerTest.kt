/*
 * Drives UpdateChecker through the settings screen's update button against a local HTTPS process
 * that serves a temporary folder. The companion copies the built archive into that folder as
 * apks/daobu-v3.apk and starts UpdateServerProcess once per class. Each test picks its case by
 * rewriting apks/daobu-update.json through serve. checkUpdate clicks the button and waits for a
 * dialog or toast, and checkAndUpdate also presses the positive button. signers sets the installed
 * and downloaded signatures, so one test reaches the install intent and another hits each refusal.
 */
package com.zalsanix.daobu

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Environment
import android.view.View
import android.widget.Button
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Runs UpdateChecker from the settings screen's button against the stand-in update server. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {

    companion object {
        /**
         * All tests share this one folder. The JSON in it is overwritten for each case, so every
         * test writes it before checking.
         */
        private val site = Files.createTempDirectory("update-site").toFile()
        private val apk = File("target/daobu.ap_")
        private lateinit var server: UpdateServerProcess

        @JvmStatic @BeforeClass fun startServer() {
            apk.copyTo(File(site, "apks/daobu-v3.apk"))
            server = UpdateServerProcess(site)
        }

        @JvmStatic @AfterClass fun stopServer() = server.close()
    }

    private lateinit var settings: Activity
    private lateinit var downloaded: File

    @Before
    fun openSettings() {
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The path where the download is expected to land, under the app's external Downloads
        // folder. The failure test checks whether the file remains there.
        downloaded = File(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update/daobu-v3.apk")
    }

    /**
     * The tests treat versionCode 2 as the current version and 3 as newer. apkName picks the file
     * the download URL points at, so a name absent from the folder makes the download fail.
     */
    private fun serve(versionCode: Int, md5: String = "", force: Boolean = false, apkName: String = "daobu-v3.apk") =
        File(site, "apks/daobu-update.json").writeText(
            """{"version":"1.2","versionCode":$versionCode,"apkUrl":"https://apk.update-host.example/apks/$apkName",
               "md5":"$md5","note":"修复若干问题","force":$force}"""
        )

    private fun checkUpdate(): AlertDialog? {
        // The earlier dialog is kept so that a leftover one is not taken for a new one. Null is
        // returned when only a toast appears.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        settings.requireViewById<Button>(R.id.btnCheckUpdate).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() !== before || ShadowToast.shownToastCount() > 0 }
        return ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== before }
    }

    /** Presses "立即更新" and waits for the toast after "开始下载更新…", or the install. */
    private fun checkAndUpdate() {
        // Toasts are reset so that a count above 1 means a second toast followed the one shown
        // when the download starts.
        ShadowToast.reset()
        checkUpdate()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.shownToastCount() > 1 || shadowOf(settings).peekNextStartedActivity() != null }
    }

    /** The installed app and the archive as a phone would report them: Robolectric reads no signers. */
    private fun signers(archiveSigner: String) {
        val pm = shadowOf(settings.packageManager)
        // The installed package gets this signature and the archive gets archiveSigner, so
        // "0a0b0c" matches and any other string differs.
        pm.getInternalMutablePackageInfo(settings.packageName).signatures = arrayOf(Signature("0a0b0c"))
        pm.setPackageArchiveInfo(downloaded.absolutePath, PackageInfo().apply {
            packageName = settings.packageName
            signatures = arrayOf(Signature(archiveSigner))
        })
    }

    /**
     * Returns the MD5 as lowercase hex. The install test sends it uppercased, so it passes only if
     * the comparison ignores case.
     */
    private fun md5(file: File) = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    @Test
    fun sameVersionIsLatestAndABadBodyFails() {
        serve(versionCode = 2)
        assertNull(checkUpdate())
        // The message includes the installed version name.
        assertEquals("当前已是最新版本 v1.1", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        File(site, "apks/daobu-update.json").writeText("<html>not json</html>")
        assertNull(checkUpdate())
        assertEquals("检查更新失败，请稍后重试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newerVersionOpensDialogAndForcedOneCannotBeDismissed() {
        serve(versionCode = 3)
        val dialog = checkUpdate()!!
        assertTrue(shadowOf(dialog).message.contains("修复若干问题"))
        // A dialog that is not forced can be dismissed and offers a "later" button.
        assertTrue(shadowOf(dialog).isCancelable)
        assertEquals("稍后", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())

        serve(versionCode = 3, force = true)
        val forced = checkUpdate()!!
        assertFalse(shadowOf(forced).isCancelable)
        // A forced dialog cannot be cancelled and hides the negative button, leaving only the
        // update choice.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun updateStartsTheInstallerOnAFileProviderUri() {
        signers("0a0b0c")
        serve(versionCode = 3, md5 = md5(apk).uppercase())
        checkAndUpdate()
        val install = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over through the app's FileProvider under the update path, with read
        // permission granted to the installer.
        assertEquals("content://com.zalsanix.daobu.fileprovider/update/daobu-v3.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun failedDownloadWrongMd5AndOtherSignerInstallNothing() {
        signers("0d0e0f")
        serve(versionCode = 3, apkName = "missing.apk")
        checkAndUpdate()
        assertEquals("下载失败，请检查网络", ShadowToast.getTextOfLatestToast())

        serve(versionCode = 3, md5 = "0123456789abcdef0123456789abcdef")
        checkAndUpdate()
        assertEquals("安装包校验失败，可能已损坏", ShadowToast.getTextOfLatestToast())
        // After an MD5 mismatch the downloaded file stays on disk, while after the signer mismatch
        // below it is removed.
        assertTrue(downloaded.exists())

        serve(versionCode = 3)
        checkAndUpdate()
        assertEquals("安装包校验失败，可能已损坏", ShadowToast.getTextOfLatestToast())
        assertFalse(downloaded.exists())
        // None of the three runs started an installer.
        assertNull(shadowOf(settings).nextStartedActivity)
    }
}
