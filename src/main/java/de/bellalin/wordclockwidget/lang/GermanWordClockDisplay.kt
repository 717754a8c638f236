/*
 * Applies the same scheme in German: one type's hour and minute become lit words on a 10-by-11
 * letter grid. Five preferences choose regional phrasings, and a sixth chooses FÜNF or KURZ for
 * the five-minute word by rewriting four letters of the shared grid. recalc lights ES IST, a
 * minute phrase and an hour word between createTempState and useTempState. From 25 minutes on, and
 * in some variants at 15 and 20, it raises the hour, because phrases built on HALB or VIERTEL name
 * the coming hour. A debug flag replaces all of this with randomly switched cells.
 */
package de.bellalin.wordclockwidget.lang

import android.content.SharedPreferences
import android.util.Log

import de.bellalin.wordclockwidget.WordClockWidget
import de.bellalin.wordclockwidget.data.WordPosition

import java.util.Random

/**
 * german word clock.
 */
class GermanWordClockDisplay
/**
 * constructor.
 */
private constructor() : WordClockDisplay() {

    override fun rowCount(): Int {
        return CHAR_MATRIX.size
    }

    override fun columnCount(): Int {
        return CHAR_MATRIX[0].size
    }

    // isFullHour becomes true only when the minutes are below 5, and it is needed after the loop
    // to choose EIN over EINS.
    override fun recalc(preferences: SharedPreferences, type: Int): Boolean {
        createTempState(type)
        Log.d("WordClockWidget", "Recalc for " + lastHour[type] + ":" + lastMinute[type])

        setMinuteDots(preferences, type)
        var isFullHour = false

        // With the debug flag set, each of the 110 cells (indices 0 to 109) is switched with even
        // odds and no time words are lit. The minute dots set above still apply.
        if (WordClockWidget.RANDOM_QUICK_DISPLAY) {
            // DEBUG MATRIX CODE
            val rnd = Random()
            for (i in 0..109) {
                if (rnd.nextBoolean()) {
                    switchChar(type, i)
                }
            }
        } else {
            // alternatives : Fünf or Kurz
            if ("1" == preferences.getString("de_variant5", "1")) {
                // This writes into the companion's single CHAR_MATRIX, so it changes what getText
                // returns for every clock type until a later recalc writes these cells again.
                // WORD_MIN_FUENF covers these same four cells, so with KURZ every phrase that uses
                // it, such as the one at 5 minutes, reads KURZ NACH.
                val list = CHAR_MATRIX[0]
                list[7] = "F"
                list[8] = "Ü"
                list[9] = "N"
                list[10] = "F"
                // Passes 1 for the FÜNF spelling and 2 for KURZ.
                setVariant(1, type)
            } else {
                val list = CHAR_MATRIX[0]
                list[7] = "K"
                list[8] = "U"
                list[9] = "R"
                list[10] = "Z"
                setVariant(2, type)
            }

            if ("1" == preferences.getString("de_variant6", "1")) {
                switchWordPosition(type, WORD_ES)
                switchWordPosition(type, WORD_IST)
            }

            // set word positions for formats
            var hour = lastHour[type]
            // The do-while(false) body runs once, and each break leaves it at the first matching
            // range, tested from 55 downwards. Only minutes 0 to 4 fall through to UHR.
            do {
                if (lastMinute[type] >= 55) {
                    switchWordPosition(type, WORD_MIN_FUENF)
                    switchWordPosition(type, WORD_VOR)
                    hour++
                    break
                }
                if (lastMinute[type] >= 50) {
                    switchWordPosition(type, WORD_MIN_ZEHN)
                    switchWordPosition(type, WORD_VOR)
                    hour++
                    break
                }
                // When de_variant4 is not "1", minute 45 reads DREI VIERTEL plus the next hour,
                // using the DREI cells in row 2 rather than the hour word.
                if (lastMinute[type] >= 45) {
                    if ("1" == preferences.getString("de_variant4", "1")) {
                        switchWordPosition(type, WORD_VIERTEL)
                        switchWordPosition(type, WORD_VOR)
                    } else {
                        switchWordPosition(type, WORD_DREI)
                        switchWordPosition(type, WORD_VIERTEL)
                    }
                    hour++
                    break
                }
                // The alternative form reads ZEHN NACH HALB. Both forms name the next hour.
                if (lastMinute[type] >= 40) {
                    if ("1" == preferences.getString("de_variant3", "1")) {
                        switchWordPosition(type, WORD_MIN_ZWANZIG)
                        switchWordPosition(type, WORD_VOR)
                    } else {
                        switchWordPosition(type, WORD_MIN_ZEHN)
                        switchWordPosition(type, WORD_NACH)
                        switchWordPosition(type, WORD_HALB)
                    }
                    hour++
                    break
                }
                if (lastMinute[type] >= 35) {
                    switchWordPosition(type, WORD_MIN_FUENF)
                    switchWordPosition(type, WORD_NACH)
                    switchWordPosition(type, WORD_HALB)
                    hour++
                    break
                }
                // HALB names the coming hour, so 7:30 lights HALB together with ACHT.
                if (lastMinute[type] >= 30) {
                    switchWordPosition(type, WORD_HALB)
                    hour++
                    break
                }
                // Example: 7:25 gives FÜNF VOR HALB and hour 8; then 8 + 11 = 19 and 19 % 12 = 7,
                // and WORD_HOURS[7] is ACHT.
                if (lastMinute[type] >= 25) {
                    switchWordPosition(type, WORD_MIN_FUENF)
                    switchWordPosition(type, WORD_VOR)
                    switchWordPosition(type, WORD_HALB)
                    hour++
                    break
                }
                // Only the default ZWANZIG NACH keeps the current hour. ZEHN VOR HALB counts
                // towards the next one.
                if (lastMinute[type] >= 20) {
                    if ("1" == preferences.getString("de_variant2", "1")) {
                        switchWordPosition(type, WORD_MIN_ZWANZIG)
                        switchWordPosition(type, WORD_NACH)
                    } else {
                        switchWordPosition(type, WORD_MIN_ZEHN)
                        switchWordPosition(type, WORD_VOR)
                        switchWordPosition(type, WORD_HALB)
                        hour++
                    }
                    break
                }
                // The default VIERTEL NACH keeps the current hour. Otherwise VIERTEL alone names
                // the next hour, so 7:15 reads VIERTEL ACHT.
                if (lastMinute[type] >= 15) {
                    if ("1" == preferences.getString("de_variant1", "1")) {
                        switchWordPosition(type, WORD_VIERTEL)
                        switchWordPosition(type, WORD_NACH)
                    } else {
                        switchWordPosition(type, WORD_VIERTEL)
                        hour++
                    }
                    break
                }
                if (lastMinute[type] >= 10) {
                    switchWordPosition(type, WORD_MIN_ZEHN)
                    switchWordPosition(type, WORD_NACH)
                    break
                }
                if (lastMinute[type] >= 5) {
                    switchWordPosition(type, WORD_MIN_FUENF)
                    switchWordPosition(type, WORD_NACH)
                    break
                }
                switchWordPosition(type, WORD_UHR)
                isFullHour = true
            } while (false)
            // WORD_HOURS starts with EINS, so shift the hour back by one
            hour += 11
            // on the full hour "EIN UHR" is shown instead of "EINS"
            if (hour % 12 == 0 && isFullHour) {
                // Reached only for 1 or 13 o'clock within the first five minutes. For example,
                // 13:02 gives 13 + 11 = 24 and 24 % 12 = 0, so the three-cell EIN is lit. At
                // 13:10, isFullHour is false and EINS is used.
                switchWordPosition(type, WORD_HOUR_ONE)
            } else {
                switchWordPosition(type, WORD_HOURS[hour % 12])
            }
        }
        return useTempState(type)
    }

    // Cells outside the grid give "*". Row 0, columns 7 to 10 return whichever of FÜNF or KURZ the
    // last recalc wrote.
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
            arrayOf("E", "S", "K", "I", "S", "T", "L", "F", "Ü", "N", "F"),
            arrayOf("Z", "E", "H", "N", "Z", "W", "A", "N", "Z", "I", "G"),
            arrayOf("D", "R", "E", "I", "V", "I", "E", "R", "T", "E", "L"),
            arrayOf("T", "G", "N", "A", "C", "H", "V", "O", "R", "J", "M"),
            arrayOf("H", "A", "L", "B", "Q", "Z", "W", "Ö", "L", "F", "P"),
            arrayOf("Z", "W", "E", "I", "N", "S", "I", "E", "B", "E", "N"),
            arrayOf("K", "D", "R", "E", "I", "R", "H", "F", "Ü", "N", "F"),
            arrayOf("E", "L", "F", "N", "E", "U", "N", "V", "I", "E", "R"),
            arrayOf("W", "A", "C", "H", "T", "Z", "E", "H", "N", "R", "S"),
            arrayOf("B", "S", "E", "C", "H", "S", "F", "M", "U", "H", "R")
        )

        // positions
        private val WORD_ES = WordPosition(0, 2)
        /**
         * Each position pairs a row-major cell index (row * 11 + column) with a letter count; IST
         * starts at 3 and spans row 0, columns 3 to 5.
         */
        private val WORD_IST = WordPosition(3, 3)
        private val WORD_MIN_FUENF = WordPosition(7, 4)
        private val WORD_MIN_ZEHN = WordPosition(11, 4)
        private val WORD_MIN_ZWANZIG = WordPosition(15, 7)
        private val WORD_DREI = WordPosition(22, 4)
        private val WORD_VIERTEL = WordPosition(26, 7)
        private val WORD_NACH = WordPosition(35, 4)
        private val WORD_VOR = WordPosition(39, 3)
        private val WORD_HALB = WordPosition(44, 4)

        /**
         * Shares its start cell with EINS at index 0 of WORD_HOURS but stops before the S.
         */
        private val WORD_HOUR_ONE = WordPosition(57, 3)
        /**
         * Ordered EINS to ZWÖLF, so index h stands for hour h + 1.
         */
        private val WORD_HOURS =
            arrayOf(
                WordPosition(57, 4),
                WordPosition(55, 4),
                WordPosition(67, 4),
                WordPosition(84, 4),
                WordPosition(73, 4),
                WordPosition(100, 5),
                WordPosition(60, 6),
                WordPosition(89, 4),
                WordPosition(80, 4),
                WordPosition(93, 4),
                WordPosition(77, 3),
                WordPosition(49, 5)
            )
        private val WORD_UHR = WordPosition(107, 3)

        /**
         * Created on the first call and reused afterwards. The constructor is private, so this is
         * the only way to get an instance.
         */
        fun getInstance(): WordClockDisplay {
            if (!Companion::INSTANCE.isInitialized) {
                INSTANCE = GermanWordClockDisplay()
            }
            return INSTANCE
        }
    }
}
