/*
 * Settings activity that hosts MyPreferences in R.id.container. It applies any stored language
 * override before the activity is built, and checks the exact-alarm permission on every resume.
 * Nested preference screens are pushed onto the fragment back stack, with the up arrow shown while
 * a sub-screen is open. The companion keeps the application context and the current activity, so
 * the static helpers setLocale, reload and restartApp can act on the running screen. These helpers
 * need an activity that has passed onCreate and not yet been destroyed.
 */
package de.bellalin.wordclockwidget

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import de.bellalin.wordclockwidget.pref.MyPreferences

import java.util.Locale

/**
 * Handle the preferences.
 */
open class WordClockPreferences : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

	override fun onCreate(savedInstanceState: Bundle?) {
		// Kept in the companion, until onDestroy, so its static helpers can reach the running activity.
		context = applicationContext
		instance = this
		// A value of "auto", or one equal to the current language, leaves the locale alone.
		val prefsLocale = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "auto")
		val currLocale = Locale.getDefault().language
		if (prefsLocale != null && prefsLocale != "auto" && currLocale != prefsLocale) {
			Log.d("WordClockWidget", "currLocale = $currLocale, prefsLocale = $prefsLocale")
			// Runs before super.onCreate and createView so views inflated there use the updated
			// configuration; there is no restart, because the activity is still being built.
			setLocale(prefsLocale, false)
		}
		super.onCreate(savedInstanceState)
		createView(savedInstanceState)
		// The up arrow follows the back stack, so the system back button hides it as well.
		supportFragmentManager.addOnBackStackChangedListener {
			val subScreen = supportFragmentManager.backStackEntryCount > 0
			supportActionBar?.setDisplayShowHomeEnabled(subScreen)
			supportActionBar?.setDisplayHomeAsUpEnabled(subScreen)
		}
	}

	override fun onDestroy() {
		// A later activity may already have taken the place.
		if (instance === this) instance = null
		super.onDestroy()
	}

	override fun onResume() {
		val alarmManager =
			context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		// Checked on every resume, so the requirements dialog reappears each time the user returns
		// without granting the permission.
		if (!alarmManager.canScheduleExactAlarms()) {
			startActivity(Intent(this, WordClockRequirementsDialog::class.java))
		}
		super.onResume()
	}

	/**
	 * Subclasses override this to use their own layout, as the configuration activity does.
	 */
	protected open fun createView(savedInstanceState: Bundle?) {
		setContentView(R.layout.app)
		if (savedInstanceState == null) {
			supportFragmentManager
				.beginTransaction()
				.setReorderingAllowed(true)
				.replace(R.id.container, MyPreferences())
				.commit()
		}
	}

	override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
		val args = pref.extras
		// The preference must name a fragment class; the fragment factory instantiates it by that
		// name.
		val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, pref.fragment!!)
		fragment.arguments = args
		fragment.setTargetFragment(caller, 0)
		supportActionBar!!.setDisplayShowHomeEnabled(true)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportFragmentManager
			.beginTransaction()
			.replace(R.id.container, fragment)
			.addToBackStack(null)
			.commit()
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Hides the arrow, then pops one screen through the normal back handling.
		if (item.itemId == android.R.id.home) {
			supportActionBar!!.setDisplayShowHomeEnabled(false)
			supportActionBar!!.setDisplayHomeAsUpEnabled(false)
			onBackPressed()
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	companion object {
		protected var context: Context? = null
		protected var instance: WordClockPreferences? = null

		/**
		 * Maps the setting to a supported language: "auto" on a French device yields "fr", which
		 * falls back to "en", while "de" and "nl" pass through.
		 */
		fun getValidLocale(lang: String): String {
			var locale = lang
			if ("auto" == locale) {
				locale = Locale.getDefault().language
			}
			if (locale != "de" && locale != "nl") locale = "en"
			return locale
		}

		@JvmStatic
		fun setLocale(lang: String, restart: Boolean) {
			val locale = Locale(getValidLocale(lang))
			// Updates the resources of the running activity, so it needs instance to be set.
			val res = instance!!.resources
			val dm = res.displayMetrics
			val conf = res.configuration
			conf.setLocale(locale)
			res.updateConfiguration(conf, dm)
			if (restart) restartApp()
		}

		fun reload() {
			val intent = Intent(context, WordClockPreferences::class.java)
			// NEW_TASK is needed because the start comes from the application context, not from an
			// activity.
			intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			context!!.startActivity(intent)
			instance!!.finish()
		}

		/**
		 * Finishes and starts the same intent again with both transitions set to 0, so the screen
		 * reloads in the new language without animation.
		 */
		fun restartApp() {
			instance!!.finish()
			instance!!.overridePendingTransition(0, 0)
			instance!!.startActivity(instance!!.intent)
			instance!!.overridePendingTransition(0, 0)
		}
	}
}
