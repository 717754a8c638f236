/*
 * Settings screen that only loads the debug preference layout from XML and adds no behaviour of
 * its own.
 */
package de.bellalin.wordclockwidget.pref

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import de.bellalin.wordclockwidget.R

class MyPreferencesDebug : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_frag_debug, rootKey)
    }
}
