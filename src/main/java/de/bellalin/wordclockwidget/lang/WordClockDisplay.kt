/*
 * Keeps, for each display surface, a grid of lit letter cells plus minute dots and a variant, and
 * rebuilds it when the clock minute changes. A subclass supplies the letter grid and a recalc that
 * fills a scratch state through createTempState, switchChar or switchWordPosition, setMinuteDots
 * and setVariant. useTempState then copies the scratch state into the shown one and reports
 * whether anything differed. Renderers read the result through isOn and getDots. getDisplay hands
 * out one shared instance chosen by language.
 */
package de.bellalin.wordclockwidget.lang

import android.content.SharedPreferences
import android.util.Log
import de.bellalin.wordclockwidget.data.WordPosition
import java.util.Calendar
import java.util.Locale

abstract class WordClockDisplay {
    /**
     * Scratch state per surface type, null until createTempState runs for that type; the setters
     * below throw on a null entry.
     */
    private val tempState: Array<State?>
    private val displayState: Array<State>
    abstract fun getText(row: Int, column: Int): String
    abstract fun rowCount(): Int
    abstract fun columnCount(): Int
    /**
     * Last hour and minute seen per surface type; the starting value of -1 makes the first update
     * call always recalculate.
     */
    var lastHour = intArrayOf(-1, -1, -1)
    var lastMinute = intArrayOf(-1, -1, -1)
    fun createTempState(type: Int) {
        val state = State(rowCount(), columnCount())
        tempState[type] = state
    }

    /**
     * @param type  widget daydream wallpaper
     */
    fun setMinuteDots(sp: SharedPreferences, type: Int) {
        if ("1" == sp.getString("showMinutes", "0")) {
            // Dots show the minutes past the last five-minute step, e.g. minute 37 gives 2 dots.
            tempState[type]!!.dots = lastMinute[type] % 5
        } else {
            tempState[type]!!.dots = 0
        }
    }

    fun setVariant(variant: Int, type: Int) {
        tempState[type]!!.variant = variant
    }

    fun switchChar(type: Int, charPos: Int) {
        tempState[type]!!.set(charPos)
    }

    fun switchWordPosition(type: Int, wordPos: WordPosition) {
        // A word that runs past the grid keeps the cells set before the overflow, and the rest is
        // dropped silently.
        try {
            for (n in 0 until wordPos.length) {
                tempState[type]!!.set(wordPos.offset + n)
            }
        } catch (e: IndexOutOfBoundsException) {
            // ignore it
        }
    }

    fun useTempState(type: Int): Boolean {
        Log.d("WordClockWidget", "displayState:")
        displayState[type].log()
        Log.d("WordClockWidget", "tempState:")
        tempState[type]!!.log()
        // Logs both grids before and after the copy; the result is true only if the shown state
        // actually changed.
        val changed = displayState[type].updateFrom(tempState[type]!!)
        Log.d("WordClockWidget", "display.useTempState(changed = $changed)")
        displayState[type].log()
        return changed
    }

    fun update(type: Int, preferences: SharedPreferences, forceRedraw: Boolean): Boolean {
        val now = Calendar.getInstance()
        val hour = now[Calendar.HOUR_OF_DAY]
        val minute = now[Calendar.MINUTE]
        Log.d(
            "WordClockWidget",
            "display.update(curr=" + hour + ":" + minute + ", last=" + lastHour[type] + ":" + lastMinute[type] + " - force=" + forceRedraw + ")"
        )
        // The same minute with no forced redraw means nothing can have changed, so recalc is
        // skipped.
        if (hour == lastHour[type] && minute == lastMinute[type] && !forceRedraw) {
            Log.d("WordClockWidget", "display.update() - false")
            return false
        }
        lastHour[type] = hour
        lastMinute[type] = minute
        val changed = recalc(preferences, type)
        Log.d(
            "WordClockWidget",
            "display.update(recalc=$changed , forceRedraw=$forceRedraw => " + (changed || forceRedraw) + ")"
        )
        // A forced redraw reports true even when recalc found no difference.
        return changed || forceRedraw
    }

    protected abstract fun recalc(preferences: SharedPreferences, type: Int): Boolean
    fun isOn(type: Int, row: Int, column: Int): Boolean {
        return displayState[type].isOn(row, column)
    }

    fun getDots(type: Int): Int {
        return displayState[type].dots
    }

    /**
     * Holds one grid of on/off cells in a flat array of rows times columns, plus the dot count and
     * variant.
     */
    inner class State(private val rows: Int, private val cols: Int) {
        private val on: BooleanArray
        var dots = 0
        var variant = 0
        fun set(cellIndex: Int) {
            on[cellIndex] = true
        }

        fun isOn(row: Int, col: Int): Boolean {
            try {
                // Cells are stored row by row: with 11 columns, row 2 column 3 is index 25.
                // Indices past the array end read as off.
                return on[row * columnCount() + col]
            } catch (e: IndexOutOfBoundsException) {
                return false
            }
        }

        /**
         * Update this state based on the changes in the specified state.
         * Returns true if
         * something has changed in this
         * state, false otherwise.
         */
        fun updateFrom(otherState: State): Boolean {
            var changed = false
            // Assumes both states were built with the same grid size.
            for (n in on.indices) {
                if (on[n] != otherState.on[n]) {
                    on[n] = otherState.on[n]
                    changed = true
                }
            }
            if (dots != otherState.dots) {
                dots = otherState.dots
                changed = true
            }
            if (variant != otherState.variant) {
                variant = otherState.variant
                changed = true
            }
            return changed
        }

        fun log() {
            for (r in 0 until rows) {
                val sb = StringBuffer()
                for (c in 0 until cols) {
                    sb.append(if (isOn(r, c)) "X" else ".")
                }
                Log.d("WordClockWidget", sb.toString())
            }
        }

        init {
            on = BooleanArray(rows * cols)
        }
    }

    companion object {
        private var display: WordClockDisplay? = null
        private var displayLang: String? = null
        @Synchronized
        fun getDisplay(preferences: SharedPreferences): WordClockDisplay? {
            val lang = preferences.getString("language", "auto")
            return getDisplay(lang)
        }

        @Synchronized
        fun getDisplay(lang: String?): WordClockDisplay? {
            // "auto" resolves to the device language code, e.g. "de".
            var lang = lang
            if ("auto" == lang) {
                lang = Locale.getDefault().language
            }
            // The cached instance is replaced only when the resolved language differs from the one
            // it was chosen for; any code other than German or Dutch falls back to English.
            if (display == null || displayLang == null || displayLang != lang) {
                if (Locale.GERMAN.language == lang) {
                    display = GermanWordClockDisplay.getInstance()
                } else if (Locale("nl").language == lang) {
                    display = DutchWordClockDisplay.getInstance()
                } else {
                    display = EnglishWordClockDisplay.getInstance()
                }
                displayLang = lang
                Log.d("WordClockWidget", "Current locale/language: $lang")
            }
            return display
        }

        /**
         * Indices into the per-surface arrays; TYPE_COUNT sizes them.
         */
        const val TYPE_WIDGET = 0
        const val TYPE_DAYDREAM = 1
        const val TYPE_WALLPAPER = 2
        const val TYPE_COUNT = 3
    }

    init {
        tempState = arrayOfNulls(TYPE_COUNT)
        displayState = Array(TYPE_COUNT) { State(rowCount(), columnCount()) }
    }
}
