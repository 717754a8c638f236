/*
 * Registers a separate provider that inherits all drawing and alarm logic from WordClockWidget.
 */
package de.bellalin.wordclockwidget

class WordClockWidget2 : WordClockWidget()
