/*
 * Drives the settings activity through Robolectric: moving between the root screen and each
 * sub-screen, the language switch that restarts the activity and redraws widgets, widget redraws
 * after behaviour, appearance and alarm changes, the colour dialog's parsing, the list of alarm
 * apps and the exact-alarm requirements dialog. start builds the activity, screen returns the
 * fragment shown in the container, and open taps a root entry and returns the sub-screen that
 * replaces it.
 */
package de.bellalin.wordclockwidget.pref

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import de.bellalin.wordclockwidget.Host
import de.bellalin.wordclockwidget.R
import de.bellalin.wordclockwidget.WordClockPreferences
import de.bellalin.wordclockwidget.WordClockRequirementsDialog
import de.bellalin.wordclockwidget.WordClockWidget2
import de.bellalin.wordclockwidget.installApp
import de.bellalin.wordclockwidget.setClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(Host.context)
    private val application = shadowOf(Host.context as Application)

    /**
     * Exact alarms are allowed before each test, so the requirements dialog does not start on its
     * own; the last test turns them off itself.
     */
    @Before
    fun allowExactAlarms() = ShadowAlarmManager.setCanScheduleExactAlarms(true)

    private fun start(intent: Intent = Intent(Host.context, WordClockPreferences::class.java)) =
        Robolectric.buildActivity(WordClockPreferences::class.java, intent).setup().get()

    private fun WordClockPreferences.screen() =
        supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat

    /** Opens the root entry with this key, as a tap on it does. */
    private fun WordClockPreferences.open(key: String): PreferenceFragmentCompat {
        screen().findPreference<Preference>(key)!!.performClick()
        // Idling lets the fragment transaction started by the click finish before screen() reads
        // the container.
        ShadowLooper.idleMainLooper()
        return screen()
    }

    @Test
    fun rootOpensEverySubScreenAndTheUpArrowLeadsBack() {
        val activity = start()
        // Each root entry is paired with a key expected on the sub-screen it opens.
        val screens = mapOf(
            "intro" to "intro_1", "appearance" to "colorOn", "behaviour" to "en_variant1", "alarm" to "alarmApp",
            "wallpaper" to "wallpaperTop", "debug" to "debugShowInfo", "credits" to "credits", "licenses" to "license_apache"
        )
        assertTrue(activity.screen().findPreference<ListPreference>("language") != null)
        for ((entry, key) in screens) {
            val screen = activity.open(entry)
            assertTrue(entry, screen.findPreference<Preference>(key) != null)
            // The home item acts as the up arrow, which must bring back the root MyPreferences
            // screen.
            activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
            ShadowLooper.idleMainLooper()
            assertTrue(activity.screen() is MyPreferences)
        }
        val license = activity.open("licenses").findPreference<Preference>("license_apache")!!
        // The licence entry opens its text through the intent's data.
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", license.intent!!.data.toString())
    }

    @Test
    fun choosingALanguageRestartsTheSettingsAndTheWidgetsInIt() {
        setClock(6, 30)
        val widget = Host.widgetView(Host.addWidget(WordClockWidget2::class.java))
        val activity = start()
        // Cleared so the next started activity is the restart caused by the language change.
        application.clearNextStartedActivities()
        // Setting the value stores it, which reaches MyPreferences.onSharedPreferenceChanged and
        // from there WordClockPreferences.setLocale.
        activity.screen().findPreference<ListPreference>("language")!!.value = "de"
        ShadowLooper.idleMainLooper()
        assertEquals("ES IST HALB SIEBEN", Host.widgetWords(widget))
        assertTrue(activity.isFinishing)
        // The restart intent is built into a new activity, whose configuration must carry German.
        val restarted = start(application.nextStartedActivity)
        assertEquals("de", restarted.resources.configuration.locales[0].language)
    }

    @Test
    fun behaviourAppearanceAndAlarmChangesRedrawTheWidgets() {
        setClock(3, 15)
        val id = Host.addWidget(WordClockWidget2::class.java)
        val widget = Host.widgetView(id)
        val activity = start()
        // en_variant2 set to 2 drops the A before QUARTER, and the widget must show it with no
        // explicit redraw.
        activity.open("behaviour").findPreference<ListPreference>("en_variant2")!!.value = "2"
        assertEquals("IT IS QUARTER PAST THREE", Host.widgetWords(widget))

        // Back to the root screen before the next entry is opened.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        activity.open("appearance").findPreference<ColorPreference>("colorOn")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.hex_val)!!.setText("#FF00FF00")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The words must now be found in the colour just stored.
        assertEquals("IT IS QUARTER PAST THREE", Host.widgetWords(widget, 0xFF00FF00.toInt()))

        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        installApp("com.example.alarm", "Alarm", true)
        prefs.edit().putString("alarmApp", "com.example.alarm").commit()
        // Views are rebuilt on every update, so the click handler read below comes from the latest
        // update.
        shadowOf(android.appwidget.AppWidgetManager.getInstance(Host.context)).setAlwaysRecreateViewsDuringUpdate(true)
        activity.open("alarm").findPreference<ListPreference>("alarmOnClick")!!.value = "choose"
        ShadowLooper.idleMainLooper()
        application.clearNextStartedActivities()
        // After choosing, a tap on the widget starts the launcher activity of the stored app.
        Host.widgetView(id).findViewById<android.view.View>(R.id.widgetTablePort).performClick()
        assertEquals("com.example.alarm", application.nextStartedActivity.component!!.packageName)
    }

    @Test
    fun colorPreferenceStoresTheTypedColourAndKeepsItForEmptyOrMalformedHex() {
        val screen = start().open("appearance")
        fun type(hex: String) {
            screen.findPreference<ColorPreference>("bgColor")!!.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.hex_val)!!.setText(hex)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        type("#80123456")
        // The eight-digit form with alpha is stored as typed: 0x80123456.
        assertEquals(0x80123456.toInt(), prefs.getInt("bgColor", 0))
        type("")
        type("#12G")
        // An empty text and #12G, which has a letter outside hex, both parse to null, so the
        // stored colour stays.
        assertEquals(0x80123456.toInt(), prefs.getInt("bgColor", 0))
    }

    @Test
    fun alarmAppListHoldsLaunchableAppsSortedByLabel() {
        installApp("com.example.zeta", "zeta", true)
        installApp("com.example.hidden", "Hidden", false)
        installApp("com.example.alpha", "Alpha", true)
        val list = start().open("alarm").findPreference<ListAppPreferenceShowSummary>("alarmApp")!!
        // The app without a launcher activity is left out; the app under test appears as Word
        // Clock, and labels come in sorted order.
        assertEquals(listOf("Alpha", "Word Clock", "zeta"), list.entries.map { it.toString() })
        // entryValues run parallel to entries, so index 0 holds the package of Alpha.
        assertEquals("com.example.alpha", list.entryValues[0].toString())
    }

    @Test
    fun requirementsDialogShowsWhileExactAlarmsAreRefused() {
        start()
        // With exact alarms allowed, starting the settings starts nothing else.
        assertNull(application.nextStartedActivity)
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        start()
        val intent = application.nextStartedActivity
        assertEquals(WordClockRequirementsDialog::class.java.name, intent.component!!.className)
        val dialog = Robolectric.buildActivity(WordClockRequirementsDialog::class.java, intent).setup().get()
        dialog.findViewById<android.view.View>(R.id.permissionYes).performClick()
        // Yes leads to the system's exact-alarm settings action and finishes the dialog.
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", application.nextStartedActivity.action)
        assertTrue(dialog.isFinishing)
    }
}
