package com.zalsanix.daobu

import android.app.Activity
import android.os.Looper
import java.io.Closeable
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as a phone's launcher does: the launch intent that PackageManager gives for the package. */
fun launchApp(): ActivityController<out Activity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(activity, intent).setup()
}

/** Drains the main looper while UpdateChecker's IO work runs, until [done] holds or [tries] times 50 ms pass. */
fun waitFor(tries: Int = 200, done: () -> Boolean): Boolean {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}

/** Runs the stand-in update server, stubs/UpdateServer.java, on [folder] until closed. */
class UpdateServerProcess(folder: File) : Closeable {
    private val process = ProcessBuilder(
        System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java", folder.path
    ).redirectErrorStream(true).start()

    init {
        val first = process.inputStream.bufferedReader().readLine()
        check(first != null && first.startsWith("serving")) { "update server did not start: $first" }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
