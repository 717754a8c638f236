/*
 * Fills a list preference with each enabled installed app that has a launch intent, showing app
 * labels as the choices and storing package names as the values. filterApps collects label and
 * package pairs in EntryValue and sorts them by label. init then splits the pairs into the entries
 * and entryValues arrays. The summary shows the label of the current choice.
 */
package de.bellalin.wordclockwidget.pref

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import androidx.preference.ListPreference
import androidx.preference.Preference
import java.util.ArrayList

class ListAppPreferenceShowSummary : ListPreference {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    override fun getSummary(): CharSequence? {
        return entry
    }

    private fun init() {
        val packageManager = context.packageManager
        val entryValue = filterApps(packageManager)

        entries = entryValue.entries
        entryValues = entryValue.values

        onPreferenceChangeListener =
            OnPreferenceChangeListener { preference: Preference, newValue: Any? ->
                preference.summary = entry
                true
            }
    }


    private fun filterApps(pm: PackageManager): EntryValue {
        val packages =
            pm.getInstalledApplications(PackageManager.GET_META_DATA)

        val entryValue = EntryValue()

        // An app that throws while being checked is logged and skipped, so one bad package does
        // not empty the list.
        for (appInfo in packages) {
            try {
                if (!appInfo.enabled) {
                    continue
                } else if (pm.getLaunchIntentForPackage(appInfo.packageName) != null) {
                    val name = appInfo.loadLabel(pm) ?: continue
                    val packageName = appInfo.packageName
                    entryValue.add(name, packageName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        entryValue.sort()
        return entryValue
    }

    internal class EntryValue {
        private val data = ArrayList<Array<CharSequence>>()
        fun add(entry: CharSequence, value: CharSequence) {
            data.add(arrayOf(entry, value))
        }

        fun sort() {
            data.sortWith(fun(e1, e2): Int {
                // This is plain string comparison, so it is case-sensitive: "Zebra" sorts before
                // "apple".
                return e1[0].toString().compareTo(e2[0].toString())
            })
        }

        fun getDataItem(pos: Int): Array<CharSequence> {
            // Builds one column from the pairs: pos 0 gives labels and pos 1 gives package names,
            // in the same sorted order.
            return Array(data.size) { x -> data[x][pos] }
        }

        val entries: Array<CharSequence>
            get() = getDataItem(0)
        val values: Array<CharSequence>
            get() = getDataItem(1)
    }
}
