package de.bellalin.wordclockwidget.pref

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import de.bellalin.wordclockwidget.R

class MyPreferencesWallpaper : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The wallpaper reads these on its next draw, so no redraw is needed here.
        setPreferencesFromResource(R.xml.preference_frag_wallpaper, rootKey)
    }
}
