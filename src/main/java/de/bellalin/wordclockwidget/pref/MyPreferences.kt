package de.bellalin.wordclockwidget.pref

import android.content.SharedPreferences
import android.os.Bundle
import de.bellalin.wordclockwidget.R
import de.bellalin.wordclockwidget.WordClockPreferences

/**
 * The root screen: an entry for each sub-screen and the language, which the widgets (redrawn by
 * MyPreferencesBehaviour) and the settings switch to at once.
 */
class MyPreferences : MyPreferencesBehaviour() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference, rootKey)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        super.onSharedPreferenceChanged(sharedPreferences, key)
        if (key == "language") {
            WordClockPreferences.setLocale(sharedPreferences.getString(key, "auto")!!, true)
        }
    }
}
