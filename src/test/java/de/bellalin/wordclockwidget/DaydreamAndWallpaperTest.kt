/*
 * Robolectric tests of the daydream and the live wallpaper, with the time set through setClock.
 * The dream test finds the clock view, fires the dream's repeating alarm and checks that only a
 * changed minute invalidates the view, then that stopping the dream leaves no alarm. The wallpaper
 * test renders a bitmap and reads each grid cell's colours back into words.
 */
package de.bellalin.wordclockwidget

import android.app.AlarmManager
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import de.bellalin.wordclockwidget.lang.WordClockDisplay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DaydreamAndWallpaperTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(Host.context)
    private val alarms = shadowOf(Host.context.getSystemService(AlarmManager::class.java))

    /**
     * Depth-first search of the view tree, returning the first WordClockView met or null.
     */
    private fun find(view: View): WordClockView? = view as? WordClockView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    @Test
    fun dreamShowsTheClockAndRedrawsOnItsAlarmWhenTheClockChanged() {
        setClock(9, 0)
        val dream = Host.startDream()
        val view = find(dream.window.decorView)!!
        // The dream arms exactly one alarm, repeating every 15 000 ms.
        assertEquals(15000L, alarms.scheduledAlarms.single().intervalMs)
        fun fire() {
            alarms.fireAlarm(alarms.scheduledAlarms.single())
            ShadowLooper.idleMainLooper()
        }
        // Fired once before the flag is cleared, so the later check covers a firing whose minute
        // matches what is already drawn.
        fire()
        shadowOf(view).clearWasInvalidated()
        fire()
        assertFalse(shadowOf(view).wasInvalidated())
        // 9:05 is a new five-minute step, so this firing must redraw.
        setClock(9, 5)
        fire()
        assertTrue(shadowOf(view).wasInvalidated())
        Host.stopDream(dream)
        // Stopping the dream cancels its alarm.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun wallpaperDrawsTheLitWordsOnTheBoardThatItsPercentagesPlace() {
        prefs.edit().putInt("wallpaperWidth", 50).putInt("wallpaperHeight", 50).putInt("wallpaperTop", 100)
            .putInt("colorOn", Color.RED).putInt("colorOff", Color.BLUE).putInt("bgColor", Color.BLACK).commit()
        setClock(16, 10)
        // 440 by 800 surface; 50 % of it gives the 220 by 400 board traced below.
        val bitmap = Host.showWallpaper(440, 800)
        // board 220 x 400, centred (left 110) and at the bottom of the free space (top 400): cells of 20 x 40
        fun cellHas(row: Int, col: Int, channel: (Int) -> Int) =
            (0 until 20).any { x -> (0 until 40).any { y -> channel(bitmap.getPixel(110 + col * 20 + x, 400 + row * 40 + y)) > 128 } }
        val display = WordClockDisplay.getDisplay(prefs)!!
        assertEquals("IT IS TEN PAST FOUR", Host.litWords(10, 11, { r, c -> cellHas(r, c, Color::red) }) { r, c -> display.getText(r, c) })
        // Every one of the 110 cells shows either the on or the off colour.
        assertTrue((0 until 10).all { r -> (0 until 11).all { c -> cellHas(r, c, Color::red) || cellHas(r, c, Color::blue) } })
        // The 400 rows above the board show only the background colour.
        assertTrue((0 until 440).all { x -> (0 until 400).all { y -> bitmap.getPixel(x, y) == Color.BLACK } })
    }
}
