package de.bellalin.wordclockwidget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.bellalin.wordclockwidget.daydream.WordClockDaydream

/**
 * Receives the widget's one-shot TIME_UPDATE alarm and the daydream's repeating alarm (no action).
 */
class WordClockAlarmManager : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		if (intent.action == "de.bellalin.wordclockwidget.TIME_UPDATE") {
			WordClockWidget.redrawAllWidgets(context, false)
			// The alarm is one-shot, so the next one is armed here.
			WordClockWidget.scheduleAlarm(context)
		} else if (WordClockDaydream.hasClockChanged(context)) {
			WordClockDaydream.redrawDaydream(context, false)
		}
	}
}
