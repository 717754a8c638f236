package de.bellalin.wordclockwidget

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the app's log lines (tag WordClockWidget) as `logcat -d` dumps them.
 */
class WordClockLogcat : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.logcat)
		val process = ProcessBuilder("logcat", "-d", "-s", "WordClockWidget").redirectErrorStream(true).start()
		findViewById<TextView>(R.id.logcatTextView).text = process.inputStream.bufferedReader().use { it.readText() }
	}
}
