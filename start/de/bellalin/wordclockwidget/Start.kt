/*
 * Reads the "start" system property, shows that entry through Host and turns it into a Bitmap. The
 * entry is an added and laid-out widget, a dream window, a wallpaper drawn on a surface, or by
 * default the preferences activity. Each branch prints what is on screen, and the clock branches
 * print the letter grid through printClock, which builds its display from the default shared
 * preferences. Every branch yields the bitmap that is then saved as a PNG named after the entry.
 */
package de.bellalin.wordclockwidget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import de.bellalin.wordclockwidget.lang.WordClockDisplay
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app under Robolectric, which plays Android here: `mvn test -Pstart` starts the
 * settings app, `-Dstart=widget`, `daydream` or `wallpaper` that entry instead. Prints the texts on
 * screen and writes the screen to target/start-<entry>.png. Not a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(Host.context)

    @Test
    fun start() {
        // Any value other than the three names, including the default "app", falls to the
        // preferences branch.
        val entry = System.getProperty("start", "app")
        val screen = when (entry) {
            "widget" -> {
                val view = Host.widgetView(Host.addWidget(WordClockWidget4::class.java))
                printClock(WordClockDisplay.TYPE_WIDGET)
                // The size is 250 dp in pixels; for example, a density of 2.0 gives a 500 by 500
                // square.
                val size = (250 * view.resources.displayMetrics.density).toInt()
                view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
                // draw sizes its bitmap from view.width and view.height, which this layout sets.
                view.layout(0, 0, size, size)
                draw(view)
            }
            "daydream" -> {
                // The dream's view updates its clock when it draws.
                draw(Host.startDream().window.decorView).also { printClock(WordClockDisplay.TYPE_DAYDREAM) }
            }
            "wallpaper" -> {
                val metrics = Host.context.resources.displayMetrics
                Host.showWallpaper(metrics.widthPixels, metrics.heightPixels).also {
                    printClock(WordClockDisplay.TYPE_WALLPAPER)
                }
            }
            else -> {
                val activity = Robolectric.buildActivity(WordClockPreferences::class.java).setup().get()
                // Lets work posted during setup run before the views are read.
                ShadowLooper.idleMainLooper()
                printTexts(activity.window.decorView)
                // An activity the screen started is only reported by its short class name, not
                // run.
                shadowOf(activity).nextStartedActivity?.let { println("(starts ${it.component?.shortClassName})") }
                draw(activity.window.decorView)
            }
        }
        val png = File("target/start-$entry.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${png.absolutePath}")
    }

    /**
     * The view must already have its final size.
     */
    private fun draw(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    private fun printTexts(view: View) {
        // A hidden view hides its whole subtree, children included.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }

    /** The letter grid, lit letters as they are and the others as dots, then the lit words. */
    private fun printClock(type: Int) {
        // The !! throws if no display can be built from the stored preferences.
        val display = WordClockDisplay.getDisplay(prefs)!!
        for (r in 0 until display.rowCount()) {
            // For example, a three-column row with only its middle letter lit prints "· T ·".
            println((0 until display.columnCount()).joinToString(" ") { c -> if (display.isOn(type, r, c)) display.getText(r, c) else "·" })
        }
        println(Host.litWords(display.rowCount(), display.columnCount(), { r, c -> display.isOn(type, r, c) }) { r, c -> display.getText(r, c) })
    }
}
