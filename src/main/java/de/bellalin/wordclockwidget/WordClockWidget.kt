/*
 * Draws a grid of words as a home-screen widget and keeps it current with a one-shot alarm that is
 * set again on each update. All logic lives in the companion, so the three subclass providers
 * share one alarm time and one enable counter. On an update the display state is refreshed through
 * hasClockChanged, and redrawWidget then sizes the font with calcFontSize. recreateWidget builds
 * portrait and landscape tables of cells, four dot images and a click action into a fresh
 * RemoteViews. redrawAllWidgets redraws every instance only when the display reports a change;
 * otherwise it just refreshes the optional debug texts.
 */
package de.bellalin.wordclockwidget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.provider.AlarmClock
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.preference.PreferenceManager
import de.bellalin.wordclockwidget.lang.WordClockDisplay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * Open so that WordClockWidget2, 3 and 4 can each be registered as a provider; their instances are
 * found by class name wherever all widgets are updated.
 */
open class WordClockWidget : AppWidgetProvider() {
    companion object {
        @JvmField
        var RANDOM_QUICK_DISPLAY = false
        /**
         * Counts onEnabled calls in this process; it starts again at 0 after a process restart,
         * which is why onDisabled also checks the real widget IDs.
         */
        private var activeWidgets = 0
        /**
         * Epoch millis of the most recently scheduled alarm, 0 until the first one; only used for
         * the debug text.
         */
        private var nextAlarm = 0L
        private fun now() = SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
        /**
         * 0 is shown as "(unset)" so the debug text does not show the epoch start.
         */
        private fun date(l: Long) =
            if (l == 0L) "(unset)" else SimpleDateFormat("HH:mm:ss", Locale.US).format(Date(l))


        /**
         * Sets one one-shot alarm; because the PendingIntent uses the same component, action and
         * request code each time, a new call replaces the pending alarm instead of adding another.
         */
        fun scheduleAlarm(context: Context) {
            try {
                var now = System.currentTimeMillis()
                if (RANDOM_QUICK_DISPLAY) {
                    nextAlarm = now + 10000
                } else {
                    // Rounds down to the start of the current minute, e.g. 12:34:56.789 becomes
                    // 12:34:00.000 and the alarm is 12:35:00.000, so the widget flips exactly at
                    // the minute change.
                    now -= now % 60000
                    nextAlarm = now + 60000
                }
                val updateIntent = Intent(context, WordClockAlarmManager::class.java).apply {
                    action = "de.bellalin.wordclockwidget.TIME_UPDATE"
                }
                val alarmIntent = PendingIntent.getBroadcast(
                    context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE
                )
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Without permission for exact alarms the system may defer an inexact alarm, so
                // the clock can lag. RTC alarms do not wake the device and are delivered when it
                // next wakes.
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExact(
                        AlarmManager.RTC, nextAlarm, alarmIntent
                    )
                } else {
                    alarmManager.set(
                        AlarmManager.RTC, nextAlarm, alarmIntent
                    )
                }
            } catch (e: Throwable) {
                Log.e("WordClockWidget", "Exception in WordClockWidget", e)
            }
        }

        fun cancelAlarm(context: Context) {
            Log.d("WordClockWidget", "cancelAlarm()")
            // Runs before the try block, so the debug text reads "cancelled" even if cancelling
            // fails.
            showDebug(context, "cancelled", null)
            try {
                // must match the intent used in scheduleAlarm, including its action
                val alarmIntent = PendingIntent.getBroadcast(
                    context, 0, Intent(
                        context, WordClockAlarmManager::class.java
                    ).apply {
                        action = "de.bellalin.wordclockwidget.TIME_UPDATE"
                    }, PendingIntent.FLAG_IMMUTABLE
                )
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(alarmIntent)
            } catch (e: Throwable) {
                Log.e("WordClockWidget", "Exception in WordClockWidget", e)
            }
        }

        /**
         * Does nothing unless the debugShowInfo preference is on, and then writes the two texts
         * into every instance of all three providers.
         */
        fun showDebug(context: Context, registeredText: String?, updatedText: String?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            if (prefs.getBoolean("debugShowInfo", false)) {
                // update all widgets
                val clsList = arrayOf(
                    ComponentName(context, WordClockWidget2::class.java),
                    ComponentName(context, WordClockWidget3::class.java),
                    ComponentName(context, WordClockWidget4::class.java)
                )
                val appWidgetManager = AppWidgetManager.getInstance(context)
                for (cls in clsList) {
                    val widgetIds =
                        appWidgetManager.getAppWidgetIds(cls)
                    for (widgetId in widgetIds) {
                        val remoteViews =
                            RemoteViews(context.packageName, R.layout.main)
                        addDebugUI(remoteViews, registeredText, updatedText)
                        // A partial update only changes the debug texts and keeps the clock.
                        appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews)
                    }
                }
            }
        }

        /**
         * A null argument leaves that text view as it is, so callers can update just one of the
         * two texts.
         */
        fun addDebugUI(rv: RemoteViews, registeredText: String?, updatedText: String?) {
            registeredText?.let { rv.setTextViewText(R.id.debugRegister, registeredText) }
            updatedText?.let { rv.setTextViewText(R.id.debugUpdated, updatedText) }
        }

        @JvmStatic
        fun redrawAllWidgets(context: Context, forceRedraw: Boolean) {
            Log.d("WordClockWidget", "redrawAllWidgets()")
            try {
                val clsList = arrayOf(
                    ComponentName(context, WordClockWidget2::class.java),
                    ComponentName(context, WordClockWidget3::class.java),
                    ComponentName(context, WordClockWidget4::class.java)
                )
                // Checked once before the loop, so display.update runs a single time for all
                // widgets instead of once per instance.
                val hasChanged = hasClockChanged(context, forceRedraw)
                Log.d("WordClockWidget", "redrawAllWidgets( hasChanged = $hasChanged)")
                val appWidgetManager = AppWidgetManager.getInstance(context)
                for (cls in clsList) {
                    val widgetIds =
                        appWidgetManager.getAppWidgetIds(cls)
                    for (widgetId in widgetIds) {
                        Log.d(
                            "WordClockWidget",
                            "redrawAllWidgets( " + "context = " + context + ", " + "id = " + widgetId + ")"
                        )
                        if (hasChanged || forceRedraw) {
                            redrawWidget(context, widgetId)
                        }else {
                            // No redraw needed: only the debug texts get the scheduled alarm time
                            // and the current time.
                            showDebug(context, date(nextAlarm), now())
                    }
                }
            }
            } catch (e: Throwable) {
                Log.e("WordClockWidget", "Exception in redrawAllWidgets", e)
            }
        }


        /**
         * Returns dp sizes as [portrait, landscape]; both stay 0 when options is null, and
         * recreateWidget then keeps the layout's own text size.
         */
        private fun calcFontSize(
            context: Context, display: WordClockDisplay, sp: SharedPreferences, options: Bundle?
        ): Array<Float> {
            var result = Array<Float>(2, { 0f })
            if (options != null) {
                var fontPercentage = sp.getInt("fontPercentage", 100)
                // Moves the old string setting to the integer one, e.g. "1.5" becomes 150, and
                // removes the old key so this runs once. An unparsable value is left in place and
                // the stored percentage is used.
                if (sp.contains("fontScaling")) {
                    val oldScaling = sp.getString("fontScaling", "1")
                    try {
                        if (oldScaling != null) {
                            fontPercentage = (oldScaling.toFloat() * 100f).toInt()
                            sp.edit().putInt("fontPercentage", fontPercentage)
                                .remove("fontScaling").apply()
                        }
                    } catch (e: NumberFormatException) {
                        // ignore
                    }
                }
                // font size: space per cell, scaled by the user defined percentage
                val pWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
                // A portrait widget is as narrow as its minimum width and as tall as its maximum
                // height. Example: 180 x 200 dp with 11 columns and 10 rows gives min(20, 16.36) =
                // 16.36 dp at 100 %.
                val pHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
                val applyP = min(pHeight.toFloat() / display.rowCount(), pWidth.toFloat() / display.columnCount()) *
                        fontPercentage / 100f
                // Landscape uses the opposite pair: maximum width with minimum height. An option
                // missing from the bundle reads as 0, which gives a size of 0 and so the default
                // text size.
                val lWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
                val lHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
                val applyL = fontPercentage * min(
                    lHeight.toFloat() / display.rowCount(), lWidth.toFloat() / display.columnCount()
                ) / 100f
                Log.e("WordClockWidget", "Fontsizes P: $pWidth x $pHeight => $applyP | L: $lWidth x $lHeight => $applyL")
                result = arrayOf(applyP, applyL)
            }
            return result
        }

        /**
         * Returns false when no display can be built from the preferences; otherwise it returns
         * the result of display.update, and always true in quick mode.
         */
        fun hasClockChanged(context: Context, forceRedraw: Boolean): Boolean {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            val display = WordClockDisplay.getDisplay(sp)
            return display?.let { display.update(WordClockDisplay.TYPE_WIDGET, sp, RANDOM_QUICK_DISPLAY || forceRedraw) || RANDOM_QUICK_DISPLAY } ?: false
        }

        /**
         * Builds a complete new RemoteViews holding both orientation tables, and updateAppWidget
         * replaces everything the instance showed before. Without a display the instance is left
         * unchanged.
         */
        fun redrawWidget(context: Context, appWidgetId: Int) {
            Log.d("WordClockWidget", "redrawWidget(id = $appWidgetId, context = $context)")
            try {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                val display = WordClockDisplay.getDisplay(sp)
                display?.let {
                    val rv = RemoteViews(context.packageName, R.layout.main)
                    val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
                    // The two-element array is destructured with Array's component1 and
                    // component2.
                    val (portrait, landscape) = calcFontSize(context, display, sp, options)
                    recreateWidget(rv, R.id.widgetTablePort, portrait, context, it, sp)
                    recreateWidget(rv, R.id.widgetTableLand, landscape, context, it, sp)
                    appWidgetManager.updateAppWidget(appWidgetId, rv)
                    Log.d("WordClockWidget", "redrawWidget(updateAppWidget called)")
                }
            } catch (e: Throwable) {
                Log.e("WordClockWidget", "Exception in WordClockWidget", e)
            }
        }

        /**
         * Fills one table of rows and cells from the display, then sets the dot images and the
         * click action. The colours are ARGB ints; the off colour defaults to a mostly transparent
         * white.
         */
        private fun recreateWidget(
            rv: RemoteViews,
            widgetTableId: Int,
            fontSize: Float,
            context: Context,
            display: WordClockDisplay,
            sp: SharedPreferences
        ) {
            val colorOn = sp.getInt("colorOn", 0xFFFFFFFF.toInt())
            val colorOff = sp.getInt("colorOff", 0x22FFFFFF)
            val bgColor = sp.getInt("bgColor", 0x88000000.toInt())
            val showDebug = sp.getBoolean("debugShowInfo", false)
            val alarmOnClick = sp.getString("alarmOnClick", "default")
            val alarmApp = sp.getString("alarmApp", null)
            rv.setInt(widgetTableId, "setBackgroundColor", bgColor)
            // Clears the table first so it holds only the rows added below.
            rv.removeAllViews(widgetTableId)
            for (y in 0..<display.rowCount()) {
                val row = RemoteViews(context.packageName, R.layout.row)
                for (x in 0..<display.columnCount()) {
                    val cell = RemoteViews(context.packageName, R.layout.cell)
                    cell.setTextViewText(R.id.widgetCellText, display.getText(y, x))
                    // A size of 0 means no size was known, so the layout's default size is kept.
                    if (fontSize > 0f) {
                        cell.setTextViewTextSize(
                            R.id.widgetCellText, TypedValue.COMPLEX_UNIT_DIP, fontSize
                        )
                    }
                    if (display.isOn(WordClockDisplay.TYPE_WIDGET, y, x)) {
                        cell.setTextColor(R.id.widgetCellText, colorOn)
                    } else {
                        cell.setTextColor(R.id.widgetCellText, colorOff)
                    }
                    row.addView(R.id.widgetRow, cell)
                }
                rv.addView(widgetTableId, row)
            }
            // The four image slots show as many dots as getDots returns: e.g. 2 gives dots in
            // boxes 1 and 2 and the transparent blank bitmap in 3 and 4, which keeps their space.
            val nofDots = display.getDots(WordClockDisplay.TYPE_WIDGET)
            val dotPaint = Paint()
            dotPaint.style = Paint.Style.FILL
            dotPaint.color = colorOn
            dotPaint.isAntiAlias = true
            val blank = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
            val dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
            val dotCanvas = Canvas(dot)
            val rect = RectF(0f, 0f, 10f, 10f)
            // Fills the 10 x 10 bitmap with a rounded square, corner radius 3, in the on colour.
            dotCanvas.drawRoundRect(rect, 3f, 3f, dotPaint)
            rv.setImageViewBitmap(R.id.widgetBox1, if (nofDots > 0) dot else blank)
            rv.setImageViewBitmap(R.id.widgetBox2, if (nofDots > 1) dot else blank)
            rv.setImageViewBitmap(R.id.widgetBox3, if (nofDots > 2) dot else blank)
            rv.setImageViewBitmap(R.id.widgetBox4, if (nofDots > 3) dot else blank)
            // In debug mode a tap on the table opens WordClockLogcat instead of any alarm app.
            if (showDebug) {
                addDebugUI(rv, date(nextAlarm), now())
                rv.setViewVisibility(R.id.widgetDebug, View.VISIBLE)
                rv.setOnClickPendingIntent(
                    widgetTableId, PendingIntent.getActivity(
                        context, 0, Intent(context, WordClockLogcat::class.java),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            } else {
                rv.setViewVisibility(R.id.widgetDebug, View.INVISIBLE)
                // Any alarmOnClick value other than "default" or "choose" sets no click action.
                // "choose" with no saved app, or one that cannot be launched, sets none either.
                if (alarmOnClick == "default") {
                    rv.setOnClickPendingIntent(
                        widgetTableId, PendingIntent.getActivity(
                            context, 0, Intent(
                                AlarmClock.ACTION_SHOW_ALARMS
                            ), PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                } else if (alarmOnClick == "choose") {
                    val appIntent = alarmApp?.let { openAppIntent(context, it) }
                    if (appIntent != null) {
                        rv.setOnClickPendingIntent(
                            widgetTableId, PendingIntent.getActivity(
                                context,
                                0,
                                appIntent,
                                PendingIntent.FLAG_IMMUTABLE
                            )
                        )
                    }
                }
            }
        }

        /**
         * Returns the package's launch intent with the launcher category, or null when the package
         * has none. A null name throws NullPointerException at the !!, which is not caught here;
         * recreateWidget calls it only with a non-null name.
         */
        fun openAppIntent(context: Context, packageName: String?): Intent? {
            val manager = context.packageManager
            try {
                val intent =
                    manager.getLaunchIntentForPackage(packageName!!) ?: return null
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                return intent
            } catch (e: ActivityNotFoundException) {
                // nop, null will be returned
            }
            return null
        }

    }

    /**
     * The platform calls this once per provider class when its first instance appears, so the
     * count reaches at most 3 in a process. Only the first call schedules the alarm.
     */
    override fun onEnabled(context: Context) {
        try {
            super.onEnabled(context)
            if (activeWidgets <= 0) {
                scheduleAlarm(context)
            }
            activeWidgets++
        } catch (e: Throwable) {
            Log.e("WordClockWidget", "Exception in WordClockWidget", e)
        }
    }

    override fun onDisabled(context: Context) {
        try {
            // Cancels only when the last provider is disabled and no widget of any size is left:
            // after a process restart the count starts from 0 and alone would cancel too early.
            // The reset stops the count from going negative once none are left.
            val manager = AppWidgetManager.getInstance(context)
            val widgetsLeft = arrayOf(WordClockWidget2::class.java, WordClockWidget3::class.java, WordClockWidget4::class.java)
                .sumOf { manager.getAppWidgetIds(ComponentName(context, it)).size }
            if (--activeWidgets <= 0 && widgetsLeft == 0) {
                cancelAlarm(context)
                activeWidgets = 0
            }
            // Runs after the cancel check.
            super.onDisabled(context)
        } catch (e: Throwable) {
            Log.e("WordClockWidget", "Exception in WordClockWidget", e)
        }
    }

    /**
     * Redraws only the IDs passed in, then schedules the next alarm, so every update also restarts
     * the alarm chain.
     */
    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        try {
            super.onUpdate(context, appWidgetManager, appWidgetIds)

            // The result is ignored; the call is forced so that display.update runs before the
            // cells are read.
            hasClockChanged(context, true)
            for (appWidgetId in appWidgetIds) {
                redrawWidget(context, appWidgetId)
            }
            scheduleAlarm(context)
        } catch (e: Throwable) {
            Log.e("WordClockWidget", "Exception in WordClockWidget", e)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        Log.d(
            "WordClockWidget", "onAppWidgetOptionChanged" + "( id = " + appWidgetId + ") - " + javaClass
        )
        try {
            super.onAppWidgetOptionsChanged(
                context, appWidgetManager, appWidgetId, newOptions
            )
            // The redraw happens even without a clock change, because a size change alone needs
            // new font sizes. A changed time is shared by all widgets, so then all are redrawn.
            val changed = hasClockChanged(context, false)
            Log.d(
                "WordClockWidget",
                "onAppWidgetOptionsChanged( " + "context = " + context + ", " + "id = " + appWidgetId + ")"
            )
            if (changed) redrawAllWidgets(context, true) else redrawWidget(context, appWidgetId)
        } catch (e: Throwable) {
            Log.e("WordClockWidget", "Exception in WordClockWidget", e)
        }
    }

}
