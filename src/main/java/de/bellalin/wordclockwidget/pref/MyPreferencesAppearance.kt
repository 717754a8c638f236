package de.bellalin.wordclockwidget.pref

import android.os.Bundle
import de.bellalin.wordclockwidget.R

/**
 * A change redraws the widgets at once, as on the behaviour screen.
 */
class MyPreferencesAppearance : MyPreferencesBehaviour() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_frag_appearance, rootKey)
    }
}
