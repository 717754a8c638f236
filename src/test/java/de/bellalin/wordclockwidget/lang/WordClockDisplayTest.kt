/*
 * Checks the words lit by the English, German and Dutch displays at chosen times and variant
 * settings, the minute-dot count, and the choice made by the auto language setting. Each case
 * clears the preferences, stores the language and settings, moves the clock through setClock,
 * updates the display for the widget type and reads the lit cells back as words.
 */
package de.bellalin.wordclockwidget.lang

import androidx.preference.PreferenceManager
import de.bellalin.wordclockwidget.Host
import de.bellalin.wordclockwidget.setClock
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WordClockDisplayTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(Host.context)

    /** The lit words at hour:minute, as the widget's redraw gets them. */
    private fun words(language: String, hour: Int, minute: Int, vararg settings: Pair<String, String>): String {
        // Clearing first keeps variants from an earlier case out of this one.
        val edit = prefs.edit().clear().putString("language", language)
        settings.forEach { edit.putString(it.first, it.second) }
        edit.commit()
        setClock(hour, minute)
        val display = WordClockDisplay.getDisplay(prefs)!!
        // Lit cells are read below for the same TYPE_WIDGET that is updated here.
        display.update(WordClockDisplay.TYPE_WIDGET, prefs, true)
        return Host.litWords(display.rowCount(), display.columnCount(), { r, c -> display.isOn(WordClockDisplay.TYPE_WIDGET, r, c) }) { r, c ->
            display.getText(r, c)
        }
    }

    @Test
    fun english() {
        // 0:02 is under five minutes past, so the full hour shows, and hour 0 reads as TWELVE.
        assertEquals("IT IS TWELVE O'CLOCK", words("en", 0, 2))
        assertEquals("IT IS FIVE PAST ONE", words("en", 13, 5))
        assertEquals("IT IS TEN PAST TWELVE", words("en", 12, 10))
        assertEquals("IT IS A QUARTER PAST THREE", words("en", 3, 15))
        assertEquals("IT IS QUARTER PAST THREE", words("en", 3, 15, "en_variant2" to "2"))
        // 6:24 is in the 20 to 24 step, so the minutes round down to TWENTY.
        assertEquals("IT IS TWENTY PAST SIX", words("en", 6, 24))
        assertEquals("IT IS TWENTYFIVE PAST SEVEN", words("en", 7, 25))
        assertEquals("IT IS HALF PAST EIGHT", words("en", 20, 34))
        // From minute 35 on the phrase counts down TO the coming hour: 8:35 reads NINE.
        assertEquals("IT IS TWENTYFIVE TO NINE", words("en", 8, 35))
        assertEquals("IT IS TWENTY TO TEN", words("en", 9, 40))
        assertEquals("IT IS A QUARTER TO ELEVEN", words("en", 10, 45))
        assertEquals("IT IS QUARTER TO ELEVEN", words("en", 10, 45, "en_variant1" to "2"))
        assertEquals("IT IS TEN TO TWELVE", words("en", 23, 50))
        assertEquals("IT IS FIVE TO TWELVE", words("en", 11, 59))
        // en_variant3 set to 2 drops the IT IS prefix.
        assertEquals("FOUR O'CLOCK", words("en", 4, 0, "en_variant3" to "2"))
    }

    @Test
    fun german() {
        // At the full hour one reads EIN, while five past reads EINS.
        assertEquals("ES IST EIN UHR", words("de", 1, 0))
        assertEquals("ES IST ZWÖLF UHR", words("de", 0, 4))
        assertEquals("ES IST FÜNF NACH EINS", words("de", 13, 5))
        assertEquals("ES IST KURZ NACH EINS", words("de", 13, 5, "de_variant5" to "2"))
        assertEquals("ES IST ZEHN NACH ZWEI", words("de", 2, 10))
        assertEquals("ES IST VIERTEL NACH DREI", words("de", 3, 15))
        // de_variant1 set to 2 counts a quarter towards the coming hour: 3:15 reads VIERTEL VIER.
        assertEquals("ES IST VIERTEL VIER", words("de", 3, 15, "de_variant1" to "2"))
        assertEquals("ES IST ZWANZIG NACH VIER", words("de", 4, 20))
        assertEquals("ES IST ZEHN VOR HALB FÜNF", words("de", 4, 20, "de_variant2" to "2"))
        assertEquals("ES IST FÜNF VOR HALB SECHS", words("de", 5, 25))
        assertEquals("ES IST HALB SIEBEN", words("de", 6, 30))
        assertEquals("ES IST FÜNF NACH HALB ACHT", words("de", 7, 35))
        assertEquals("ES IST ZWANZIG VOR NEUN", words("de", 8, 40))
        assertEquals("ES IST ZEHN NACH HALB NEUN", words("de", 8, 40, "de_variant3" to "2"))
        assertEquals("ES IST VIERTEL VOR ZEHN", words("de", 9, 45))
        assertEquals("ES IST DREIVIERTEL ZEHN", words("de", 9, 45, "de_variant4" to "2"))
        assertEquals("ES IST ZEHN VOR ELF", words("de", 10, 50))
        assertEquals("FÜNF VOR ZWÖLF", words("de", 23, 55, "de_variant6" to "2"))
    }

    @Test
    fun dutch() {
        assertEquals("HET IS TWAALF UUR", words("nl", 0, 0))
        assertEquals("HET IS VIJF OVER EEN", words("nl", 13, 5))
        assertEquals("HET IS TIEN OVER TWEE", words("nl", 2, 10))
        assertEquals("HET IS KWART OVER DRIE", words("nl", 3, 15))
        // From minute 20 the Dutch phrase leans on HALF of the coming hour, so 3:20 names VIER.
        assertEquals("HET IS TIEN VOOR HALF VIER", words("nl", 3, 20))
        assertEquals("HET IS VIJF VOOR HALF VIJF", words("nl", 4, 25))
        assertEquals("HET IS HALF ZES", words("nl", 5, 30))
        assertEquals("HET IS VIJF OVER HALF ZEVEN", words("nl", 6, 35))
        assertEquals("HET IS TIEN OVER HALF ACHT", words("nl", 7, 40))
        assertEquals("HET IS KWART VOOR NEGEN", words("nl", 8, 45))
        assertEquals("HET IS TIEN VOOR TIEN", words("nl", 9, 50))
        assertEquals("HET IS VIJF VOOR ELF", words("nl", 10, 55))
        // nl_variant1 set to 2 drops HET IS, leaving only hour and UUR.
        assertEquals("ZES UUR", words("nl", 18, 0, "nl_variant1" to "2"))
    }

    @Test
    fun minuteDotsCountTheMinutesPastTheStepWhenShown() {
        // 3:17 is two minutes past the 3:15 step, so two dots are counted.
        words("en", 3, 17, "showMinutes" to "1")
        assertEquals(2, WordClockDisplay.getDisplay(prefs)!!.getDots(WordClockDisplay.TYPE_WIDGET))
        // With showMinutes 0 the count is 0 even four minutes past a step.
        words("en", 3, 19, "showMinutes" to "0")
        assertEquals(0, WordClockDisplay.getDisplay(prefs)!!.getDots(WordClockDisplay.TYPE_WIDGET))
    }

    @Test
    fun autoFollowsTheSystemLanguage() {
        // The system locale is restored in finally, so later tests see it unchanged.
        val system = Locale.getDefault()
        try {
            Locale.setDefault(Locale("nl"))
            assertEquals("HET IS HALF ZES", words("auto", 5, 30))
            Locale.setDefault(Locale.GERMAN)
            assertEquals("ES IST HALB SECHS", words("auto", 5, 30))
            Locale.setDefault(Locale.FRENCH)
            // French has no layout among these, so auto shows the English words.
            assertEquals("IT IS HALF PAST FIVE", words("auto", 5, 30))
        } finally {
            Locale.setDefault(system)
        }
    }
}
