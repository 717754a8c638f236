/*
 * Shows the behaviour settings in the language the clock displays and asks for a forced redraw of
 * all widgets whenever any setting changes. The XML screen is chosen from the "language"
 * preference. "auto" resolves to the device language, and anything but German or Dutch uses
 * English. The change listener is registered only between onResume and onPause.
 */
package de.bellalin.wordclockwidget.pref

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import de.bellalin.wordclockwidget.R
import de.bellalin.wordclockwidget.WordClockWidget
import java.util.Locale

open class MyPreferencesBehaviour : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val prefs = preferenceManager.sharedPreferences!!
        var language: String? = prefs.getString("language", "auto")
        if ("auto" == language) {
            language = Locale.getDefault().language
        }

        if (Locale.GERMAN.language == language) {
            setPreferencesFromResource(R.xml.preference_frag_behaviour_de, rootKey)
        } else if (Locale("nl").language == language) {
            setPreferencesFromResource(R.xml.preference_frag_behaviour_nl, rootKey)
        } else {
            setPreferencesFromResource(R.xml.preference_frag_behaviour_en, rootKey)
        }
    }

    override fun onPause() {
        super.onPause()
        val sharedPref = preferenceManager.sharedPreferences!!
        sharedPref.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        val sharedPref = preferenceManager.sharedPreferences!!
        sharedPref.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Reacts to every key alike by asking for a forced redraw of all widgets.
        WordClockWidget.redrawAllWidgets(requireActivity(), true)
    }
}
