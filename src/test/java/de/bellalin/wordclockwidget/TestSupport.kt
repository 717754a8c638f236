package de.bellalin.wordclockwidget

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.robolectric.Shadows.shadowOf

/**
 * Makes Calendar.getInstance(), which the displays read, show hour:minute:30 by moving the default
 * time zone; the system clock itself stays as it is.
 */
fun setClock(hour: Int, minute: Int) {
    val day = 86_400_000L
    var offset = Math.floorMod(hour * 3_600_000L + minute * 60_000L + 30_000L - System.currentTimeMillis(), day)
    if (offset >= day / 2) offset -= day
    TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "clock"))
}

/** Installs an app with the given label, with a launcher activity when launchable. */
fun installApp(packageName: String, label: String, launchable: Boolean) {
    val pm = shadowOf(Host.context.packageManager)
    pm.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = android.content.pm.ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
            enabled = true
        }
    })
    if (launchable) {
        val main = ComponentName(packageName, "$packageName.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
