/*
 * Runs the word clock as a screen saver. When the dream attaches, it builds a full-screen,
 * non-interactive layout that holds one word clock view of the daydream type. While dreaming, a
 * repeating alarm broadcasts an Intent for WordClockAlarmManager every 15 seconds. The companion
 * keeps the running service in a static field from onDreamingStarted until onDreamingStopped, so
 * static calls to redrawDaydream reach the live view during that time and do nothing otherwise.
 * Redrawing only invalidates that view. hasClockChanged asks the display chosen from the default
 * preferences to update its daydream-type state.
 */
package de.bellalin.wordclockwidget.daydream

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.service.dreams.DreamService
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout

import androidx.preference.PreferenceManager

import de.bellalin.wordclockwidget.WordClockAlarmManager
import de.bellalin.wordclockwidget.WordClockView
import de.bellalin.wordclockwidget.lang.WordClockDisplay

import kotlin.math.floor
import kotlin.math.min

class WordClockDaydream : DreamService() {
    /**
     * Invalidates the clock view after a configuration change such as rotation, so it is drawn
     * again under the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        this.redrawDaydream(true)
    }

    override fun onDreamingStarted() {
        // Set before anything else so that companion redraw calls made from here on, including any
        // caused by the alarm scheduled below, reach this service.
        instance = this
        super.onDreamingStarted()
        // The first trigger is now, and the alarm repeats until onDreamingStopped cancels it.
        scheduleDaydreamAlarm(this)
        this.redrawDaydream(true)
    }

    override fun onDreamingStopped() {
        super.onDreamingStopped()
        // Clearing instance after the cancel turns companion redraws into no-ops until the next
        // dream starts.
        cancelDaydreamAlarm(this)
        instance = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A non-interactive dream is ended by the system on user input instead of passing touches
        // to the view, and full screen hides the system bars.
        isInteractive = false
        isFullscreen = true

        // redrawDaydream looks for the clock as child 0 of this layout, so any view added before
        // the clock would take its place there.
        mLayout = LinearLayout(this)
        mLayout!!.gravity = Gravity.FILL
        mLayout!!.orientation = LinearLayout.VERTICAL
        mLayout!!.setPadding(5, 5, 5, 5)

        setContentView(mLayout)
        // The same type that hasClockChanged passes to update, so both work on one clock state.
        mLayout!!.addView(WordClockView(this, WordClockDisplay.TYPE_DAYDREAM))
        this.redrawDaydream(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun redrawDaydream(forceRedraw: Boolean) {
        Log.d("WordClockWidget", "redrawDaydream()")
        // Before onAttachedToWindow has run, mLayout is null and this call does nothing.
        mLayout?.getChildAt(0)?.invalidate()
    }

    private fun calcFontSize(rows: Int, columns: Int): Float {
        val mDisplay = windowManager.defaultDisplay
        val mDisplayMetrics = DisplayMetrics()
        mDisplay.getRealMetrics(mDisplayMetrics)

        // largest size in dp per cell that fits both height (minus a margin) and width
        val heightDp = mDisplayMetrics.heightPixels / (rows * mDisplayMetrics.density) - 10
        val widthDp = mDisplayMetrics.widthPixels / (columns * mDisplayMetrics.density)

        return floor(min(heightDp, widthDp))
    }

    /**
     * Null until onAttachedToWindow creates it.
     */
    private var mLayout: LinearLayout? = null

    companion object {
        /**
         * Non-null only between onDreamingStarted and onDreamingStopped.
         */
        private var instance: WordClockDaydream? = null

        /**
         * returns true is widget has changed and needs refresh.
         *
         * @param context context
         * @return boolean
         */
        fun hasClockChanged(context: Context): Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val wordClockDisplay = WordClockDisplay.getDisplay(preferences)
            // If getDisplay returns null for the stored preferences, the !! throws a
            // NullPointerException, which this method does not catch.
            return wordClockDisplay!!.update(WordClockDisplay.TYPE_DAYDREAM, preferences, false)
        }

        fun redrawDaydream(context: Context?, forceRedraw: Boolean) {
            if (instance != null) {
                instance!!.redrawDaydream(forceRedraw)
            }
        }

        /**
         * Method to set the redraw alarm for the daydream updates.
         *
         * @param context the app context
         */
        fun scheduleDaydreamAlarm(context: Context) {
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Request code 0 and an Intent for the same component make this PendingIntent
                // equal to the one cancelDaydreamAlarm builds, which is how the cancel finds this
                // alarm. Scheduling again with an equal PendingIntent replaces the earlier alarm
                // instead of adding a second one.
                val alarmIntent = PendingIntent.getBroadcast(
                    context, 0, Intent(context, WordClockAlarmManager::class.java),
                    PendingIntent.FLAG_IMMUTABLE
                )
                // RTC counts in wall-clock time and does not wake a sleeping device.
                alarmManager.setRepeating(
                    AlarmManager.RTC, System.currentTimeMillis(),
                    15000L, alarmIntent
                )
            } catch (e: Throwable) {
                // Any failure, including a failed cast of the system service, is logged so that
                // starting the dream does not crash.
                Log.e("WordClockWidget", "Exception in WordClockWidget", e)
            }
        }

        fun cancelDaydreamAlarm(context: Context) {
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(
                    PendingIntent.getBroadcast(context, 0, Intent(context, WordClockAlarmManager::class.java),
                        PendingIntent.FLAG_IMMUTABLE)
                )
            } catch (e: Throwable) {
                // Failures are logged the same way so that stopping the dream goes on.
                Log.e("WordClockWidget", "Exception in WordClockWidget", e)
            }
        }
    }
}
