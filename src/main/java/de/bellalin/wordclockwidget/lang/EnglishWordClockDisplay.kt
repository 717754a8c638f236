/*
 * Turns one clock type's stored hour and minute into lit words on a fixed 10-by-11 English letter
 * grid. recalc works in five-minute steps. It lights the optional IT IS, then a minute phrase with
 * PAST or TO, then one hour word, raising the hour for TO phrases. All of this happens between
 * createTempState and useTempState, and recalc returns the result of useTempState. Preferences
 * decide whether IT IS appears and whether the article A goes before QUARTER. getText returns the
 * grid's letters, and a single lazily created instance is shared by all callers.
 */
package de.bellalin.wordclockwidget.lang

import android.content.SharedPreferences

import de.bellalin.wordclockwidget.data.WordPosition

class EnglishWordClockDisplay private constructor() : WordClockDisplay() {
    override fun rowCount(): Int = CHAR_MATRIX.size

    override fun columnCount(): Int = CHAR_MATRIX[0].size

    /**
     * Every switch call falls between createTempState and useTempState, and minute dots are set
     * before the words. Because each branch covers a five-minute range (for example 20 to 24), the
     * words change only every five minutes.
     */
    override fun recalc(preferences: SharedPreferences, type: Int): Boolean {
        createTempState(type)

        setMinuteDots(preferences, type)

        // A missing en_variant3 key counts as "1", so IT IS is lit by default. The same default
        // applies to en_variant1 and en_variant2.
        if ("1" == preferences.getString("en_variant3", "1")) {
            switchWordPosition(type, WORD_IT)
            switchWordPosition(type, WORD_IS)
        }

        var hour = lastHour[type]
        // Ranges are tested from high to low, so the first match wins. From 35 on, the phrase
        // counts towards the next hour and hour is raised, while 30 to 34 still reads HALF PAST
        // the current hour.
        if (lastMinute[type] >= 55) {
            switchWordPosition(type, WORD_MIN_FIVE)
            switchWordPosition(type, WORD_TO)
            hour++
        } else if (lastMinute[type] >= 50) {
            switchWordPosition(type, WORD_MIN_TEN)
            switchWordPosition(type, WORD_TO)
            hour++
        } else if (lastMinute[type] >= 45) {
            if ("1" == preferences.getString("en_variant1", "1")) {
                switchWordPosition(type, WORD_A)
            }
            switchWordPosition(type, WORD_QUARTER)
            switchWordPosition(type, WORD_TO)
            hour++
        } else if (lastMinute[type] >= 40) {
            switchWordPosition(type, WORD_MIN_TWENTY)
            switchWordPosition(type, WORD_TO)
            hour++
        } else if (lastMinute[type] >= 35) {
            switchWordPosition(type, WORD_MIN_TWENTY)
            switchWordPosition(type, WORD_MIN_FIVE)
            switchWordPosition(type, WORD_TO)
            hour++
        } else if (lastMinute[type] >= 30) {
            switchWordPosition(type, WORD_HALF)
            switchWordPosition(type, WORD_PAST)
        } else if (lastMinute[type] >= 25) {
            switchWordPosition(type, WORD_MIN_TWENTY)
            switchWordPosition(type, WORD_MIN_FIVE)
            switchWordPosition(type, WORD_PAST)
        } else if (lastMinute[type] >= 20) {
            switchWordPosition(type, WORD_MIN_TWENTY)
            switchWordPosition(type, WORD_PAST)
        } else if (lastMinute[type] >= 15) {
            if ("1" == preferences.getString("en_variant2", "1")) {
                switchWordPosition(type, WORD_A)
            }
            switchWordPosition(type, WORD_QUARTER)
            switchWordPosition(type, WORD_PAST)
        } else if (lastMinute[type] >= 10) {
            switchWordPosition(type, WORD_MIN_TEN)
            switchWordPosition(type, WORD_PAST)
        } else if (lastMinute[type] >= 5) {
            switchWordPosition(type, WORD_MIN_FIVE)
            switchWordPosition(type, WORD_PAST)
        } else {
            // Minutes 0 to 4 show O'CLOCK with neither PAST nor TO.
            switchWordPosition(type, WORD_OCLOCK)
        }

        // WORD_HOURS starts with ONE, so shift the hour back by one
        hour += 11
        // Example: 7:40 gives TWENTY TO and hour 8, then 8 + 11 = 19 and 19 % 12 = 7, which picks
        // WordPosition(83, 5), the cells spelling EIGHT. Hours 0, 12 and 24 all map to index 11,
        // TWELVE, so both 24-hour and 12-hour values work.
        switchWordPosition(type, WORD_HOURS[hour % 12])
        return useTempState(type)
    }

    /**
     * Cells outside the grid return "*" instead of throwing.
     */
    override fun getText(row: Int, col: Int): String {
        return try {
            CHAR_MATRIX[row][col]
        } catch (e: IndexOutOfBoundsException) {
            "*"
        }
    }

    companion object {
        private lateinit var INSTANCE: WordClockDisplay
        private val CHAR_MATRIX = arrayOf(
            arrayOf("I", "T", "K", "I", "S", "G", "H", "A", "L", "F", "E"),
            arrayOf("T", "E", "N", "Y", "Q", "U", "A", "R", "T", "E", "R"),
            arrayOf("D", "T", "W", "E", "N", "T", "Y", "F", "I", "V", "E"),
            arrayOf("T", "O", "P", "A", "S", "T", "E", "F", "O", "U", "R"),
            arrayOf("F", "I", "V", "E", "T", "W", "O", "N", "I", "N", "E"),
            arrayOf("T", "H", "R", "E", "E", "T", "W", "E", "L", "V", "E"),
            arrayOf("B", "E", "L", "E", "V", "E", "N", "O", "N", "E", "S"),
            arrayOf("S", "E", "V", "E", "N", "W", "E", "I", "G", "H", "T"),
            arrayOf("I", "T", "E", "N", "S", "I", "X", "T", "I", "E", "S"),
            arrayOf("T", "I", "N", "E", "O", "'", "C", "L", "O", "C", "K")
        )

        // positions
        private val WORD_IT: WordPosition = WordPosition(0, 2)
        /**
         * The positions line up with the grid as a row-major cell index (row * 11 + column) plus a
         * letter count; IS starts at 3, which is row 0, columns 3 and 4.
         */
        private val WORD_IS: WordPosition = WordPosition(3, 2)

        private val WORD_HALF: WordPosition = WordPosition(6, 4)

        private val WORD_MIN_TEN: WordPosition = WordPosition(11, 3)
        private val WORD_A: WordPosition = WordPosition(7, 1)
        private val WORD_QUARTER: WordPosition = WordPosition(15, 7)
        private val WORD_MIN_TWENTY: WordPosition = WordPosition(23, 6)
        private val WORD_MIN_FIVE: WordPosition = WordPosition(29, 4)
        private val WORD_TO: WordPosition = WordPosition(33, 2)
        private val WORD_PAST: WordPosition = WordPosition(35, 4)

        /**
         * Ordered ONE to TWELVE, so index h stands for hour h + 1. The words sit in scattered
         * rows; for example, ONE at 73 is row 6, columns 7 to 9.
         */
        private val WORD_HOURS =
            arrayOf<WordPosition>(
                WordPosition(73, 3),
                WordPosition(48, 3),
                WordPosition(55, 5),
                WordPosition(40, 4),
                WordPosition(44, 4),
                WordPosition(92, 3),
                WordPosition(77, 5),
                WordPosition(83, 5),
                WordPosition(51, 4),
                WordPosition(89, 3),
                WordPosition(67, 6),
                WordPosition(60, 6)
            )


        private val WORD_OCLOCK: WordPosition = WordPosition(103, 7)

        /**
         * Created on the first call and reused afterwards. The constructor is private, so this is
         * the only way to get an instance.
         */
        fun getInstance(): WordClockDisplay {
            if (!Companion::INSTANCE.isInitialized) {
                INSTANCE = EnglishWordClockDisplay()
            }
            return INSTANCE
        }
    }
}
