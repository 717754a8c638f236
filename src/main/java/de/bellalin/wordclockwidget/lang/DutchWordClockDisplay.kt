/*
 * Turns the current time into lit Dutch words on a fixed 10 by 11 letter grid, for one display
 * type at a time. recalc opens a temporary state for the type, lights the minute dots, the
 * optional HET IS prefix, one minute phrase and one hour word, and returns what useTempState gives
 * back; the time it shows is read from lastHour and lastMinute of that type. getText serves the
 * letters of the grid, and getInstance hands out the single shared instance.
 */
package de.bellalin.wordclockwidget.lang

import android.content.SharedPreferences

import de.bellalin.wordclockwidget.data.WordPosition

/**
 * Dutch layout on a 10x11 letter grid. Each WordPosition holds a start cell counted row by row
 * (row*11 + column) and a length. For example, 16,5 is row 1 from column 5: KWART.
 */
class DutchWordClockDisplay private constructor() : WordClockDisplay() {
    /**
     * CHAR_MATRIX has 10 rows, so this returns 10.
     */
    override fun rowCount(): Int = CHAR_MATRIX.size

    override fun columnCount(): Int = CHAR_MATRIX[0].size

    override fun recalc(preferences: SharedPreferences, type: Int): Boolean {
        // Opened before any dot or word is switched for this type, and handed on to useTempState
        // at the end of recalc.
        createTempState(type)

        setMinuteDots(preferences, type)

        // The HET IS prefix is lit unless nl_variant1 holds something other than "1".
        if ("1" == preferences.getString("nl_variant1", "1")) {
            switchWordPosition(type, WORD_HET)
            switchWordPosition(type, WORD_IS)
        }

        // From minute 20 on the phrase counts towards HALF of the coming hour, so 3:20 reads
        // TIEN VOOR HALF VIER.
        var hour = lastHour[type]
        // The steps are tested from the highest minute down, so each minute falls into the first
        // step it reaches: minute 47 fails 55 and 50 and matches 45, giving KWART VOOR with the
        // coming hour.
        if (lastMinute[type] >= 55) {
            switchWordPosition(type, WORD_MIN_VIJF)
            switchWordPosition(type, WORD_VOOR)
            hour++
        } else if (lastMinute[type] >= 50) {
            switchWordPosition(type, WORD_MIN_TIEN)
            switchWordPosition(type, WORD_VOOR)
            hour++
        } else if (lastMinute[type] >= 45) {
            switchWordPosition(type, WORD_KWART)
            switchWordPosition(type, WORD_VOOR)
            hour++
        } else if (lastMinute[type] >= 40) {
            switchWordPosition(type, WORD_MIN_TIEN)
            switchWordPosition(type, WORD_OVER)
            switchWordPosition(type, WORD_HALF)
            hour++
        } else if (lastMinute[type] >= 35) {
            switchWordPosition(type, WORD_MIN_VIJF)
            switchWordPosition(type, WORD_OVER)
            switchWordPosition(type, WORD_HALF)
            hour++
        } else if (lastMinute[type] >= 30) {
            switchWordPosition(type, WORD_HALF)
            hour++
        } else if (lastMinute[type] >= 25) {
            switchWordPosition(type, WORD_MIN_VIJF)
            switchWordPosition(type, WORD_VOOR)
            switchWordPosition(type, WORD_HALF)
            hour++
        } else if (lastMinute[type] >= 20) {
            switchWordPosition(type, WORD_MIN_TIEN)
            switchWordPosition(type, WORD_VOOR)
            switchWordPosition(type, WORD_HALF)
            hour++
        } else if (lastMinute[type] >= 15) {
            switchWordPosition(type, WORD_KWART)
            switchWordPosition(type, WORD_OVER)
        } else if (lastMinute[type] >= 10) {
            switchWordPosition(type, WORD_MIN_TIEN)
            switchWordPosition(type, WORD_OVER)
        } else if (lastMinute[type] >= 5) {
            switchWordPosition(type, WORD_MIN_VIJF)
            switchWordPosition(type, WORD_OVER)
        } else {
            // Only minutes 0 to 4 land here, so the full hour is shown with UUR, as in HET IS
            // TWAALF UUR.
            switchWordPosition(type, WORD_UUR)
        }

        // WORD_HOURS starts with EEN, so shift the hour back by one
        hour += 11
        // Trace for 3:20: hour becomes 4 above, 4 + 11 = 15, 15 % 12 = 3, which is
        // WordPosition(48, 4), row 4 from column 4: VIER. For 0:00, 0 + 11 = 11 gives TWAALF;
        // 23:55 gives 24 + 11 = 35, 35 % 12 = 11, also TWAALF.
        switchWordPosition(type, WORD_HOURS[hour % 12])
        return useTempState(type)
    }

    override fun getText(row: Int, col: Int): String {
        return try {
            // Cells outside the grid return "*" instead of throwing.
            CHAR_MATRIX[row][col]
        } catch (e: IndexOutOfBoundsException) {
            "*"
        }
    }

    companion object {
        private lateinit var INSTANCE: WordClockDisplay
        /**
         * Each row holds 11 letters and columnCount reads only row 0, so every row must keep that
         * length for the row*11 + column offsets to match.
         */
        private val CHAR_MATRIX = arrayOf(
            arrayOf("H", "E", "T", "K", "I", "S", "A", "V", "I", "J", "F"),
            arrayOf("T", "I", "E", "N", "A", "K", "W", "A", "R", "T", "S"),
            arrayOf("V", "O", "O", "R", "O", "V", "E", "R", "Z", "H", "M"),
            arrayOf("H", "A", "L", "F", "E", "E", "N", "D", "R", "I", "E"),
            arrayOf("T", "W", "E", "E", "V", "I", "E", "R", "Z", "E", "S"),
            arrayOf("V", "I", "J", "F", "Z", "E", "V", "E", "N", "O", "P"),
            arrayOf("A", "C", "H", "T", "N", "E", "G", "E", "N", "K", "L"),
            arrayOf("T", "I", "E", "N", "E", "L", "F", "Q", "R", "S", "T"),
            arrayOf("T", "W", "A", "A", "L", "F", "M", "P", "R", "X", "Y"),
            arrayOf("S", "K", "L", "E", "M", "A", "P", "O", "U", "U", "R")
        )

        // positions
        private val WORD_HET: WordPosition = WordPosition(0, 3)
        private val WORD_IS: WordPosition = WordPosition(4, 2)
        /**
         * VIJF and TIEN as minute words in rows 0 and 1, apart from the hour words of the same
         * spelling lower down.
         */
        private val WORD_MIN_VIJF: WordPosition = WordPosition(7, 4)
        private val WORD_MIN_TIEN: WordPosition = WordPosition(11, 4)
        private val WORD_KWART: WordPosition = WordPosition(16, 5)
        private val WORD_VOOR: WordPosition = WordPosition(22, 4)
        private val WORD_OVER: WordPosition = WordPosition(26, 4)
        private val WORD_HALF: WordPosition = WordPosition(33, 4)

        /**
         * Index 0 is EEN and index 11 is TWAALF, so the index is the hour minus one, modulo 12;
         * for example index 2 is 40,4, row 3 from column 7: DRIE.
         */
        private val WORD_HOURS =
            arrayOf<WordPosition>(
                WordPosition(37, 3),
                WordPosition(44, 4),
                WordPosition(40, 4),
                WordPosition(48, 4),
                WordPosition(55, 4),
                WordPosition(52, 3),
                WordPosition(59, 5),
                WordPosition(66, 4),
                WordPosition(70, 5),
                WordPosition(77, 4),
                WordPosition(81, 3),
                WordPosition(88, 6)
            )

        /**
         * Offset 107 is row 9 from column 8, the last three cells of the grid.
         */
        private val WORD_UUR: WordPosition = WordPosition(107, 3)

        /**
         * Created on the first call and reused after that. The constructor is private, so this is
         * the only way to get an instance.
         */
        fun getInstance(): WordClockDisplay {
            // Checked through the property reference because reading a lateinit property before it
            // is set throws.
            if (!Companion::INSTANCE.isInitialized) {
                INSTANCE = DutchWordClockDisplay()
            }
            return INSTANCE
        }
    }
}
