/*
 * Checks a remote JSON manifest for a newer build, offers it in a dialog, then downloads, verifies
 * and passes the APK to the system installer. checkUpdate fetches the manifest on the IO
 * dispatcher and compares its versionCode with the installed one. Only a strictly higher code
 * reaches showUpdateDialog, whose positive button starts downloadAndInstall. That method runs the
 * download, the optional MD5 check and the signature comparison in that order, stopping at the
 * first failure with a toast. Both coroutines resume on the Main dispatcher, so dialogs and toasts
 * are shown on the UI thread.
 */
package com.zalsanix.daobu

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object UpdateChecker {

    private const val TAG = "DaobuUpdate"
    private const val UPDATE_URL = "https://apk.update-host.example/apks/daobu-update.json"
    private const val AUTHORITY = "com.zalsanix.daobu.fileprovider"

    /**
     * Holds the parsed manifest. Keys missing from the JSON get the defaults set in
     * fetchUpdateInfo, so apkUrl and md5 may be empty strings.
     */
    data class UpdateInfo(
        val version: String,
        val versionCode: Int,
        val apkUrl: String,
        val size: Long,
        val md5: String,
        val note: String,
        val force: Boolean
    )

    fun currentVersionCode(ctx: Context): Int = try {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        /**
         * The long version code is narrowed to Int. If the lookup throws, the catch returns 1.
         */
        PackageInfoCompat.getLongVersionCode(pi).toInt()
    } catch (e: Exception) { Log.w(TAG, "get versionCode failed", e); 1 }

    fun currentVersionName(ctx: Context): String = try {
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "1.0"
    } catch (e: Exception) { "1.0" }

    /**
     * silentIfLatest hides only the failure and up-to-date toasts. A newer version still opens the
     * dialog.
     */
    fun checkUpdate(ctx: Context, silentIfLatest: Boolean = false) {
        CoroutineScope(Dispatchers.Main).launch {
            val info = withContext(Dispatchers.IO) { fetchUpdateInfo() }
            if (info == null) {
                if (!silentIfLatest) toast(ctx, "检查更新失败，请稍后重试")
                return@launch
            }
            val cur = currentVersionCode(ctx)
            // An equal code counts as up to date. For example, remote 12 against installed 12
            // shows the toast, while 13 opens the dialog.
            if (info.versionCode <= cur) {
                if (!silentIfLatest) toast(ctx, "当前已是最新版本 v" + currentVersionName(ctx))
                return@launch
            }
            showUpdateDialog(ctx, info)
        }
    }

    /**
     * Any exception becomes null. This covers network errors, an HTTP error status thrown by
     * inputStream, and malformed JSON.
     */
    private fun fetchUpdateInfo(): UpdateInfo? = try {
        val conn = (URL(UPDATE_URL).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 10_000
            readTimeout = 10_000
        }
        val text = conn.inputStream.bufferedReader().use { it.readText() }
        conn.disconnect()
        val j = JSONObject(text)
        UpdateInfo(
            version = j.optString("version", "1.0"),
            versionCode = j.optInt("versionCode", 1),
            apkUrl = j.optString("apkUrl", ""),
            size = j.optLong("size", 0),
            md5 = j.optString("md5", ""),
            note = j.optString("note", ""),
            force = j.optBoolean("force", false)
        )
    } catch (e: Exception) { Log.e(TAG, "fetch update json failed", e); null }

    private fun showUpdateDialog(ctx: Context, info: UpdateInfo) {
        val msg = buildString {
            append("发现新版本 v${info.version}（当前 v${currentVersionName(ctx)}）\n\n")
            if (info.note.isNotBlank()) append("更新内容：\n${info.note}\n")
            if (info.force) append("\n本次为强制更新，必须升级后才能继续使用。")
        }
        AlertDialog.Builder(ctx).apply {
            setTitle("版本更新")
            setMessage(msg)
            // For a forced update the dialog can't be cancelled and has no negative button, so the
            // update button is the only way out.
            setCancelable(!info.force)
            setPositiveButton("立即更新") { _, _ ->
                downloadAndInstall(ctx, info)
            }
            if (!info.force) setNegativeButton("稍后") { dialog, _ -> dialog.dismiss() }
        }.show()
    }

    private fun downloadAndInstall(ctx: Context, info: UpdateInfo) {
        val apkDir = File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update")
        if (!apkDir.exists()) apkDir.mkdirs()
        // The file name depends only on versionCode, so retrying the same version writes over the
        // earlier file.
        val file = File(apkDir, "daobu-v${info.versionCode}.apk")

        CoroutineScope(Dispatchers.Main).launch {
            toast(ctx, "开始下载更新…")
            val ok = withContext(Dispatchers.IO) { downloadFile(info.apkUrl, file) }
            if (!ok) { toast(ctx, "下载失败，请检查网络"); return@launch }
            // The MD5 check runs only when the manifest supplies a non-blank md5.
            if (info.md5.isNotBlank() && !verifyMd5(file, info.md5)) {
                toast(ctx, "安装包校验失败，可能已损坏"); return@launch
            }
            // Runs on IO because parsing the archive reads the whole APK from disk.
            val sameApp = withContext(Dispatchers.IO) { isSignedLikeInstalled(ctx, file) }
            if (!sameApp) {
                file.delete()
                toast(ctx, "安装包校验失败，可能已损坏"); return@launch
            }
            installApk(ctx, file)
        }
    }

    private fun downloadFile(url: String, out: File): Boolean = try {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15_000
            readTimeout = 60_000
        }
        // FileOutputStream truncates any existing file, and copyTo streams the body into it.
        conn.inputStream.use { input -> FileOutputStream(out).use { input.copyTo(it) } }
        conn.disconnect()
        // A zero-length file counts as a failed download.
        out.exists() && out.length() > 0
    } catch (e: Exception) { Log.e(TAG, "download failed", e); false }

    private fun verifyMd5(file: File, expect: String): Boolean = try {
        val md = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(8192); var len: Int
            // Feeds the digest in 8192-byte chunks until read returns -1.
            while (input.read(buf).also { len = it } != -1) md.update(buf, 0, len)
        }
        // Formats each byte as two lowercase hex digits and compares the result with expect,
        // ignoring case.
        md.digest().joinToString("") { "%02x".format(it) }.equals(expect, ignoreCase = true)
    } catch (e: Exception) { false }

    private fun isSignedLikeInstalled(ctx: Context, apk: File): Boolean = try {
        val pm = ctx.packageManager
        @Suppress("DEPRECATION")
        val archive = pm.getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_SIGNATURES)
        @Suppress("DEPRECATION")
        val installed = pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
        @Suppress("DEPRECATION")
        val archiveSigs = archive?.signatures?.toSet().orEmpty()
        @Suppress("DEPRECATION")
        val installedSigs = installed.signatures?.toSet().orEmpty()
        // The APK must have the same package name and a non-empty signature set equal to the
        // installed app's. A null archive makes the result false.
        archive?.packageName == ctx.packageName &&
            archiveSigs.isNotEmpty() && archiveSigs == installedSigs
    } catch (e: Exception) { Log.e(TAG, "read apk signature failed", e); false }

    private fun installApk(ctx: Context, apk: File) {
        // AUTHORITY must match the FileProvider authority declared for this app, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(ctx, AUTHORITY, apk)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI. NEW_TASK is needed because
            // ctx may not be an Activity.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    private fun toast(ctx: Context, msg: String) =
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
}
