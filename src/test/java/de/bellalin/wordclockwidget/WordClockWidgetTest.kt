/*
 * Robolectric tests of the home-screen widgets in the sizes WordClockWidget2, 3 and 4: words and
 * minute dots after adding, arming, rearming and cancelling the minute alarm, cell sizing on
 * resize, tap targets, the debug log viewer and the configuration activity's result. Host helpers
 * add widgets and read back their rendered views; a static widget count is zeroed before each
 * test.
 */
package de.bellalin.wordclockwidget

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.AlarmClock
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WordClockWidgetTest {
    private val context = Host.context
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

    /**
     * Zeroing before each test keeps counts from earlier onEnabled and onDisabled calls from
     * carrying over.
     */
    @Before
    fun resetWidgetCount() {
        // The count lives in the provider's companion, as in a process that was just started.
        ReflectionHelpers.setStaticField(WordClockWidget::class.java, "activeWidgets", 0)
    }

    /**
     * A box counts as lit when the pixel at 5,5 of its bitmap is not the zero colour.
     */
    private fun dotLit(view: View, box: Int) =
        (view.findViewById<ImageView>(box).drawable as BitmapDrawable).bitmap.getPixel(5, 5) != 0

    /**
     * Earlier started activities are cleared first, so the returned intent comes from this click
     * alone, or is null when the click starts nothing.
     */
    private fun tap(view: View): Intent? {
        shadowOf(context as android.app.Application).clearNextStartedActivities()
        view.findViewById<View>(R.id.widgetTablePort).performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(context as android.app.Application).nextStartedActivity
    }

    @Test
    fun addedWidgetShowsTheTimeInWordsAndMinuteDots() {
        prefs.edit().putString("showMinutes", "1").commit()
        setClock(10, 17)
        val view = Host.widgetView(Host.addWidget(WordClockWidget2::class.java))
        assertEquals("IT IS A QUARTER PAST TEN", Host.widgetWords(view))
        // 10:17 is two minutes past the 10:15 step, so the first two of the four boxes are lit.
        assertEquals(listOf(true, true, false, false),
            listOf(R.id.widgetBox1, R.id.widgetBox2, R.id.widgetBox3, R.id.widgetBox4).map { dotLit(view, it) })
        // Without debugShowInfo the debug view stays invisible.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.widgetDebug).visibility)
    }

    @Test
    fun timeUpdateAlarmRedrawsAndArmsTheNext() {
        setClock(10, 17)
        val id = Host.addWidget(WordClockWidget3::class.java)
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The alarm is set on a whole minute.
        assertEquals(0L, alarm.triggerAtMs % 60000)
        // The clock moves before firing, so the redraw must show the new time: 10:21 is in the
        // TWENTY PAST step.
        setClock(10, 21)
        alarms.fireAlarm(alarm)
        ShadowLooper.idleMainLooper()
        assertEquals("IT IS TWENTY PAST TEN", Host.widgetWords(Host.widgetView(id)))
        val next = alarms.peekNextScheduledAlarm()!!.triggerAtMs
        assertEquals(0L, next % 60000)
        // The next alarm falls on the coming minute boundary, at most 60 000 ms ahead.
        assertTrue(next - System.currentTimeMillis() in 0..60000)
    }

    @Test
    fun firstEnabledWidgetArmsTheAlarmAndTheLastDisabledCancelsIt() {
        val widget2 = WordClockWidget2()
        val widget4 = WordClockWidget4()
        widget2.onEnabled(context)
        widget4.onEnabled(context)
        // Two widget sizes enabled share a single alarm.
        assertEquals(1, alarms.scheduledAlarms.size)
        widget2.onDisabled(context)
        // One size is still enabled, so the alarm stays.
        assertEquals(1, alarms.scheduledAlarms.size)
        widget4.onDisabled(context)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun removingTheLastWidgetOfOneSizeAfterARestartKeepsTheOthersTicking() {
        Host.addWidget(WordClockWidget2::class.java)
        val widget3 = WordClockWidget3()
        // The count starts at zero, as after a restart, yet a WordClockWidget2 is still placed, so
        // disabling the last WordClockWidget3 must leave the alarm armed.
        widget3.onEnabled(context)
        widget3.onDisabled(context)
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun debugInfoOnAnUnchangedMinuteKeepsTheClock() {
        prefs.edit().putBoolean("debugShowInfo", true).commit()
        setClock(10, 17)
        val id = Host.addWidget(WordClockWidget2::class.java)
        // Views are rebuilt on every update, so the view read after firing reflects that update
        // alone.
        shadowOf(AppWidgetManager.getInstance(context)).setAlwaysRecreateViewsDuringUpdate(true)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        ShadowLooper.idleMainLooper()
        // With debug info shown, a firing within the same minute must still leave the clock words
        // in place.
        assertEquals("IT IS A QUARTER PAST TEN", Host.widgetWords(Host.widgetView(id)))
    }

    @Test
    fun optionsChangeSizesTheCellsAndMigratesFontScaling() {
        // The old fontScaling value 1.5 must turn into fontPercentage 150, and the old key must be
        // removed.
        prefs.edit().putString("fontScaling", "1.5").commit()
        val id = Host.addWidget(WordClockWidget4::class.java)
        val options = Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 220)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 330)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 220)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 330)
        }
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options)
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
            .setComponent(ComponentName(context, WordClockWidget4::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options))
        ShadowLooper.idleMainLooper()
        val cell = Host.widgetCells(Host.widgetView(id), R.id.widgetTablePort)[0][0]
        // portrait: min(330 / 10 rows, 220 / 11 columns) = 20 dp at 150 %
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context.resources.displayMetrics)
        // 20 dp scaled by 150 % gives the 30 dp converted above.
        assertEquals(px, cell.textSize, 0.01f)
        assertEquals(150, prefs.getInt("fontPercentage", 100))
        assertFalse(prefs.contains("fontScaling"))
    }

    @Test
    fun tapOpensTheAlarmsOrTheChosenApp() {
        // By default a tap opens the system alarm list.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, tap(Host.widgetView(Host.addWidget(WordClockWidget2::class.java)))!!.action)

        installApp("com.example.alarm", "Alarm", true)
        prefs.edit().putString("alarmOnClick", "choose").putString("alarmApp", "com.example.alarm").commit()
        shadowOf(AppWidgetManager.getInstance(context)).setAlwaysRecreateViewsDuringUpdate(true)
        // With alarmOnClick set to choose, a tap starts the launcher activity of the package
        // stored in alarmApp.
        assertEquals("com.example.alarm", tap(Host.widgetView(Host.addWidget(WordClockWidget3::class.java)))!!.component!!.packageName)

        prefs.edit().putString("alarmOnClick", "none").commit()
        // With none, a tap starts nothing.
        assertNull(tap(Host.widgetView(Host.addWidget(WordClockWidget4::class.java))))
    }

    @Test
    fun debugTapOpensTheLogViewerWithTheAppsLog() {
        prefs.edit().putBoolean("debugShowInfo", true).commit()
        val id = Host.addWidget(WordClockWidget2::class.java)
        val view = Host.widgetView(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.widgetDebug).visibility)
        val intent = tap(view)!!
        assertEquals(WordClockLogcat::class.java.name, intent.component!!.className)
        val logcat = Robolectric.buildActivity(WordClockLogcat::class.java, intent).setup().get()
        val log = logcat.findViewById<TextView>(R.id.logcatTextView).text.toString()
        // The viewer's text must hold the redrawWidget log line for this widget's id.
        assertTrue(log, log.contains("redrawWidget(id = $id,"))
    }

    @Test
    fun configurationReturnsTheWidgetIdOrIsCancelled() {
        // Clicks OK and returns the result code and result intent the activity finished with.
        fun result(intent: Intent): Pair<Int, Intent?> {
            val activity = Robolectric.buildActivity(WordClockConfiguration::class.java, intent).setup().get()
            activity.findViewById<View>(R.id.btnOk).performClick()
            assertTrue(activity.isFinishing)
            return shadowOf(activity).resultCode to shadowOf(activity).resultIntent
        }
        val (code, data) = result(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7))
        assertEquals(android.app.Activity.RESULT_OK, code)
        assertEquals(7, data!!.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // Without a widget id in its intent, the activity finishes as cancelled.
        assertEquals(android.app.Activity.RESULT_CANCELED, result(Intent()).first)
    }
}
