/*
 * Runs when a widget is added. It reuses the settings screen from WordClockPreferences, but with a
 * layout that has an OK button. The button returns the widget id from the launching intent as
 * RESULT_OK, so the host keeps the widget.
 */
package de.bellalin.wordclockwidget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import de.bellalin.wordclockwidget.pref.MyPreferences

/**
 * Configuration activity shown when a widget is added.
 */
class WordClockConfiguration : WordClockPreferences() {

	override fun createView(savedInstanceState: Bundle?) {
		setContentView(R.layout.configuration)

		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would duplicate it.
		if (savedInstanceState == null) {
			supportFragmentManager
				.beginTransaction()
				.setReorderingAllowed(true)
				.replace(R.id.container, MyPreferences())
				.commit()
		}

		findViewById<Button>(R.id.btnOk).setOnClickListener {
			createWidget()
		}
	}

	fun createWidget() {
		val extras = intent.extras
		var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
		if (extras != null)
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			// Without an id no result is set, so the activity returns the default RESULT_CANCELED.
			return finish()
		val resultValue = Intent()
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
		setResult(RESULT_OK, resultValue)
		finish()
	}
}
